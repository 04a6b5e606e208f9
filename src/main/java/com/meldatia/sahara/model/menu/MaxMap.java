/*
 * Carries a map's member, map, template and SDK key identifiers plus a two-entry default location,
 * all as strings. Instances are built empty, from a JSON object, or from a Parcel. The Parcel
 * constructor reads fields in the same order that writeToParcel writes them, and CREATOR lets
 * Android rebuild instances from a Parcel.
 */
package com.meldatia.sahara.model.menu;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class MaxMap implements Parcelable, Serializable {

    private String memberId;
    private String mapId;
    private String templateId;
    private String sdkKey;
    private String[] defaultLocation = new String[2];

    public MaxMap() { }

    /**
     * Each value is turned into text with String.valueOf, so numbers become their decimal form and
     * a JSON null becomes the string null. A missing key, a DEFAULT_LOCATION that is not an array,
     * or one with fewer than two entries throws JSONException.
     */
    public MaxMap(JSONObject jsonObject) throws JSONException {
        this.memberId = String.valueOf(jsonObject.get("MEMBER_ID"));
        this.mapId = String.valueOf(jsonObject.get("MAP_ID"));
        this.templateId = String.valueOf(jsonObject.get("TEMPLATE_ID"));
        this.sdkKey = String.valueOf(jsonObject.get("SDK_KEY"));
        this.defaultLocation[0] = String.valueOf(jsonObject.getJSONArray("DEFAULT_LOCATION").get(0));
        this.defaultLocation[1] = String.valueOf(jsonObject.getJSONArray("DEFAULT_LOCATION").get(1));
    }
    
    /**
     * Returns the internal array itself, so a caller's edits change this object's location.
     */
    public String[] getDefaultLocation() {
        return defaultLocation;
    }

    public String getMemberId() {
        return memberId;
    }

    public void setMemberId(String memberId) {
        this.memberId = memberId;
    }

    public String getMapId() {
        return mapId;
    }

    public void setMapId(String mapId) {
        this.mapId = mapId;
    }

    public String getTemplateId() {
        return templateId;
    }

    public void setTemplateId(String templateId) {
        this.templateId = templateId;
    }

    public String getSdkKey() {
        return sdkKey;
    }

    public void setSdkKey(String sdkKey) {
        this.sdkKey = sdkKey;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.memberId);
        dest.writeString(this.mapId);
        dest.writeString(this.templateId);
        dest.writeString(this.sdkKey);
        dest.writeStringArray(this.defaultLocation);
    }

    /**
     * The read order must match writeToParcel exactly; reordering either side would put values
     * into the wrong fields.
     */
    protected MaxMap(Parcel in) {
        this.memberId = in.readString();
        this.mapId = in.readString();
        this.templateId = in.readString();
        this.sdkKey = in.readString();
        this.defaultLocation = in.createStringArray();
    }

    public static final Parcelable.Creator<MaxMap> CREATOR = new Parcelable.Creator<MaxMap>() {
        @Override
        public MaxMap createFromParcel(Parcel source) {
            return new MaxMap(source);
        }

        @Override
        public MaxMap[] newArray(int size) {
            return new MaxMap[size];
        }
    };
}
