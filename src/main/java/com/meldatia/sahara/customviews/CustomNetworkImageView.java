package com.meldatia.sahara.customviews;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.os.Build;
import android.util.AttributeSet;

import com.android.volley.toolbox.NetworkImageView;

/**
 * NetworkImageView whose image is clipped to a rounded rectangle and outlined with a border.
 * Radius and border width are in pixels; with both at 0 (the default) it draws like a plain
 * NetworkImageView.
 */
public class CustomNetworkImageView extends NetworkImageView {
    private float mCornerRadius;
    private float mBorderWidth;
    private final Paint mBorderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path mClipPath = new Path();
    private final RectF mBounds = new RectF();

    public CustomNetworkImageView(Context context) {
        super(context);
        init();
    }

    public CustomNetworkImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CustomNetworkImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        mBorderPaint.setStyle(Paint.Style.STROKE);
        // clipPath needs API 18 on a hardware-accelerated canvas; earlier versions draw this view
        // in software.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            setLayerType(LAYER_TYPE_SOFTWARE, null);
        }
    }

    /**
     * Callers pass int and float values; both widen to this float parameter.
     */
    public void setCornerRadius(float cornerRadius) {
        mCornerRadius = cornerRadius;
        invalidate();
    }

    public void setBorderWidth(float borderWidth) {
        mBorderWidth = borderWidth;
        mBorderPaint.setStrokeWidth(borderWidth);
        invalidate();
    }

    public void setBorderColor(int borderColor) {
        mBorderPaint.setColor(borderColor);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        mBounds.set(0, 0, getWidth(), getHeight());
        mClipPath.reset();
        mClipPath.addRoundRect(mBounds, mCornerRadius, mCornerRadius, Path.Direction.CW);
        int saveCount = canvas.save();
        canvas.clipPath(mClipPath);
        super.onDraw(canvas);
        canvas.restoreToCount(saveCount);

        if (mBorderWidth > 0) {
            // A stroke is centred on its outline, so the outline is inset by half the width to
            // keep the whole border inside the view.
            float halfBorder = mBorderWidth / 2f;
            mBounds.inset(halfBorder, halfBorder);
            canvas.drawRoundRect(mBounds, mCornerRadius, mCornerRadius, mBorderPaint);
        }
    }
}
