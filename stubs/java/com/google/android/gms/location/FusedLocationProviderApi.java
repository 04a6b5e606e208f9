// Stand-in for com.google.android.gms.location.FusedLocationProviderApi of play-services-location (not
// served at a version that fits play-services-base 8.4.0): the calls the app makes on
// LocationServices.FusedLocationApi.
package com.google.android.gms.location;

import android.location.Location;

import com.google.android.gms.common.api.GoogleApiClient;

public interface FusedLocationProviderApi {

    /**
     * Sends location updates to the listener until the client disconnects.
     *
     * @throws IllegalStateException when the client is not connected
     */
    void requestLocationUpdates(GoogleApiClient client, LocationRequest request, LocationListener listener);

    /**
     * @return the newest location known to the device, or null when there is none
     * @throws IllegalStateException when the client is not connected
     */
    Location getLastLocation(GoogleApiClient client);
}
