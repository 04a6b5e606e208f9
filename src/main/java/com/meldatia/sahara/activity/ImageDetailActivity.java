/*
 * Shows a gallery's images one per page in a swipeable full-screen pager on black, starting at the
 * tapped image. onCreate fills mImageUrls and the start position from the intent extras and takes
 * the shared Volley image loader. The inner adapter then reads both fields, which is why they are
 * set before the adapter is attached. Each page is a NetworkImageView built when the pager asks
 * for it and removed from the container when the pager drops it.
 */
package com.meldatia.sahara.activity;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.meldatia.sahara.common.SaharaConstants;
import com.meldatia.sahara.common.VolleyHelper;

import java.util.ArrayList;

/**
 * Full-screen pager over the images of a gallery, opened on the image that was tapped. Reads the
 * extras GallerySlidePageFragment puts: GALLERY_IMAGES_LIST, GALLERY_IMAGE_URL and
 * GALLERY_IMAGE_POSITION.
 */
public class ImageDetailActivity extends Activity {
    private ArrayList<String> mImageUrls;
    private ImageLoader mImageLoader;

    @SuppressWarnings("unchecked")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle extras = getIntent().getExtras();
        // The list arrives as a Serializable extra, hence the unchecked cast; getSerializable
        // gives null when the extra was not put.
        mImageUrls = (ArrayList<String>) extras.getSerializable(SaharaConstants.GALLERY_IMAGES_LIST);
        // A missing position reads as 0, the first image.
        int position = extras.getInt(SaharaConstants.GALLERY_IMAGE_POSITION);
        // Without the list only the tapped image is shown.
        if (mImageUrls == null) {
            mImageUrls = new ArrayList<>();
            mImageUrls.add((String) extras.getSerializable(SaharaConstants.GALLERY_IMAGE_URL));
            // The one-item list has only index 0, so the position from the extras is replaced.
            position = 0;
        }
        mImageLoader = VolleyHelper.getInstance(this).getImageLoader();

        ViewPager imagePager = new ViewPager(this);
        imagePager.setBackgroundColor(Color.BLACK);
        imagePager.setAdapter(new ImagePagerAdapter());
        // Called after setAdapter, since the pager has no pages to select before an adapter is
        // attached.
        imagePager.setCurrentItem(position);
        setContentView(imagePager);
    }

    /**
     * One NetworkImageView per image, scaled to fit the screen.
     */
    private class ImagePagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return mImageUrls.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            NetworkImageView imageView = new NetworkImageView(ImageDetailActivity.this);
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            imageView.setImageUrl(mImageUrls.get(position), mImageLoader);
            container.addView(imageView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            return imageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }
}
