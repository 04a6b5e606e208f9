package com.meldatia.sahara.model.trove;

/**
 * One image of a trove item or stream.
 */
public class TroveImage {

    private String url;

    public String getUrl() {
        return url;
    }
}
