// Stand-in for the WSI map SDK (com.wsi.android.framework.map, not served): the map's on-screen controls.
package com.wsi.android.framework.map;

public class WSIMapUiSettings {

    private boolean myLocationButtonEnabled;

    WSIMapUiSettings() {
    }

    public void setMyLocationButtonEnabled(boolean enabled) {
        myLocationButtonEnabled = enabled;
    }

    public boolean isMyLocationButtonEnabled() {
        return myLocationButtonEnabled;
    }
}
