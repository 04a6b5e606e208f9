/*
 * Groups the images for one item: an object type string, a list of thumbnail images and one
 * full-size image, all null until set and returned by reference without copying.
 */
package com.meldatia.sahara.model.trove;

import java.util.List;

public class TroveMainImage {
    private String objectType;
    private List<TroveImage> thumbnails;
    private TroveImage fullImage;

    public String getObjectType() {
        return objectType;
    }

    public void setObjectType(String objectType) {
        this.objectType = objectType;
    }

    public List<TroveImage> getThumbnails() {
        return thumbnails;
    }

    public void setThumbnails(List<TroveImage> thumbnails) {
        this.thumbnails = thumbnails;
    }

    public TroveImage getFullImage() {
        return fullImage;
    }

    public void setFullImage(TroveImage fullImage) {
        this.fullImage = fullImage;
    }
}
