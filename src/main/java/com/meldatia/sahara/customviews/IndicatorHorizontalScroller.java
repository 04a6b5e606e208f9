package com.meldatia.sahara.customviews;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

/**
 * Horizontal strip that holds a pager's page indicator. Its owners consume touches on it, so it
 * moves only when they scroll it with customSmoothScrollBy as the selected page changes.
 */
public class IndicatorHorizontalScroller extends HorizontalScrollView {

    public IndicatorHorizontalScroller(Context context) {
        super(context);
    }

    public IndicatorHorizontalScroller(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public IndicatorHorizontalScroller(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Scrolls smoothly by the given offsets in pixels; HorizontalScrollView keeps the result
     * within the indicator's width.
     */
    public void customSmoothScrollBy(int dx, int dy) {
        smoothScrollBy(dx, dy);
    }
}
