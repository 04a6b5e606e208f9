/*
 * Describes a traffic map setup: a layer name, a list of overlay names, a legend image and a
 * legend transparency, each starting from a built-in default. The setters keep those defaults when
 * given empty input, and the overlays list never ends up empty through its setter. The object can
 * be sent through a Parcel, with the read constructor mirroring writeToParcel field by field.
 */
package com.meldatia.sahara.model.menu;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class TrafficMap implements Serializable, Parcelable {
    private String layer = "wsisdk_LayerTrafficFlowAndRadar";
    private List<String> overlays;
    private String legendName = "legend_traffic.png";
    private int legendTransparency = 90;
    private String WSISDK_OVERLAY_TRAFFIC_INCIDENTS = "wsisdk_OverlayTrafficIncidents";

    /**
     * The empty list goes through setOverlays, which makes the traffic incidents overlay the only
     * default entry.
     */
    public TrafficMap() {
        this.setOverlays(new ArrayList<>());
    }

    public String getLayer() {
        return layer;
    }

    public void setLayer(String layer) {
        if (!TextUtils.isEmpty(layer)) this.layer = layer;
    }

    public String getLegendName() {
        return legendName;
    }

    public void setLegendName(String legendName) {
        if (!TextUtils.isEmpty(legendName)) this.legendName = legendName;
    }

    public int getLegendTransparency() {
        return legendTransparency;
    }

    public void setLegendTransparency(int legendTransparency) {
        this.legendTransparency = legendTransparency;
    }

    public List<String> getOverlays() {
        return overlays;
    }

    /**
     * Always copies into a fresh list, so the caller's list is not shared. For example, null or []
     * becomes [wsisdk_OverlayTrafficIncidents], while [a, b] becomes a separate [a, b].
     */
    public void setOverlays(List<String> overlays) {
        if (overlays == null || overlays.size() == 0) {
            this.overlays = new ArrayList();
            this.overlays.add(WSISDK_OVERLAY_TRAFFIC_INCIDENTS);
        } else {
            this.overlays = new ArrayList();
            this.overlays.addAll(overlays);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.layer);
        dest.writeStringList(this.overlays);
        dest.writeString(this.legendName);
        dest.writeInt(this.legendTransparency);
        dest.writeString(this.WSISDK_OVERLAY_TRAFFIC_INCIDENTS);
    }

    /**
     * Fields are read in the order they are written, and overlays are assigned directly, bypassing
     * the empty-list default in setOverlays.
     */
    protected TrafficMap(Parcel in) {
        this.layer = in.readString();
        this.overlays = in.createStringArrayList();
        this.legendName = in.readString();
        this.legendTransparency = in.readInt();
        this.WSISDK_OVERLAY_TRAFFIC_INCIDENTS = in.readString();
    }

    public static final Parcelable.Creator<TrafficMap> CREATOR = new Parcelable.Creator<TrafficMap>() {
        @Override
        public TrafficMap createFromParcel(Parcel source) {
            return new TrafficMap(source);
        }

        @Override
        public TrafficMap[] newArray(int size) {
            return new TrafficMap[size];
        }
    };

}
