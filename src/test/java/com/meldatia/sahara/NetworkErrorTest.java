/*
 * Tests the offline screen opened from Home through Utils.loadNoNetworkScreen: its texts and
 * colours, then how connectivity broadcasts, the retry button and back presses choose between
 * staying, closing and starting Home. Connectivity is switched with setOnline on the shadow
 * ConnectivityManager. Every path that returns Home is checked to put "Network Error Route" as the
 * Source, and a Home built from that intent must show the home title.
 */
package com.meldatia.sahara;

import static com.meldatia.sahara.MenuTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.TextView;

import com.meldatia.sahara.activity.HomeActivity;
import com.meldatia.sahara.activity.NetworkErrorActivity;
import com.meldatia.sahara.util.Utils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/** Job 12: the network error screen in the config's colours; it returns Home once the network is back. */
@RunWith(RobolectricTestRunner.class)
public class NetworkErrorTest {

    @After
    public void tearDown() throws Exception {
        // Restores a connected network and an empty served folder, so a test that ends offline
        // does not affect the next one.
        setOnline(true);
        serveNothing();
    }

    @Test
    public void screenShowsConfigColoursAndABroadcastWithTheNetworkBackReturnsHome() throws Exception {
        // Home loads the home feed on start, so the feed is served first.
        serve("feed/home.json", LaunchTest.TWO_CARDS);
        HomeActivity home = startHome();
        // The network goes down only after Home is up; the error screen is then opened directly
        // rather than through a failed load.
        setOnline(false);
        NetworkErrorActivity screen = openFromHome(home);

        assertEquals("No network connection", ((TextView) screen.findViewById(R.id.head)).getText().toString());
        GradientDrawable button = (GradientDrawable) screen.findViewById(R.id.btn_recheck).getBackground();
        // The retry button's outline takes its colour from the config, read here as the stroke of
        // its GradientDrawable.
        assertEquals(Color.parseColor("#F2A900"), shadowOf(button).getStrokeColor());
        // The error screen uses the platform action bar, unlike Home's support action bar, and its
        // title is the app name in white.
        TextView title = screen.getActionBar().getCustomView().findViewById(R.id.txt_title);
        assertEquals(screen.getString(R.string.app_name), title.getText().toString());
        assertEquals(Color.WHITE, title.getCurrentTextColor());

        // Still offline: the broadcast changes nothing.
        app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        // The receiver checks the network again, finds it still down and keeps the screen open.
        assertFalse(screen.isFinishing());

        setOnline(true);
        // The same broadcast with the network up is enough to close the screen and start Home.
        app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(screen.isFinishing());
        assertHomeStarts(screen);
    }

    @Test
    public void retryAndBackPresses() throws Exception {
        serve("feed/home.json", LaunchTest.TWO_CARDS);
        HomeActivity home = startHome();
        setOnline(false);

        // Offline a retry keeps the screen; the third back press closes it.
        NetworkErrorActivity screen = openFromHome(home);
        retry(screen);
        assertFalse(screen.isFinishing());
        screen.onBackPressed();
        screen.onBackPressed();
        assertFalse(screen.isFinishing());
        screen.onBackPressed();
        assertTrue(screen.isFinishing());
        // Closing offline starts nothing, so Home is not started again.
        assertNull(shadowOf(screen).getNextStartedActivity());

        // Online, a retry and a back press return Home (both paths put the "Source" Home reads).
        setOnline(true);
        // Each path needs a fresh screen, because the previous one is already finishing.
        screen = openFromHome(home);
        retry(screen);
        assertTrue(screen.isFinishing());
        assertHomeStarts(screen);
        setOnline(false);
        screen = openFromHome(home);
        // The screen opens offline and the network returns before the back press, so the back
        // press sees the network up on its first press.
        setOnline(true);
        screen.onBackPressed();
        assertTrue(screen.isFinishing());
        assertHomeStarts(screen);

        // Not started from Home, it only closes. (The back press's fade-out also ends in a start of Home.)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        // Clears the Home starts queued by the earlier fade-outs, so the final null check sees
        // only this screen's starts.
        forgetStarts();
        // Built with no intent, so the screen has no sign that Home opened it.
        screen = Robolectric.buildActivity(NetworkErrorActivity.class).setup().get();
        retry(screen);
        assertTrue(screen.isFinishing());
        assertNull(shadowOf(screen).getNextStartedActivity());
    }

    /**
     * Shows the error screen as the app does and builds it from the intent that Home started,
     * after checking its target.
     */
    private static NetworkErrorActivity openFromHome(HomeActivity home) {
        Utils.loadNoNetworkScreen(home);
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(NetworkErrorActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(NetworkErrorActivity.class, intent).setup().get();
    }

    /** Presses the retry button and lets its fade-out end. */
    private static void retry(NetworkErrorActivity screen) {
        long now = SystemClock.uptimeMillis();
        // Sends only ACTION_DOWN with no ACTION_UP; the tests rely on the button acting at
        // touch-down.
        screen.findViewById(R.id.btn_recheck).dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 0, 0, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
    }

    /** The screen started Home with a "Source", and Home starts from that intent. */
    private static void assertHomeStarts(NetworkErrorActivity screen) {
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("Network Error Route", next.getStringExtra("Source"));
        // Building Home from the screen's intent proves Home accepts this Source; "Sahara" is the
        // configured home title.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, next).setup().get();
        assertEquals("Sahara", titleOf(home));
    }
}
