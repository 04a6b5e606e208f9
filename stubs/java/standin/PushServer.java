/*
 * Stand-in for the push-messaging API: the device API that the push SDK (com.belmenia.sdk) calls at
 * Global.getBaseURL() with the paths Device gives. A plain JDK HTTP server on 127.0.0.1 that keeps
 * devices (attributes with their types, tags, user id and email, unique id, location, geo-IP flag),
 * each device's messages, one in-app message and the posted events in memory, and answers every
 * request the SDK sends (RequestRunnable) from them.
 *
 * Robolectric loads this class once per sandbox, so the state and the running server are kept in
 * one JVM-wide map (a system property holding only java types): every copy of the class shares them
 * and start() stays idempotent across sandboxes.
 */
package standin;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;
import com.google.gson.ToNumberPolicy;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;

public final class PushServer {

    public static final int DEFAULT_PORT = 8091;

    private static final String STATE_KEY = "standin.PushServer.state";
    private static final String DEVICES = "/v7/devices";

    // Numbers come back as Long or Double, so attribute values keep their JSON form.
    private static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping()
            .setObjectToNumberStrategy(ToNumberPolicy.LONG_OR_DOUBLE).create();

    private PushServer() {
    }

    public static void start() {
        start(DEFAULT_PORT);
    }

    /**
     * Starts the server on 127.0.0.1 at the given port. Once a server runs, later calls do nothing.
     */
    public static void start(int port) {
        Map<String, Object> state = state();
        synchronized (state) {
            if (state.get("server") != null) {
                return;
            }
            try {
                HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
                server.createContext("/", new HttpHandler() {
                    @Override
                    public void handle(HttpExchange exchange) throws IOException {
                        answer(exchange);
                    }
                });
                server.start();
                state.put("server", server);
                state.put("port", server.getAddress().getPort());
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
    }

    /**
     * The base URL to hand to Global.setBaseURL, e.g. "http://127.0.0.1:8091".
     */
    public static String url() {
        Map<String, Object> state = state();
        synchronized (state) {
            if (state.get("port") == null) {
                throw new IllegalStateException("PushServer is not started");
            }
            return "http://127.0.0.1:" + state.get("port");
        }
    }

    /**
     * Adds a message to a device's message stream, or with a null device id to every device, also
     * to those registered later. The type is the SDK's message type, e.g. "fake_call_message".
     *
     * @return the message id
     */
    public static String addMessage(String deviceId, String title, String text, String type,
                                    String imageUrl, String mediaUrl) {
        Map<String, Object> message = new LinkedHashMap<>();
        String id = UUID.randomUUID().toString().replace("-", "");
        message.put("id", id);
        message.put("title", title);
        message.put("text", text);
        message.put("type", type);
        message.put("image_url", imageUrl);
        message.put("media_url", mediaUrl);
        message.put("is_read", false);
        message.put("deleted", false);
        message.put("created_at", System.currentTimeMillis() / 1000);

        Map<String, Object> state = state();
        synchronized (state) {
            if (deviceId == null) {
                list(state, "broadcast").add(message);
                for (String each : map(state, "devices").keySet()) {
                    stream(state, each).put(id, new LinkedHashMap<>(message));
                }
            } else {
                if (!map(state, "devices").containsKey(deviceId)) {
                    throw new IllegalArgumentException("No device " + deviceId);
                }
                stream(state, deviceId).put(id, message);
            }
        }
        return id;
    }

    /**
     * Makes the message with this id (see addMessage) the in-app message; null leaves none. A
     * device gets it while its copy is neither read nor deleted.
     */
    public static void setInAppMessage(String messageId) {
        Map<String, Object> state = state();
        synchronized (state) {
            state.put("in_app", messageId);
        }
    }

    /**
     * Forgets all devices, messages, the in-app message and events; the server keeps running.
     */
    public static void reset() {
        Map<String, Object> state = state();
        synchronized (state) {
            map(state, "devices").clear();
            map(state, "messages").clear();
            list(state, "broadcast").clear();
            list(state, "events").clear();
            state.remove("in_app");
        }
    }

    /**
     * A copy of the device as stored: "id", the fields the SDK sent ("token", "user_id",
     * "user_email", "advertiser_id" (the unique id), "disabled_geoip_tracking", ...), "tags",
     * "custom" (key to {"type", "value"}) and "location" ({"latitude", "longitude"}); null if
     * unknown.
     */
    public static Map<String, Object> device(String id) {
        Map<String, Object> state = state();
        synchronized (state) {
            Object device = map(state, "devices").get(id);
            return device == null ? null : PushServer.<Map<String, Object>>copy(device);
        }
    }

    public static List<Map<String, Object>> devices() {
        Map<String, Object> state = state();
        synchronized (state) {
            return copy(new ArrayList<>(map(state, "devices").values()));
        }
    }

    /**
     * Copies of the device's messages, deleted ones included: "id", "title", "text", "type",
     * "image_url", "media_url", "is_read", "deleted", "created_at" (seconds).
     */
    public static List<Map<String, Object>> messages(String deviceId) {
        Map<String, Object> state = state();
        synchronized (state) {
            return copy(new ArrayList<>(stream(state, deviceId).values()));
        }
    }

    /**
     * Copies of the posted events in arrival order, each with "device_id" added: session events
     * ("code", "date", "session_hash", "value", "message_id", "notification_id") and custom events
     * ("action", "source", "date").
     */
    public static List<Map<String, Object>> events() {
        Map<String, Object> state = state();
        synchronized (state) {
            return copy(list(state, "events"));
        }
    }

    // ---------------------------------------------------------------------------------------------
    // HTTP

    private static void answer(HttpExchange exchange) throws IOException {
        int status = 200;
        String text;
        try {
            Map<String, Object> body = parse(read(exchange.getRequestBody()));
            Map<String, Object> state = state();
            synchronized (state) {
                text = GSON.toJson(route(state, exchange.getRequestMethod(), exchange.getRequestURI().getPath(), body));
            }
        } catch (HttpError e) {
            status = e.status;
            text = GSON.toJson(single("error", e.getMessage()));
        } catch (JsonParseException | ClassCastException e) {
            status = 400;
            text = GSON.toJson(single("error", "Bad request body: " + e.getMessage()));
        } catch (RuntimeException e) {
            status = 500;
            text = GSON.toJson(single("error", e.toString()));
        }

        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        OutputStream out = exchange.getResponseBody();
        try {
            out.write(bytes);
        } finally {
            out.close();
        }
    }

    private static Object route(Map<String, Object> state, String method, String path, Map<String, Object> body) {
        if (path.equals(DEVICES + ".json")) {
            expect(method, "POST");
            return single("device", register(state, deviceFields(body)));
        }
        if (!path.startsWith(DEVICES + "/")) {
            throw new HttpError(404, "No such path: " + path);
        }

        String rest = path.substring(DEVICES.length() + 1);
        int slash = rest.indexOf('/');
        if (slash < 0) {
            // /v7/devices/{id}.json
            if (!rest.endsWith(".json")) {
                throw new HttpError(404, "No such path: " + path);
            }
            Map<String, Object> device = knownDevice(state, rest.substring(0, rest.length() - ".json".length()));
            if (method.equals("PUT")) {
                update(device, deviceFields(body), (String) body.get("merge_rule"));
            } else {
                expect(method, "GET");
            }
            return single("device", device);
        }

        String deviceId = rest.substring(0, slash);
        Map<String, Object> device = knownDevice(state, deviceId);
        Map<String, Map<String, Object>> stream = stream(state, deviceId);
        String sub = rest.substring(slash);

        if (sub.equals("/sessions.json")) {
            expect(method, "POST");
            for (Object event : (List<?>) required(body).get("events")) {
                Map<String, Object> stored = new LinkedHashMap<>();
                stored.put("device_id", deviceId);
                stored.putAll(castMap(event));
                list(state, "events").add(stored);
            }
            return new LinkedHashMap<>();
        }
        if (sub.equals("/locations.json")) {
            expect(method, "POST");
            device.put("location", required(body));
            return new LinkedHashMap<>();
        }
        if (sub.equals("/clear")) {
            expect(method, "POST");
            if (Boolean.TRUE.equals(required(body).get("attributes"))) {
                device.put("custom", new LinkedHashMap<String, Object>());
            }
            if (Boolean.TRUE.equals(body.get("message_stream"))) {
                for (Map<String, Object> message : stream.values()) {
                    message.put("deleted", true);
                }
            }
            if (Boolean.TRUE.equals(body.get("events"))) {
                for (Iterator<Map<String, Object>> it = list(state, "events").iterator(); it.hasNext(); ) {
                    if (deviceId.equals(it.next().get("device_id"))) {
                        it.remove();
                    }
                }
            }
            return single("device", device);
        }
        if (sub.equals("/messages.json")) {
            expect(method, "GET");
            List<Map<String, Object>> messages = new ArrayList<>();
            for (Map<String, Object> message : stream.values()) {
                if (!Boolean.TRUE.equals(message.get("deleted"))) {
                    messages.add(served(message));
                }
            }
            return single("messages", messages);
        }
        if (sub.equals("/messages/in_app_message.json")) {
            expect(method, "GET");
            Map<String, Object> message = stream.get(state.get("in_app"));
            boolean shown = message != null && !Boolean.TRUE.equals(message.get("deleted"))
                    && !Boolean.TRUE.equals(message.get("is_read"));
            return single("message", shown ? served(message) : null);
        }
        if (sub.equals("/messages/unread_count.json")) {
            expect(method, "GET");
            int unread = 0;
            for (Map<String, Object> message : stream.values()) {
                if (!Boolean.TRUE.equals(message.get("deleted")) && !Boolean.TRUE.equals(message.get("is_read"))) {
                    unread++;
                }
            }
            return single("unread_count", unread);
        }
        if (sub.equals("/messages/mark_as_read.json")) {
            expect(method, "POST");
            // Ids the device does not have are passed over.
            for (Object id : (List<?>) required(body).get("message_ids")) {
                Map<String, Object> message = stream.get(id);
                if (message != null) {
                    message.put("is_read", true);
                }
            }
            return new LinkedHashMap<>();
        }
        if (sub.startsWith("/messages/") && sub.endsWith("/mark_as_read.json")) {
            expect(method, "POST");
            String id = sub.substring("/messages/".length(), sub.length() - "/mark_as_read.json".length());
            knownMessage(stream, id).put("is_read", true);
            return new LinkedHashMap<>();
        }
        if (sub.startsWith("/messages/") && sub.endsWith(".json") && sub.indexOf('/', "/messages/".length()) < 0) {
            String id = sub.substring("/messages/".length(), sub.length() - ".json".length());
            Map<String, Object> message = knownMessage(stream, id);
            if (method.equals("DELETE")) {
                message.put("deleted", true);
                return new LinkedHashMap<>();
            }
            expect(method, "GET");
            return single("message", served(message));
        }
        throw new HttpError(404, "No such path: " + path);
    }

    // ---------------------------------------------------------------------------------------------
    // devices and messages

    private static Map<String, Object> register(Map<String, Object> state, Map<String, Object> fields) {
        String id = UUID.randomUUID().toString().replace("-", "");
        Map<String, Object> device = new LinkedHashMap<>();
        device.put("id", id);
        device.put("tags", new ArrayList<Object>());
        device.put("custom", new LinkedHashMap<String, Object>());
        update(device, fields, null);
        map(state, "devices").put(id, device);

        Map<String, Map<String, Object>> stream = stream(state, id);
        for (Map<String, Object> message : list(state, "broadcast")) {
            stream.put((String) message.get("id"), new LinkedHashMap<>(message));
        }
        return device;
    }

    /**
     * Fields present in the update replace the stored ones; a JSON null removes the field. "custom"
     * is merged key by key (null removes the key) unless the merge rule is "replace", which drops the
     * keys not sent.
     */
    private static void update(Map<String, Object> device, Map<String, Object> fields, String mergeRule) {
        for (Map.Entry<String, Object> field : fields.entrySet()) {
            String key = field.getKey();
            Object value = field.getValue();
            if (key.equals("id")) {
                continue;
            }
            if (key.equals("custom") && value instanceof Map) {
                Map<String, Object> custom = "replace".equals(mergeRule)
                        ? new LinkedHashMap<String, Object>() : castMap(device.get("custom"));
                for (Map.Entry<String, Object> attribute : castMap(value).entrySet()) {
                    if (attribute.getValue() == null) {
                        custom.remove(attribute.getKey());
                    } else {
                        custom.put(attribute.getKey(), attribute.getValue());
                    }
                }
                device.put("custom", custom);
            } else if (value == null) {
                device.remove(key);
            } else {
                device.put(key, value);
            }
        }
    }

    private static Map<String, Object> knownDevice(Map<String, Object> state, String id) {
        Map<String, Object> device = castMap(map(state, "devices").get(id));
        if (device == null) {
            throw new HttpError(404, "Device not found: " + id);
        }
        return device;
    }

    private static Map<String, Object> knownMessage(Map<String, Map<String, Object>> stream, String id) {
        Map<String, Object> message = stream.get(id);
        if (message == null || Boolean.TRUE.equals(message.get("deleted"))) {
            throw new HttpError(404, "Message not found: " + id);
        }
        return message;
    }

    /**
     * The message as the SDK reads it: the stored one without the deleted flag.
     */
    private static Map<String, Object> served(Map<String, Object> message) {
        Map<String, Object> copy = new LinkedHashMap<>(message);
        copy.remove("deleted");
        return copy;
    }

    private static Map<String, Object> deviceFields(Map<String, Object> body) {
        Object fields = required(body).get("device");
        if (!(fields instanceof Map)) {
            throw new HttpError(400, "Missing \"device\" object");
        }
        return castMap(fields);
    }

    // ---------------------------------------------------------------------------------------------
    // state and helpers

    /**
     * The JVM-wide state: "server", "port", "devices" (id to device), "messages" (device id to
     * message id to message), "broadcast" (messages for every device), "in_app" (message id),
     * "events".
     */
    @SuppressWarnings("unchecked")
    private static Map<String, Object> state() {
        Properties properties = System.getProperties();
        Object state = properties.get(STATE_KEY);
        if (state == null) {
            Map<String, Object> fresh = new HashMap<>();
            fresh.put("devices", new LinkedHashMap<String, Object>());
            fresh.put("messages", new HashMap<String, Object>());
            fresh.put("broadcast", new ArrayList<Object>());
            fresh.put("events", new ArrayList<Object>());
            properties.putIfAbsent(STATE_KEY, fresh);
            state = properties.get(STATE_KEY);
        }
        return (Map<String, Object>) state;
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> map(Map<String, Object> state, String key) {
        return (Map<String, Object>) state.get(key);
    }

    @SuppressWarnings("unchecked")
    private static List<Map<String, Object>> list(Map<String, Object> state, String key) {
        return (List<Map<String, Object>>) state.get(key);
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Map<String, Object>> stream(Map<String, Object> state, String deviceId) {
        Map<String, Object> streams = map(state, "messages");
        Object stream = streams.get(deviceId);
        if (stream == null) {
            stream = new LinkedHashMap<String, Map<String, Object>>();
            streams.put(deviceId, stream);
        }
        return (Map<String, Map<String, Object>>) stream;
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> castMap(Object value) {
        return (Map<String, Object>) value;
    }

    @SuppressWarnings("unchecked")
    private static <T> T copy(Object value) {
        return (T) GSON.fromJson(GSON.toJson(value), Object.class);
    }

    private static Map<String, Object> single(String key, Object value) {
        Map<String, Object> result = new LinkedHashMap<>();
        result.put(key, value);
        return result;
    }

    private static void expect(String method, String wanted) {
        if (!method.equals(wanted)) {
            throw new HttpError(405, method + " not allowed here");
        }
    }

    private static Map<String, Object> required(Map<String, Object> body) {
        if (body == null) {
            throw new HttpError(400, "Missing request body");
        }
        return body;
    }

    private static Map<String, Object> parse(String text) {
        return text.trim().isEmpty() ? null : castMap(GSON.fromJson(text, Object.class));
    }

    private static String read(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int count;
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        } finally {
            in.close();
        }
    }

    private static final class HttpError extends RuntimeException {
        final int status;

        HttpError(int status, String message) {
            super(message);
            this.status = status;
        }
    }
}
