/*
 * Builds one Twitter row of the home list: a ViewPager of tweet pages with a scrolling page
 * indicator and optional timed rotation. getTwitterView takes tweets from
 * SaharaConstants.tweetBoxesByPosition. When that holds nothing for the position, it reads them
 * from the database and, when online, asks TwitterFeedInteractorImp for fresh ones. The reply
 * lands in onTwitterFeedResponseReceived, which sorts, stores and caches it and calls
 * notifyDataSetChanged, so the next getTwitterView for that row reads the cache. setTwitterView
 * sets the pager, arrow and indicator fields that updateIndicator and the timer task use, so it
 * must run before either.
 */
package com.meldatia.sahara.adapters;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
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

import com.meldatia.sahara.R;
import com.meldatia.sahara.common.ApplicationColors;
import com.meldatia.sahara.common.SaharaConstants;
import com.meldatia.sahara.controllers.TwitterFeedInteractorImp;
import com.meldatia.sahara.customviews.GalleryPageIndicatorView;
import com.meldatia.sahara.customviews.IndicatorHorizontalScroller;
import com.meldatia.sahara.database.DatabaseManager;
import com.meldatia.sahara.fragments.HomeFragment;
import com.meldatia.sahara.model.BaseModel;
import com.meldatia.sahara.model.twitter.TweetBox;
import com.meldatia.sahara.model.twitter.TwitterFeedGroup;
import com.meldatia.sahara.model.weather.CurrentCondition;
import com.meldatia.sahara.util.NetworkReachability;
import com.meldatia.sahara.util.Utils;
import com.meldatia.sahara.views.OnSierraResponse;
import com.larvalabs.svgandroid.SVG;
import com.larvalabs.svgandroid.SVGBuilder;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

/**
 * This class is responsible for updating HomeFragmentAdapter twitter rotator
 * item
 */
class TwitterRotatorItem extends HomeFragmentBaseItem implements
		OnSierraResponse {

	private Context mContext;
	/**
	 * Cancelled and replaced on each SwitchPage call, because a cancelled Timer cannot schedule
	 * again.
	 */
	private Timer timer = new Timer();
	private ViewPager mTwitterPager;
	private IndicatorHorizontalScroller mHorizontalScrollView;
	private GalleryPageIndicatorView mGalleryPageIndicatorView;
	private LinearLayout mIndicatorContainer;
	private FrameLayout mCircleArrowContainer;
	/**
	 * updateIndicator compares this with the new page to pick the scroll direction, and updates it
	 * only when there are more pages than visible indicators.
	 */
	private int mLastPage;
	private TwitterRotatorAdapter twitterRotatorAdapter;
	private int mSingleIndicatorSize;
	private TwitterFeedInteractorImp twitterFeedInteractorImp;
	private TwitterFeedGroup twitterFeedGroup;
	private HomeFragmentAdapter homeFragmentAdapter;
	private List<BaseModel> baseModels;
	/**
	 * Read from the feed group on each getTwitterView call; it decides whether setTwitterView
	 * starts the timer and whether the feed reply registers HomeFragment stop and start callbacks.
	 */
	private boolean autoAdvance;
	/**
	 * Static, so shared by every rotator item; while it is true the timer task leaves the page
	 * alone.
	 */
	private static boolean isPagerTouched;

	TwitterRotatorItem(Context context, List<BaseModel> baseModels,
			HomeFragmentAdapter homeFragmentAdapter) {
		super(context);
		mContext = context;
		this.homeFragmentAdapter = homeFragmentAdapter;
		this.baseModels = baseModels;

		// The interactor gets this item as its OnSierraResponse listener, so replies come back to
		// the callbacks below.
		twitterFeedInteractorImp = new TwitterFeedInteractorImp(this);
	}

	public int getViewType(int position) {
		return SaharaConstants.ListItemType.TWITTER_ITEM;
	}

	/**
	 * A fresh twitter_ticker_cell view is inflated whenever tweets exist, so convertView is reused
	 * only in the empty-list case.
	 */
	View getTwitterView(int position, View convertView, ViewGroup parent) {
		twitterFeedInteractorImp = new TwitterFeedInteractorImp(this);
		// baseModels.get(position) must be a TwitterFeedGroup or the cast throws
		// ClassCastException.
		twitterFeedGroup = (TwitterFeedGroup) baseModels.get(position);
		// parseBoolean gives true only for "true" in any letter case; null or any other text turns
		// rotation off.
		autoAdvance = Boolean.parseBoolean(twitterFeedGroup.getAutoAdvance());

		List<TweetBox> tweetBoxes = null;
		List<TweetBox> tweetBoxesLatest = SaharaConstants.tweetBoxesByPosition
				.get(position);
		// Use the cached tweets if present, otherwise show the contents
		// stored earlier in the database.
		if (tweetBoxesLatest == null) {
			tweetBoxes = DatabaseManager
					.getTweetBoxListFromDb(twitterFeedGroup);
			// Fetch the latest tweets for this position when online.
			if (NetworkReachability.checkInternetConnectivity(mContext)) {
				twitterFeedInteractorImp.fetchResponse(twitterFeedGroup,
						position);
			}
		} else {
			tweetBoxes = tweetBoxesLatest;
		}


        // A null list shows the loading layout. An empty list leaves convertView as it was passed
        // in, or shows the loading layout when none was.
        if (tweetBoxes == null || (tweetBoxes.isEmpty() && convertView == null)) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.loading_tweets, parent, false);
        } else  {
            if (tweetBoxes.size() > 0) {
                ViewHolder viewHolder = new ViewHolder();
                convertView = prepareView(R.layout.twitter_ticker_cell, parent);
                setTwitterView(convertView, tweetBoxes, position);
                convertView.setTag(viewHolder);
            }
            // Only the first three rows fade in, that is positions 0, 1 and 2.
            if(position<3){
                Animation animation = AnimationUtils.loadAnimation(mContext, R.anim.fade_in);
                convertView.startAnimation(animation);
            }
        }

		return convertView;
	}

	/**
	 * Colours the arrow circle's existing GradientDrawable background with the default colour and
	 * draws the arrow SVG on a software layer.
	 */
	private void setArrowView(View convertView) {

		mCircleArrowContainer = (FrameLayout) convertView
				.findViewById(R.id.circle_arrow_background);
		GradientDrawable bgShape = (GradientDrawable) mCircleArrowContainer
				.getBackground();
		bgShape.setColor(Color.parseColor(ApplicationColors.getInstance()
				.getmColorDefault()));

		ImageView arrowImage = (ImageView) convertView
				.findViewById(R.id.arrow_img);
		SVG svgArrow = new SVGBuilder().readFromResource(mContext.getResources(),
				R.raw.arrow).build();
		arrowImage.setLayerType(ImageView.LAYER_TYPE_SOFTWARE, null);
		arrowImage.setImageDrawable(svgArrow.getDrawable());
	}

	/**
	 * Builds one TwitterSlidingFragment page per tweet in list order, then sets a fresh adapter,
	 * the arrow, the height fix, the indicator and, if enabled, rotation.
	 */
	private void setTwitterView(View convertView, List<TweetBox> tweetBoxes, int position)  {

		LinearLayout headerLine = (LinearLayout) convertView
				.findViewById(R.id.header_line);
		headerLine.setBackgroundColor(Color.parseColor(ApplicationColors
				.getInstance().getmColorHeading()));

		ArrayList<TwitterSlidingFragment> twitterSlidingFragments = new ArrayList<TwitterSlidingFragment>();
		for (TweetBox tweetBox : tweetBoxes) {
			TwitterSlidingFragment twitterSlidingFragment = TwitterSlidingFragment
					.newInstance(tweetBox, twitterFeedGroup);
			twitterSlidingFragments.add(twitterSlidingFragment);
		}

        mTwitterPager = (ViewPager) convertView
                .findViewById(R.id.twitterPager);
        GradientDrawable shape = new GradientDrawable();
        // Corner radii come as x,y pairs for top-left, top-right, bottom-right and bottom-left, so
        // only the bottom-left corner is rounded, by 12 dp.
        shape.setCornerRadii(new float[]{0, 0, 0, 0, 0, 0,
                Utils.convertDptoPixel(mContext, 12),
                Utils.convertDptoPixel(mContext, 12)});
        shape.setColor(Color.parseColor(ApplicationColors.getInstance()
                .getmColorTwitterBar()));
        LinearLayout linearLayout = (LinearLayout) convertView
                .findViewById(R.id.header_line);
        // This replaces the plain heading colour set on the same header_line above, so the bar
        // colour and rounded corner are what show.
        linearLayout.setBackgroundDrawable(shape);
        // Each row's pager gets an id from its position, as the gallery row's does, so the
        // adapter puts its pages into this row's pager.
        mTwitterPager.setId(position + 1);
        // The context must be a FragmentActivity, because the pages are fragments managed by its
        // support fragment manager.
        twitterRotatorAdapter = new TwitterRotatorAdapter(
                ((FragmentActivity) mContext).getSupportFragmentManager(),
                mContext, twitterSlidingFragments);

        mTwitterPager.setAdapter(twitterRotatorAdapter);
		setArrowView(convertView);
		ViewTreeObserver observer = mTwitterPager.getViewTreeObserver();
		// The listener sets the pager height before the first draw and then removes itself.
		// Returning true lets the draw go ahead.
		observer.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {

			@Override
			public boolean onPreDraw() {
				mTwitterPager.getViewTreeObserver().removeOnPreDrawListener(this);
				// The new params carry no rules from the XML layout. Width wraps content, and
				// height is getTwitterPagerHeight converted from dp.
				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.WRAP_CONTENT, 
						Utils.convertDptoPixel(mContext, getTwitterPagerHeight(mContext)));
				mTwitterPager.setLayoutParams(params);
				return true;
			}
		});

		mTwitterPager
				.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
					@Override
					public void onPageSelected(int position) {
						updateIndicator(position);
					}
				});

		// Must run before updateIndicator, which uses the indicator view and container this sets.
		configurePageIndicator(convertView);

		// Marks the first page as selected, which also hides the arrow circle.
		updateIndicator(0);
		// SwitchPage(2) gives a four-second period; any exception is only logged at verbose level.
		try {
			if (autoAdvance) {
				SwitchPage(2);
			}
		} catch (Exception e) {
			Log.v("SwitchPage", e.getMessage());
		}
	}
	
	/**
	 * Density 3.0 or more gives 320 dp and anything lower gives 280 dp. For example, 2.0 and 1.5
	 * both give 280, and 3.5 gives 320.
	 */
	private int getTwitterPagerHeight(Context mContext){
		double deviceDensity = mContext.getResources().getDisplayMetrics().density;
		int heightInDp = 280;
		if(deviceDensity >= 4.0){
			heightInDp = 320;
		}
		else if(deviceDensity >= 3.0 && deviceDensity < 4.0){
			heightInDp = 320;
		}
		else if(deviceDensity >= 2.0){
			heightInDp = 280;
		}
		return heightInDp;
	}

	/**
	 * time must be positive, because Timer.schedule throws IllegalArgumentException for a period
	 * of zero or less.
	 */
	public void SwitchPage(int time) {
		closeTimer();
		// Scheduling on a cancelled Timer throws IllegalStateException, so a new one is made after
		// the old one is cancelled.
		timer = new Timer();
		// The first advance comes after 6000 ms, then one every time * 2000 ms. For example,
		// SwitchPage(2) advances every 4000 ms. Each call stops the Timer of the call before.
		timer.schedule(new SwitchPageTask(), 6000, time * 2000);
	}

	/**
	 * Runs on the Timer's background thread and posts the page change to the UI thread, where
	 * views must be changed; mContext must be an Activity.
	 */
	private class SwitchPageTask extends TimerTask {
		public void run() {
			Activity activity = (Activity) mContext;
			activity.runOnUiThread(new Runnable() {
				public void run() {
					try {
						if (!isPagerTouched) {
							// Wraps from the last page to the first. With 5 pages, page 4 goes to
							// 0, and any other page moves forward by one.
							if (mTwitterPager.getCurrentItem() == twitterRotatorAdapter
									.getCount() - 1) {
								mTwitterPager.setCurrentItem(0);
								updateIndicator(0);
							} else {
								mTwitterPager.setCurrentItem(mTwitterPager
										.getCurrentItem() + 1);
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
		}
	}

	@Override
	public void onTroveResponseReceived(List<BaseModel> troveList) {

	}

	/**
	 * Sorts newest first, saves under the feed title and replaces the cached list for this
	 * position. The refresh then makes getTwitterView redraw the row from that cache.
	 */
	@Override
	public void onTwitterFeedResponseReceived(List<TweetBox> tweetBoxes, int position, String title) {
		sortInLIFO(tweetBoxes);

		DatabaseManager.saveTweetBoxListToDB(title, tweetBoxes);

		SaharaConstants.tweetBoxesByPosition.remove(position);
		SaharaConstants.tweetBoxesByPosition.put(position, tweetBoxes);
		homeFragmentAdapter.notifyDataSetChanged();

		// autoAdvance holds the value from the last getTwitterView call. When it is set,
		// HomeFragment gets callbacks that stop this item's timer and restart it at the
		// four-second period.
		if (autoAdvance) {
			HomeFragment.setOnTimerStop(new HomeFragment.TwitterRotatorStop() {

				@Override
				public void closeTwitterRotate() {
					closeTimer();
				}

				@Override
				public void startTwitterRotate() {
					SwitchPage(2);
				}
			});

		}

	}

	@Override
	public void onWeatherResponseReceived(CurrentCondition currentCondition) {

	}

	@SuppressLint("ClickableViewAccessibility")
    private void configurePageIndicator(View convertView) {
		mHorizontalScrollView = (IndicatorHorizontalScroller) convertView
				.findViewById(R.id.horizontal_indicator);
		// Consuming every touch stops the user from scrolling the indicator strip; it moves only
		// through customSmoothScrollBy in updateIndicator.
		mHorizontalScrollView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});

		mGalleryPageIndicatorView = new GalleryPageIndicatorView(mContext);
		mIndicatorContainer = (LinearLayout) convertView
				.findViewById(R.id.indicator_container);

		final int INDICATOR_CONTAINER_WIDTH = 200;

		int containerWidth = Utils.convertDptoPixel(mContext,
				INDICATOR_CONTAINER_WIDTH);

		mHorizontalScrollView.getLayoutParams().width = containerWidth;
		// Integer division: a 400 px container with 8 visible indicators gives 50 px slots and a
		// radius of 12.
		mSingleIndicatorSize = containerWidth / GalleryPageIndicatorView.TOTAL_VISIBLE_INDICATORS;

		int indicatorRadius = mSingleIndicatorSize / 4;

		mGalleryPageIndicatorView.setIndicatorSize(mSingleIndicatorSize);
		mGalleryPageIndicatorView.setIndicatorRadius(indicatorRadius);
		mGalleryPageIndicatorView
				.setSelectedColor(Color.parseColor(ApplicationColors
						.getInstance().getmColorTwitterBar()));
		// The indicator view is getIndicatorCount slots wide, so it can exceed the 200 dp
		// container and is scrolled inside it.
		int width = twitterRotatorAdapter.getIndicatorCount()
				* mSingleIndicatorSize;
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		mGalleryPageIndicatorView.setLayoutParams(params);
		mGalleryPageIndicatorView.setTotalPageCount(twitterRotatorAdapter
				.getCount());
	}

	private void updateIndicator(int currentPage) {
		mCircleArrowContainer.setVisibility(View.GONE);
		mGalleryPageIndicatorView.setSelectedPageNumber(currentPage);
		mGalleryPageIndicatorView.setLastPage(mLastPage);
		// Removing first avoids the IllegalStateException that addView throws for a view that
		// already has a parent.
		mIndicatorContainer.removeView(mGalleryPageIndicatorView);
		mIndicatorContainer.addView(mGalleryPageIndicatorView);

		// The strip scrolls by the indicator's x position plus or minus one slot, and only away
		// from both ends. With 20 pages, moving forward to page 9 scrolls (9 > 7 and 9 < 18).
		// Moving forward to page 7, or back to page 6, does not.
		if (twitterRotatorAdapter.getCount() > GalleryPageIndicatorView.TOTAL_VISIBLE_INDICATORS) {
			int move = mSingleIndicatorSize;

			if (mLastPage > currentPage) {
				if (currentPage > 6
						&& currentPage < (twitterRotatorAdapter.getCount() - 3)) {
					int scrollBy = Math.round(mGalleryPageIndicatorView.getX()
							- move);
					mHorizontalScrollView.customSmoothScrollBy(scrollBy, 0);
				}
			} else if (mLastPage < currentPage) {
				if (currentPage > 7
						&& currentPage < (twitterRotatorAdapter.getCount() - 2)) {
					int scrollBy = Math.round(mGalleryPageIndicatorView.getX()
							+ move);
					mHorizontalScrollView.customSmoothScrollBy(scrollBy, 0);
				}
			}
			mLastPage = currentPage;
		}
	}

	/**
	 * Cancelling an already cancelled Timer has no further effect; the field keeps it until the
	 * next SwitchPage replaces it.
	 */
	private void closeTimer() {
		if (timer != null) {
			timer.cancel();
		}

	}


	/**
	 * Sorts newest first: a date earlier than the other sorts after it, and equal dates keep their
	 * order. A string that fails to parse gives a null Date, so compareDates throws; the catch
	 * below only logs it.
	 */
	private void sortInLIFO(List<TweetBox> tweetBoxes) {
		try {
			Collections.sort(tweetBoxes, new Comparator<TweetBox>() {
				@Override
				public int compare(TweetBox lhs, TweetBox rhs) {
					String createdAtLhs = lhs.getCreatedAt();
					String createdAtRhs = rhs.getCreatedAt();
					return compareDates(createdAtLhs, createdAtRhs);
				}

				private int compareDates(String createdAtLhs, String createdAtRhs) {
					Date date1 = formatStringToDate(createdAtLhs);
					Date date2 = formatStringToDate(createdAtRhs);
					if (date1.before(date2)) {
						return 1;
					} else if (date1.after(date2)) {
						return -1;
					}
					return 0;
				}

				@SuppressLint("SimpleDateFormat")
				private Date formatStringToDate(String date) {
					// Locale.US lets English day and month names parse whatever the device locale
					// is. Lenient parsing rolls out-of-range fields over instead of failing.
					SimpleDateFormat sf = new SimpleDateFormat(
							"EEE MMM dd HH:mm:ss ZZZ yyyy", Locale.US);
					sf.setLenient(true);
					Date parseDate = null;
					try {
						parseDate = sf.parse(date);
					} catch (Exception e) {

					}
					return parseDate;
				}
			});
		} catch (Exception e) {
			// Sorting stops at the first failing comparison, and the caller still saves and caches
			// the list as it then stands.
			Log.v(TwitterFeedInteractorImp.class.getSimpleName(),
					"Sorting error");
		}
	}

}
