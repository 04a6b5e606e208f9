/*
 * Represents one tweet in three forms: an ActiveAndroid row in the tweet_box table, a Gson-mapped
 * object and an Android Parcelable. Annotated fields map to snake_case columns and JSON keys.
 * tweetId is unique, so saving a second row with the same tweetId replaces the first.
 * writeToParcel and the Parcel constructor must handle the fields in exactly the same order, and
 * Android uses CREATOR to rebuild instances from a Parcel.
 */
package com.meldatia.sahara.model.twitter;

import android.os.Parcel;
import android.os.Parcelable;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

@Table(name = "tweet_box")
public class TweetBox extends Model implements Parcelable {

    public String getTweetId() {
        return tweetId;
    }

    /**
     * Lists the tweet's string fields and the favourite flag, but not the row id that Model
     * supplies.
     */
    @Override
    public String toString() {
        return "TweetBox{" +
                "tweetId='" + tweetId + '\'' +
                ", idStr='" + idStr + '\'' +
                ", createdAt='" + createdAt + '\'' +
                ", fromUser='" + fromUser + '\'' +
                ", fromUserId='" + fromUserId + '\'' +
                ", fromUserIdStr='" + fromUserIdStr + '\'' +
                ", text='" + text + '\'' +
                ", fromScreenName='" + fromScreenName + '\'' +
                ", profileImageUrl='" + profileImageUrl + '\'' +
                ", groupId='" + groupId + '\'' +
                ", tweetImageUrl='" + tweetImageUrl + '\'' +
                ", isFavorited=" + isFavorited +
                '}';
    }

    public void setTweetId(String tweetId) {
        this.tweetId = tweetId;
    }

    public String getIdStr() {
        return idStr;
    }

    public void setIdStr(String idStr) {
        this.idStr = idStr;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }

    public String getFromUser() {
        return fromUser;
    }

    public void setFromUser(String fromUser) {
        this.fromUser = fromUser;
    }

    public String getFromUserId() {
        return fromUserId;
    }

    public void setFromUserId(String fromUserId) {
        this.fromUserId = fromUserId;
    }

    public String getFromUserIdStr() {
        return fromUserIdStr;
    }

    public void setFromUserIdStr(String fromUserIdStr) {
        this.fromUserIdStr = fromUserIdStr;
    }

    public String getText() {
        return text;
    }

    public boolean isFavorited(){
        return this.isFavorited;
    }

    public void setIsFavorited(boolean isFavorited){
        this.isFavorited = isFavorited;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getFromScreenName() {
        return fromScreenName;
    }

    public void setFromScreenName(String fromScreenName) {
        this.fromScreenName = fromScreenName;
    }

    public String getProfileImageUrl() {
        return profileImageUrl;
    }

    public void setProfileImageUrl(String profileImageUrl) {
        this.profileImageUrl = profileImageUrl;
    }

    public String getTweetImageUrl() {
        return tweetImageUrl;
    }

    public void setTweetImageUrl(String tweetImageUrl) {
        this.tweetImageUrl = tweetImageUrl;
    }

    @Column(name = "from_user")
    @Expose
    @SerializedName("from_user")
    private String fromUser;

    @Column(name = "from_user_id")
    @Expose
    @SerializedName("from_user_id")
    private String fromUserId;

    @Column(name = "from_user_id_str")
    @Expose
    @SerializedName("from_user_id_str")
    private String fromUserIdStr;

    @Column(name = "text")
    @Expose
    @SerializedName("text")
    private String text;

    @Column(name = "from_screen_name")
    @Expose
    @SerializedName("from_screen_name")
    private String fromScreenName;

    @Column(name = "profile_image_url")
    @Expose
    @SerializedName("profile_image_url")
    private String profileImageUrl;

    @Column(name = "tweet_image_url")
    @Expose
    @SerializedName("tweet_image_url")
    private String tweetImageUrl;


    /**
     * ActiveAndroid creates instances reflectively when loading rows, which needs this public
     * no-argument constructor; fields then start as null and isFavorited as false.
     */
    public TweetBox(){}

    private boolean isFavorited;

    @Override
    public int describeContents() {
        // Zero means the parcel holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes ten strings and then one byte. A Parcel carries no field names, so this order is
        // the format, and the Parcel constructor must read in the same order. A new field has to
        // go in at the same position in both places.
        dest.writeString(this.tweetId);
        dest.writeString(this.idStr);
        dest.writeString(this.createdAt);
        dest.writeString(this.fromUser);
        dest.writeString(this.fromUserId);
        dest.writeString(this.fromUserIdStr);
        dest.writeString(this.text);
        dest.writeString(this.fromScreenName);
        dest.writeString(this.profileImageUrl);
        dest.writeString(this.tweetImageUrl);
        // The flag is written as byte 1 or 0 and read back as true for any nonzero byte.
        dest.writeByte(isFavorited ? (byte) 1 : (byte) 0);
    }



    /**
     * Rebuilds a tweet from a Parcel and is reached through CREATOR. Reading out of order would
     * silently shift values into the wrong fields, for example putting text into fromScreenName.
     */
    protected TweetBox(Parcel in) {
        this.tweetId = in.readString();
        this.idStr = in.readString();
        this.createdAt = in.readString();
        this.fromUser = in.readString();
        this.fromUserId = in.readString();
        this.fromUserIdStr = in.readString();
        this.text = in.readString();
        this.fromScreenName = in.readString();
        this.profileImageUrl = in.readString();
        this.tweetImageUrl = in.readString();
        this.isFavorited = in.readByte() != 0;
    }

    /**
     * Android looks up this static CREATOR field by name to unparcel TweetBox objects; newArray
     * only allocates an array of nulls of the requested size.
     */
    public static final Creator<TweetBox> CREATOR = new Creator<TweetBox>() {
        public TweetBox createFromParcel(Parcel source) {
            return new TweetBox(source);
        }

        public TweetBox[] newArray(int size) {
            return new TweetBox[size];
        }
    };

    @Column(name = "group_id")
    @Expose
    @SerializedName("group_id")
    private String groupId;

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    /**
     * Unique with REPLACE means a save whose tweetId already exists overwrites that row instead of
     * failing, so fetching the same tweet again does not create duplicates. SQLite's UNIQUE allows
     * several NULLs, so rows with a null tweetId are not deduplicated.
     */
    @Column(name = "tweetId", unique = true, onUniqueConflict = Column.ConflictAction.REPLACE)
    @Expose
    @SerializedName("tweetId")
    private String tweetId;

    @Column(name = "id_str")
    @Expose
    @SerializedName("id_str")
    private String idStr;

    @Column(name = "created_at")
    @Expose
    @SerializedName("created_at")
    private String createdAt;
}
