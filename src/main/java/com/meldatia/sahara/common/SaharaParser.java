/*
 * Turns server responses into model objects for the feed screens. Trove, Reach and weather
 * responses are mapped whole by Gson into response classes, and the needed list or condition is
 * pulled out of them. Group responses are walked by hand with org.json: each group's content
 * entries are matched on their type field. Groups with a Twitter entry go to Gson as one
 * TwitterFeedGroup, and other entries become CardFeed cards. Cards are saved to the database per
 * content entry, then the combined list is serialized through DatabaseManager with the caller's
 * Context.
 */
package com.meldatia.sahara.common;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.meldatia.sahara.database.DatabaseManager;
import com.meldatia.sahara.model.BaseModel;
import com.meldatia.sahara.model.reach.CardFeed;
import com.meldatia.sahara.model.reach.ReachItem;
import com.meldatia.sahara.model.reach.ReachJSONResponse;
import com.meldatia.sahara.model.trove.TroveJSONResponse;
import com.meldatia.sahara.model.twitter.TwitterFeedGroup;
import com.meldatia.sahara.model.weather.CurrentCondition;
import com.meldatia.sahara.model.weather.WeatherResponse;

import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Parsing class for feeds and Weather from server.
 */
public class SaharaParser extends SaharaConstants{


    private static final String TAG = "PARSER";


    /**
     * Values compared against each content entry's type field. The group loop matches Twitter
     * case-insensitively, but the switch in parseTroveFeedGroup matches these exactly, so a type
     * in other casing yields no card.
     */
    public static final String FEED_LIVESTREAM = "Livestream";
    public static final String FEED_TWITTER = "Twitter";
    public static final String FEED_LINK = "Link";
    public static final String FEED_VIDEO = "Video";
    public static final String FEED_RSS = "Rss";
    public static final String FEED_NOTIFICATION = "Notification";
    public static final String FEED_SECTION = "Section";
    public static final String FEED_TROVE = "Trove";
    public static final String FEED_ARTICLE = "Article";
    public static final String FEED_GALLERY = "Gallery";

    /**
     * Parses Trove Feed
     */
    public static List<BaseModel> parseTroveFeed(String response) {

        Gson gson = new Gson();

        TroveJSONResponse troveJSONResponse = gson.fromJson(response, TroveJSONResponse.class);
        // Items are copied into a new list typed as BaseModel; a null parse or a null result gives
        // null rather than an empty list.
        return troveJSONResponse != null && troveJSONResponse.getResult() != null ? new
                ArrayList<>(troveJSONResponse.getResult().getItems()) : null;
    }

    /**
     * Parses Reach Feed
     */
    public static List<ReachItem> parseReachFeed(String response) {

        Gson gson = new Gson();

        ReachJSONResponse reachResponse = gson.fromJson(response, ReachJSONResponse.class);
        // Returns a new copy of the items, or null when the response or its item list is missing.
        return reachResponse != null && reachResponse.getItems() != null ? new
                ArrayList<>(reachResponse.getItems()) : null;
    }

    /**
     * Parses Weather Feed
     */
    public static CurrentCondition parseWeatherFeed(String response) {
        Gson gson = new Gson();

        WeatherResponse weatherResponse = gson.fromJson(response, WeatherResponse.class);
        // Only the current condition is kept from the weather response; the result is null when
        // Gson yields no object.
        return weatherResponse == null ? null : weatherResponse.getCurrentCondition();
    }

    /**
     * Parses Group Feed
     */
    public static List<BaseModel> parseGroupFeeds(JSONObject response, Context context) {
        List<BaseModel> baseModels = new ArrayList<>();

        // Each group holds a content array; every content entry is handled by its type, and
        // entries with an empty type are skipped.
        JSONArray groups = response.optJSONArray("groups");
        for (int i = 0; i < groups.length(); i++) {
            try {
                JSONObject jsonObject = (JSONObject) groups.get(i);
                JSONArray content = jsonObject.getJSONArray("content");

                for (int j = 0; j < content.length(); j++) {
                    JSONObject contentObject = (JSONObject) content.get(j);

                    String type = contentObject.optString("type");
                    if (type != null && !type.equalsIgnoreCase("")) {
                        // A Twitter-typed entry makes the whole enclosing group parse as one
                        // TwitterFeedGroup. That group is added once, at its first such entry.
                        if (type.equalsIgnoreCase(FEED_TWITTER)) {
                            //we have found an entry with type "twitter"
                            //  use that to figure out that we have a twitter group (not a feed) & handle accordingly
                            TwitterFeedGroup twitterFeedGroup = parseTwitterFeedGroup(jsonObject);
                            baseModels.add(twitterFeedGroup);
                            // The break leaves the content loop, so later entries of this group
                            // are not parsed as cards; earlier non-Twitter entries of the same
                            // group have already been added as cards.
                            break;
                        } else {
                            List<CardFeed> cardFeedList = parseTroveFeedGroup(contentObject);
                            // A null list means that entry failed to parse; it is skipped and the
                            // remaining entries continue.
                            if (cardFeedList != null) {
                                baseModels.addAll(cardFeedList);
                            }
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
                // A malformed group aborts the whole call: null is returned and nothing is
                // serialized, though cards from earlier entries were already saved by
                // parseTroveFeedGroup.
                return null;
            }
        }
        // Only reached when every group parsed; the combined list of cards and Twitter groups is
        // stored with the caller's Context.
        DatabaseManager.serializeList(baseModels, context);
        return baseModels;
    }

    /**
     * Parses a single content item of a group into cards and saves them to the database.
     */
    private static List<CardFeed> parseTroveFeedGroup(JSONObject feedObject) {

        List<CardFeed> cardFeedList = new ArrayList<>();

        try {
            String feedType = feedObject.optString("type");
            String date = feedObject.optString("date");
            String headerText = feedObject.optString("displayName");
            // displayName wins; title is used only when displayName is missing or empty.
            if (headerText == null || headerText.equalsIgnoreCase(""))
                headerText = feedObject.optString("title");
            // getString throws when the key is absent, leaving descriptionText null. Summary is
            // preferred and description is tried only if summary is absent, so descriptionText
            // ends up null only when both keys are missing, and then no case below adds a card.
            String descriptionText = null;
            try {
                descriptionText = feedObject.getString("summary");
            } catch (JSONException je) {
                je.printStackTrace();
            }

            if (descriptionText == null) {
                try {
                    descriptionText = feedObject.getString("description");
                } catch (JSONException je) {
                    je.printStackTrace();
                }
            }
            String webLink = feedObject.optString("url");
            // url is preferred over link, in the same way as the header text.
            if (webLink == null || webLink.equalsIgnoreCase(""))
                webLink = feedObject.optString("link");
            CardFeed card;

            String imageURL;

            // There is no default branch: a type not listed here leaves the list empty, and that
            // empty list is still saved and returned.
            switch (feedType) {
                case FEED_VIDEO:
                case FEED_SECTION:
                case FEED_LIVESTREAM:
                case FEED_ARTICLE: {
                    JSONArray imagesArray = feedObject.optJSONArray("images");
                    imageURL = "";
                    // Each pass overwrites imageURL, so the last image's url is used; thumbUrl is
                    // the fallback only when images is absent or empty.
                    if (imagesArray != null && imagesArray.length() > 0) {
                        for (int j = 0; j < imagesArray.length(); j++) {
                            JSONObject imagesObject = (JSONObject) imagesArray.get(j);
                            imageURL = imagesObject.optString("url");
                        }
                    } else {
                        imageURL = feedObject.optString("thumbUrl");
                    }
                    JSONArray kalturaArray = feedObject.optJSONArray("videos");
                    String kalturaId = "";
                    // Likewise the last video's kalId wins, and the id stays empty when there are
                    // no videos.
                    if (kalturaArray != null && kalturaArray.length() > 0) {
                        for (int j = 0; j < kalturaArray.length(); j++) {

                            JSONObject kalturaObject = (JSONObject) kalturaArray.get(j);
                            kalturaId = kalturaObject.optString("kalId");
                        }
                    }
                    String id = feedObject.optString("id");
                    String type = feedObject.optString("type");

                /*
                 * Don't add cards if Description is null
                 */

                    if (descriptionText != null) {
                        card = CardFeed.newBuilder().date(date).descriptionText(descriptionText).headerText(headerText)
                                .imageURL(imageURL).articleId(id).kalturaId(kalturaId).webLink(webLink).type(type)
                                .build();
                        cardFeedList.add(card);
                    }
                    break;
                }
                case FEED_RSS: {
                    String id = feedObject.optString("id");
                    String type = feedObject.optString("type");

                    String newImageURL = "";

                    if (descriptionText != null) {
                        // Extract image URL from the src attribute of the RSS description
                        int index = descriptionText.indexOf("src=\"");
                        // 5 is the length of src=". Example: for <img src="a.jpg" title="Hi"/>
                        // index is 5, index1 is 10 and the next quote is at 15, giving a.jpg. Then
                        // title=" is found at 17, so index1 is 24, the closing quote is at 26, and
                        // the description becomes Hi.
                        int index1 = index + 5;
                        if (index != -1) {
                            int index2 = descriptionText.indexOf("\"", index1);

                            newImageURL = descriptionText.substring(index1, index2);

                            // Extract descriptionText from RSS Feed
                            index = descriptionText.indexOf("title=\"");
                            // 7 is the length of title=". When no src is found, the full
                            // description is kept and the image stays empty; when no title is
                            // found, the full description is kept.
                            index1 = index + 7;
                            index2 = descriptionText.indexOf("\"", index1);

                            if (index != -1)
                                descriptionText = descriptionText.substring(index1, index2);
                        }
                    }
                    if (descriptionText != null) {
                        // RSS cards are built without a date, unlike the other types.
                        card = CardFeed.newBuilder().headerText(headerText).webLink(webLink)
                                .descriptionText(descriptionText).articleId(id).imageURL(newImageURL).type(type).build();


                        cardFeedList.add(card);
                    }

                    break;
                }
                case FEED_TROVE: {
                    // A missing source or image object leaves sourceName or imageURL empty; the
                    // card is still built.
                    String sourceName = "";
                    try {
                        sourceName = feedObject.getJSONObject("source").optString("displayName");
                    } catch (JSONException je) {
                        je.printStackTrace();
                    }
                    imageURL = "";
                    try {
                        imageURL = feedObject.getJSONObject("image").getJSONObject("fullImage").optString("url");
                    } catch (JSONException je) {
                    }
                    String id = feedObject.optString("id");
                    String type = feedObject.optString("type");
                /*
                 * Don't add cards if Description is null
                 */
                    if (descriptionText != null) {
                        card = CardFeed.newBuilder().date(date).sourceName(sourceName).descriptionText(descriptionText)
                                .headerText(headerText).imageURL(imageURL).articleId(id).webLink(webLink).type(type)
                                .build();
                        cardFeedList.add(card);
                    }
                    break;
                }
                case FEED_NOTIFICATION:
                case FEED_LINK: {

                    // Here image is a single string field, not an array of objects as for
                    // articles.
                    String newImageURL = feedObject.optString("image");
                    String type = feedObject.optString("type");
                    String id = feedObject.optString("id");
                /*
                 * Don't add cards if Description is null
                 */
                    if (descriptionText != null) {


                        card = CardFeed.newBuilder().date(date).descriptionText(descriptionText).headerText(headerText)
                                .imageURL(newImageURL).articleId(id).webLink(webLink).type(type)
                                .build();
                        cardFeedList.add(card);
                    }
                    break;
                }

                case FEED_GALLERY:
                    JSONArray galleryImagesArray = feedObject.optJSONArray("images");
                    ArrayList<String> galleryImageUrls = new ArrayList<>();
                    // Every image url is kept in order; an entry without a url adds an empty
                    // string.
                    if (galleryImagesArray != null && galleryImagesArray.length() > 0) {
                        for (int j = 0; j < galleryImagesArray.length(); j++) {
                            JSONObject imagesObject = (JSONObject) galleryImagesArray.get(j);

                            galleryImageUrls.add(imagesObject.optString("url"));
                        }
                    }

                    String id = feedObject.optString("id");

                    String type = feedObject.optString("type");

                /*
                 * Don't add cards if Description is null
                 */

                    if (descriptionText != null) {
                        // Gallery cards get the URL list instead of a single image and are built
                        // without a web link.
                        card = CardFeed.newBuilder().date(date).descriptionText(descriptionText).headerText(headerText)
                                .galleryImageUrls(galleryImageUrls).articleId(id).type(type)
                                .build();
                        cardFeedList.add(card);
                    }
                    break;

            }

        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }

        // Saving happens for every parsed entry, including an empty list, before the caller stores
        // the whole result.
        DatabaseManager.saveCardListToDB(cardFeedList);
        return cardFeedList;
    }

    private static TwitterFeedGroup parseTwitterFeedGroup(JSONObject jsonObject) {
        // Final, transient and static fields of TwitterFeedGroup are skipped by Gson and keep
        // their defaults.
        Gson gson = new GsonBuilder()
                .excludeFieldsWithModifiers(Modifier.FINAL, Modifier.TRANSIENT, Modifier.STATIC)
                .create();

        // The whole group object is mapped, not only the Twitter content entry.
        TwitterFeedGroup twitterFeed = gson.fromJson(jsonObject.toString(), TwitterFeedGroup.class);
        // The type is set to the same value as FEED_TWITTER regardless of what the JSON holds.
        twitterFeed.setType("Twitter");

        Log.v("TWITTER", twitterFeed.toString());
        return twitterFeed;
    }

}
