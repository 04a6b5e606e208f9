// Stand-in for the WSI map SDK (com.wsi.android.framework.map, not served): time a local radar's sweep arm takes for one turn.
package com.wsi.android.framework.map.settings.rasterlayer;

public class SweepArmSpeed {

    private final SweepArmSpeedUnit unit;
    private final int value;

    public SweepArmSpeed(SweepArmSpeedUnit unit, int value) {
        this.unit = unit;
        this.value = value;
    }

    public SweepArmSpeedUnit getUnit() {
        return unit;
    }

    public int getValue() {
        return value;
    }
}
