// Stand-in for com.google.android.gms.location.LocationServices of play-services-location (not served
// at a version that fits play-services-base 8.4.0). API is a real play-services-base Api, so the real
// GoogleApiClient.Builder accepts it and builds a LocationServicesClient for it; FusedLocationApi
// works through that client, which takes its locations from the platform LocationManager.
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.os.Looper;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.internal.zzf;

public class LocationServices {

    private static final Api.zzc<LocationServicesClient> CLIENT_KEY = new Api.zzc<LocationServicesClient>();

    private static final Api.zza<LocationServicesClient, Api.ApiOptions.NoOptions> CLIENT_BUILDER =
            new Api.zza<LocationServicesClient, Api.ApiOptions.NoOptions>() {
                @Override
                public LocationServicesClient zza(Context context, Looper looper, zzf clientSettings,
                        Api.ApiOptions.NoOptions options, GoogleApiClient.ConnectionCallbacks connectionCallbacks,
                        GoogleApiClient.OnConnectionFailedListener connectionFailedListener) {
                    return new LocationServicesClient(context, looper);
                }
            };

    public static final Api<Api.ApiOptions.NoOptions> API =
            new Api<Api.ApiOptions.NoOptions>("LocationServices.API", CLIENT_BUILDER, CLIENT_KEY);

    public static final FusedLocationProviderApi FusedLocationApi = new FusedLocationProviderApi() {
        @Override
        public void requestLocationUpdates(GoogleApiClient client, LocationRequest request, LocationListener listener) {
            connectedClient(client).requestLocationUpdates(request, listener);
        }

        @Override
        public Location getLastLocation(GoogleApiClient client) {
            return connectedClient(client).getLastLocation();
        }
    };

    private LocationServices() {
    }

    private static LocationServicesClient connectedClient(GoogleApiClient client) {
        // The real GoogleApiClient hands out the client built for API, or throws when API was not added.
        LocationServicesClient locationClient = client.zza(CLIENT_KEY);
        if (!locationClient.isConnected()) {
            throw new IllegalStateException("GoogleApiClient is not connected yet.");
        }
        return locationClient;
    }
}
