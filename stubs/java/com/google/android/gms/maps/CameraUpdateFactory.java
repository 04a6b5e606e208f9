// Stand-in for com.google.android.gms.maps.CameraUpdateFactory of play-services-maps (not served at a
// version that fits the support library).
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

public final class CameraUpdateFactory {

    private CameraUpdateFactory() {
    }

    /**
     * @return an update that centres the camera on latLng and keeps the zoom
     */
    public static CameraUpdate newLatLng(LatLng latLng) {
        return new CameraUpdate(latLng, null);
    }

    /**
     * @return an update that sets the zoom and keeps the centre
     */
    public static CameraUpdate zoomTo(float zoom) {
        return new CameraUpdate(null, zoom);
    }
}
