// Stand-in for the WSI map SDK (com.wsi.android.framework.map, not served): the kind of geo data behind a callout. The app only
// names the type in a delegate callback the stand-in never makes, so it has no constants.
package com.wsi.android.framework.map.overlay.geodata;

public enum GeoDataType {
}
