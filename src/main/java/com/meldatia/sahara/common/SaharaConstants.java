/*
 * Shared keys and tags used across the app: fragment tags, analytics screen names, intent and
 * push-notification extras, preference keys and list item types. A few non-final static fields
 * also hold mutable state shared between screens.
 */
package com.meldatia.sahara.common;

import android.view.View;

import com.meldatia.sahara.model.twitter.TweetBox;

import java.util.HashMap;
import java.util.List;

public class SaharaConstants {
    public static final String FRAGMENT_NOTIFICATION_MODAL = "FRAGMENT_NOTIFICATION_MODAL";

    /**
     * Null until assigned; these are plain static references with no copying or locking.
     */
    public static List<String> tempLists;
    public static List<String> tempSearchTerms;
    public static List<String> tempUsernames;
    /**
     * Maps an integer position to its list of tweet boxes; starts empty and is shared
     * process-wide.
     */
    public static HashMap<Integer,List<TweetBox>> tweetBoxesByPosition = new HashMap<>();
    /**
     * Mutable static flag, false at start.
     */
    public static boolean forseRef = false;

    public static final String KALTURA_ENTRY_ID = "KALTURA_ENTRY_ID";
    public static final String TWITTER_IMAGE_URL = "TWITTER_IMAGE_URL";
    /**
     * Not final, so these values can be reassigned at runtime.
     */
    public static String DEBUG_TAG = "SAHARALOGS";
    public static String IS_FROM_HOME_SCREEN = "IsFromHomeActivity";

    /**
     * Null until a view is stored here.
     */
    public static View DETAIL_FRAGMENT_VIEW = null;

    /**
     * The same text as the screen name that SaharaConfiguration.parseMenu matches, ignoring case,
     * to find push alert channels.
     */
    public static final String FRAGMENT_SETTINGS = "Settings";
    public static final String FRAGMENT_WEBVIEW = "WebView";
    public static final String WEB_SOURCE_APP = "WEB_SOURCE_APP";
    public static final String WEB_SOURCE_PUSH_MORE = "WEB_SOURCE_PUSH_MORE";

    // Analytics Screen Tags
    public static final String SCREEN_HOME = "Home";
    public static final String SCREEN_MENU = "Menu";
    public static final String SCREEN_GALLERY = "Gallery";
    public static final String SCREEN_TWITTER = "Twitter";
    public static final String SCREEN_KALTURA = "Kaltura Video Play";
    public static final String SCREEN_NETWORK_ERROR = "Network Error";
    public static final String SCREEN_TWITTER_LOGIN = "Twitter Login";

    public static final String INTENT_SOURCE = "Source";
    public static final String PUSH_ROUTE = "Push Route";
    public static final String NETWORK_ROUTE = "Network Error Route";
    public static final String NORMAL_ROUTE = "Normal Route";
    public static final String SCHEME_MODAL_STREAMS = "streams";


    // Push Notification Scheme & Intent Extras Keys
    public static final String SCHEME_MODAL_ALERT = "alert-modal";

    public static final String PUSH_NOTIFICATION_SCHEME = "notificationSche";
    public static final String PUSH_NOTIFICATION_DESC = "notificationDesc";
    public static final String PUSH_NOTIFICATION_IMAGE_URL = "notificationImageUrl";
    public static final String PUSH_NOTIFICATION_TITLE = "notificationTitle";

    // Gallery Intent Extras
    public static final String GALLERY_IMAGES_LIST = "GALLERY_IMAGES_LIST";
    public static final String GALLERY_IMAGE_POSITION = "GALLERY_IMAGE_POSITION";

    public static final String GALLERY_IMAGE_URL = "GALLERY_IMAGE_URL";

    // Preferences
    public static final String IS_LOGGED_IN = "isLoggedIn";

    public static final String DONT_SHOW = "dontshowagain";
    public static final String APP_RATER = "apprater";

    public static final int I_TIMEINTERVAL_FOREGROUND_COMSCORE = 300;

    /**
     * These types represents the card items for twitter feeds list
     */
    public interface ListItemType {
        public final int TWITTER_ITEM = 0;
        public final int GALLERY_ITEM = 1;
        public final int RATE_ITEM = 2;
        public final int CARD_ITEM = 3;
    }


}
