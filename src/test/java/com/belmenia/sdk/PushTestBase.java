package com.belmenia.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import standin.PushServer;

/**
 * Points the SDK at the push stand-in and starts a fresh engine for each test (the app's own start
 * has already run one against the default endpoint).
 */
abstract class PushTestBase {

    static final String KEY = "0123456789abcdef0123456789abcdef01234567";

    Application app;

    @Before
    public void startEngineAgainstStandIn() {
        app = RuntimeEnvironment.getApplication();
        PushServer.start();
        PushServer.reset();
        PushBaseUrl.set(PushServer.url());
        Carnival.startEngine(app, KEY);
    }

    @After
    public void stopEngine() {
        Carnival.stopEngine();
    }

    interface Condition {
        boolean holds() throws Exception;
    }

    /** Runs the main looper until the condition holds, or fails after about 10 s. */
    static void await(String what, Condition condition) throws Exception {
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.holds()) {
                return;
            }
            Thread.sleep(50);
        }
        fail("Timed out waiting for " + what);
    }

    /** Waits for the first app open's registration; returns the device id the stand-in gave. */
    static String awaitRegistered() throws Exception {
        await("device registration", new Condition() {
            @Override
            public boolean holds() {
                return Device.fromCache() != null;
            }
        });
        List<Map<String, Object>> devices = PushServer.devices();
        assertEquals(1, devices.size());
        return (String) devices.get(0).get("id");
    }

    /**
     * Opens a screen (the first app open), waits for the in-app message's banner, taps it and
     * returns the Intent the tap starts.
     */
    static Intent tapInAppMessage(String title) throws Exception {
        // Paused and resumed, as under a dialog that came and went, the screen still gets the message.
        return tapInAppMessage(Robolectric.buildActivity(Activity.class).setup().pause().resume().get(), title);
    }

    /** The same on a screen the caller opened. */
    static Intent tapInAppMessage(final Activity screen, String title) throws Exception {
        awaitRegistered();
        final String shown = title;
        await("in-app banner", new Condition() {
            @Override
            public boolean holds() {
                return banner(screen, shown) != null;
            }
        });
        banner(screen, title).performClick();
        await("started screen", new Condition() {
            @Override
            public boolean holds() {
                return shadowOf(screen).peekNextStartedActivity() != null;
            }
        });
        return shadowOf(screen).getNextStartedActivity();
    }

    static Map<String, Object> custom(String deviceId) {
        return castMap(PushServer.device(deviceId).get("custom"));
    }

    @SuppressWarnings("unchecked")
    static Map<String, Object> castMap(Object value) {
        return (Map<String, Object>) value;
    }

    static Map<String, Object> message(String deviceId, String messageId) {
        for (Map<String, Object> message : PushServer.messages(deviceId)) {
            if (messageId.equals(message.get("id"))) {
                return message;
            }
        }
        return null;
    }

    static List<String> eventCodes() {
        List<String> codes = new ArrayList<>();
        for (Map<String, Object> event : PushServer.events()) {
            codes.add(String.valueOf(event.containsKey("code") ? event.get("code") : event.get("action")));
        }
        return codes;
    }

    /** The in-app banner whose title is the given text, or null. */
    static View banner(Activity activity, String title) {
        TextView titleView = findText(activity.findViewById(android.R.id.content), title);
        return titleView == null ? null : (View) titleView.getParent().getParent();
    }

    static TextView findText(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Collects what one of the SDK's handlers is given, on whatever thread it is called. */
    static class Answer<T> implements Carnival.CarnivalHandler<T>, Carnival.MessagesHandler, Carnival.TagsHandler,
            Carnival.AttributesHandler, Carnival.MessagesReadHandler, Carnival.MessageDeletedHandler {
        volatile boolean done;
        volatile Object value;
        volatile Error error;

        @Override
        public void onSuccess(T t) {
            value = t;
            done = true;
        }

        @Override
        public void onSuccess(ArrayList<Message> messages) {
            value = messages;
            done = true;
        }

        @Override
        public void onSuccess(List<String> tags) {
            value = tags;
            done = true;
        }

        @Override
        public void onSuccess() {
            done = true;
        }

        @Override
        public void onFailure(Error error) {
            this.error = error;
            done = true;
        }

        /** Waits for the answer and fails on an error. */
        @SuppressWarnings("unchecked")
        <V> V get() throws Exception {
            await("handler answer", new Condition() {
                @Override
                public boolean holds() {
                    return done;
                }
            });
            if (error != null) {
                fail("Request failed: " + error.getMessage());
            }
            return (V) value;
        }
    }
}
