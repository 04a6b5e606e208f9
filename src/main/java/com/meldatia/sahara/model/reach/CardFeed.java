/*
 * Represents one feed card, such as an article, stored as an ActiveAndroid row in the card_feed
 * table and mapped by Gson to JSON keys of the same names. Fields are filled either by Gson or the
 * ORM through the no-argument constructor, or by the nested Builder, whose build method copies its
 * values into a new card. Once built, the card exposes only getters.
 */
package com.meldatia.sahara.model.reach;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.meldatia.sahara.model.BaseModel;

import java.util.ArrayList;

/**
 * Simple object suitable for storage in a database
 * and parsing of feed items.
 */
@Table(name = "card_feed")
public class CardFeed extends Model implements BaseModel {

    @Column(name = "date")
    @Expose
    @SerializedName(value = "date")
    private String date;
    @Column(name = "sourceName")
    @Expose
    @SerializedName(value = "sourceName")
    private String sourceName;
    @Column(name = "headerText")
    @Expose
    @SerializedName(value = "headerText")
    private String headerText;
    @Column(name = "imageURL")
    @SerializedName(value = "imageURL")
    @Expose
    private String imageURL;
    @Column(name = "descriptionText")
    @SerializedName(value = "descriptionText")
    @Expose
    private String descriptionText;
    @Column(name = "webLink")
    @SerializedName(value = "webLink")
    @Expose
    private String webLink;
    /**
     * articleId is unique in the table, and a save that collides on it replaces the existing row,
     * so the same article fetched twice leaves one row holding the newer values.
     */
    @Column(name = "articleId", unique = true, onUniqueConflict = Column.ConflictAction.REPLACE)
    @SerializedName(value = "articleId")
    @Expose
    private String articleId;

    @Column(name = "type")
    @SerializedName(value = "type")
    @Expose
    private String type;

    @Column(name = "kalturaId")
    @SerializedName(value = "kalturaId")
    @Expose
    private String kalturaId;

    /**
     * The JSON key images maps to this list, which toString leaves out.
     */
    @Column(name = "images")
    @SerializedName(value = "images")
    @Expose
    private ArrayList<String> galleryImageUrls;

    /**
     * Lists every column except the gallery image list, with each value in single quotes; a null
     * field prints as null.
     */
    @Override
    public String toString() {
        return "CardFeed{" +
                "date='" + date + '\'' +
                ", sourceName='" + sourceName + '\'' +
                ", headerText='" + headerText + '\'' +
                ", imageURL='" + imageURL + '\'' +
                ", descriptionText='" + descriptionText + '\'' +
                ", webLink='" + webLink + '\'' +
                ", articleId='" + articleId + '\'' +
                ", type='" + type + '\'' +
                ", kalturaId='" + kalturaId + '\'' +
                '}';
    }

    public String getDate() {
        return date;
    }

    public String getSourceName() {
        return sourceName;
    }

    public String getHeaderText() {
        return headerText;
    }

    public String getImageURL() {
        return imageURL;
    }

    public String getDescriptionText() {
        return descriptionText;
    }

    public String getWebLink() {
        return webLink;
    }

    public String getArticleId() {
        return articleId;
    }

    public String getType() {
        return type;
    }

    public String getKalturaId() {
        return kalturaId;
    }

    public ArrayList<String> getGalleryImageUrls() {
        return galleryImageUrls;
    }

    /**
     * Leaves every field null and lets instances be created by reflection, as ActiveAndroid does
     * when loading rows.
     */
    public CardFeed() {

    }

    /**
     * Copies each builder field once; the gallery list is the same object the builder holds, not a
     * copy.
     */
    private CardFeed(Builder builder) {
        date = builder.date;
        sourceName = builder.sourceName;
        headerText = builder.headerText;
        imageURL = builder.imageURL;
        descriptionText = builder.descriptionText;
        webLink = builder.webLink;
        articleId = builder.articleId;
        type = builder.type;
        kalturaId = builder.kalturaId;
        galleryImageUrls = builder.galleryImageUrls;
    }

    /**
     * The Builder's constructor is private, so this method is the way to get a builder.
     */
    public static Builder newBuilder() {
        return new Builder();
    }

    public static final class Builder {
        private String date;
        private String sourceName;
        private String headerText;
        private String imageURL;
        private String descriptionText;
        private String webLink;
        private String articleId;
        private String type;
        private String kalturaId;
        /**
         * Starts as an empty list, so a card built without calling galleryImageUrls gets an empty
         * list rather than null.
         */
        private ArrayList<String> galleryImageUrls = new ArrayList<>();

        private Builder() {
        }

        public Builder date(String val) {
            date = val;
            return this;
        }

        public Builder sourceName(String val) {
            sourceName = val;
            return this;
        }

        public Builder headerText(String val) {
            headerText = val;
            return this;
        }

        public Builder imageURL(String val) {
            imageURL = val;
            return this;
        }

        public Builder descriptionText(String val) {
            descriptionText = val;
            return this;
        }

        public Builder webLink(String val) {
            webLink = val;
            return this;
        }

        public Builder articleId(String val) {
            articleId = val;
            return this;
        }

        public Builder type(String val) {
            type = val;
            return this;
        }

        public Builder kalturaId(String val) {
            kalturaId = val;
            return this;
        }

        /**
         * Replaces the default list outright, so passing null makes the built card's list null.
         */
        public Builder galleryImageUrls(ArrayList<String> urls)
        {
            galleryImageUrls = urls;
            return this;
        }

        /**
         * Each call makes a new card from the current values, and cards built from the same
         * builder share its gallery list.
         */
        public CardFeed build() {
            return new CardFeed(this);
        }
    }
}
