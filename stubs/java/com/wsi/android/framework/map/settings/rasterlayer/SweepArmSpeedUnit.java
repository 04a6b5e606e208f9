// Stand-in for the WSI map SDK (com.wsi.android.framework.map, not served): unit of a local radar's sweep arm speed.
package com.wsi.android.framework.map.settings.rasterlayer;

public enum SweepArmSpeedUnit {
    SECONDS
}
