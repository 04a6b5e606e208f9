package com.meldatia.sahara.fragments;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.meldatia.sahara.R;
import com.meldatia.sahara.activity.ImageDetailActivity;
import com.meldatia.sahara.common.ApplicationColors;
import com.meldatia.sahara.common.VolleyHelper;
import com.meldatia.sahara.util.NetworkReachability;

import java.util.ArrayList;

/**
 * Page of a gallery pager which displays the image at the given url.
 */
public class GallerySlidePageFragment extends Fragment {
    /**
     * The argument key for the page number this fragment represents.
     */
    public static final String ARG_PAGE = "page";
    private NetworkImageView image;
    private ProgressBar mProgressBar;
    private Context mContext;
    private String mUrl;
    private int mPageNumber;
    private ArrayList<String> mImageUrls;
    private ImageLoader mImageLoader;

    /**
     * Mandatory constructor for instantiating the fragment.
     */
    public GallerySlidePageFragment() {
    }

    /**
     * Constructor which is called and takes page number to create and populate view at
     * required position.
     *
     * @param page Static argument for page number for fragment pager.
     * @param url  Url to display the image.
     */
    @SuppressLint("ValidFragment")
    public GallerySlidePageFragment(int page, String url, Context context,
                                    ArrayList<String> galleryImageUrls) {
        // The page number, url and image list go into the arguments bundle, so a fragment the
        // framework recreates through the empty constructor gets them back in onCreate, with
        // the context and loader of the activity it is attached to.
        Bundle args = new Bundle();
        args.putInt(ARG_PAGE, page);
        args.putString("GALLERY_IMAGE_URL", url);
        args.putStringArrayList("GALLERY_IMAGES_LIST", galleryImageUrls);
        setArguments(args);
        mContext = context;
        mUrl = url;
        mImageLoader =
                VolleyHelper.getInstance(mContext).getImageLoader();
        mImageUrls = galleryImageUrls;
    }

    /**
     * Interface method called when framework is preparing fragment and make data available
     *
     * @param savedInstanceState Bundle object for reinitializing after instance
     *                           are gone due to memory re-allocation.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This relies on the bundle set by the four-argument constructor. The empty constructor
        // sets no arguments.
        mPageNumber = getArguments().getInt(ARG_PAGE);
        mUrl = getArguments().getString("GALLERY_IMAGE_URL");
        mImageUrls = getArguments().getStringArrayList("GALLERY_IMAGES_LIST");
        mContext = getActivity();
        mImageLoader = VolleyHelper.getInstance(mContext).getImageLoader();
    }

    /**
     * Interface method to facilitate view creation to fragment instance.
     * It takes layout file to inflate for this fragment.
     *
     * @param inflater           LayoutInflater object.
     * @param container          ViewGroup to show the inflated view.
     * @param savedInstanceState Bundle object.
     * @return View object
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        ViewGroup rootView = (ViewGroup) inflater
                .inflate(R.layout.view_gallery_page, container, false);
        image = (NetworkImageView) rootView.findViewById(R.id.slider_image);
        mProgressBar = (ProgressBar) rootView.findViewById(R.id.progress_bar_gallery);
        image.setBackgroundColor(Color.parseColor(ApplicationColors.getInstance()
                .getmColorAccentDark()));
        image.setImageUrl(mUrl, mImageLoader);
        image.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom,
                                       int oldLeft, int oldTop, int oldRight, int oldBottom) {
                // The spinner stays until a layout pass finds a drawable on the image, which
                // follows once the loaded bitmap is set.
                if (image.getDrawable() != null) {
                    mProgressBar.setVisibility(View.GONE);
                }
            }
        });
        /**
         * Setting on click listener for page view.
         */
        image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no connectivity a tap does nothing.
                if (NetworkReachability.checkInternetConnectivity(getActivity())) {
                    Bundle bundle = new Bundle();
                    // These extra keys must match the ones ImageDetailActivity reads. The position
                    // sent is the page number restored from the arguments.
                    bundle.putSerializable("GALLERY_IMAGES_LIST", mImageUrls);
                    bundle.putSerializable("GALLERY_IMAGE_URL", mUrl);
                    bundle.putInt("GALLERY_IMAGE_POSITION", mPageNumber);
                    Intent intent = new Intent(mContext, ImageDetailActivity.class);
                    intent.putExtras(bundle);
                    mContext.startActivity(intent);
                }
            }
        });
        return rootView;
    }

    /**
     * Method to get page number
     *
     * @return page number as an integral value.
     */
    public int getPageNumber() {
        return mPageNumber;
    }
}
