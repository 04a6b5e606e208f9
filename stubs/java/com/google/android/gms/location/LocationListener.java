// Stand-in for com.google.android.gms.location.LocationListener of play-services-location (not served
// at a version that fits play-services-base 8.4.0).
package com.google.android.gms.location;

import android.location.Location;

public interface LocationListener {
    void onLocationChanged(Location location);
}
