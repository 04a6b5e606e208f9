package com.belmenia.sdk;

import android.content.Context;
import android.location.Location;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Base64;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.android.gms.iid.InstanceID;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A request to the push API, run on the SDK's executor. run() sends the request to
 * Global.getBaseURL() plus the path Device gives for it, parses the answer and hands the result to
 * the ResponseHandler, if one is set. An HTTP error status, a failed connection, an answer that
 * does not parse, or a device path that is null because the device has no id yet, ends in
 * onFailure instead. Handlers are called on the executor's thread.
 */
abstract class RequestRunnable<T> implements Runnable {

    private static final int TIMEOUT_MILLIS = 30000;

    interface ResponseHandler<T> {
        void onSuccess(int statusCode, T result);

        void onFailure(int statusCode, Error error);
    }

    private ResponseHandler<T> responseHandler;

    /**
     * Status of the last answer, -1 while none has arrived.
     */
    private int statusCode = -1;

    RequestRunnable() {
    }

    RequestRunnable(@Nullable ResponseHandler<T> responseHandler) {
        this.responseHandler = responseHandler;
    }

    ResponseHandler<T> getResponseHandler() {
        return responseHandler;
    }

    void setResponseHandler(ResponseHandler<T> responseHandler) {
        this.responseHandler = responseHandler;
    }

    /**
     * Sends the request(s) and returns the parsed result.
     */
    protected abstract T execute() throws IOException, JSONException, RequestException;

    @Override
    public void run() {
        // A runnable may be run again (the GCM token retries), so no earlier status carries over.
        statusCode = -1;
        T result;
        try {
            result = execute();
        } catch (RequestException e) {
            fail(e.statusCode, e.getMessage());
            return;
        } catch (IOException | JSONException e) {
            fail(statusCode, e.toString());
            return;
        }

        if (responseHandler != null) {
            responseHandler.onSuccess(statusCode, result);
        }
    }

    private void fail(int statusCode, String message) {
        if (responseHandler != null) {
            responseHandler.onFailure(statusCode, new Error(message));
        }
    }

    /**
     * The one HTTP round trip every request goes through. The app key is sent as the user name of
     * HTTP Basic authentication; a body is sent as JSON.
     *
     * @return the answer's text, empty when the answer has no body
     */
    protected String send(String method, @Nullable String path, @Nullable JSONObject body) throws IOException, RequestException {
        if (path == null) {
            throw new RequestException(-1, "The device is not registered yet");
        }

        HttpURLConnection connection = (HttpURLConnection) new URL(Global.getBaseURL() + path).openConnection();
        try {
            connection.setRequestMethod(method);
            connection.setConnectTimeout(TIMEOUT_MILLIS);
            connection.setReadTimeout(TIMEOUT_MILLIS);
            connection.setRequestProperty("Accept", "application/json");
            String credentials = Carnival.getInstance().getAppKey() + ":";
            connection.setRequestProperty("Authorization", "Basic " + Base64.encodeToString(credentials.getBytes("UTF-8"), Base64.NO_WRAP));

            if (body != null) {
                byte[] bytes = body.toString().getBytes("UTF-8");
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                connection.setFixedLengthStreamingMode(bytes.length);
                OutputStream out = connection.getOutputStream();
                try {
                    out.write(bytes);
                } finally {
                    out.close();
                }
            }

            statusCode = connection.getResponseCode();
            String answer = read(statusCode >= 400 ? connection.getErrorStream() : connection.getInputStream());

            if (statusCode >= 400) {
                // The server's {"error": "..."} text when there is one, else the bare status.
                String message = "HTTP " + statusCode;
                try {
                    message = new JSONObject(answer).optString("error", message);
                } catch (JSONException ignored) {
                }
                throw new RequestException(statusCode, message);
            }
            return answer;
        } finally {
            connection.disconnect();
        }
    }

    private static String read(@Nullable InputStream in) throws IOException {
        if (in == null) {
            return "";
        }
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int count;
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
            return out.toString("UTF-8");
        } finally {
            in.close();
        }
    }

    /**
     * Builds {"device": {key: value}}, the body of a partial device update. A null value is sent
     * as JSON null, which clears the field.
     */
    protected static JSONObject deviceBody(String key, @Nullable Object value) throws JSONException {
        return new JSONObject().put("device", new JSONObject().put(key, value == null ? JSONObject.NULL : value));
    }

    /**
     * PUTs a device update. The server answers with the whole device, which becomes the cached
     * one.
     */
    protected Device putDevice(JSONObject body) throws IOException, JSONException, RequestException {
        String answer = send("PUT", new Device().putPath(), body);
        return new Device(new JSONObject(answer)).cache();
    }

    /**
     * Registers the device (POST) when it has no id yet, otherwise sends it whole as an update
     * (PUT). The answer gives the device id and becomes the cached device.
     */
    protected Device registerDevice() throws IOException, JSONException, RequestException {
        Device device = new Device();
        JSONObject body = device.toJson();
        String answer;
        if (device.hasDeviceId()) {
            // Tags live only in memory, so a fresh Device holds none; sending its empty list would
            // wipe the tags the server keeps.
            body.getJSONObject("device").remove("tags");
            answer = send("PUT", device.putPath(), body);
        } else {
            answer = send("POST", device.postPath(), body);
        }
        return new Device(new JSONObject(answer)).cache();
    }

    /**
     * A failed request: the status code (-1 when there was no answer) and the reason.
     */
    protected static class RequestException extends Exception {
        final int statusCode;

        RequestException(int statusCode, String message) {
            super(message);
            this.statusCode = statusCode;
        }
    }

    // ---------------------------------------------------------------------------------------------
    // device

    /**
     * Gets a GCM token when Play services are available and registers the device with it. When
     * they are not, the request fails and the caller may retry after nextBackOffMillis().
     */
    static final class RefreshGcmTokenRunnable extends RequestRunnable<Device> {
        private static final long INITIAL_BACKOFF_MILLIS = 5000;
        private static final int MAX_RETRIES = 6;

        private final Context context;
        private long backOffMillis = INITIAL_BACKOFF_MILLIS;
        private int retries = 0;

        RefreshGcmTokenRunnable(Context context) {
            this.context = context.getApplicationContext();
        }

        @Override
        protected Device execute() throws IOException, JSONException, RequestException {
            if (!GCMHelper.checkPlayServices(context)) {
                throw new RequestException(-1, "Google Play services are not available");
            }

            String token = InstanceID.getInstance(context).getToken(GCMHelper.getGcmProjectId(), GoogleCloudMessaging.INSTANCE_ID_SCOPE);
            new Device().setToken(token);
            return registerDevice();
        }

        /**
         * The wait before the next attempt, doubling from 5 s on each call; -1 once the retries
         * are used up.
         */
        long nextBackOffMillis() {
            if (retries >= MAX_RETRIES) {
                return -1L;
            }
            retries++;
            long backOff = backOffMillis;
            backOffMillis *= 2;
            return backOff;
        }
    }

    static final class UpdateDeviceRunnable extends RequestRunnable<Device> {
        UpdateDeviceRunnable(ResponseHandler<Device> responseHandler) {
            super(responseHandler);
        }

        @Override
        protected Device execute() throws IOException, JSONException, RequestException {
            return registerDevice();
        }
    }

    static final class GetDeviceRunnable extends RequestRunnable<Device> {
        GetDeviceRunnable(ResponseHandler<Device> responseHandler) {
            super(responseHandler);
        }

        @Override
        protected Device execute() throws IOException, JSONException, RequestException {
            String answer = send("GET", new Device().getPath(), null);
            return new Device(new JSONObject(answer)).cache();
        }
    }

    static final class GetTagsRunnable extends RequestRunnable<Device> {
        GetTagsRunnable(ResponseHandler<Device> responseHandler) {
            super(responseHandler);
        }

        @Override
        protected Device execute() throws IOException, JSONException, RequestException {
            String answer = send("GET", new Device().getPath(), null);
            return new Device(new JSONObject(answer)).cache();
        }
    }

    /**
     * Replaces the device's tags with the given list.
     */
    static final class SetTagsRunnable extends RequestRunnable<Device> {
        private final List<String> tags;

        SetTagsRunnable(List<String> tags, ResponseHandler<Device> responseHandler) {
            super(responseHandler);
            this.tags = tags;
        }

        @Override
        protected Device execute() throws IOException, JSONException, RequestException {
            return putDevice(deviceBody("tags", new JSONArray(tags)));
        }
    }

    /**
     * Sends the map's attributes in the form Device reads back ({"custom": {key: {"type", "value"}}}),
     * with the map's merge rule: "update" keeps the device's other attributes, "replace" drops them.
     */
    static final class PutAttributeMapOnDeviceRunnable extends RequestRunnable<Device> {
        private final AttributeMap attributeMap;

        PutAttributeMapOnDeviceRunnable(AttributeMap attributeMap, ResponseHandler<Device> responseHandler) {
            super(responseHandler);
            this.attributeMap = attributeMap;
        }

        @Override
        protected Device execute() throws IOException, JSONException, RequestException {
            JSONObject custom = new JSONObject();
            for (Map.Entry<String, Device.Attribute> entry : attributeMap.getAttributes().entrySet()) {
                Device.Attribute attribute = entry.getValue();
                custom.put(entry.getKey(), attribute != null ? attribute.toJson() : JSONObject.NULL);
            }

            JSONObject body = deviceBody("custom", custom);
            body.put("merge_rule", attributeMap.getMergeRules() == AttributeMap.RULE_REPLACE ? "replace" : "update");
            return putDevice(body);
        }
    }

    static final class PutAttributesOnDeviceRunnable extends RequestRunnable<Device> {
        private final String key;
        private final Device.Attribute attribute;

        PutAttributesOnDeviceRunnable(String key, Device.Attribute attribute, ResponseHandler<Device> responseHandler) {
            super(responseHandler);
            this.key = key;
            this.attribute = attribute;
        }

        @Override
        protected Device execute() throws IOException, JSONException, RequestException {
            return putDevice(deviceBody("custom", new JSONObject().put(key, attribute.toJson())));
        }
    }

    /**
     * An attribute sent as JSON null is removed.
     */
    static final class RemoveAttributeRunnable extends RequestRunnable<Void> {
        private final String key;

        RemoveAttributeRunnable(String key, ResponseHandler<Void> responseHandler) {
            super(responseHandler);
            this.key = key;
        }

        @Override
        protected Void execute() throws IOException, JSONException, RequestException {
            putDevice(deviceBody("custom", new JSONObject().put(key, JSONObject.NULL)));
            return null;
        }
    }

    /**
     * The id is also kept locally, so later whole-device updates carry it.
     */
    static final class PutUserIdRunnable extends RequestRunnable<Void> {
        private final String userId;

        PutUserIdRunnable(@Nullable String userId, ResponseHandler<Void> responseHandler) {
            super(responseHandler);
            this.userId = userId;
        }

        @Override
        protected Void execute() throws IOException, JSONException, RequestException {
            new Device().setUserId(userId);
            putDevice(deviceBody("user_id", userId));
            return null;
        }
    }

    static final class PutUserEmailRunnable extends RequestRunnable<Void> {
        private final String userEmail;

        PutUserEmailRunnable(@Nullable String userEmail, ResponseHandler<Void> responseHandler) {
            super(responseHandler);
            this.userEmail = userEmail;
        }

        @Override
        protected Void execute() throws IOException, JSONException, RequestException {
            new Device().setUserEmail(userEmail);
            putDevice(deviceBody("user_email", userEmail));
            return null;
        }
    }

    /**
     * Device.toJson sends the unique id as "advertiser_id".
     */
    static final class PutUniqueIdRunnable extends RequestRunnable<Void> {
        private final String uniqueId;

        PutUniqueIdRunnable(@Nullable String uniqueId) {
            this.uniqueId = uniqueId;
        }

        @Override
        protected Void execute() throws IOException, JSONException, RequestException {
            new Device().setUniqueId(uniqueId);
            putDevice(deviceBody("advertiser_id", uniqueId));
            return null;
        }
    }

    static final class PutGeoIpEnabledRunnable extends RequestRunnable<Void> {
        private final boolean enabled;

        PutGeoIpEnabledRunnable(boolean enabled, @Nullable ResponseHandler<Void> responseHandler) {
            super(responseHandler);
            this.enabled = enabled;
        }

        @Override
        protected Void execute() throws IOException, JSONException, RequestException {
            putDevice(deviceBody("disabled_geoip_tracking", !enabled));
            return null;
        }
    }

    static final class PostLocationRunnable extends RequestRunnable<Void> {
        private final Location location;

        PostLocationRunnable(Location location) {
            this.location = location;
        }

        @Override
        protected Void execute() throws IOException, JSONException, RequestException {
            JSONObject body = new JSONObject()
                    .put("latitude", location.getLatitude())
                    .put("longitude", location.getLongitude());
            send("POST", new Device().postLocationPath(), body);
            return null;
        }
    }

    /**
     * Clears what the options bitmask names (Carnival.ATTRIBUTES, MESSAGE_STREAM, EVENTS) on the
     * server. A cleared message stream also empties the local message cache.
     */
    static final class ClearDeviceRunnable extends RequestRunnable<Device> {
        private final int options;

        ClearDeviceRunnable(int options, ResponseHandler<Device> responseHandler) {
            super(responseHandler);
            this.options = options;
        }

        @Override
        protected Device execute() throws IOException, JSONException, RequestException {
            boolean clearMessages = (options & Carnival.MESSAGE_STREAM) != 0;
            JSONObject body = new JSONObject()
                    .put("attributes", (options & Carnival.ATTRIBUTES) != 0)
                    .put("message_stream", clearMessages)
                    .put("events", (options & Carnival.EVENTS) != 0);
            String answer = send("POST", new Device().postDeviceClearPath(), body);

            if (clearMessages) {
                Carnival.getInstance().clearMessageCache();
                Message.setUnreadMessageCount(0);
            }
            return new Device(new JSONObject(answer)).cache();
        }
    }

    // ---------------------------------------------------------------------------------------------
    // messages

    /**
     * Answer: {"messages": [...]}. The unread count is taken from the list.
     */
    static final class GetMessagesRunnable extends RequestRunnable<List<Message>> {
        GetMessagesRunnable(ResponseHandler<List<Message>> responseHandler) {
            super(responseHandler);
        }

        @Override
        protected List<Message> execute() throws IOException, JSONException, RequestException {
            String answer = send("GET", new Device().getMessagesPath(), null);
            JSONArray array = new JSONObject(answer).getJSONArray("messages");

            List<Message> messages = new ArrayList<>();
            int unread = 0;
            for (int i = 0; i < array.length(); i++) {
                Message message = new Message(array.getJSONObject(i));
                messages.add(message);
                if (!message.isRead()) {
                    unread++;
                }
            }
            Message.setUnreadMessageCount(unread);
            return messages;
        }
    }

    /**
     * Answer: {"message": {...}}.
     */
    static final class GetMessageRunnable extends RequestRunnable<Message> {
        private final String messageId;

        GetMessageRunnable(String messageId, ResponseHandler<Message> responseHandler) {
            super(responseHandler);
            this.messageId = messageId;
        }

        @Override
        protected Message execute() throws IOException, JSONException, RequestException {
            String answer = send("GET", new Device().getMessagePath(messageId), null);
            return new Message(new JSONObject(answer).getJSONObject("message"));
        }
    }

    /**
     * Answer: {"message": {...}}, or {"message": null} or no body when there is no in-app message;
     * the result is then null.
     */
    static final class GetInAppMessageRunnable extends RequestRunnable<Message> {
        GetInAppMessageRunnable(ResponseHandler<Message> responseHandler) {
            super(responseHandler);
        }

        @Override
        protected Message execute() throws IOException, JSONException, RequestException {
            String answer = send("GET", new Device().getInAppMessagePath(), null);
            if (TextUtils.isEmpty(answer.trim())) {
                return null;
            }
            JSONObject json = new JSONObject(answer);
            return json.isNull("message") ? null : new Message(json.getJSONObject("message"));
        }
    }

    /**
     * Sends {"message_ids": [...]}; null entries are left out.
     */
    static final class PostMessagesMarkAsReadRunnable extends RequestRunnable<Void> {
        private final List<Message> messages;

        PostMessagesMarkAsReadRunnable(List<Message> messages, ResponseHandler<Void> responseHandler) {
            super(responseHandler);
            this.messages = messages;
        }

        @Override
        protected Void execute() throws IOException, JSONException, RequestException {
            JSONArray ids = new JSONArray();
            for (Message message : messages) {
                if (message != null) {
                    ids.put(message.getMessageID());
                }
            }
            send("POST", new Device().postMessagesMarkAsReadPath(), new JSONObject().put("message_ids", ids));
            return null;
        }
    }

    static final class PostMessageMarkAsReadRunnable extends RequestRunnable<Void> {
        private final String messageId;

        PostMessageMarkAsReadRunnable(String messageId) {
            this.messageId = messageId;
        }

        @Override
        protected Void execute() throws IOException, JSONException, RequestException {
            send("POST", new Device().postMessageMarkAsReadPath(messageId), null);
            return null;
        }
    }

    static final class DeleteMessageRunnable extends RequestRunnable<Void> {
        private final String messageId;

        DeleteMessageRunnable(String messageId, ResponseHandler<Void> responseHandler) {
            super(responseHandler);
            this.messageId = messageId;
        }

        @Override
        protected Void execute() throws IOException, JSONException, RequestException {
            send("DELETE", new Device().getMessagePath(messageId), null);
            return null;
        }
    }

    // ---------------------------------------------------------------------------------------------
    // events

    /**
     * Takes every stored event out of the store and posts them as {"events": [...]} to the
     * sessions path. When the post fails they go back into the store for the next post.
     */
    static final class PostEventsRunnable extends RequestRunnable<Void> {
        private final EventStore eventStore;

        PostEventsRunnable(EventStore eventStore) {
            this.eventStore = eventStore;
        }

        @Override
        protected Void execute() throws IOException, JSONException, RequestException {
            List<Event> events = eventStore.clearEvents();
            if (events.isEmpty()) {
                return null;
            }

            JSONArray array = new JSONArray();
            for (Event event : events) {
                array.put(event.toJson());
            }

            try {
                send("POST", new Device().postSessionPath(), new JSONObject().put("events", array));
            } catch (IOException | JSONException | RequestException e) {
                eventStore.saveEvents(events);
                throw e;
            }
            return null;
        }
    }
}
