// Stand-in for the WSI map SDK (com.wsi.android.framework.map, not served): how the active raster layer's data is shown. The
// app only names the type in a delegate callback the stand-in never makes, so it has no constants.
package com.wsi.android.framework.map;

public enum WSIMapRasterLayerDataDisplayMode {
}
