// Stand-in for the WSI map SDK (com.wsi.android.framework.map, not served): the map of a WSIMapView.
// It keeps the camera (on a stand-in GoogleMap), the map type, the raster layers with the active one,
// the geo overlays with those turned on, the UI settings and the long-click listener.
package com.wsi.android.framework.map;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.CameraPosition;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class WSIMap {

    /**
     * Raster layers every map offers, in the order getAvailableRasterLayers lists them.
     */
    private static final String[] RASTER_LAYER_NAMES = {
            "Radar (Precipitation)",
            "Traffic Flow And Radar",
            "Satellite (Clouds)",
            "Radar And Satellite",
            "Temperature",
            "Wind Speed",
            "Snow Cover",
            "Road Weather",
            "Water Temperature"
    };

    /**
     * Geo overlays every map offers; the weather alerts and traffic incidents are shown around a
     * location.
     */
    private static final String[] GEO_OVERLAY_NAMES = {
            "Traffic Incidents",
            "Earthquakes",
            "Storm Tracks",
            "Tropical Tracks",
            "Tropical",
            "Tornado/Severe Thunderstorms",
            "Flood",
            "Winter",
            "Marine",
            "Other"
    };
    private static final int FIRST_ALERT_OVERLAY = 4;

    private final GoogleMap googleMap;
    private final List<WSIMapRasterLayer> rasterLayers = new ArrayList<WSIMapRasterLayer>();
    private final List<WSIMapGeoOverlay> geoOverlays = new ArrayList<WSIMapGeoOverlay>();
    private final WSIMapUiSettings uiSettings = new WSIMapUiSettings();
    private WSIMapType mapType = WSIMapType.NORMAL;
    private WSIMapRasterLayer activeRasterLayer;
    private GoogleMap.OnMapLongClickListener onMapLongClickListener;

    WSIMap(GoogleMap googleMap) {
        this.googleMap = googleMap;
        for (String name : RASTER_LAYER_NAMES) {
            rasterLayers.add(new WSIMapRasterLayer(name));
        }
        for (int i = 0; i < GEO_OVERLAY_NAMES.length; i++) {
            geoOverlays.add(new WSIMapGeoOverlay(GEO_OVERLAY_NAMES[i], i == 0 || i >= FIRST_ALERT_OVERLAY));
        }
    }

    void addRasterLayer(WSIMapRasterLayer layer) {
        rasterLayers.add(layer);
    }

    public void setMapType(WSIMapType mapType) {
        this.mapType = mapType;
    }

    public WSIMapType getMapType() {
        return mapType;
    }

    public void moveCamera(CameraUpdate update) {
        googleMap.moveCamera(update);
    }

    public void animateCamera(CameraUpdate update, int durationMs, GoogleMap.CancelableCallback callback) {
        googleMap.animateCamera(update, durationMs, callback);
    }

    public CameraPosition getCameraPosition() {
        return googleMap.getCameraPosition();
    }

    public void setActiveRasterLayer(WSIMapRasterLayer layer) {
        activeRasterLayer = layer;
    }

    /**
     * @return the layer last made active, or null
     */
    public WSIMapRasterLayer getActiveRasterLayer() {
        return activeRasterLayer;
    }

    public List<WSIMapRasterLayer> getAvailableRasterLayers() {
        return Collections.unmodifiableList(rasterLayers);
    }

    public List<WSIMapGeoOverlay> getAvailableGeoOverlays() {
        return Collections.unmodifiableList(geoOverlays);
    }

    /**
     * @return the overlays turned on, in the order of getAvailableGeoOverlays
     */
    public List<WSIMapGeoOverlay> getTurnedOnGeoOverlays() {
        List<WSIMapGeoOverlay> turnedOn = new ArrayList<WSIMapGeoOverlay>();
        for (WSIMapGeoOverlay overlay : geoOverlays) {
            if (overlay.isTurnedOn()) {
                turnedOn.add(overlay);
            }
        }
        return turnedOn;
    }

    public WSIMapUiSettings getUiSettings() {
        return uiSettings;
    }

    public void setOnMapLongClickListener(GoogleMap.OnMapLongClickListener listener) {
        onMapLongClickListener = listener;
    }

    public GoogleMap.OnMapLongClickListener getOnMapLongClickListener() {
        return onMapLongClickListener;
    }
}
