/*
 * Holds one event's time, title and location and its speaker's photo, title and name, with each
 * field bound by Gson to a snake_case JSON key. Plain getters and setters expose the fields,
 * except that reading the speaker photo substitutes a default file name when none was given.
 */
package com.meldatia.sahara.model;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

public class EventModel {

    /**
     * The two time fields come from separate keys, event_time and event_time_clean, and nothing
     * here derives one from the other.
     */
    @SerializedName("event_time")
    public String eventTime;
    @SerializedName("event_time_clean")
    public String eventTimeClean;
    @SerializedName("event_title")
    public String eventTitle;
    @SerializedName("event_location")
    public String eventLocation;
    @SerializedName("speaker_photo")
    public String speakerPhoto;
    @SerializedName("speaker_title")
    public String speakerTitle;
    @SerializedName("speaker_name")
    public String speakerName;

    public String getEventTime() {
        return eventTime;
    }

    public void setEventTime(String eventTime) {
        this.eventTime = eventTime;
    }

    public String getEventTimeClean() {
        return eventTimeClean;
    }

    public void setEventTimeClean(String eventTimeClean) {
        this.eventTimeClean = eventTimeClean;
    }

    public String getEventTitle() {
        return eventTitle;
    }

    public void setEventTitle(String eventTitle) {
        this.eventTitle = eventTitle;
    }

    public String getEventLocation() {
        return eventLocation;
    }

    public void setEventLocation(String eventLocation) {
        this.eventLocation = eventLocation;
    }

    public String getSpeakerTitle() {
        return speakerTitle;
    }

    public void setSpeakerTitle(String speakerTitle) {
        this.speakerTitle = speakerTitle;
    }

    /**
     * A null or empty speaker photo is replaced by default.png and written back into the field, so
     * later reads and the public field both see default.png.
     */
    public String getSpeakerPhoto() {
        if (TextUtils.isEmpty(speakerPhoto)) {
            speakerPhoto = "default.png";
        }
        return speakerPhoto;
    }

    public void setSpeakerPhoto(String speakerPhoto) {
        this.speakerPhoto = speakerPhoto;
    }

    public String getSpeakerName() {
        return speakerName;
    }

    public void setSpeakerName(String speakerName) {
        this.speakerName = speakerName;
    }
}
