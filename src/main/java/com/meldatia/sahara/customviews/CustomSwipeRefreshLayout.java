/*
 * A SwipeRefreshLayout that stops claiming a touch gesture once it has moved clearly sideways, so
 * horizontal swipes of a nested drawer or pager are not taken over as pull-to-refresh. The down
 * position is saved on ACTION_DOWN and checked against each ACTION_MOVE.
 */
package com.meldatia.sahara.customviews;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * This class use to intercept touch event. Intercept Left/Right scroll events from Drawer
 * swipe or pager view swipe
 */
public class CustomSwipeRefreshLayout extends SwipeRefreshLayout {
  private float mDownX;
  private float mDownY;

  public CustomSwipeRefreshLayout(Context context, AttributeSet attrs) {
    super(context, attrs);
  }
  @Override
  public boolean onInterceptTouchEvent(MotionEvent ev) {

    final int action = ev.getAction();
    switch (action) {
      case MotionEvent.ACTION_DOWN: {
        mDownX = ev.getX();
        mDownY = ev.getY();
        break;
      }
      case MotionEvent.ACTION_MOVE: {
        final float curX = ev.getX();
        final float curY = ev.getY();

        // Both limits must be passed. A move of 60 px across and 5 px down still goes to the
        // normal refresh logic, because the vertical change is not over 10. Returning false leaves
        // the gesture with the child views.
        if (Math.abs(curX - mDownX) > 50.0f &&
                Math.abs(curY - mDownY) > 10.0f) {
          return false;
        }
      }
    }

    return super.onInterceptTouchEvent(ev);
  }
}
