/*
 * Builds one gallery row for a home list: a title with a coloured header line, a pager of image
 * slides taken from the row's CardFeed, a circled arrow, and a dot indicator strip. setGalleryView
 * drives the build. It fills the header, creates one slide fragment per image URL, keeps the pager
 * at 16:9, and wires page changes to updateIndicator. configurePageIndicator sizes the indicator
 * once, then updateIndicator redraws it and scrolls the strip. mLastPage, mSingleIndicatorSize and
 * mCircleArrowContainer live on this object, so every row it builds shares them.
 */
package com.meldatia.sahara.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.meldatia.sahara.R;
import com.meldatia.sahara.common.ApplicationColors;
import com.meldatia.sahara.common.SaharaConstants;
import com.meldatia.sahara.customviews.GalleryPageIndicatorView;
import com.meldatia.sahara.customviews.IndicatorHorizontalScroller;
import com.meldatia.sahara.fragments.GallerySlidePageFragment;
import com.meldatia.sahara.model.BaseModel;
import com.meldatia.sahara.model.reach.CardFeed;
import com.meldatia.sahara.util.Utils;
import com.larvalabs.svgandroid.SVG;
import com.larvalabs.svgandroid.SVGBuilder;

import java.util.ArrayList;
import java.util.List;

public class HomeFragmentGalleryItem extends HomeFragmentBaseItem {

    /**
     * Models for the whole list; setGalleryView reads the one at the row's position and casts it
     * to CardFeed.
     */
    private List<BaseModel> baseModels;
    private Context mContext;
    private FrameLayout mCircleArrowContainer;
    /**
     * Page the indicator last showed, compared with the new page to pick a scroll direction. It
     * starts at 0 and changes only when a gallery has more pages than visible indicator slots.
     */
    private int mLastPage;
    private int mSingleIndicatorSize;
    /**
     * Width of the indicator strip in dp, turned into pixels in configurePageIndicator.
     */
    private final int INDICATOR_CONTAINER_WIDTH = 200;

    public HomeFragmentGalleryItem(Context context, List<BaseModel> baseModels) {
        super(context);
        this.mContext = context;
        this.baseModels = baseModels;
    }

    public int getViewType(int position) {
        return SaharaConstants.ListItemType.GALLERY_ITEM;
    }

    /**
     * Always inflates a fresh row and ignores the passed-in recycled view, so every call rebuilds
     * the pager, its fragments and its listeners from scratch.
     */
    public View getGalleryView(int position, View v, ViewGroup parent) {
        ViewHolder viewHolder = new ViewHolder();
        v = prepareView(R.layout.view_gallery_row, parent);
        findGalleryViews(v, viewHolder);
        setGalleryView(v, viewHolder.title, position);
        v.setTag(viewHolder);
        // start animation for first three items only.
        if (position < 3) {
            Animation animFadeIn = AnimationUtils.loadAnimation(mContext, R.anim.fade_in);
            v.startAnimation(animFadeIn);
        }
        return v;
    }

    protected void findGalleryViews(View convertView, ViewHolder viewHolder) {
        viewHolder.title = (TextView) convertView.findViewById(R.id.title_gallery);
    }

    private void setArrowView(View v) {
        mCircleArrowContainer = (FrameLayout) v.findViewById(R.id.circle_arrow_background);
        // The layout's background must be a GradientDrawable for this cast; recolouring it tints
        // the circle behind the arrow.
        GradientDrawable bgShape = (GradientDrawable) mCircleArrowContainer.getBackground();
        bgShape.setColor(Color.parseColor(ApplicationColors.getInstance().getmColorDefault()));
        ImageView arrowImage = (ImageView) v.findViewById(R.id.arrow_img);
        SVG svgArrow = new SVGBuilder()
                .readFromResource(mContext.getResources(), R.raw.arrow).build();
        arrowImage.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        arrowImage.setImageDrawable(svgArrow.getDrawable());
    }


    private void setGalleryView(View convertView, final View headerView, final int position) {

        // Throws ClassCastException if the model at this position is not a CardFeed.
        CardFeed cardFeed = (CardFeed) baseModels.get(position);
        ArrayList<String> galleryImageUrls = cardFeed.getGalleryImageUrls();
        final TextView titleGallery = (TextView) convertView.findViewById(R.id.title_gallery);
        titleGallery.setText(cardFeed.getHeaderText());
        LinearLayout headerLine = (LinearLayout) convertView.findViewById(R.id.header_line_gallery);
        headerLine.setBackgroundColor(Color.parseColor(ApplicationColors.getInstance().getmColorDefault()));
        titleGallery.setTextColor(Color.parseColor(ApplicationColors.getInstance().getmColorHeading()));

        ArrayList<GallerySlidePageFragment> galleryFragmentsList = new ArrayList<>();
        // One slide per URL, and each slide gets its index plus the full URL list. An empty list
        // yields a pager with no pages.
        for (int i = 0; i < galleryImageUrls.size(); i++) {
            GallerySlidePageFragment gallerySlidePageFragment = new GallerySlidePageFragment(i, galleryImageUrls.get(i), mContext, galleryImageUrls);
            galleryFragmentsList.add(gallerySlidePageFragment);
        }

        final ViewPager mGalleryPager = (ViewPager) convertView.findViewById(R.id.pager);
        // The context must be a FragmentActivity, since its support fragment manager hosts the
        // slides.
        final GalleryPagerAdapter mPagerAdapter = new GalleryPagerAdapter(((FragmentActivity) mContext).getSupportFragmentManager(), mContext, galleryFragmentsList);
        // Gives each row's pager a distinct non-zero id from the row position: row 0 gets id 1,
        // row 4 gets id 5.
        mGalleryPager.setId(position + 1);
        mGalleryPager.setAdapter(mPagerAdapter);

        // Must run before the updateIndicator call below, which hides mCircleArrowContainer and
        // needs it to be set.
        setArrowView(convertView);

        final GalleryPageIndicatorView mGalleryPageIndicatorView = new GalleryPageIndicatorView(mContext);
        final IndicatorHorizontalScroller mHorizontalScrollView = (IndicatorHorizontalScroller) convertView.findViewById(R.id.horizontal_indicator);
        final LinearLayout mIndicatorContainer = (LinearLayout) convertView.findViewById(R.id.indicator_container);
        final ViewTreeObserver observer = mGalleryPager.getViewTreeObserver();
        observer.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                // Keeps the pager at 16:9. A width of 1080 px gives 1080 × 0.5625 = 607.5,
                // truncated to 607 px. The listener stays registered, so this runs before every
                // draw and follows width changes; returning true lets the draw go ahead.
                final int height = (int) (mGalleryPager.getWidth() * .5625f);
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, height);
                params.addRule(RelativeLayout.BELOW, titleGallery.getId());
                mGalleryPager.setLayoutParams(params);
                return true;
            }
        });

        mGalleryPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                updateIndicator(position, mGalleryPageIndicatorView, mHorizontalScrollView, mIndicatorContainer, mPagerAdapter);
            }
        });

        configurePageIndicator(convertView, mGalleryPageIndicatorView, mHorizontalScrollView, mIndicatorContainer, mPagerAdapter);

        // Draws the indicator for the first page right away, before any swipe.
        updateIndicator(0, mGalleryPageIndicatorView, mHorizontalScrollView, mIndicatorContainer, mPagerAdapter);

    }

    @SuppressLint("ClickableViewAccessibility")
    private void configurePageIndicator(View convertView, final GalleryPageIndicatorView mGalleryPageIndicatorView, final IndicatorHorizontalScroller mHorizontalScrollView, final LinearLayout mIndicatorContainer, final GalleryPagerAdapter mPagerAdapter) {

        // Consuming every touch stops the user from scrolling the strip by hand; only
        // updateIndicator moves it.
        mHorizontalScrollView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        int containerWidth = Utils.convertDptoPixel(mContext, INDICATOR_CONTAINER_WIDTH);
        mHorizontalScrollView.getLayoutParams().width = containerWidth;

        // Each dot's slot is the container width split evenly over the visible indicator count.
        // The dot radius is a quarter of a slot, so a 60 px slot gives a 15 px radius.
        mSingleIndicatorSize = containerWidth / GalleryPageIndicatorView.TOTAL_VISIBLE_INDICATORS;
        int indicatorRadius = mSingleIndicatorSize / 4;
        mGalleryPageIndicatorView.setIndicatorSize(mSingleIndicatorSize);
        mGalleryPageIndicatorView.setIndicatorRadius(indicatorRadius);
        mGalleryPageIndicatorView.setSelectedColor(Color.parseColor(ApplicationColors.getInstance().getmColorDefault()));
        // The indicator view is as wide as all pages together, e.g. 12 pages × 60 px = 720 px.
        // With more pages than visible slots it is wider than the container, and the strip has to
        // scroll.
        int width = mPagerAdapter.getCount() * mSingleIndicatorSize;
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams
                (width, ViewGroup.LayoutParams.WRAP_CONTENT);
        mGalleryPageIndicatorView.setLayoutParams(params);

        mGalleryPageIndicatorView.setTotalPageCount(mPagerAdapter.getCount());
    }

    public void updateIndicator(int currentPage, GalleryPageIndicatorView mGalleryPageIndicatorView, final IndicatorHorizontalScroller mHorizontalScrollView, LinearLayout mIndicatorContainer, GalleryPagerAdapter mPagerAdapter) {
        // Hides the arrow on every call, including the first one from setGalleryView.
        mCircleArrowContainer.setVisibility(View.GONE);
        mGalleryPageIndicatorView.setSelectedPageNumber(currentPage);
        mGalleryPageIndicatorView.setLastPage(mLastPage);
        // Re-attaches the indicator to this row's container with the new selection; removeView
        // does nothing when the view is not yet a child.
        mIndicatorContainer.removeView(mGalleryPageIndicatorView);
        mIndicatorContainer.addView(mGalleryPageIndicatorView);
        // When all dots fit, nothing scrolls and mLastPage is left unchanged.
        if (mPagerAdapter.getCount() > GalleryPageIndicatorView.TOTAL_VISIBLE_INDICATORS) {
            int move = mSingleIndicatorSize;
            int scrollBy;
            // Backward moves scroll only for pages 7 to count − 4, and forward moves only for
            // pages 8 to count − 3, so the first and last few dots stay put. With 20 pages, going
            // from 8 to 9 scrolls (9 > 7 and 9 < 18), while going from 18 to 19 does not.
            if (mLastPage > currentPage) {
                if (currentPage > 6 && currentPage < mPagerAdapter.getCount() - 3) {
                    // The scroll amount is the indicator's current x offset shifted by one slot
                    // width.
                    scrollBy = Math.round(mGalleryPageIndicatorView.getX() - move);
                    mHorizontalScrollView.customSmoothScrollBy(scrollBy, 0);
                }
            } else if (mLastPage < currentPage) {
                if (currentPage > 7 && currentPage < mPagerAdapter.getCount() - 2) {
                    scrollBy = Math.round(mGalleryPageIndicatorView.getX() + move);
                    mHorizontalScrollView.customSmoothScrollBy(scrollBy, 0);
                }
            }
            mLastPage = currentPage;
        }
    }
}
