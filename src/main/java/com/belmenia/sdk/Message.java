package com.belmenia.sdk;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Nullable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A message of the device's message stream, as the push API sends it:
 * {"id": ..., "title": ..., "text": ..., "type": ..., "image_url": ..., "media_url": ...,
 * "is_read": ...}. It travels in Intents as a Parcelable.
 */
public class Message implements Parcelable {

    private static final String JSON_KEY_ID = "id";
    private static final String JSON_KEY_TITLE = "title";
    private static final String JSON_KEY_TEXT = "text";
    private static final String JSON_KEY_TYPE = "type";
    private static final String JSON_KEY_IMAGE_URL = "image_url";
    private static final String JSON_KEY_MEDIA_URL = "media_url";
    private static final String JSON_KEY_IS_READ = "is_read";

    /**
     * Unread messages of the message stream, as of the last getMessages() and the read flags set
     * since.
     */
    private static int unreadMessageCount = 0;

    private String messageID;
    private String title;
    private String text;
    private String type;
    private String imageURL;
    private String mediaURL;
    private boolean read;

    /**
     * A missing "id" or "type" throws; the other keys are optional and absent or JSON null values
     * stay null.
     */
    protected Message(JSONObject json) throws JSONException {
        messageID = json.getString(JSON_KEY_ID);
        title = optString(json, JSON_KEY_TITLE);
        text = optString(json, JSON_KEY_TEXT);
        type = json.getString(JSON_KEY_TYPE);
        imageURL = optString(json, JSON_KEY_IMAGE_URL);
        mediaURL = optString(json, JSON_KEY_MEDIA_URL);
        read = json.optBoolean(JSON_KEY_IS_READ);
    }

    protected Message(Parcel in) {
        messageID = in.readString();
        title = in.readString();
        text = in.readString();
        type = in.readString();
        imageURL = in.readString();
        mediaURL = in.readString();
        read = in.readByte() != 0;
    }

    @Nullable
    private static String optString(JSONObject json, String key) {
        return json.isNull(key) ? null : json.optString(key);
    }

    public static int getUnreadMessageCount() {
        return unreadMessageCount;
    }

    static void setUnreadMessageCount(int count) {
        unreadMessageCount = count;
    }

    public String getMessageID() {
        return messageID;
    }

    public String getTitle() {
        return title;
    }

    public String getText() {
        return text;
    }

    public String getType() {
        return type;
    }

    public String getImageURL() {
        return imageURL;
    }

    public String getMediaURL() {
        return mediaURL;
    }

    boolean isRead() {
        return read;
    }

    /**
     * Changing the flag moves the unread count with it.
     */
    public void setRead(boolean read) {
        if (this.read != read) {
            unreadMessageCount = Math.max(0, unreadMessageCount + (read ? -1 : 1));
        }
        this.read = read;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(messageID);
        dest.writeString(title);
        dest.writeString(text);
        dest.writeString(type);
        dest.writeString(imageURL);
        dest.writeString(mediaURL);
        dest.writeByte((byte) (read ? 1 : 0));
    }

    public static final Parcelable.Creator<Message> CREATOR = new Parcelable.Creator<Message>() {
        @Override
        public Message createFromParcel(Parcel in) {
            return new Message(in);
        }

        @Override
        public Message[] newArray(int size) {
            return new Message[size];
        }
    };
}
