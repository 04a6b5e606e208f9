package com.meldatia.sahara.animation;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Turns a view about the vertical axis through (centerX, centerY), from one angle to another, in
 * perspective. The view is also pushed back along Z by up to depthZ: with reverse true the depth
 * grows from 0 to depthZ over the animation, otherwise it shrinks from depthZ to 0.
 */
public class RotateOnYaxixAnimation extends Animation {
    private final float mFromDegrees;
    private final float mToDegrees;
    private final float mCenterX;
    private final float mCenterY;
    private final float mDepthZ;
    private final boolean mReverse;
    private Camera mCamera;

    /**
     * @param fromDegrees angle at the start, in degrees.
     * @param toDegrees   angle at the end, in degrees.
     * @param centerX     x of the pivot, in the view's pixels.
     * @param centerY     y of the pivot, in the view's pixels.
     * @param depthZ      largest translation along Z.
     * @param reverse     true to move away from the viewer, false to move towards it.
     */
    public RotateOnYaxixAnimation(float fromDegrees, float toDegrees, float centerX, float centerY,
                                  float depthZ, boolean reverse) {
        mFromDegrees = fromDegrees;
        mToDegrees = toDegrees;
        mCenterX = centerX;
        mCenterY = centerY;
        mDepthZ = depthZ;
        mReverse = reverse;
    }

    @Override
    public void initialize(int width, int height, int parentWidth, int parentHeight) {
        super.initialize(width, height, parentWidth, parentHeight);
        mCamera = new Camera();
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        float degrees = mFromDegrees + ((mToDegrees - mFromDegrees) * interpolatedTime);
        Matrix matrix = t.getMatrix();

        mCamera.save();
        if (mReverse) {
            mCamera.translate(0.0f, 0.0f, mDepthZ * interpolatedTime);
        } else {
            mCamera.translate(0.0f, 0.0f, mDepthZ * (1.0f - interpolatedTime));
        }
        mCamera.rotateY(degrees);
        mCamera.getMatrix(matrix);
        mCamera.restore();

        // Move the pivot to the origin for the rotation and back again afterwards.
        matrix.preTranslate(-mCenterX, -mCenterY);
        matrix.postTranslate(mCenterX, mCenterY);
    }
}
