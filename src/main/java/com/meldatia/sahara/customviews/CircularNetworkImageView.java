/*
 * Clips a Volley NetworkImageView's drawing to the largest circle centred in its bounds. The
 * circular path is rebuilt on every draw, so size changes take effect. On platforms before API 18
 * the view is drawn in software.
 */
package com.meldatia.sahara.customviews;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.os.Build;
import android.util.AttributeSet;

import com.android.volley.toolbox.NetworkImageView;

/**
 * NetworkImageView whose image is clipped to the largest circle centred in the view.
 */
public class CircularNetworkImageView extends NetworkImageView {
    /**
     * Reused across draws so that onDraw allocates no new Path.
     */
    private final Path mClipPath = new Path();

    public CircularNetworkImageView(Context context) {
        super(context);
        init();
    }

    public CircularNetworkImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CircularNetworkImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        // clipPath needs API 18 on a hardware-accelerated canvas; earlier versions draw this view
        // in software.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            setLayerType(LAYER_TYPE_SOFTWARE, null);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Half the shorter side: a 200x100 view gives a circle of radius 50 centred at (100, 50).
        float radius = Math.min(getWidth(), getHeight()) / 2f;
        mClipPath.reset();
        mClipPath.addCircle(getWidth() / 2f, getHeight() / 2f, radius, Path.Direction.CW);
        // Saving before the clip and restoring to that count afterwards keeps the clip from
        // affecting whatever the canvas draws after this view.
        int saveCount = canvas.save();
        canvas.clipPath(mClipPath);
        super.onDraw(canvas);
        canvas.restoreToCount(saveCount);
    }
}
