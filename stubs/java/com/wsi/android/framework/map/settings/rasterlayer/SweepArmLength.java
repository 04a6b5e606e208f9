// Stand-in for the WSI map SDK (com.wsi.android.framework.map, not served): length of a local radar's sweep arm.
package com.wsi.android.framework.map.settings.rasterlayer;

public class SweepArmLength {

    private final SweepArmLengthUnit unit;
    private final int value;

    public SweepArmLength(SweepArmLengthUnit unit, int value) {
        this.unit = unit;
        this.value = value;
    }

    public SweepArmLengthUnit getUnit() {
        return unit;
    }

    public int getValue() {
        return value;
    }
}
