/*
 * Checks the edge cases under the push SDK's main calls: argument checks, the back-off of token
 * retries, attribute JSON forms, event CSV storage and posting, message caching and error
 * reporting, push branches, and the fake-call screen. Each test runs on PushTestBase's fresh
 * engine against PushServer. Some tests build SDK objects directly, such as RequestRunnable
 * subclasses, Device and events, to reach branches that the public calls hide. Others read
 * internal state through the executor queue, shared preferences or reflection. Answers come back
 * through Answer handlers or PushServer and are waited for by pumping the main looper.
 */
package com.belmenia.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.VideoView;

import com.belmenia.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.shadows.ShadowVideoView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import standin.PushServer;

/** The rules, branches and error paths jobs 18-24 rest on. */
@RunWith(RobolectricTestRunner.class)
public class PushRulesTest extends PushTestBase {

    @Test
    public void badArgumentsAreRejected() throws Exception {
        // Each row is a startEngine call with a null context, a null key, or a key one character
        // shorter than KEY, and each must throw IllegalArgumentException.
        Object[][] arguments = {{null, KEY}, {app, null}, {app, KEY.substring(1)}};
        for (Object[] argument : arguments) {
            try {
                Carnival.startEngine((Context) argument[0], (String) argument[1]);
                fail("accepted " + Arrays.toString(argument));
            } catch (IllegalArgumentException expected) {
                // the running engine is left as it was
                assertEquals(KEY, Carnival.getInstance().getAppKey());
            }
        }
        try {
            // A list of Long is rejected as an attribute, unlike the list of strings accepted in
            // the jobs tests.
            Carnival.setAttribute("ids", new ArrayList<>(Arrays.asList(1L, 2L)));
            fail("accepted an array of Long");
        } catch (IllegalArgumentException expected) {
        }
        try {
            // Merge rule 3 is outside the values that setMergeRules accepts.
            new AttributeMap().setMergeRules(3);
            fail("accepted merge rule 3");
        } catch (IllegalArgumentException expected) {
        }
        // With the engine stopped, getDeviceId throws IllegalStateException; a null handler is
        // enough because the call is expected to fail first.
        Carnival.stopEngine();
        try {
            Carnival.getDeviceId(null);
            fail("getDeviceId ran before startEngine");
        } catch (IllegalStateException expected) {
        }
    }

    @Test
    public void tokenRefreshBacksOffWithoutPlayServices() throws Exception {
        // startEngine's attempt fails (no Play services) and is scheduled again after 5 s. The app's
        // own start, stopped by the test's, may be failing at that moment and add its retry too.
        final BlockingQueue<Runnable> queue = ((LockingExecutorService) Carnival.getInstance().getExecutorQueue()).getQueue();
        // The wait ends when the head of the queue is a scheduled future with time still left on
        // it, which shows that the failed attempt was rescheduled.
        await("rescheduled token request", new Condition() {
            @Override
            public boolean holds() {
                Runnable next = queue.peek();
                return next != null && ((ScheduledFuture<?>) next).getDelay(TimeUnit.MILLISECONDS) > 0;
            }
        });
        // Every queued retry must fire within 5 s; the 3 s lower bound leaves up to 2 s for the
        // time spent before the check.
        for (Runnable retry : queue) {
            long delay = ((ScheduledFuture<?>) retry).getDelay(TimeUnit.MILLISECONDS);
            assertTrue("delay " + delay, delay > 3000 && delay <= 5000);
        }

        // A fresh RefreshGcmTokenRunnable is run on this thread, so its failure can be seen
        // directly and its back-off stepped through.
        RequestRunnable.RefreshGcmTokenRunnable refresh = new RequestRunnable.RefreshGcmTokenRunnable(app);
        final int[] failedWith = {0};
        refresh.setResponseHandler(new RequestRunnable.ResponseHandler<Device>() {
            @Override
            public void onSuccess(int statusCode, Device result) {
                fail("got a token without Play services");
            }

            @Override
            public void onFailure(int statusCode, Error error) {
                failedWith[0] = statusCode;
            }
        });
        refresh.run();
        // A refresh that fails without Play services is reported with status -1.
        assertEquals(-1, failedWith[0]);
        List<Long> waits = new ArrayList<>();
        // Seven calls trace the back-off: 5000 ms, doubling on each call to 160000 ms on the
        // sixth, then -1 on the seventh.
        for (int i = 0; i < 7; i++) {
            waits.add(refresh.nextBackOffMillis());
        }
        assertEquals(Arrays.asList(5000L, 10000L, 20000L, 40000L, 80000L, 160000L, -1L), waits);
    }

    @Test
    public void attributesTravelInTheirJsonForms() throws Exception {
        // Dates are sent as whole seconds and truncated, not rounded: 1500000000999 ms gives
        // 1500000000, not 1500000001.
        assertEquals("{\"value\":1500000000,\"type\":\"date\"}", new Device.DateAttribute(new Date(1500000000999L)).toJson().toString());
        // A Float is written as 2.5 with type float; a null value still carries its type string.
        assertEquals("{\"value\":2.5,\"type\":\"float\"}", new Device.GenericAttribute<>(2.5f, Float.class).toJson().toString());
        assertEquals("{\"value\":null,\"type\":\"string\"}", new Device.GenericAttribute<>(null, String.class).toJson().toString());
        // Each Date in an array is truncated the same way: 1000 ms gives 1, and 2500 ms gives 2.
        assertEquals("{\"value\":[1,2],\"type\":\"date\"}", new Device.ArrayAttribute<>(
                new ArrayList<>(Arrays.asList(new Date(1000L), new Date(2500L))), Date.class).toJson().toString());
        assertEquals("{\"value\":[true],\"type\":\"boolean\"}", new Device.ArrayAttribute<>(
                new ArrayList<>(Collections.singletonList(true)), Boolean.class).toJson().toString());

        // The custom map has the form of a server answer: a single date, a date array, a type
        // written in capitals, and a type the SDK does not know.
        JSONObject custom = new JSONObject()
                .put("since", new JSONObject().put("type", "date").put("value", 1500000000L))
                .put("days", new JSONObject().put("type", "date").put("value", new JSONArray().put(1).put(2)))
                .put("team", new JSONObject().put("type", "STRING").put("value", "Rovers"))
                .put("odd", new JSONObject().put("type", "colour").put("value", "red"));
        // Device reads its id and its attributes from the object under "device".
        Device device = new Device(new JSONObject().put("device", new JSONObject().put("id", "d-1").put("custom", custom)));
        // Reading back multiplies seconds by 1000: 1500000000 gives 1500000000000 ms, and the
        // array [1, 2] gives 1000 and 2000 ms.
        assertEquals(new Date(1500000000000L), device.getAttribute("since").getValue());
        assertEquals(Arrays.asList(new Date(1000L), new Date(2000L)), device.getAttribute("days").getValue());
        // The type name is matched regardless of case, so STRING is read as a string.
        assertEquals("Rovers", device.getAttribute("team").getValue());
        // An attribute of an unknown type is left out, so getAttribute returns null for it.
        assertNull(device.getAttribute("odd"));
        assertEquals("d-1", device.getDeviceId());
    }

    @Test
    public void eventsSurviveTheCsvRoundTripAndAFailedPost() throws Exception {
        // A session event with a value, a message id and a hash must come back equal, and with the
        // same JSON, after toCsv and createEventFromCsv.
        SessionEvent session = new SessionEvent(SessionEvent.EVENT_SESSION_END, 42L);
        session.setMessageId("m-1");
        session.setSessionHash("h-1");
        SessionEvent read = SessionEvent.createEventFromCsv(session.toCsv());
        assertEquals(session, read);
        assertEquals(session.toJson().toString(), read.toJson().toString());
        // An event written from a code alone reads back with no message id and a value of 0, not
        // null.
        SessionEvent bare = SessionEvent.createEventFromCsv(new SessionEvent("1100").toCsv());
        assertNull(bare.getMessageId());
        assertEquals(Long.valueOf(0), bare.getValue());

        // The action contains a comma, yet the CSV row keeps it whole; the null source is left out
        // of the JSON.
        CustomEvent custom = CustomEvent.createEventFromCsv(new CustomEvent(null, "tap, then swipe").toCsv());
        assertEquals("tap, then swipe", custom.toJson().getString("action"));
        assertFalse(custom.toJson().has("source"));

        // The device is not registered yet, so the post fails and the events go back to the store.
        // Rows that do not parse are dropped.
        app.getSharedPreferences("CorePushPrefs", 0).edit().putStringSet("com.belmenia.sdk.CSV_EVENTS_SET", new HashSet<>(
                Arrays.asList(session.toCsv(), "custom,1000,Mixpanel,shared", "session,bad", "other,1"))).commit();
        // The store reads the rows seeded above from that same preferences key.
        EventStoreImpl store = new EventStoreImpl(app);
        new RequestRunnable.PostEventsRunnable(store).run();
        List<Event> kept = store.getEvents();
        // Of the four seeded rows, the session row and the custom row parse and come back;
        // "session,bad" and "other,1" do not, which leaves 2.
        assertEquals(2, kept.size());
        assertTrue(kept.contains(session));
        // Nothing reached the server, which confirms that the post itself failed.
        assertTrue(PushServer.events().isEmpty());
    }

    @Test
    public void messagesAreCachedAndFailuresReachTheHandler() throws Exception {
        // The message exists before registration, so it is in the device's stream.
        String messageId = PushServer.addMessage(null, "Cached", "Text", "text_message", null, null);
        Robolectric.buildActivity(Activity.class).setup();
        awaitRegistered();

        // Not cached yet: asked from the server, then answered from the cache on the caller's thread.
        Answer<Message> asked = new Answer<>();
        Carnival.getMessage(messageId, asked);
        assertEquals("Cached", ((Message) asked.get()).getTitle());
        Answer<Message> cached = new Answer<>();
        Carnival.getMessage(messageId, cached);
        // done is already true right after the call, with no wait, because the answer came from
        // the cache.
        assertTrue(cached.done);

        // An HTTP error reaches onFailure with the server's reason.
        Answer<Message> missing = new Answer<>();
        // The wait is on done rather than on get, because get fails the test on an error and an
        // error is the expected answer here.
        Carnival.getMessage("nope", missing);
        await("failure", new Condition() {
            @Override
            public boolean holds() {
                return missing.done;
            }
        });
        assertEquals("Message not found: nope", missing.error.getMessage());

        // Clearing the message stream empties the cache and the unread count.
        Answer<Void> cleared = new Answer<>();
        Carnival.clearDevice(Carnival.MESSAGE_STREAM, cleared);
        cleared.get();
        // getCachedMessage returns null for the cleared message.
        assertNull(Carnival.getInstance().getCachedMessage(messageId));
        assertEquals(0, Carnival.getUnreadMessageCount());

        // A connection that fails reaches onFailure too.
        Global.setBaseURL("http://127.0.0.1:9");
        try {
            // The engine is started again against an address where connecting fails, so
            // getDeviceId's request ends in a ConnectException whose name appears in the error
            // message.
            Carnival.startEngine(app, KEY);
            Answer<String> unreachable = new Answer<>();
            Carnival.getDeviceId(unreachable);
            await("failure", new Condition() {
                @Override
                public boolean holds() {
                    return unreachable.done;
                }
            });
            assertTrue(unreachable.error.getMessage(), unreachable.error.getMessage().contains("ConnectException"));
        } finally {
            // The static base URL is put back to PushServer whatever the outcome of the checks.
            Global.setBaseURL(PushServer.url());
        }
    }

    @Test
    public void heartbeatsLinksAndHandledPushesTakeTheirBranches() throws Exception {
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The broadcast count before any push is kept, so the handled push can be shown to add
        // none.
        int broadcasts = shadowOf(app).getBroadcastIntents().size();

        // A heartbeat push posts no notification.
        receive(new Intent().putExtra("heartbeat", "TRUE").putExtra("_st", "{\"mid\":\"m-1\"}"));
        assertEquals(0, shadowOf(manager).size());

        // A push with _u gets a notification whose stack of content intents ends in an ACTION_VIEW
        // of that URL.
        receive(new Intent().putExtra("_u", "http://127.0.0.1:8089/a1").putExtra("alert", "Read this").putExtra("_nid", "n-2"));
        Notification link = shadowOf(manager).getNotification("n-2".hashCode());
        Intent[] stack = shadowOf(link.contentIntent).getSavedIntents();
        Intent view = stack[stack.length - 1];
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(Uri.parse("http://127.0.0.1:8089/a1"), view.getData());

        // HandlingListener returns true, so the SDK leaves the push to it: no notification beyond
        // the earlier link one, and no broadcast.
        Carnival.setMessageReceivedListener(HandlingListener.class);
        receive(new Intent().putExtra("alert", "Handled").putExtra("_nid", "n-3"));
        assertEquals(1, shadowOf(manager).size());
        assertEquals(broadcasts, shadowOf(app).getBroadcastIntents().size());
    }

    /**
     * Runs GcmIntentService on this thread for one push built from a fixed from extra plus the
     * given extras.
     */
    private void receive(Intent extras) {
        Intent push = new Intent(app, GcmIntentService.class).putExtra("from", "1234").putExtras(extras);
        Robolectric.buildService(GcmIntentService.class, push).create().startCommand(0, 1);
    }

    /**
     * Claims every push it is given by returning true.
     */
    public static class HandlingListener extends CarnivalMessageListener {
        @Override
        public boolean onMessageReceived(Context context, Bundle bundle, Message message) {
            return true;
        }
    }

    @Test
    public void fakeCallRingsPlaysTheVideoAndMarksTheMessageRead() throws Exception {
        // A fake_call_message with a video URL opens FakePhoneCallActivity when its in-app banner
        // is tapped.
        final String messageId = PushServer.addMessage(null, "Coach", "Calling about tonight", "fake_call_message",
                null, "http://127.0.0.1:8089/call.mp4");
        PushServer.setInAppMessage(messageId);
        Intent call = tapInAppMessage("Coach");
        final String id = (String) PushServer.devices().get(0).get("id");
        assertEquals(FakePhoneCallActivity.class.getName(), call.getComponent().getClassName());

        // The phone's default ringtone, as the media player knows it, and its ringer volume.
        ((AudioManager) app.getSystemService(Context.AUDIO_SERVICE)).setStreamVolume(AudioManager.STREAM_RING, 5, 0);
        // Robolectric's media player needs media info for a data source before it can play it;
        // here the default ringtone is given a duration of 30000 ms so that the ringtone can play.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE)),
                new ShadowMediaPlayer.MediaInfo(30000, 0));
        FakePhoneCallActivity screen = Robolectric.buildActivity(FakePhoneCallActivity.class, call).setup().get();
        // ringtone is a private field, read by reflection to check that it plays.
        Field ringtoneField = FakePhoneCallActivity.class.getDeclaredField("ringtone");
        ringtoneField.setAccessible(true);
        Ringtone ringtone = (Ringtone) ringtoneField.get(screen);
        assertTrue(ringtone.isPlaying());
        assertEquals("Coach", ((TextView) screen.findViewById(R.id.callerNameTextView)).getText().toString());
        assertEquals("Calling about tonight", ((TextView) screen.findViewById(R.id.callStatusTextView)).getText().toString());
        // Opening the call screen marks the message read on the server.
        await("message marked read", new Condition() {
            @Override
            public boolean holds() {
                return Boolean.TRUE.equals(message(id, messageId).get("is_read"));
            }
        });

        VideoView video = screen.findViewById(R.id.videoView);
        ShadowVideoView shadowVideo = shadowOf(video);
        assertEquals("http://127.0.0.1:8089/call.mp4", shadowVideo.getVideoURIString());
        // Accepting the call starts the video, stops the ringtone and shows Connecting.
        screen.findViewById(R.id.callAcceptButton).performClick();
        assertEquals(ShadowVideoView.START, shadowVideo.getCurrentVideoState());
        assertFalse(ringtone.isPlaying());
        assertEquals("Connecting", ((TextView) screen.findViewById(R.id.callStatusTextView)).getText().toString());

        ((ImageButton) screen.findViewById(R.id.callDeclineButton)).performClick();
        // Declining the call finishes the screen.
        assertTrue(screen.isFinishing());
    }
}
