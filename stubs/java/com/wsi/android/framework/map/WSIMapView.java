// Stand-in for the WSI map SDK (com.wsi.android.framework.map, not served): a plain view that holds a
// WSIMap. It draws no tiles: it fills its area and writes the map's state (centre, zoom, active layer,
// overlays turned on) as text. onCreate makes the map and then calls the OnMapReadyCallback on the main
// thread; it never throws, as no Play services are needed.
package com.wsi.android.framework.map;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.wsi.android.framework.map.settings.rasterlayer.SweepArmLength;
import com.wsi.android.framework.map.settings.rasterlayer.SweepArmSpeed;

import java.util.ArrayList;
import java.util.List;

public class WSIMapView extends View {

    private static final String KEY_CAMERA_LATITUDE = "wsi_map_camera_latitude";
    private static final String KEY_CAMERA_LONGITUDE = "wsi_map_camera_longitude";
    private static final String KEY_CAMERA_ZOOM = "wsi_map_camera_zoom";

    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final List<WSIMapRasterLayer> localRadarLayers = new ArrayList<WSIMapRasterLayer>();
    private String memberId;
    private String mapId;
    private WSIMapViewDelegate delegate;
    private OnMapReadyCallback onMapReadyCallback;
    private WSIMap map;
    private boolean started;
    private boolean resumed;

    public WSIMapView(Context context) {
        this(context, null);
    }

    public WSIMapView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WSIMapView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setBackgroundColor(Color.rgb(0xDD, 0xE6, 0xD5));
        textPaint.setColor(Color.DKGRAY);
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14, getResources().getDisplayMetrics()));
    }

    /**
     * Names the WSI account and map configuration to show.
     */
    public void setMemberIdAndMapId(String memberId, String mapId) {
        this.memberId = memberId;
        this.mapId = mapId;
    }

    public String getMemberId() {
        return memberId;
    }

    public String getMapId() {
        return mapId;
    }

    /**
     * Adds a raster layer named radarName for the local radar; it joins the map's raster layers.
     */
    public void addLocalRadarLayer(String tesseraId, String radarName, LatLng location, SweepArmLength sweepArmLength,
            SweepArmSpeed sweepArmSpeed, float opacity) {
        WSIMapRasterLayer layer = new WSIMapRasterLayer(radarName);
        if (map != null) {
            map.addRasterLayer(layer);
        } else {
            localRadarLayers.add(layer);
        }
    }

    public void setDelegate(WSIMapViewDelegate delegate) {
        this.delegate = delegate;
    }

    public WSIMapViewDelegate getDelegate() {
        return delegate;
    }

    public void setOnMapReadyCallback(OnMapReadyCallback callback) {
        onMapReadyCallback = callback;
    }

    /**
     * Makes the map (restoring the camera saved by onSaveInstanceState) and posts the ready call.
     */
    public void onCreate(Bundle savedInstanceState) throws GooglePlayServicesNotAvailableException {
        final GoogleMap googleMap = new GoogleMap();
        map = new WSIMap(googleMap);
        for (WSIMapRasterLayer layer : localRadarLayers) {
            map.addRasterLayer(layer);
        }
        localRadarLayers.clear();
        if (savedInstanceState != null && savedInstanceState.containsKey(KEY_CAMERA_ZOOM)) {
            map.moveCamera(CameraUpdateFactory.newLatLng(new LatLng(savedInstanceState.getDouble(KEY_CAMERA_LATITUDE),
                    savedInstanceState.getDouble(KEY_CAMERA_LONGITUDE))));
            map.moveCamera(CameraUpdateFactory.zoomTo(savedInstanceState.getFloat(KEY_CAMERA_ZOOM)));
        }
        final WSIMap createdMap = map;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // A map destroyed before it got ready is not reported.
                if (map == createdMap && onMapReadyCallback != null) {
                    onMapReadyCallback.onMapReady(googleMap);
                }
            }
        });
    }

    /**
     * @return the map, from onCreate until onDestroy; otherwise null
     */
    public WSIMap getWSIMap() {
        return map;
    }

    public void onStart() {
        started = true;
    }

    public void onResume() {
        resumed = true;
    }

    public void onPause() {
        resumed = false;
    }

    public void onStop() {
        started = false;
    }

    public void onDestroy() {
        map = null;
    }

    /**
     * The stand-in holds no tiles or feed data, so there is nothing to release.
     */
    public void onLowMemory() {
    }

    public void onSaveInstanceState(Bundle outState) {
        if (map != null) {
            CameraPosition camera = map.getCameraPosition();
            outState.putDouble(KEY_CAMERA_LATITUDE, camera.target.latitude);
            outState.putDouble(KEY_CAMERA_LONGITUDE, camera.target.longitude);
            outState.putFloat(KEY_CAMERA_ZOOM, camera.zoom);
        }
    }

    public boolean isStarted() {
        return started;
    }

    public boolean isResumed() {
        return resumed;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        List<String> lines = new ArrayList<String>();
        lines.add("WSI map " + memberId + "/" + mapId);
        if (map != null) {
            CameraPosition camera = map.getCameraPosition();
            lines.add(String.format(java.util.Locale.US, "%.3f, %.3f  zoom %.0f  %s",
                    camera.target.latitude, camera.target.longitude, camera.zoom, map.getMapType()));
            WSIMapRasterLayer layer = map.getActiveRasterLayer();
            lines.add("Layer: " + (layer != null ? layer.getName() : "none"));
            for (WSIMapGeoOverlay overlay : map.getTurnedOnGeoOverlays()) {
                lines.add("Overlay: " + overlay.getName());
            }
        }
        float lineHeight = textPaint.getFontSpacing();
        float y = getPaddingTop() + lineHeight;
        for (String line : lines) {
            canvas.drawText(line, getPaddingLeft() + lineHeight / 2, y, textPaint);
            y += lineHeight;
        }
    }
}
