package com.meldatia.sahara.model.twitter;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The Twitter sources of a feed group: usernames, search terms and lists. Serializable so that
 * TwitterFeedGroup can write it into a Parcel.
 */
public class Content implements Serializable {

    @Expose
    @SerializedName("usernames")
    private List<String> usernames = new ArrayList<String>();
    @Expose
    @SerializedName("searchTerms")
    private List<String> searchTerms = new ArrayList<String>();
    @Expose
    @SerializedName("lists")
    private List<String> lists = new ArrayList<String>();

    public List<String> getUsernames() {
        return usernames;
    }

    public List<String> getSearchTerms() {
        return searchTerms;
    }

    public List<String> getLists() {
        return lists;
    }

    @Override
    public String toString() {
        return "Content{" +
                "usernames=" + usernames +
                ", searchTerms=" + searchTerms +
                ", lists=" + lists +
                '}';
    }
}
