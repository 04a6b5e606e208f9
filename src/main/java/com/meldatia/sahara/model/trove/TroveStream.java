/*
 * Data holder describing one Trove stream: numeric counters, creation and last-activity timestamps
 * kept as strings, a single image, a section and an owner. Accessors only store and return values,
 * with no range checks or conversions.
 */
package com.meldatia.sahara.model.trove;

public class TroveStream {

    /**
     * The id and all counters are primitive longs, so an unset value reads as 0 and cannot be told
     * apart from a real zero; they have no null state.
     */
    private long id;
    private long subscriptionCount;
    private long anonymousSubscriptionCount;
    private String displayName;
    /**
     * created, lastPost and lastPick are raw strings with no parsing, so comparing them by time
     * depends on their text format.
     */
    private String created;
    private String url;
    /**
     * TroveItem holds a TroveMainImage with thumbnails, but a stream carries one TroveImage
     * directly.
     */
    private TroveImage image;
    /**
     * Setters accept any long, negatives included, and nothing here keeps the counters
     * non-negative or consistent with each other.
     */
    private long starCount;
    private long totalReadCount;
    private long postCount;
    private String lastPost;
    private TroveSection section;
    private TroveOwner owner;
    private long pickCount;
    private String lastPick;
    private String objectType;

    /**
     * subscriptionCount and anonymousSubscriptionCount are separate fields, and no total is
     * derived from them here.
     */
    public long getSubscriptionCount() {
        return subscriptionCount;
    }

    public void setSubscriptionCount(long subscriptionCount) {
        this.subscriptionCount = subscriptionCount;
    }

    public long getAnonymousSubscriptionCount() {
        return anonymousSubscriptionCount;
    }

    public void setAnonymousSubscriptionCount(long anonymousSubscriptionCount) {
        this.anonymousSubscriptionCount = anonymousSubscriptionCount;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getCreated() {
        return created;
    }

    public void setCreated(String created) {
        this.created = created;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public TroveImage getImage() {
        return image;
    }

    public void setImage(TroveImage image) {
        this.image = image;
    }

    public long getStarCount() {
        return starCount;
    }

    public void setStarCount(long starCount) {
        this.starCount = starCount;
    }

    public long getTotalReadCount() {
        return totalReadCount;
    }

    public void setTotalReadCount(long totalReadCount) {
        this.totalReadCount = totalReadCount;
    }

    public long getPostCount() {
        return postCount;
    }

    public void setPostCount(long postCount) {
        this.postCount = postCount;
    }

    public String getLastPost() {
        return lastPost;
    }

    public void setLastPost(String lastPost) {
        this.lastPost = lastPost;
    }

    public TroveSection getSection() {
        return section;
    }

    public void setSection(TroveSection section) {
        this.section = section;
    }

    public TroveOwner getOwner() {
        return owner;
    }

    public void setOwner(TroveOwner owner) {
        this.owner = owner;
    }

    public long getPickCount() {
        return pickCount;
    }

    public void setPickCount(long pickCount) {
        this.pickCount = pickCount;
    }

    public String getLastPick() {
        return lastPick;
    }

    public void setLastPick(String lastPick) {
        this.lastPick = lastPick;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getObjectType() {
        return objectType;
    }

    public void setObjectType(String objectType) {
        this.objectType = objectType;
    }
}
