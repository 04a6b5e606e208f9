// Stand-in for com.google.android.gms.location.LocationRequest of play-services-location (not served
// at a version that fits play-services-base 8.4.0): a request with the library's default interval.
package com.google.android.gms.location;

public final class LocationRequest {

    /**
     * The library's default: one update an hour.
     */
    private long interval = 60 * 60 * 1000L;

    private LocationRequest() {
    }

    public static LocationRequest create() {
        return new LocationRequest();
    }

    /**
     * @return the wanted time between updates, in milliseconds
     */
    public long getInterval() {
        return interval;
    }
}
