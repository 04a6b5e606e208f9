/*
 * Keeps one device's registration data and turns it into the JSON body and URL paths used for the
 * device API. The token, device id, user id, email, unique id and Android id are stored in the
 * preferences reached through the inherited getSharedPreferences, so they outlive the object.
 * Tags, custom attributes, badge and the geo-IP flag live only in instance fields. The JSONObject
 * constructor reads a server response under the "device" key, and toJson writes the outgoing body
 * under that same key. cache() and fromCache() share one static instance, and most path builders
 * return null until a device id is stored.
 */
package com.belmenia.sdk;

import android.annotation.SuppressLint;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** Represents a Carnival device. */
public final class Device extends PreferenceStore {

    private static final String TAG = Device.class.getSimpleName();

    /**
     * Read by getToken and written by setToken; the constructor writes it only when the response
     * contains a token key.
     */
    private static final String PREFS_KEY_TOKEN = "CARNIVAL_KEY_TOKEN";
    private static final String PREFS_KEY_UNIQUE_ID = "com.belmenia.sdk.PREFS_KEY_UNIQUE_ID";
    private static final String PREFS_KEY_USER_ID = "com.belmenia.sdk.PREFS_KEY_USER_ID";
    private static final String PREFS_KEY_USER_EMAIL = "com.belmenia.sdk.PREFS_KEY_USER_EMAIL";
    private static final String PREFS_KEY_ANDROID_ID = "com.belmenia.sdk.PREFS_KEY_ANDROID_ID";
    /**
     * Used only with the app key appended, so each app key keeps its own device id; for an app key
     * "abc" the stored key is "CARNIVAL_KEY_DEVICE_IDabc".
     */
    private static final String PREFS_KEY_DEVICE_ID = "CARNIVAL_KEY_DEVICE_ID";

    private static final String JSON_KEY_TOKEN = "token";
    private static final String JSON_KEY_LOCALE = "locale";
    private static final String JSON_KEY_TIME_ZONE = "time_zone";
    private static final String JSON_KEY_HARDWARE_NAME = "hardware_name";
    private static final String JSON_KEY_HARDWARE_VERSION = "hardware_version";
    private static final String JSON_KEY_OS_NAME = "os_name";
    private static final String JSON_KEY_OS_VERSION = "os_version";
    private static final String JSON_KEY_SDK_VERSION = "sdk_version";
    private static final String JSON_KEY_PLATFORM = "platform";
    private static final String JSON_KEY_PUSH_PLATFORM = "push_platform";
    private static final String JSON_KEY_BADGE = "badge";
    private static final String JSON_KEY_APP_VERSION = "app_version";
    private static final String JSON_KEY_API_VERSION = "api_version";
    private static final String JSON_KEY_USER_ID = "user_id";
    private static final String JSON_KEY_EMAIL = "user_email";
    private static final String JSON_KEY_TAGS = "tags";
    private static final String JSON_KEY_ATTRIBUTES = "custom";
    private static final String JSON_KEY_ATTRIBUTE_TYPE = "type";
    private static final String JSON_KEY_ATTRIBUTE_VALUE = "value";
    private static final String JSON_KEY_ADVERTISER_ID = "advertiser_id";
    private static final String JSON_KEY_NOTIFICATION_ENABLED = "notifications_allowed";
    private static final String JSON_KEY_DISABLED_GEOIP = "disabled_geoip_tracking";

    private static final String JSON_KEY_ID = "id";

    private static final String JSON_KEY_DEVICE = "device";
    private static final String JSON_KEY_ANDROID_ID = "carnival_device_id";

    private static final String CHECK_OP_NO_THROW = "checkOpNoThrow";
    private static final String OP_POST_NOTIFICATION = "OP_POST_NOTIFICATION";

    private static final int NOTIFICATIONS_ENABLED = 1;
    private static final int NOTIFICATIONS_DISABLED = 0;

    /**
     * Single process-wide instance set by cache() and read by fromCache(); it stays null until
     * cache() is called and after clearCache().
     */
    private static Device cachedDevice;

    protected enum ContentType {
        HTML,
        JSON,
    }

    /**
     * Replaced rather than modified by both setTags overloads, so a list handed out earlier by
     * getTags no longer tracks later setTags calls.
     */
    private List<String> tags = new ArrayList<>();

    /**
     * Keyed by attribute name; a key can map to null, and getAttributeJson then writes JSON null
     * for it.
     */
    private Map<String, Attribute> attributes = new HashMap<>();
    private int badge = 0;

    /**
     * Has three states: null when it was never set, so toJson's putOpt leaves the key out, or an
     * explicit true or false.
     */
    private Boolean disabledGeoIpTracking;

    protected Device() {
        super();
    }

    protected Device(String deviceId) {
        super();
        setDeviceId(deviceId);
    }

    /**
     * Parses a response shaped like {"device":{"id":...,"tags":[...],"custom":{...}}}. Steps run
     * in order inside one try, so a missing "device" object or "id" string stops parsing there:
     * the attributes and tags already read are kept, while the token and geo-IP flag are not set.
     */
    protected Device(JSONObject json) {
        super();

        try {
            JSONObject data = json.getJSONObject(JSON_KEY_DEVICE);
            setAttributes(data.optJSONObject(JSON_KEY_ATTRIBUTES));
            setTags(data.optJSONArray(JSON_KEY_TAGS));
            setDeviceId(data.getString(JSON_KEY_ID));

            if(data.has(JSON_KEY_TOKEN)) {
                // A present key with a JSON null value stores null, which clears the token; a
                // missing key leaves the stored token untouched.
                setToken(data.isNull(JSON_KEY_TOKEN) ? null : data.getString(JSON_KEY_TOKEN));
            }

            // optBoolean returns false when the key is absent, so after this constructor the flag
            // is false rather than null.
            setDisabledGeoIpTracking(data.optBoolean(JSON_KEY_DISABLED_GEOIP));

        } catch (JSONException e) {
            Carnival.getLogger().e("Carnival", "Failed to build device from JSON: " + e);
        }
    }

    /**
     * Each attribute is parsed inside its own try, so one bad entry is logged and skipped while
     * the others still load.
     */
    private void setAttributes(@Nullable JSONObject custom) {
        if (custom == null) return;

        Iterator<String> keys = custom.keys();
        while (keys.hasNext()) {
            String key = keys.next();

            try {
                JSONObject attributeBody = custom.getJSONObject(key);
                String attrType = attributeBody.getString(JSON_KEY_ATTRIBUTE_TYPE);
                Object element = attributeBody.get(JSON_KEY_ATTRIBUTE_VALUE);
                Attribute attribute = null;

                // The type names match case-insensitively. Any other type string leaves attribute
                // null, and the key is still stored mapped to null.
                if (attrType.equalsIgnoreCase("string")) {

                    attribute = getAttributeFromJson(attributeBody, String.class);

                } else if (attrType.equalsIgnoreCase("integer")) {

                    attribute = getAttributeFromJson(attributeBody, Integer.class);

                } else if (attrType.equalsIgnoreCase("float")) {

                    attribute = getAttributeFromJson(attributeBody, Float.class);

                } else if (attrType.equalsIgnoreCase("boolean")) {

                    attribute = getAttributeFromJson(attributeBody, Boolean.class);

                } else if (attrType.equalsIgnoreCase("date")) {

                    // Dates travel as whole seconds, while java.util.Date counts milliseconds.
                    if (attributeBody.isNull(JSON_KEY_ATTRIBUTE_VALUE)) {
                        attribute = new DateAttribute(null);
                    } else if (element instanceof JSONArray) {
                        JSONArray arrayOfDates = (JSONArray) element;
                        ArrayList<Date> dates = new ArrayList<>();
                        for (int i = 0; i < arrayOfDates.length(); i++) {
                            // For example, 90 seconds becomes new Date(90000).
                            long seconds = arrayOfDates.getLong(i);
                            dates.add(new Date(seconds * 1000));
                        }
                        attribute = new ArrayAttribute<>(dates, Date.class);
                    } else {
                        long seconds = attributeBody.getLong(JSON_KEY_ATTRIBUTE_VALUE);
                        attribute = new DateAttribute(new Date(seconds * 1000));
                    }
                }

                setAttribute(key, attribute);


            } catch (Exception ex) {
                Carnival.getLogger().e("Carnival", "Failed to load custom device attribute " + key + ": " + ex.getLocalizedMessage());
            }
        }
    }

    /**
     * Returns a GenericAttribute holding null for a JSON null, an ArrayAttribute for a JSON array,
     * or otherwise a GenericAttribute holding the raw parsed value. Neither the value nor the
     * array items are converted to the requested type; the class only sets the type name written
     * back by toJson.
     */
    @NonNull
    private Attribute getAttributeFromJson(JSONObject attributeBody, Class type) throws JSONException {
        Object element = attributeBody.get(JSON_KEY_ATTRIBUTE_VALUE);

        Attribute attribute;
        if (attributeBody.isNull(JSON_KEY_ATTRIBUTE_VALUE)) {
            attribute = new GenericAttribute<>(null, type);
        } else if (element instanceof JSONArray) {
            JSONArray array = (JSONArray)element;
            ArrayList items = new ArrayList();
            for (int i = 0; i <array.length(); i++) {
                items.add(array.get(i));
            }
            attribute = new ArrayAttribute<>(items, type);
        } else {
            attribute = new GenericAttribute<>(attributeBody.get(JSON_KEY_ATTRIBUTE_VALUE), type);
        }
        return attribute;
    }

    // retrieves the cached Device object from the static field
    protected static @Nullable Device fromCache() {
        return cachedDevice;
    }

    // clears the cached Device by nulling out the static field
    protected static void clearCache() {
        cachedDevice = null;
    }

    protected String getToken() {
        return getSharedPreferences().getString(PREFS_KEY_TOKEN, null);
    }

    protected void setToken(String token) {
        // commit() writes synchronously, so the value is on disk when the method returns; the
        // other setters below follow the same pattern.
        getSharedPreferences().edit().putString(PREFS_KEY_TOKEN, token).commit();
    }

    protected String getUniqueId() {
        return getSharedPreferences().getString(PREFS_KEY_UNIQUE_ID, null);
    }

    protected void setUniqueId(@Nullable String uniqueId) {
        getSharedPreferences().edit().putString(PREFS_KEY_UNIQUE_ID, uniqueId).commit();
    }

    protected String getUserId() {
        return getSharedPreferences().getString(PREFS_KEY_USER_ID, null);
    }

    protected void setUserId(@Nullable String userId) {
        getSharedPreferences().edit().putString(PREFS_KEY_USER_ID, userId).commit();
    }

    protected String getUserEmail() {
        return getSharedPreferences().getString(PREFS_KEY_USER_EMAIL, null);
    }

    protected void setUserEmail(@Nullable String userEmail) {
        getSharedPreferences().edit().putString(PREFS_KEY_USER_EMAIL, userEmail).commit();
    }

    protected String getDeviceId() {
        // Migrates an id from the default preferences: when one is found there it is copied into
        // this store and removed from the default one. Either way, the result is always read back
        // from this store.
        String oldValue = getDefaultPreferences().getString(PREFS_KEY_DEVICE_ID + Carnival.getInstance().getAppKey(), null);

        // migrate a device id stored in the default preferences
        if (!TextUtils.isEmpty(oldValue)) {
            setDeviceId(oldValue);
            getDefaultPreferences().edit().remove(PREFS_KEY_DEVICE_ID + Carnival.getInstance().getAppKey()).apply();
        }

        return getSharedPreferences().getString(PREFS_KEY_DEVICE_ID + Carnival.getInstance().getAppKey(), null);
    }

    /**
     * Does nothing when the app key is empty, so no id is stored under the bare prefix.
     */
    protected void setDeviceId(String deviceId) {
        // the device id is stored per app key
        if (!TextUtils.isEmpty(Carnival.getInstance().getAppKey())) {
            getSharedPreferences().edit().putString(PREFS_KEY_DEVICE_ID + Carnival.getInstance().getAppKey(), deviceId).commit();
        }
    }

    protected boolean hasDeviceId() {
        return !TextUtils.isEmpty(getDeviceId());
    }

    @SuppressLint("HardwareIds")
    protected @Nullable
    String getAndroidId(@Nullable Context context) {
        // A cached value wins. Otherwise, when a context is given, the system ANDROID_ID is read.
        // With no cache and a null context the result is null.
        String androidId = getSharedPreferences().getString(PREFS_KEY_ANDROID_ID, null);

        if (androidId == null && context != null) {
            androidId = Settings.Secure.getString(context.getContentResolver(),
                    Settings.Secure.ANDROID_ID);
            // This one fixed value is treated as no id at all, so it is never cached or reported.
            if (TextUtils.equals(androidId, "9774d56d682e549c")) {
                androidId = null;
            }
        }

        // apply() stores the id asynchronously, so later calls return it from preferences without
        // needing a context.
        if(androidId != null) {
            getSharedPreferences().edit().putString(PREFS_KEY_ANDROID_ID, androidId).apply();
        }

        return androidId;
    }

    // ---------------------------------------------------------------------------------------------
    // JSON values

    private int getNotificationsEnabled() {
        // Sent as 1 or 0 rather than as a JSON boolean.
        return isNotificationEnabled(getContext()) ? NOTIFICATIONS_ENABLED : NOTIFICATIONS_DISABLED;
    }

    /**
     * Determine whether notifications are enabled.
     *
     * Checks the hidden OP_POST_NOTIFICATION app op through reflection on AppOpsManager.
     *
     * @return Whether notifications are enabled, or true if we couldn't figure it out.
     */
    private static boolean isNotificationEnabled(@Nullable Context context) {
        // Starts true, so a null context, an SDK level below KITKAT, or any reflection failure all
        // report notifications as enabled.
        boolean result = true;
        if (context != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            AppOpsManager mAppOps = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
            ApplicationInfo appInfo = context.getApplicationInfo();
            String pkg = context.getApplicationContext().getPackageName();
            int uid = appInfo.uid;
            try {
                Class<?> appOpsClass = Class.forName(AppOpsManager.class.getName());
                Method checkOpNoThrowMethod = appOpsClass.getMethod(CHECK_OP_NO_THROW, Integer.TYPE, Integer.TYPE, String.class);
                Field opPostNotificationValue = appOpsClass.getDeclaredField(OP_POST_NOTIFICATION);
                // OP_POST_NOTIFICATION is a static field, so the argument given to get is ignored
                // and the op code itself is returned.
                int value = (int) opPostNotificationValue.get(Integer.class);

                // Enabled only when the op mode equals MODE_ALLOWED; any other mode gives false.
                result = (((Integer) checkOpNoThrowMethod.invoke(mAppOps, value, uid, pkg)) == AppOpsManager.MODE_ALLOWED);
            } catch (Exception e) {
                // assume notifications are enabled if the check fails
            }
        }

        return result;
    }

    private String getAppVersion() {
        // Stays empty when there is no context or the package is not found. versionName itself can
        // be null, and toJson's put then omits the app_version key.
        String version = "";

        Context context = this.getContext();
        if (context != null) {
            try {
                PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
                version = pInfo.versionName;
            } catch (PackageManager.NameNotFoundException e) {

            }
        }
        return version;
    }

    private String getLocale() {
        return Locale.getDefault().toString();
    }

    private String getHardwareName() {
        return Build.MODEL;
    }

    private String getHardwareVersion() {
        return Build.HARDWARE;
    }

    private String getOsName() {
        return "Android";
    }

    private String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    private String getSdkVersion() {
        return Global.SDK_VERSION;
    }

    private String getTimeZone() {
        return TimeZone.getDefault().getID();
    }

    protected List<String> getTags() {
        return tags;
    }

    /**
     * Always starts a new list, so a null array leaves the tags empty. Entries that getString
     * rejects are skipped silently.
     */
    protected void setTags(JSONArray jsonArray) {
        tags = new ArrayList<>();
        if (jsonArray != null) {
            for (int i = 0; i < jsonArray.length(); i++) {
                try {
                    tags.add(jsonArray.getString(i));
                } catch (JSONException e) {

                }
            }
        }
    }

    /**
     * Copies the given list, so later changes by the caller do not reach this device.
     */
    protected void setTags(List<String> tags) {
        this.tags = new ArrayList<>(tags);
    }

    protected JSONArray getTagsJSONArray() {
        return new JSONArray(tags);
    }

    /**
     * Synchronized only on writes; reads and getAttributeJson do not take the lock.
     */
    protected synchronized void setAttribute(String key, Attribute attribute) {
        attributes.put(key, attribute);
    }

    protected Attribute getAttribute(String key) {
        return attributes.get(key);
    }

    /**
     * Returns null rather than an empty object when no attributes exist, and toJson's putOpt then
     * omits the "custom" key entirely.
     */
    protected JSONObject getAttributeJson() throws JSONException {
        JSONObject result = null;

        if (attributes.size() > 0) {
            result = new JSONObject();

            for (String key : attributes.keySet()) {
                Attribute attr = attributes.get(key);
                if (key != null) {
                    result.put(key, attr != null ? attr.toJson() : JSONObject.NULL);
                }
            }
        }
        return result;
    }

    /**
     * Swaps in a new empty map first, then sets each old attribute's value to null, so code still
     * holding those Attribute objects sees them cleared.
     */
    protected void clearAttributes() {

        Map<String, Attribute> oldAttributes = this.attributes;
        this.attributes = new HashMap<>();

        for (String key : oldAttributes.keySet()) {
            Attribute attribute = oldAttributes.get(key);
            if (attribute != null) {
                attribute.setValue(null);
            }
        }
    }

    protected int getBadge() {
        return badge;
    }

    protected void setBadge(int badge) {
        this.badge = badge;
    }

    /**
     * Converts the Device object to its JSON representation.
     *
     * @return A JSONObject of this object.
     */
    protected JSONObject toJson() {
        // Builds {"device":{...}}, the shape the JSONObject constructor parses. Values that may be
        // absent but must still be sent use JSONObject.NULL. Plain put with a null value drops the
        // key, as happens to a null token or app version. putOpt skips nulls, which omits empty
        // attributes and an unset geo-IP flag.
        JSONObject jsonParams = new JSONObject();
        String uniqueId = getUniqueId();
        String carnivalUserId = getUserId();
        String carnivalUserEmail = getUserEmail();
        String androidId = getAndroidId(Carnival.getInstance().getApplicationContext());
        // wrapper key
        try {
            // The inner object is fully built before it is attached, so a JSONException from any
            // put skips the attach and the returned object is empty.
            jsonParams.putOpt("device", new JSONObject()
                    .put(JSON_KEY_TOKEN, getToken())
                    .put(JSON_KEY_LOCALE, getLocale())
                    .put(JSON_KEY_TIME_ZONE, getTimeZone())
                    .put(JSON_KEY_HARDWARE_NAME, getHardwareName())
                    .put(JSON_KEY_HARDWARE_VERSION, getHardwareVersion())
                    .put(JSON_KEY_OS_NAME, getOsName())
                    .put(JSON_KEY_OS_VERSION, getOsVersion())
                    .put(JSON_KEY_SDK_VERSION, getSdkVersion())
                    .put(JSON_KEY_PLATFORM, getOsName())
                    .put(JSON_KEY_PUSH_PLATFORM, getPushPlatform())
                    .put(JSON_KEY_BADGE, getBadge())
                    .put(JSON_KEY_ADVERTISER_ID, uniqueId == null ? JSONObject.NULL : uniqueId)
                    .put(JSON_KEY_TAGS, getTagsJSONArray())
                    .putOpt(JSON_KEY_ATTRIBUTES, getAttributeJson())
                    .put(JSON_KEY_APP_VERSION, getAppVersion())
                    .put(JSON_KEY_API_VERSION, Global.API_VERSION)
                    .put(JSON_KEY_USER_ID, carnivalUserId == null ? JSONObject.NULL : carnivalUserId)
                    .put(JSON_KEY_EMAIL, carnivalUserEmail == null ? JSONObject.NULL : carnivalUserEmail)
                    .put(JSON_KEY_ANDROID_ID, androidId == null ? JSONObject.NULL : androidId)
                    .putOpt(JSON_KEY_NOTIFICATION_ENABLED, getNotificationsEnabled())
                    .putOpt(JSON_KEY_DISABLED_GEOIP, isGeoIpTrackingDisabled())
            );
        } catch (JSONException e) {

        }
        return jsonParams;
    }

    private String getPushPlatform() {
        return "gcm-android";
    }

    // ---------------------------------------------------------------------------------------------
    // caching

    // stores this Device as the cached instance
    protected Device cache() {
        cachedDevice = this;
        return this;
    }

    // ---------------------------------------------------------------------------------------------
    // paths for Carnival network calls

    protected String getPath() {
        // Every path builder except postPath returns null when no device id is stored; with API
        // version "5" and id "d1" this gives "/v5/devices/d1.json".
        return hasDeviceId() ? String.format("/v%s/devices/%s.json", Global.API_VERSION, getDeviceId()) : null;
    }

    /**
     * The content type becomes the file extension in lower case under Locale.US, so HTML yields
     * "messages.html" and JSON yields "messages.json".
     */
    protected String getMessagesPath(ContentType type) {
        return hasDeviceId() ?
                String.format("/v%s/devices/%s/messages.%s", Global.API_VERSION, getDeviceId(), type.toString().toLowerCase(Locale.US))
                : null;
    }

    protected String getMessagesPath() {
        return getMessagesPath(ContentType.JSON);
    }

    protected String postSessionPath() {
        return hasDeviceId() ? String.format("/v%s/devices/%s/sessions.json", Global.API_VERSION, getDeviceId()) : null;
    }

    /**
     * Needs no device id, since it is the path used to create one.
     */
    protected String postPath() {
        return String.format("/v%s/devices.json", Global.API_VERSION);
    }

    protected String putPath() {
        return hasDeviceId() ? String.format("/v%s/devices/%s.json", Global.API_VERSION, getDeviceId()) : null;
    }

    protected String getInAppMessagePath() {
        return hasDeviceId() ? String.format("/v%s/devices/%s/messages/in_app_message.json", Global.API_VERSION, getDeviceId()) : null;
    }

    protected String getMessagePath(String messageId) {
        return hasDeviceId() ?
                String.format("/v%s/devices/%s/messages/%s.json", Global.API_VERSION, getDeviceId(), messageId)
                : null;
    }

    protected String getNotificationMessagePath(String notificationID) {
        return hasDeviceId() ?
                String.format("/v%s/devices/%s/notifications/%s/message.json", Global.API_VERSION, getDeviceId(), notificationID)
                : null;
    }

    protected String postMessageMarkAsReadPath(String messageId) {
        return hasDeviceId() ? String.format("/v%s/devices/%s/messages/%s/mark_as_read.json", Global.API_VERSION, getDeviceId(), messageId) : null;
    }

    protected String postMessagesMarkAsReadPath() {
        return hasDeviceId() ? String.format("/v%s/devices/%s/messages/mark_as_read.json", Global.API_VERSION, getDeviceId()) : null;
    }

    protected String getMessageUnreadCountPath() {
        return hasDeviceId() ? String.format("/v%s/devices/%s/messages/unread_count.json", Global.API_VERSION, getDeviceId()) : null;
    }

    protected String postLocationPath() {
        return hasDeviceId() ? String.format("/v%s/devices/%s/locations.json", Global.API_VERSION, getDeviceId()) : null;
    }

    protected String postDeviceClearPath() {
        return hasDeviceId() ? String.format("/v%s/devices/%s/clear", Global.API_VERSION, getDeviceId()) : null;
    }

    // ---------------------------------------------------------------------------------------------
    // geo-ip disabling

    private @Nullable
    Boolean isGeoIpTrackingDisabled() {
        return disabledGeoIpTracking;
    }

    /**
     * Accepts null, which restores the unset state so the key is left out of toJson.
     */
    protected void setDisabledGeoIpTracking(Boolean disabledGeoIpTracking) {
        this.disabledGeoIpTracking = disabledGeoIpTracking;
    }

    /**
     * Each implementation writes {"value":...,"type":...}, the same shape setAttributes reads
     * back.
     */
    protected interface Attribute<T> {
        T getValue();

        JSONObject toJson() throws JSONException;

        void setValue(T value);
    }

    protected static final class GenericAttribute<T> implements Attribute<T> {

        private T value;
        private String type;

        public GenericAttribute(T value, Class<T> type) {
            this.value = value;
            // The type name comes from the class's simple name in lower case, so String, Integer,
            // Float and Boolean give "string", "integer", "float" and "boolean", matching the
            // names setAttributes accepts.
            this.type = type.getSimpleName().toLowerCase(Locale.US);
        }

        @Override
        public JSONObject toJson() throws JSONException {
            JSONObject result = new JSONObject();
            result.put(JSON_KEY_ATTRIBUTE_VALUE, value == null ? JSONObject.NULL : value);
            result.put(JSON_KEY_ATTRIBUTE_TYPE, type);

            return result;
        }

        @Override
        public T getValue() {
            return value;
        }

        @Override
        public void setValue(T value) {
            this.value = value;
        }
    }

    protected static final class ArrayAttribute<T> implements Attribute<ArrayList<T>> {

        private ArrayList<T> value;
        private String type;

        public ArrayAttribute(ArrayList<T> value, Class<T> type) {
            this.value = value;
            this.type = type.getSimpleName().toLowerCase(Locale.US);
        }

        @Override
        public JSONObject toJson() throws JSONException {
            JSONObject result = new JSONObject();

            if (value == null) {
                result.put(JSON_KEY_ATTRIBUTE_VALUE, JSONObject.NULL);
            } else if(!"date".equals(type)) {
                JSONArray array = new JSONArray(value);
                result.put(JSON_KEY_ATTRIBUTE_VALUE, array);
            } else {
                JSONArray array = new JSONArray();
                ArrayList<Date> list = (ArrayList<Date>)value;
                for(Date date : list) {
                    // Integer division truncates, so 1999 ms becomes 1 second.
                    long seconds = date.getTime() / 1000;
                    array.put(seconds);
                }
                result.put(JSON_KEY_ATTRIBUTE_VALUE, array);
            }

            result.put(JSON_KEY_ATTRIBUTE_TYPE, type);

            return result;
        }

        @Override
        public ArrayList<T> getValue() {
            return value;
        }

        @Override
        public void setValue(@Nullable ArrayList<T> value) {
            this.value = value;
        }
    }

    protected static final class DateAttribute implements Attribute<Date> {

        private Date value;

        public DateAttribute(Date value) {
            this.value = value;
        }

        @Override
        public JSONObject toJson() throws JSONException {
            JSONObject result = new JSONObject();

            // Written as whole seconds, truncated like the date arrays; the type is fixed as
            // "date" instead of being taken from a class.
            result.put(JSON_KEY_ATTRIBUTE_VALUE, value == null ? JSONObject.NULL : (value.getTime()/1000));
            result.put(JSON_KEY_ATTRIBUTE_TYPE, "date");

            return result;
        }

        @Override
        public Date getValue() {
            return value;
        }

        @Override
        public void setValue(Date value) {
            this.value = value;
        }
    }
}
