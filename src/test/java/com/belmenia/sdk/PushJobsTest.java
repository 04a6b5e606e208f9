/*
 * Drives the push SDK's public calls end to end inside Robolectric, one scenario per test, against
 * the local PushServer that PushTestBase starts and resets before each test. Every test except the
 * push-notification one opens a plain Activity to make the SDK register, and takes the server's
 * device id from awaitRegistered. It then calls Carnival and reads back either what PushServer
 * stored or what Robolectric's shadows recorded: notifications, broadcasts and started activities.
 * Answers that arrive asynchronously are collected by Answer handlers and waited for by pumping
 * the main looper. Static state, such as the event post delay and the listener's received field,
 * is reset or restored inside the test that changes it.
 */
package com.belmenia.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import standin.PushServer;

/** Jobs 18-24: the push SDK's public calls against the push stand-in, one test each. */
@RunWith(RobolectricTestRunner.class)
public class PushJobsTest extends PushTestBase {

    /** Job 18: the first app open registers the device and caches it; stopEngine clears it. */
    @Test
    public void firstAppOpenRegistersAndCachesTheDevice() throws Exception {
        // Building and resuming a plain Activity is the first app open, which makes the SDK
        // register; PushTestBase has already started the engine.
        Robolectric.buildActivity(Activity.class).setup();
        String id = awaitRegistered();
        // The platform is read from the server's copy of the device, as sent during registration.
        assertEquals("gcm-android", PushServer.device(id).get("push_platform"));
        // The registered device is also cached locally, under the id the server issued.
        assertEquals(id, Device.fromCache().getDeviceId());

        // getDeviceId answers through a handler; Answer.get pumps the main looper until the answer
        // arrives, and fails after 200 rounds of 50 ms, about 10 s.
        Answer<String> deviceId = new Answer<>();
        Carnival.getDeviceId(deviceId);
        assertEquals(id, deviceId.get());

        // Stopping the engine must also drop the cached device, which PushBaseUrl.set relies on
        // between tests.
        Carnival.stopEngine();
        assertNull(Device.fromCache());
    }

    /** Job 19: attributes (map and overloads) and tags change what the stand-in stores. */
    @Test
    public void attributesAndTagsReachTheServer() throws Exception {
        Robolectric.buildActivity(Activity.class).setup();
        String id = awaitRegistered();

        // The map's own answer is not awaited; the checks below read the server only after the
        // last call in this sequence has answered.
        AttributeMap map = new AttributeMap();
        map.putString("team", "Rovers");
        map.putInt("age", 41);
        Carnival.setAttributes(map, new Answer<Void>());
        // The overloads below cover string, int, float, Date, boolean and list values, each stored
        // on the server with a value and a type label.
        Carnival.setAttribute("city", "Sahara");
        // The type label is the same whatever the device's language.
        Locale language = Locale.getDefault();
        Locale.setDefault(new Locale("tr", "TR"));
        Carnival.setAttribute("visits", 3);
        // The usual locale is put back at once, so the calls after this one run under it.
        Locale.setDefault(language);
        Carnival.setAttribute("score", 2.5f);
        // A Date travels as whole seconds: 1500000000123 ms is stored as 1500000000, with the 123
        // ms dropped, as the check on "since" expects.
        Carnival.setAttribute("since", new Date(1500000000123L));
        Carnival.setAttribute("pro", true);
        // The list of strings is stored as a JSON array and read back from the server as [news,
        // weather].
        Carnival.setAttribute("channels", new ArrayList<>(Arrays.asList("news", "weather")));
        // An empty list given for an existing key leaves that key absent on the server, so the
        // "age" set through the map above ends up removed.
        Carnival.setAttribute("age", new ArrayList<String>());
        Answer<Void> removed = new Answer<>();
        // removed.get waits for this last call; the checks assume that the earlier attribute calls
        // reached the server before it.
        Carnival.removeAttribute("team", removed);
        removed.get();

        // custom holds one map per attribute, with "value" and "type" entries.
        Map<String, Object> custom = custom(id);
        assertEquals("Sahara", castMap(custom.get("city")).get("value"));
        assertEquals("integer", castMap(custom.get("visits")).get("type"));
        // The float 2.5 comes back from the server's JSON as the Double 2.5, which is why the
        // expected value is a double literal.
        assertEquals(2.5, castMap(custom.get("score")).get("value"));
        assertEquals(1500000000L, castMap(custom.get("since")).get("value"));
        assertEquals(true, castMap(custom.get("pro")).get("value"));
        assertEquals(Arrays.asList("news", "weather"), castMap(custom.get("channels")).get("value"));
        assertFalse(custom.containsKey("age"));
        assertFalse(custom.containsKey("team"));

        // Tags are set with no handler, then read back through getTags; both the SDK's answer and
        // the server keep the order a, b.
        Carnival.setTags(Arrays.asList("a", "b"));
        Answer<Void> tags = new Answer<>();
        Carnival.getTags(tags);
        assertEquals(Arrays.asList("a", "b"), tags.get());
        assertEquals(Arrays.asList("a", "b"), PushServer.device(id).get("tags"));
    }

    /** Job 20: identity, location, geo-IP and clearing reach the stand-in. */
    @Test
    public void identityAndLocationReachTheServer() throws Exception {
        // The engine is stopped so that setUniqueId runs while no engine is up; restarting then
        // shows that an id set this early is sent with the first registration.
        Carnival.stopEngine();
        Carnival.setUniqueId("early-id");
        Carnival.startEngine(app, KEY);
        Robolectric.buildActivity(Activity.class).setup();
        String id = awaitRegistered();
        // The unique id is stored in the server's advertiser_id field.
        assertEquals("early-id", PushServer.device(id).get("advertiser_id"));

        // The user id and email calls accept a null handler.
        Carnival.setUserId("user-7", null);
        Carnival.setUserEmail("user7@example.com", null);
        // Setting the unique id again after registration overwrites the earlier value on the
        // server.
        Carnival.setUniqueId("late-id");
        Location location = new Location("test");
        location.setLatitude(12.5);
        location.setLongitude(-3.25);
        // Only the latitude and longitude of the Location are checked on the server.
        Carnival.updateLocation(location);
        // Turning geo-IP tracking off shows up on the server as disabled_geoip_tracking set to
        // true.
        Carnival.setGeoIpTrackingEnabled(false);
        // An attribute is set just before the clear, so the empty custom map checked below shows
        // that clearDevice(ATTRIBUTES) removed it.
        Carnival.setAttribute("city", "Sahara");
        Answer<Void> cleared = new Answer<>();
        Carnival.clearDevice(Carnival.ATTRIBUTES, cleared);
        // This wait on clearDevice's answer is the only wait before the server is read.
        cleared.get();

        Map<String, Object> device = PushServer.device(id);
        assertEquals("user-7", device.get("user_id"));
        assertEquals("user7@example.com", device.get("user_email"));
        assertEquals("late-id", device.get("advertiser_id"));
        assertEquals(12.5, castMap(device.get("location")).get("latitude"));
        assertEquals(-3.25, castMap(device.get("location")).get("longitude"));
        assertEquals(true, device.get("disabled_geoip_tracking"));
        assertTrue(custom(id).isEmpty());
    }

    /** Job 21: the message stream is listed, cached, read and deleted. */
    @Test
    public void messagesAreListedReadAndDeleted() throws Exception {
        // Messages added before the app opens are in the device's stream once it registers;
        // addMessage returns each message's id.
        String first = PushServer.addMessage(null, "First", "One", "text_message", null, null);
        String second = PushServer.addMessage(null, "Second", "Two", "text_message", null, null);
        Robolectric.buildActivity(Activity.class).setup();
        String id = awaitRegistered();

        Answer<Void> list = new Answer<>();
        // getMessages answers with the stream in the order the messages were added, First then
        // Second, and both count as unread.
        Carnival.getMessages(list);
        List<Message> messages = list.get();
        assertEquals(2, messages.size());
        assertEquals("First", messages.get(0).getTitle());
        assertEquals(2, Carnival.getUnreadMessageCount());

        // getMessages has already cached the message, so getMessage answers on the calling thread:
        // done is true with no wait.
        Answer<Message> cached = new Answer<>();
        Carnival.getMessage(first, cached);
        assertTrue(cached.done);
        assertEquals("One", ((Message) cached.get()).getText());

        Answer<Void> read = new Answer<>();
        // Marking a message read lowers the local unread count at once, before the server's answer
        // is awaited; read.get then waits until is_read is stored.
        Carnival.setMessageRead(messages.get(0), read);
        assertEquals(1, Carnival.getUnreadMessageCount());
        read.get();
        assertEquals(true, message(id, first).get("is_read"));

        Answer<Void> deleted = new Answer<>();
        // Deleting marks the server's message as deleted rather than removing it, since
        // message(id, second) still finds it.
        Carnival.deleteMessage(messages.get(1), deleted);
        deleted.get();
        assertEquals(true, message(id, second).get("deleted"));
    }

    /** Job 22: a custom event and the session's start and end are stored, posted and cleared. */
    @Test
    public void eventsAndSessionsArePostedAfterTheDelay() throws Exception {
        // The post delay is static SDK state, so the old value is kept here and put back in
        // finally for the tests that follow.
        long delay = SessionTracker.getEventPostDelay();
        // A delay of 1 lets the stored events be posted within the await below rather than after
        // the SDK's usual delay.
        SessionTracker.setEventPostDelay(1);
        try {
            ActivityController<Activity> screen = Robolectric.buildActivity(Activity.class).setup();
            final String id = awaitRegistered();
            // SOURCE_GA is the source that the server later shows as "Google Analytics".
            Carnival.logEvent(EventSource.SOURCE_GA, "Opened settings");
            // Pausing and stopping the only screen ends the session; the events are written to the
            // local EventStoreImpl before they are posted, as the next check shows.
            screen.pause().stop();
            assertFalse(new EventStoreImpl(app).getEvents().isEmpty());

            // The wait is on the server's event list, flattened by eventCodes into session codes
            // and the custom event's action.
            await("posted events", new Condition() {
                @Override
                public boolean holds() {
                    return eventCodes().containsAll(Arrays.asList("1100", "Opened settings", "1000"));
                }
            });
            // Every posted event carries the registered device id; only the custom event is
            // checked for its source.
            for (Map<String, Object> event : PushServer.events()) {
                assertEquals(id, event.get("device_id"));
                if ("Opened settings".equals(event.get("action"))) {
                    assertEquals("Google Analytics", event.get("source"));
                }
            }
            // After a successful post the local store is emptied, so a new EventStoreImpl reading
            // the same storage finds nothing.
            assertTrue(new EventStoreImpl(app).getEvents().isEmpty());
        } finally {
            SessionTracker.setEventPostDelay(delay);
        }
    }

    /** Job 23: an ordinary push goes to the listener, then to the default notification. */
    @Test
    public void pushPostsTheDefaultNotificationAndAnnouncesTheMessage() throws Exception {
        // The listener is registered by its class; the bundle it is given lands in a static field
        // that the test reads afterwards.
        Carnival.setMessageReceivedListener(DecliningListener.class);
        // received is static and survives from one test to the next, so it is cleared before the
        // push.
        DecliningListener.received = null;
        NotificationConfig config = new NotificationConfig();
        config.setSmallIcon(android.R.drawable.stat_notify_chat);
        // The default content intent opens MessageActivity with request code 7 and
        // FLAG_UPDATE_CURRENT; the checks below find it in the notification's contentIntent.
        config.setDefaultContentIntent(new Intent(app, MessageActivity.class), 7, PendingIntent.FLAG_UPDATE_CURRENT);
        Carnival.setNotificationConfig(config);
        // alert becomes the notification text, _nid gives the notification id, and _st is a JSON
        // string whose mid becomes the announced message id.
        Intent push = new Intent(app, GcmIntentService.class)
                .putExtra("from", "1234")
                .putExtra("alert", "Storm warning")
                .putExtra("_nid", "n-1")
                .putExtra("_st", "{\"mid\":\"m-1\"}");
        // create().startCommand runs the service's handling on this thread, which is why the
        // checks below need no wait.
        Robolectric.buildService(GcmIntentService.class, push).create().startCommand(0, 1);

        assertEquals("Storm warning", DecliningListener.received.getString("alert"));
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification is posted under the hash code of the _nid string.
        Notification notification = shadowOf(manager).getNotification("n-1".hashCode());
        assertNotNull(notification);
        assertEquals("Storm warning", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(android.R.drawable.stat_notify_chat, notification.getSmallIcon().getResId());
        // getSavedIntent gives the Intent that the PendingIntent wraps: it targets MessageActivity
        // and passes _nid on.
        Intent opened = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(MessageActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("n-1", opened.getStringExtra("_nid"));

        // The last broadcast sent is the SDK's message-received announcement, which carries the
        // mid from _st as the message id.
        Intent announced = shadowOf(app).getBroadcastIntents().get(shadowOf(app).getBroadcastIntents().size() - 1);
        assertEquals(Global.CARNIVAL_MESSAGE_RECEIVED, announced.getAction());
        assertEquals("m-1", announced.getStringExtra(Carnival.EXTRA_MESSAGE_ID));
    }

    /**
     * Records the bundle it is handed and returns false, which lets the SDK go on to post the
     * default notification and send the announcement checked above.
     */
    public static class DecliningListener extends CarnivalMessageListener {
        static Bundle received;

        @Override
        public boolean onMessageReceived(Context context, Bundle bundle, Message message) {
            received = bundle;
            return false;
        }
    }

    /**
     * Job 24: the in-app message is shown on app open, once, also when its answer comes after the
     * screen has started and before it resumes; a tap opens MessageActivity.
     */
    @Test
    public void inAppMessageIsShownAndOpensTheMessageScreen() throws Exception {
        // Making this message the in-app message means the app open below receives it.
        final String messageId = PushServer.addMessage(null, "Breaking", "Tap to read", "text_message", null, null);
        PushServer.setInAppMessage(messageId);
        // The screen is created and started but not resumed, so the in-app answer arrives while
        // the screen is not yet in front.
        ActivityController<Activity> opening = Robolectric.buildActivity(Activity.class).create().start();
        final List<Intent> answers = new ArrayList<>();
        // The wait keeps the first message-received broadcast it finds; add returns true, so
        // storing the broadcast also ends the wait.
        await("in-app answer broadcast", new Condition() {
            @Override
            public boolean holds() {
                for (Intent sent : shadowOf(app).getBroadcastIntents()) {
                    if (Global.CARNIVAL_MESSAGE_RECEIVED.equals(sent.getAction())) {
                        return answers.add(sent);
                    }
                }
                return false;
            }
        });
        // Only now is the screen resumed and made visible; the banner must still appear.
        Activity screen = opening.postCreate(null).resume().visible().get();
        // tapInAppMessage waits for registration and for the banner, taps the banner and returns
        // the Intent the tap started.
        Intent next = tapInAppMessage(screen, "Breaking");
        // A tapped banner goes away, and no second banner for the same answer is left behind.
        assertNull("a second banner", banner(screen, "Breaking"));
        // The same answer again, now to the resumed screen, shows one banner too.
        app.sendBroadcast(answers.get(0));
        shadowOf(Looper.getMainLooper()).idle();
        banner(screen, "Breaking").performClick();
        assertNull("a second banner", banner(screen, "Breaking"));
        // The server holds exactly one device, the one registered in this test.
        final String id = (String) PushServer.devices().get(0).get("id");
        assertEquals(MessageActivity.class.getName(), next.getComponent().getClassName());
        List<String> stored = new ArrayList<>();
        // Session events stored locally are listed as code:messageId; both codes tied to this
        // message must be there.
        for (Event event : new EventStoreImpl(app).getEvents()) {
            if (event instanceof SessionEvent) {
                stored.add(((SessionEvent) event).getCode() + ":" + ((SessionEvent) event).getMessageId());
            }
        }
        assertTrue(stored.containsAll(Arrays.asList("2001:" + messageId, "2003:" + messageId)));

        // The Intent from the tap opens MessageActivity, which shows the message's title and text
        // and marks the message read on the server.
        Activity messageScreen = Robolectric.buildActivity(MessageActivity.class, next).setup().get();
        assertEquals("Breaking", messageScreen.getTitle().toString());
        assertNotNull(findText(messageScreen.getWindow().getDecorView(), "Tap to read"));
        await("message marked read", new Condition() {
            @Override
            public boolean holds() {
                return Boolean.TRUE.equals(message(id, messageId).get("is_read"));
            }
        });
    }
}
