// Stand-in for com.google.android.gms.maps.model.CameraPosition of play-services-maps (not served at a
// version that fits the support library): where a stand-in GoogleMap looks, and how close.
package com.google.android.gms.maps.model;

public final class CameraPosition {

    public final LatLng target;
    public final float zoom;

    public CameraPosition(LatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
    }

    @Override
    public String toString() {
        return "CameraPosition{target=" + target + ", zoom=" + zoom + "}";
    }
}
