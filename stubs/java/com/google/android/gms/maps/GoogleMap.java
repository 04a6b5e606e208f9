// Stand-in for com.google.android.gms.maps.GoogleMap of play-services-maps (not served at a version
// that fits the support library): no tiles, only the camera position, which camera updates change.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

public class GoogleMap {

    public interface OnMapLongClickListener {
        void onMapLongClick(LatLng point);
    }

    public interface CancelableCallback {
        void onFinish();

        void onCancel();
    }

    /**
     * Starts on the whole world, as a new map does.
     */
    private CameraPosition cameraPosition = new CameraPosition(new LatLng(0, 0), 2f);

    public GoogleMap() {
    }

    public synchronized void moveCamera(CameraUpdate update) {
        cameraPosition = update.applyTo(cameraPosition);
    }

    /**
     * Nothing is drawn, so the animation ends at once: the camera is moved and the callback, if any,
     * is told it finished.
     */
    public void animateCamera(CameraUpdate update, int durationMs, CancelableCallback callback) {
        moveCamera(update);
        if (callback != null) {
            callback.onFinish();
        }
    }

    public synchronized CameraPosition getCameraPosition() {
        return cameraPosition;
    }
}
