// Stand-in for the WSI map SDK (com.wsi.android.framework.map, not served): the base map types.
package com.wsi.android.framework.map;

public enum WSIMapType {
    NORMAL,
    HYBRID
}
