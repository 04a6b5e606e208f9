// Stand-in for the WSI map SDK (com.wsi.android.framework.map, not served): a named raster layer (radar, satellite, ...) that
// can be the map's active layer.
package com.wsi.android.framework.map;

public class WSIMapRasterLayer {

    private final String name;

    WSIMapRasterLayer(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    @Override
    public String toString() {
        return name;
    }
}
