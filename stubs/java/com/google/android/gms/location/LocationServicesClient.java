// Stand-in for the location client of play-services-location (not served at a version that fits
// play-services-base 8.4.0). It is the Api.zzb (the client interface of play-services-base 8.4.0) that
// the real GoogleApiClient builds for LocationServices.API. The real GoogleApiClient connects it only
// after GooglePlayServicesUtil reports SUCCESS; it then needs no service and connects at once.
// Locations come from the platform LocationManager (GPS and network providers).
package com.google.android.gms.location;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.internal.zzp;

import java.io.FileDescriptor;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

class LocationServicesClient implements Api.zzb {

    private static final String[] PROVIDERS = {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER};

    private final Context context;
    private final Looper looper;
    private final List<android.location.LocationListener> platformListeners = new ArrayList<android.location.LocationListener>();
    private volatile boolean connected;

    LocationServicesClient(Context context, Looper looper) {
        this.context = context.getApplicationContext();
        this.looper = looper;
    }

    /**
     * Connects, and reports success on the client's looper as a service connection would.
     */
    @Override
    public void zza(final GoogleApiClient.zza connectionCallbacks) {
        connected = true;
        new Handler(looper).post(new Runnable() {
            @Override
            public void run() {
                connectionCallbacks.zza(new ConnectionResult(ConnectionResult.SUCCESS));
            }
        });
    }

    /**
     * Disconnects and stops every location update this client asked for.
     */
    @Override
    public void disconnect() {
        connected = false;
        LocationManager locationManager = locationManager();
        synchronized (platformListeners) {
            for (android.location.LocationListener platformListener : platformListeners) {
                locationManager.removeUpdates(platformListener);
            }
            platformListeners.clear();
        }
    }

    @Override
    public boolean isConnected() {
        return connected;
    }

    /**
     * Location needs no account, so there is nothing to sign in with.
     */
    @Override
    public void zza(zzp accountAccessor, Set<Scope> scopes) {
    }

    /**
     * @return false: the client does not need a signed-in account
     */
    @Override
    public boolean zzmE() {
        return false;
    }

    /**
     * @return false: the client is not a sign-in API
     */
    @Override
    public boolean zznb() {
        return false;
    }

    @Override
    public Intent zznc() {
        throw new UnsupportedOperationException("Not a sign in API");
    }

    @Override
    public void dump(String prefix, FileDescriptor fd, PrintWriter writer, String[] args) {
        writer.append(prefix).append("LocationServicesClient connected=").println(connected);
    }

    /**
     * @return null: no service binder stands behind this client
     */
    @Override
    public IBinder zzoT() {
        return null;
    }

    void requestLocationUpdates(LocationRequest request, final LocationListener listener) {
        android.location.LocationListener platformListener = new android.location.LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                listener.onLocationChanged(location);
            }
        };
        LocationManager locationManager = locationManager();
        List<String> available = locationManager.getAllProviders();
        synchronized (platformListeners) {
            platformListeners.add(platformListener);
        }
        for (String provider : PROVIDERS) {
            if (available.contains(provider)) {
                locationManager.requestLocationUpdates(provider, request.getInterval(), 0f, platformListener, looper);
            }
        }
    }

    /**
     * @return the newer of the GPS and network providers' last known locations, or null
     */
    Location getLastLocation() {
        LocationManager locationManager = locationManager();
        List<String> available = locationManager.getAllProviders();
        Location newest = null;
        for (String provider : PROVIDERS) {
            if (available.contains(provider)) {
                Location location = locationManager.getLastKnownLocation(provider);
                if (location != null && (newest == null || location.getTime() > newest.getTime())) {
                    newest = location;
                }
            }
        }
        return newest;
    }

    private LocationManager locationManager() {
        return (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }
}
