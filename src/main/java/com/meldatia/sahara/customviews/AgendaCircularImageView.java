package com.meldatia.sahara.customviews;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;

/**
 * Circular NetworkImageView ringed by a 2dp border in the colour given to setBorderColor
 * (transparent until then).
 */
public class AgendaCircularImageView extends CircularNetworkImageView {
    private static final float BORDER_WIDTH_DP = 2f;
    private final Paint mBorderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public AgendaCircularImageView(Context context) {
        super(context);
        initBorder();
    }

    public AgendaCircularImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initBorder();
    }

    public AgendaCircularImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initBorder();
    }

    private void initBorder() {
        mBorderPaint.setStyle(Paint.Style.STROKE);
        mBorderPaint.setStrokeWidth(BORDER_WIDTH_DP * getResources().getDisplayMetrics().density);
        mBorderPaint.setColor(Color.TRANSPARENT);
    }

    public void setBorderColor(int borderColor) {
        mBorderPaint.setColor(borderColor);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The ring lies on the clipping circle's edge, inset by half the stroke so it stays
        // inside the view.
        float radius = Math.min(getWidth(), getHeight()) / 2f - mBorderPaint.getStrokeWidth() / 2f;
        canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, radius, mBorderPaint);
    }
}
