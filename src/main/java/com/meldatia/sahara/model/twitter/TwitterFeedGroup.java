/*
 * Holds one group of a Twitter feed as parsed from JSON: a list of Content entries, a length,
 * extra, title and type strings, an auto-advance flag kept as text, and the TweetBox objects
 * belonging to the group. Gson fills the annotated fields, while tweetBoxes carries no Gson
 * annotations. The whole group, tweets included, can cross Android component boundaries as a
 * Parcelable. writeToParcel and the Parcel constructor share one field order that both must keep.
 */
package com.meldatia.sahara.model.twitter;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.meldatia.sahara.model.BaseModel;

import java.util.ArrayList;
import java.util.List;

public class TwitterFeedGroup implements BaseModel,Parcelable
{
        @Expose
        @SerializedName("content")
        private List<Content> content = new ArrayList<Content>();
        @Expose
        @SerializedName("AUTO_ADVANCE")
        private String AUTO_ADVANCE = "false";
        @Expose
        @SerializedName("length")
        private Integer length;
        @Expose
        @SerializedName("extra")
        private String extra;
        @Expose
        @SerializedName("title")
        private String title;
        @Expose
        @SerializedName("type")
        private String type;

        /**
         * Has no default, so getTweetBoxes returns null until setTweetBoxes is called or a parcel
         * supplies a list.
         */
        private List<TweetBox> tweetBoxes;

        /**
         * Gson builds groups through this constructor, so fields the JSON omits keep their
         * initial values.
         */
        public TwitterFeedGroup() {
        }

        /**
         * Reads in the order writeToParcel writes: content, length, extra, title, type,
         * AUTO_ADVANCE, tweetBoxes. Changing one side without the other shifts every later value
         * into the wrong field.
         */
        protected TwitterFeedGroup(Parcel in) {
                this.content = new ArrayList<>();
                // readList appends into the fresh list and uses Content's class loader to rebuild
                // each element.
                in.readList(this.content, Content.class.getClassLoader());
                // readValue pairs with writeValue, so a null length survives the round trip
                // instead of becoming 0.
                this.length = (Integer) in.readValue(Integer.class.getClassLoader());
                this.extra = in.readString();
                this.title = in.readString();
                this.type = in.readString();
                this.AUTO_ADVANCE = in.readString();
                // createTypedArrayList returns null when writeTypedList was given null, so a group
                // without tweets stays null rather than empty.
                this.tweetBoxes = in.createTypedArrayList(TweetBox.CREATOR);
        }

        public String getAutoAdvance() {
                return AUTO_ADVANCE;
        }

        /**
         * Any string is accepted, and nothing restricts it to "true" or "false".
         */
        public void setAutoAdvance(String autoAdvance){
                this.AUTO_ADVANCE = autoAdvance;
        }

        public List<TweetBox> getTweetBoxes(){
                return tweetBoxes;
        }

        public void setTweetBoxes(List<TweetBox> tweetBoxes) {
                this.tweetBoxes = tweetBoxes;
        }

        @Override
        public String toString() {
                return "TwitterFeedGroup{" +
                        "content=" + content +
                        ", length=" + length +
                        ", extra='" + extra + '\'' +
                        ", title='" + title + '\'' +
                        ", type='" + type + '\'' +
                        ", autoAdvance='" + AUTO_ADVANCE + '\'' +
                        ", tweetBoxes=" + tweetBoxes +
                        '}';
        }

        /**
         *
         * @return
         * The content
         */
        public List<Content> getContent() {
                return content;
        }

        /**
         *
         * @param content
         * The content
         */
        public void setContent(List<Content> content) {
                this.content = content;
        }

        /**
         * The with-methods set the field and return this, so calls can be chained, for example new
         * TwitterFeedGroup().withTitle(t).withLength(3).
         */
        public TwitterFeedGroup withContent(List<Content> content) {
                this.content = content;
                return this;
        }

        /**
         *
         * @return
         * The length
         */
        public Integer getLength() {
                return length;
        }

        /**
         *
         * @param length
         * The length
         */
        public void setLength(Integer length) {
                this.length = length;
        }

        public TwitterFeedGroup withLength(Integer length) {
                this.length = length;
                return this;
        }

        /**
         *
         * @return
         * The extra
         */
        public String getExtra() {
                return extra;
        }

        /**
         *
         * @param extra
         * The extra
         */
        public void setExtra(String extra) {
                this.extra = extra;
        }

        public TwitterFeedGroup withExtra(String extra) {
                this.extra = extra;
                return this;
        }

        /**
         *
         * @return
         * The title
         */
        public String getTitle() {
                return title;
        }

        /**
         *
         * @param title
         * The title
         */
        public void setTitle(String title) {
                this.title = title;
        }

        public TwitterFeedGroup withTitle(String title) {
                this.title = title;
                return this;
        }

        /**
         *
         * @return
         * The type
         */
        public String getType() {
                return type;
        }

        /**
         *
         * @param type
         * The type
         */
        public void setType(String type) {
                this.type = type;
        }


        @Override
        public int describeContents() {
                return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
                // writeList stores each element through writeValue, so every Content must be a
                // type Parcel can write, or this throws at runtime.
                dest.writeList(this.content);
                dest.writeValue(this.length);
                dest.writeString(this.extra);
                dest.writeString(this.title);
                dest.writeString(this.type);
                dest.writeString(this.AUTO_ADVANCE);
                dest.writeTypedList(tweetBoxes);
        }

        public static final Parcelable.Creator<TwitterFeedGroup> CREATOR = new Parcelable.Creator<TwitterFeedGroup>() {
                public TwitterFeedGroup createFromParcel(Parcel source) {
                        return new TwitterFeedGroup(source);
                }

                public TwitterFeedGroup[] newArray(int size) {
                        return new TwitterFeedGroup[size];
                }
        };
}
