/*
 * Draws a row of filled circles, one per page, with the selected page in a chosen color and the
 * others in a resource color. Callers set page count, spacing, radius, color and last page through
 * the setters. Only setSelectedPageNumber asks for a redraw, so values from the other setters
 * appear on the next draw. Circles are spaced by the indicator size from the left edge and
 * centered vertically.
 */
package com.meldatia.sahara.customviews;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.meldatia.sahara.R;
import com.meldatia.sahara.common.ApplicationColors;

/**
 * This class use to draw paging indicator for attached banner pager view with given last and
 * current page view positions.
 */
public class GalleryPageIndicatorView extends View {
  private int mRadius;
  private int mIndicatorSize;
  private int mPageCount;
  private int mSelectedPageNumber;
  private float mXOffset;
  private int mLastPage;
  private int mSelectedColor;
  public static final int TOTAL_VISIBLE_INDICATORS = 10;

  public GalleryPageIndicatorView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
  }

  public GalleryPageIndicatorView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public GalleryPageIndicatorView(Context context) {
    super(context);
  }

  /**
   * A new anti-aliased Paint is built on each call. Its final color is mSelectedColor, because the
   * second setColor replaces the first, so setSelectedColor must run before drawing. Left at 0,
   * the color is transparent.
   */
  private Paint paintSelected() {
    Paint mPaintPageFill = new Paint();
    mPaintPageFill.setColor(Color.parseColor(ApplicationColors.getInstance().getmColorDefault()));
    mPaintPageFill.setStyle(Paint.Style.FILL);
    mPaintPageFill.setColor(mSelectedColor);
    mPaintPageFill.setAntiAlias(true);
    mPaintPageFill.setDither(true);
    return mPaintPageFill;
  }

  /**
   * Paint for every circle that is not the selected page.
   */
  private Paint paintDisabled() {
    Paint mPaintStroke = new Paint();
    mPaintStroke.setColor(getResources().getColor(R.color.color_page_fill));
    mPaintStroke.setStyle(Paint.Style.FILL);
    mPaintStroke.setAntiAlias(true);
    mPaintStroke.setDither(true);
    return mPaintStroke;
  }

  public void setTotalPageCount(int pageCount) {
    this.mPageCount = pageCount;
  }

  // set page position
  public void setSelectedPageNumber(int mSelectedPageNumber) {
    this.mSelectedPageNumber = mSelectedPageNumber;
    // Redraws at once, so moving the selection needs no further call.
    invalidate();
  }

  // radius of rounded circle
  public void setIndicatorRadius(int radius) {
    this.mRadius = radius;
  }

  // total size of rounded circle
  public void setIndicatorSize(int indicatorSize) {
    this.mIndicatorSize = indicatorSize;
  }

  public void setLastPage(int lastPage) {
    this.mLastPage = lastPage;
  }

  public void setSelectedColor(int mSelectedColor) {
    this.mSelectedColor = mSelectedColor;
  }

  @Override
  protected void onDraw(Canvas canvas) {
    super.onDraw(canvas);
    // if indicator position is same as last then don't do anything
    if (mLastPage == mSelectedPageNumber && !(mLastPage == 0 && mSelectedPageNumber == 0)) {
      return;
    }
    // This is integer division before the float conversion. A size of 15 gives 7, not 7.5. The
    // vertical center below is also halved as an int.
    mXOffset = mIndicatorSize / 2;
    float mYOffset = mXOffset;
    mYOffset = getHeight() / 2;

    for (int iLoop = 0; iLoop < mPageCount; iLoop++) {

      float dX;
      if (iLoop == 0) {
        dX = mXOffset;
      } else {
        // Each center is one indicator size right of the previous one. With size 20, the centers
        // fall at 10, 30, 50 and so on. The iLoop 0 branch gives the same value as this formula.
        dX = (iLoop * mIndicatorSize) + mXOffset;
      }
      float dY = mYOffset;

      // A selected number outside 0 to mPageCount-1 draws every circle in the disabled color.
      if (iLoop == mSelectedPageNumber) {
        canvas.drawCircle(dX, dY, mRadius, paintSelected());
      } else {
        canvas.drawCircle(dX, dY, mRadius, paintDisabled());
      }
    }
  }
}
