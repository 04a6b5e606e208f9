package com.meldatia.sahara.model.menu;

import android.text.TextUtils;

import java.util.Collections;

/**
 * One MENU entry of the configuration. MAP is kept as the overlay key the configuration gives.
 */
public class SaharaMenu {

    private String screen;
    private String title;
    private String url;
    private String trafficMap;

    public String getScreen() {
        return screen;
    }

    public void setScreen(String screen) {
        this.screen = screen;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * A new TrafficMap whose only overlay is the MAP key (a TrafficMappingConstant key); the other
     * values, and the overlay when MAP is missing or empty, keep TrafficMap's defaults.
     */
    public TrafficMap getTrafficMap() {
        TrafficMap map = new TrafficMap();
        map.setOverlays(TextUtils.isEmpty(trafficMap) ? null : Collections.singletonList(trafficMap));
        return map;
    }

    public void setTrafficMap(String trafficMap) {
        this.trafficMap = trafficMap;
    }
}
