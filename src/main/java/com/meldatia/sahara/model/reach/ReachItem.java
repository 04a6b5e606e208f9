package com.meldatia.sahara.model.reach;

/**
 * One item of a reach feed.
 */
public class ReachItem {

    private String link;

    public String getLink() {
        return link;
    }
}
