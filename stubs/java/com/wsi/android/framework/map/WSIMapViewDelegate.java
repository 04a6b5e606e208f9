// Stand-in for the WSI map SDK (com.wsi.android.framework.map, not served): callbacks of a WSIMapView. The stand-in view keeps
// its delegate but has no tiles or feeds that could update or fail, so it never calls these.
package com.wsi.android.framework.map;

import android.view.View;

import com.wsi.android.framework.map.overlay.geodata.GeoDataType;

public interface WSIMapViewDelegate {

    void onActiveRasterLayerTilesFrameChanged(int frameIndex, int frameCount, long timestampMillis);

    void onActiveRasterLayerTilesUpdateFailed();

    void onActiveRasterLayerDataDisplayModeChanged(WSIMapRasterLayerDataDisplayMode dataDisplayMode);

    void onActiveRasterLayerTimeDisplayModeChanged(WSIMapRasterLayerTimeDisplayMode timeDisplayMode);

    void onGeoOverlayUpdated(WSIMapGeoOverlay geoOverlay);

    void onGeoOverlayUpdateFailed(WSIMapGeoOverlay geoOverlay);

    boolean onShowGeoCalloutView(View calloutView, GeoDataType geoDataType);

    void onDismissGeoCalloutView();
}
