/*
 * Plain data holder for one Trove item: text fields, a main image, a stream context, a source, and
 * lists of authors, related channels and related streams, each with a getter and setter pair. No
 * accessor validates, copies or converts anything. Getters hand back the stored reference and
 * setters overwrite it, so every field stays null until something assigns it. Implementing
 * BaseModel lets the item be passed wherever that interface is accepted.
 */
package com.meldatia.sahara.model.trove;

import com.meldatia.sahara.model.BaseModel;

import java.util.List;

public class TroveItem implements BaseModel {

    private String id;
    private String displayName;
    /**
     * Timestamps are kept as the raw strings they were set with, and nothing here parses them, so
     * checking their format or ordering them is up to the caller.
     */
    private String published;
    private String updated;
    private String url;
    private String objectType;
    private String troveUrl;
    private String socialReaderUrl;
    /**
     * The lists are stored and returned by reference, so a caller that mutates a returned list
     * also changes this item's state.
     */
    private List<TroveAuthors> authors;
    /**
     * The field is named image but its accessors are getTroveMainImage and setTroveMainImage, so a
     * mapper binding by field name and one binding by property name see different keys.
     */
    private TroveMainImage image;
    private TroveStreamContext streamContext;
    private String summary;
    private List<TroveRelatedChannels> relatedChannels;
    private List<TroveRelatedStreams> relatedStreams;
    private String usageRights;
    private TroveSource source;

    public String getUpdated() {
        return updated;
    }

    public void setUpdated(String updated) {
        this.updated = updated;
    }

    public String getUsageRights() {
        return usageRights;
    }

    public void setUsageRights(String usageRights) {
        this.usageRights = usageRights;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getSocialReaderUrl() {
        return socialReaderUrl;
    }

    public void setSocialReaderUrl(String socialReaderUrl) {
        this.socialReaderUrl = socialReaderUrl;
    }

    public String getTroveUrl() {
        return troveUrl;
    }

    public void setTroveUrl(String troveUrl) {
        this.troveUrl = troveUrl;
    }

    public TroveMainImage getTroveMainImage() {
        return image;
    }

    public void setTroveMainImage(TroveMainImage troveMainImage) {
        this.image = troveMainImage;
    }

    public String getPublished() {
        return published;
    }

    public void setPublished(String published) {
        this.published = published;
    }

    public List<TroveRelatedStreams> getRelatedStreams() {
        return relatedStreams;
    }

    public void setRelatedStreams(List<TroveRelatedStreams> relatedStreams) {
        this.relatedStreams = relatedStreams;
    }

    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public TroveSource getSource() {
        return source;
    }

    public void setSource(TroveSource source) {
        this.source = source;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public List<TroveAuthors> getAuthors() {
        return authors;
    }

    public void setAuthors(List<TroveAuthors> authors) {
        this.authors = authors;
    }

    public TroveStreamContext getStreamContext() {
        return streamContext;
    }

    public void setStreamContext(TroveStreamContext streamContext) {
        this.streamContext = streamContext;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public List<TroveRelatedChannels> getRelatedChannels() {
        return relatedChannels;
    }

    public void setRelatedChannels(List<TroveRelatedChannels> relatedChannels) {
        this.relatedChannels = relatedChannels;
    }

    public String getObjectType() {
        return objectType;
    }

    public void setObjectType(String objectType) {
        this.objectType = objectType;
    }
}
