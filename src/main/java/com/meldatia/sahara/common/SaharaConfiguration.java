/*
 * Holds the app's remote configuration as one shared instance, filled from a JSON document with
 * SERVICES, PRESENTATION and MENU sections. setUpConfigData parses each section in turn, either
 * from an AppConfiguration at startup or from a JSON pushed through onJSONUpdate. Service keys
 * land in plain fields, presentation values partly go to ApplicationColors, and the menu becomes
 * MENU_LIST plus the push alert channels. Most fields are overwritten only when their key is
 * present, so values from an earlier load survive an update that omits them. After each menu parse
 * the registered listener receives the new menu list.
 */
package com.meldatia.sahara.common;

import android.content.Intent;

import com.meldatia.sahara.SaharaApplication;
import com.meldatia.sahara.activity.ForceUpdateActivity;
import com.meldatia.sahara.interfaces.OnRemoteConfigChangeListener;
import com.meldatia.sahara.model.PushAlertChannel;
import com.meldatia.sahara.model.menu.ComScoreValue;
import com.meldatia.sahara.model.menu.MaxMap;
import com.meldatia.sahara.model.menu.SaharaMenu;
import com.belnotra.appconfig.interfaces.PNSMobileLibsNotifier;
import com.belnotra.appconfig.main.AppConfiguration;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the configuration library's notifier so the library can push updated JSON and report
 * a failed minimum-version check to this object.
 */
public class SaharaConfiguration implements PNSMobileLibsNotifier {
    /**
     * Constants for an OAuth sign-in flow: the preference file name, the keys for the token and
     * secret, the verifier extra name and the callback URL.
     */
    public static final String SHARED_PREF_KEY_SECRET = "demo_oauth_token_secret";
    public static final String SHARED_PREF_KEY_TOKEN = "demo_oauth_token";
    public static final String IEXTRA_OAUTH_VERIFIER = "oauth_verifier";
    public static final String SHARED_PREF_NAME = "demo_twitter_oauth";
    public static final String TWITTER_CALLBACK_URL = "https://oauth-callback.example/";

    /**
     * Both flags come from PRESENTATION.NOTIFICATION and stay false until a config sets them.
     */
    private boolean popUpNotification;
    private boolean soundEffect;
    /**
     * Service values stay null until SERVICES contains the matching section and key.
     */
    private String KalturaPlayerUrl;
    private String KalturaPartnerId;
    private String KalturaPlayerId;
    private String AD_UNIT_ID;
    private String HOME_TITLE;
    private String PARSE_APP_ID;
    private String PARSE_CLIENT_KEY;
    /**
     * Null until the first MENU parse, then replaced by a new list on every parse, so a caller
     * holding an older reference keeps the older menu.
     */
    private List<SaharaMenu> MENU_LIST;
    /**
     * Rewritten every time a COLORS section is parsed, and false whenever that section lacks the
     * key.
     */
    private boolean STATUS_BAR_WHITE;
    private String TWITTER_SECRET_KEY;
    private String TWITTER_CONSUMER_KEY;
    private String carnivalSDKKey;
    private String gaID;
    /**
     * Single listener; a later setter call replaces the earlier one.
     */
    private OnRemoteConfigChangeListener mOnRemoteConfigChangeListener;
    private MaxMap maxMap;
    /**
     * Created once and cleared and refilled in place on each menu parse, so the list returned by
     * getPushAlertsChannels reflects later updates.
     */
    private List<PushAlertChannel> pushAlertsChannels = new ArrayList<>();

    /**
     * Kept as the raw text from the config; no conversion to a number happens here.
     */
    private String autoRefreshInterval;

    public MaxMap getMaxMap() {
        return maxMap;
    }

    public List<PushAlertChannel> getPushAlertsChannels() {
        return pushAlertsChannels;
    }

    public ComScoreValue getComScoreValue() {
        return comScoreValue;
    }

    /**
     * Built only when a COMSCORE section has both required keys; otherwise the previous value, or
     * null, remains.
     */
    private ComScoreValue comScoreValue;

    private static SaharaConfiguration configInstance = null;

    /**
     * Creates the instance lazily under the class lock; every call takes that lock, so concurrent
     * first calls still get one instance.
     */
    public static SaharaConfiguration getInstance() {
        synchronized (SaharaConfiguration.class) {
            if (configInstance == null) {
                configInstance = new SaharaConfiguration();
            }
            return configInstance;
        }
    }

    public void setOnRemoteConfigChangeListener(OnRemoteConfigChangeListener mOnRemoteConfigChangeListener) {
        this.mOnRemoteConfigChangeListener = mOnRemoteConfigChangeListener;
    }

    /**
     * The casts throw ClassCastException if a section has another JSON type. Sections are parsed
     * services first and menu last, so when parseMenu notifies the listener, the service and
     * presentation fields already hold the new values.
     */
    public void setUpConfigData(AppConfiguration appConfiguration) throws JSONException {
        if (appConfiguration != null) {
            JSONObject jsonServices = (JSONObject) appConfiguration.get("SERVICES");
            parseService(jsonServices);
            JSONObject presentationObject = (JSONObject) appConfiguration.get("PRESENTATION");
            parsePresentation(presentationObject);
            JSONArray menuArray = (JSONArray) appConfiguration.get("MENU");
            if (menuArray != null) {
                parseMenu(menuArray);
            }
        }
    }

    /**
     * Used for pushed updates. SERVICES is optional here, but get throws JSONException when
     * PRESENTATION or MENU is absent. That aborts the rest of the update, and onJSONUpdate catches
     * it.
     */
    private void setUpConfigData(JSONObject config) throws JSONException {
        if (config != null) {
            JSONObject jsonServices = config.optJSONObject("SERVICES");
            parseService(jsonServices);
            JSONObject presentationObject = (JSONObject) config.get("PRESENTATION");
            parsePresentation(presentationObject);
            JSONArray menuArray = (JSONArray) config.get("MENU");
            if (menuArray != null) {
                parseMenu(menuArray);
            }
        }
    }

    /**
     * Each known subsection is looked up with optJSONObject, so a missing or non-object section is
     * skipped. Inside a section, a field changes only when its key exists.
     */
    private void parseService(JSONObject serviceJSONObject) {
        if (serviceJSONObject != null) {
            // An empty object as the default lets the PARSE block run harmlessly when that section
            // is absent, since has() is then false for every key.
            JSONObject sectionJSONObject = new JSONObject();
            if (serviceJSONObject != null && null != serviceJSONObject.optJSONObject("PARSE")) {
                sectionJSONObject = serviceJSONObject.optJSONObject("PARSE");
            }
            if(null != sectionJSONObject) {
                if (sectionJSONObject.has("APP_ID")) {
                    PARSE_APP_ID = sectionJSONObject.optString("APP_ID");
                }
                if (sectionJSONObject.has("CLIENT_KEY")) {
                    PARSE_CLIENT_KEY = sectionJSONObject.optString("CLIENT_KEY");
                }
            }
            // Reset so that a missing KALTURA section is not read from the PARSE object still held
            // in this variable.
            sectionJSONObject = null;
            if (serviceJSONObject != null && null != serviceJSONObject.optJSONObject("KALTURA")) {
                sectionJSONObject = serviceJSONObject.optJSONObject("KALTURA");
            }
            if(null != sectionJSONObject) {
                if (sectionJSONObject.has("BASE_URL")) {
                    KalturaPlayerUrl = sectionJSONObject.optString("BASE_URL");
                }
                if (sectionJSONObject.has("PARTNER_ID")) {
                    KalturaPartnerId = sectionJSONObject.optString("PARTNER_ID");
                }
                if (sectionJSONObject.has("PLAYER_ID")) {
                    KalturaPlayerId = sectionJSONObject.optString("PLAYER_ID");
                }
            }
            JSONObject twitterJSONObject = null;
            if (serviceJSONObject != null && null != serviceJSONObject.optJSONObject("TWITTER")) {
              twitterJSONObject = serviceJSONObject.optJSONObject("TWITTER");
            }
            if(null != twitterJSONObject) {
                if (twitterJSONObject.has("CONSUMER_KEY")) {
                    this.TWITTER_CONSUMER_KEY = twitterJSONObject.optString("CONSUMER_KEY");
                }

                if (twitterJSONObject.has("SECRET_KEY")) {
                   this.TWITTER_SECRET_KEY = twitterJSONObject.optString("SECRET_KEY");
                }
            }
            JSONObject adJSONObject = null;
            if (serviceJSONObject != null && null != serviceJSONObject.optJSONObject("AD")) {
                adJSONObject = serviceJSONObject.optJSONObject("AD");
            }
            if(null != adJSONObject) {
                if (adJSONObject.has("TAG")) {
                    this.AD_UNIT_ID = adJSONObject.optString("TAG");
                }
            }
            JSONObject api_config = null;
            if (serviceJSONObject != null && null != serviceJSONObject.optJSONObject("API")) {
                api_config = serviceJSONObject.optJSONObject("API");
            }
            if(null != api_config) {
                if (api_config.has("DATA_REFRESH_INTERVAL")) {
                    // optString turns a numeric value into text, so 300 in the JSON is stored as
                    // "300".
                    autoRefreshInterval = api_config.optString("DATA_REFRESH_INTERVAL");
                }
            }
            JSONObject googleAnalytics = null;
            if (serviceJSONObject != null && null != serviceJSONObject.optJSONObject("GOOGLE_ANALYTICS")) {
                googleAnalytics = serviceJSONObject.optJSONObject("GOOGLE_ANALYTICS");
            }
            if(null != googleAnalytics) {
                if (googleAnalytics.has("TRACKING_ID")) {
                    gaID = googleAnalytics.optString("TRACKING_ID");
                }
            }
            JSONObject maxMapJSONObject = null;
            if (serviceJSONObject != null && null != serviceJSONObject.optJSONObject("MAX_MAP")) {
                maxMapJSONObject =serviceJSONObject.optJSONObject("MAX_MAP");
            }
            if(null != maxMapJSONObject) {
                // A JSONException from MaxMap is caught and printed, so parsing still reaches
                // COMSCORE and CARNIVAL, and maxMap keeps its previous value.
                try {
                    maxMap = new MaxMap(maxMapJSONObject);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            JSONObject comscoreJSONObject = null;
            if (serviceJSONObject != null && null != serviceJSONObject.optJSONObject("COMSCORE")) {
                comscoreJSONObject = serviceJSONObject.optJSONObject("COMSCORE");
            }
            // Checks null and complete parameters in JSON
            if (null != comscoreJSONObject && comscoreJSONObject.has("C2_VALUE") && comscoreJSONObject.has("PUBLISHER_SECRET_CODE")) {
                // A fresh object replaces the old one, so both values always come from the same
                // update.
                comScoreValue = new ComScoreValue();
                comScoreValue.setC2Value(comscoreJSONObject.optString("C2_VALUE"));
                comScoreValue.setPublisherSecretCode(comscoreJSONObject.optString("PUBLISHER_SECRET_CODE"));
            }

            JSONObject appkeyJSONObject = null;
            if (serviceJSONObject != null && null != serviceJSONObject.optJSONObject("CARNIVAL")) {
                appkeyJSONObject = serviceJSONObject.optJSONObject("CARNIVAL");
            }
            // Stored through the public setter, the same path external callers use.
            if (null != appkeyJSONObject && appkeyJSONObject.has("APP_KEY")) {
                setCarnivalSDKKey(appkeyJSONObject.optString("APP_KEY"));
            }
        }
    }

    private void parsePresentation(JSONObject presentationObject) {
        if (presentationObject != null) {
            JSONObject homeJSONObject = presentationObject.optJSONObject("HOME");
            // The title changes only when HOME exists and contains TITLE.
            if (homeJSONObject != null && homeJSONObject.has("TITLE")) {
                HOME_TITLE = homeJSONObject.optString("TITLE");
            }
            JSONObject jsonObjectColor = presentationObject.optJSONObject("COLORS");
            if (null != jsonObjectColor) {
                // Caught here so that a failure in the colors still lets the NOTIFICATION flags be
                // read.
                try {
                    parseColors(jsonObjectColor);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            JSONObject jsonObjectNotification = presentationObject.optJSONObject("NOTIFICATION");
            if (jsonObjectNotification != null) {
                if (jsonObjectNotification.has("POPUP")) {
                    // optBoolean accepts a JSON boolean or the strings "true"/"false" in any case;
                    // any other value gives false.
                    this.popUpNotification = jsonObjectNotification.optBoolean("POPUP");
                }
                if (jsonObjectNotification.has("SOUND_EFFECT")) {
                    this.soundEffect = jsonObjectNotification.optBoolean("SOUND_EFFECT");
                }
            }
        }
    }

    /**
     * Every color is overwritten on each call. A missing key yields an empty string, which is
     * passed to ApplicationColors unchanged except for the two fields given a fallback below.
     */
    private void parseColors(JSONObject color) throws JSONException {
        String colorDefault = color.optString("ACCENT_BRIGHT");
        String colorDark = color.optString("ACCENT_DARK");
        String colorBright = color.optString("ACCENT_BRIGHT");
        String colorNavBar = color.optString("NAV_HEADER_BACKGROUND");
        String colorNavBarHeading = color.optString("NAV_HEADER_CONTROLS");
        String colorCardTextHeading = color.optString("TEXT_HEADING");
        String colorCardTextDesc = color.optString("TEXT_COPY");
        String colorTB = color.optString("TWITTER_BAR");
        String colorTwitterTimeStamp = color.optString("TWITTER_TIMESTAMP");
        String colorTwitterUser = color.optString("TWITTER_USER");
        ApplicationColors.getInstance().setmColorDefault(colorDefault);
        ApplicationColors.getInstance().setmColorNavHeaderBackground(colorNavBar);
        ApplicationColors.getInstance().setmColorNavHeaderControl(colorNavBarHeading);
        ApplicationColors.getInstance().setmColorCopyText(colorCardTextDesc);
        ApplicationColors.getInstance().setmColorHeading(colorCardTextHeading);
        ApplicationColors.getInstance().setmColorAccentDark(colorDark);
        ApplicationColors.getInstance().setmColorAccentBright(colorBright);
        ApplicationColors.getInstance().setmColorTwitterBar(colorTB);
        // An empty value falls back to "#222222", so a missing TWITTER_TIMESTAMP key ends up as
        // "#222222".
        ApplicationColors.getInstance().setmColorTwitterTimeStamp(colorTwitterTimeStamp.isEmpty() ? "#222222" : colorTwitterTimeStamp);
        ApplicationColors.getInstance().setmColorTwitterUser(colorTwitterUser.isEmpty() ? "#222222" : colorTwitterUser);
        STATUS_BAR_WHITE = color.optBoolean("STATUS_BAR_WHITE");
    }

    /**
     * Rebuilds the whole menu from the array, in array order, and collects push alert channels
     * from settings entries along the way.
     */
    private void parseMenu(JSONArray menuJsonArray) throws JSONException {
        MENU_LIST = new ArrayList<>();
        MENU_LIST.clear();
        // Cleared so that parsing the same menu again does not add every channel twice.
        pushAlertsChannels.clear();
        if (menuJsonArray != null) {
            for (int i = 0; i < menuJsonArray.length(); i++) {
                // Each entry is expected to be a JSON object; for any other value this returns
                // null and the calls below throw NullPointerException.
                JSONObject menuItemJSONObject = menuJsonArray.optJSONObject(i);
                SaharaMenu menuItem = new SaharaMenu();
                // optString gives an empty string for a missing key.
                menuItem.setScreen(menuItemJSONObject.optString("SCREEN"));
                menuItem.setTitle(menuItemJSONObject.optString("TITLE"));
                menuItem.setUrl(menuItemJSONObject.optString("URL"));
                menuItem.setTrafficMap(menuItemJSONObject.optString("MAP"));
                // Only entries whose SCREEN equals "Settings" ignoring case, such as "SETTINGS",
                // supply channels; if several match, all their channels are appended in order.
                if (menuItem.getScreen().equalsIgnoreCase("Settings")) {
                    JSONArray push_alerts = menuItemJSONObject.optJSONArray("PUSH_ALERTS");
                    // The null check in the loop condition makes a missing PUSH_ALERTS array yield
                    // no channels.
                    for (int j = 0; push_alerts != null && j < push_alerts.length(); j++) {
                        String text = push_alerts.optJSONObject(j).optString("text");
                        String channel = push_alerts.optJSONObject(j).optString("channel");
                        pushAlertsChannels.add(new PushAlertChannel(text,channel));
                    }
                }
                MENU_LIST.add(menuItem);
            }
        }
        // Without a listener, the new menu is only stored and is visible through getMENU_LIST.
        if (null != mOnRemoteConfigChangeListener) {
            mOnRemoteConfigChangeListener.onRemoteConfigUpdate(this.MENU_LIST);
        }
    }

    @Override
    public void onJSONUpdate(JSONObject updatedJSON){
        try {
            setUpConfigData(updatedJSON);

        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onMinimumVersionCheckFailure(){
        //Flag the failed minimum version check on the application
        SaharaApplication.getInstance().setMinimumVersionCheckFailed(true);
        //Launch "force update" intent
        Intent intent = new Intent(SaharaApplication.getInstance().getApplicationContext(), ForceUpdateActivity.class);
        // Needed because the activity is started from the application context rather than from an
        // Activity, which Android only allows with this flag.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        SaharaApplication.getInstance().startActivity(intent);


    }


    public String getKalturaPlayerUrl() {
        return KalturaPlayerUrl;
    }

    public String getKalturaPartnerId() {
        return KalturaPartnerId;
    }

    public String getKalturaPlayerId() {
        return KalturaPlayerId;
    }

    public String getAD_UNIT_ID() {
        return AD_UNIT_ID;
    }

    public String getHOME_TITLE() {
        return HOME_TITLE;
    }

    public String getPARSE_APP_ID() {
        return PARSE_APP_ID;
    }

    public String getPARSE_CLIENT_KEY() {
        return PARSE_CLIENT_KEY;
    }

    /**
     * Null before the first menu parse.
     */
    public List<SaharaMenu> getMENU_LIST() {
        return MENU_LIST;
    }

    public boolean isSTATUS_BAR_WHITE() {
        return STATUS_BAR_WHITE;
    }

    public String getAutoRefreshInterval() {
        return autoRefreshInterval;
    }

    public String getTWITTER_SECRET_KEY() {
        return TWITTER_SECRET_KEY;
    }

    public String getTWITTER_CONSUMER_KEY() {
        return TWITTER_CONSUMER_KEY;
    }

    public String getGaID() {
        return gaID;
    }

    public boolean isPopUpNotification() { return popUpNotification; }

    public boolean isSoundEffectON() { return soundEffect; }

    public String getCarnivalSDKKey() {
        return carnivalSDKKey;
    }

    /**
     * Also called by parseService when a CARNIVAL section has APP_KEY.
     */
    public void setCarnivalSDKKey(String carnivalSDKKey) {
        this.carnivalSDKKey = carnivalSDKKey;
    }
}
