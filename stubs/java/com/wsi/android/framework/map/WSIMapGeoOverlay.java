// Stand-in for the WSI map SDK (com.wsi.android.framework.map, not served): a named geo overlay (traffic incidents, storm
// tracks, weather alerts, ...) that can be turned on. Location-bound overlays show data within a
// radius of a location.
package com.wsi.android.framework.map;

import com.google.android.gms.maps.model.LatLng;

public class WSIMapGeoOverlay {

    private final String name;
    private final boolean locationBound;
    private boolean turnedOn;
    private LatLng location;
    private double radius;

    WSIMapGeoOverlay(String name, boolean locationBound) {
        this.name = name;
        this.locationBound = locationBound;
    }

    public String getName() {
        return name;
    }

    public void turnOnOverlay() {
        turnedOn = true;
    }

    public boolean isTurnedOn() {
        return turnedOn;
    }

    /**
     * @return true when this overlay shows data around a location set with setLocation
     */
    public boolean hasLocation() {
        return locationBound;
    }

    /**
     * @param location the centre of the data shown
     * @param radius   the radius around it, in kilometres
     */
    public void setLocation(LatLng location, double radius) {
        this.location = location;
        this.radius = radius;
    }

    /**
     * @return the location last set, or null
     */
    public LatLng getLocation() {
        return location;
    }

    public double getRadius() {
        return radius;
    }

    @Override
    public String toString() {
        return name;
    }
}
