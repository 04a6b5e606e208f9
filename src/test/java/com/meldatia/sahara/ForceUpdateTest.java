/*
 * Checks that the app configuration opens ForceUpdateActivity when a MIN_VERSION is above the
 * installed versionName. The value can come from a config.json served over the network or from the
 * local config. The serve, forgetStarts, awaitStarted, await and app helpers come from
 * MenuTestSupport. forgetStarts is called before the step being checked so that later assertions
 * see only new starts. Between calls, versionName is changed in the shadow package manager.
 */
package com.meldatia.sahara;

import static com.meldatia.sahara.MenuTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belnotra.appconfig.main.AppConfiguration;
import com.meldatia.sahara.activity.ForceUpdateActivity;
import com.meldatia.sahara.activity.SplashActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

/** Job 14: a MIN_VERSION above versionName opens ForceUpdateActivity, from a downloaded or the local config. */
@RunWith(RobolectricTestRunner.class)
public class ForceUpdateTest {

    @After
    public void tearDown() throws Exception {
        serveNothing();
    }

    @Test
    public void downloadedMinVersionAboveTheAppsOpensForceUpdate() throws Exception {
        serve("config.json", "{\"MIN_VERSION\":\"99.0\"}");
        forgetStarts();
        // download fetches the served config.json; awaitStarted waits for the update screen to be
        // started and returns its intent.
        AppConfiguration.getInstance(app()).download();
        Intent intent = awaitStarted(ForceUpdateActivity.class);

        ForceUpdateActivity screen = Robolectric.buildActivity(ForceUpdateActivity.class, intent).setup().get();
        // The content view's first child is the screen's layout, with the message at index 0 and
        // the button at index 1.
        ViewGroup layout = (ViewGroup) ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);
        assertTrue(((TextView) layout.getChildAt(0)).getText().toString().contains("is required"));
        layout.getChildAt(1).performClick();
        // Clicking the button opens the store page for this package with ACTION_VIEW.
        Intent store = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.meldatia.sahara", store.getDataString());
    }

    @Test
    public void localMinVersionIsCheckedAtStartAndTheSplashUnderneathDoesNotGoHome() throws Exception {
        AppConfiguration config = AppConfiguration.getInstance(app());
        // The local config asks for 1.0: an equal version passes, a lower one does not.
        shadowOf(app().getPackageManager()).getInternalMutablePackageInfo(app().getPackageName()).versionName = "1.0";
        forgetStarts();
        config.initialize();
        // A versionName of 1.0 equals the local minimum, so nothing is started.
        assertNull(shadowOf(app()).getNextStartedActivity());
        shadowOf(app().getPackageManager()).getInternalMutablePackageInfo(app().getPackageName()).versionName = "0.9";
        config.initialize();
        assertEquals(ForceUpdateActivity.class.getName(), shadowOf(app()).getNextStartedActivity().getComponent().getClassName());

        // The update screen covers the splash, which pauses and never opens Home.
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        // Pausing stands for the update screen covering the splash. 1600 ms is the same looper
        // time after which LaunchTest sees Home started.
        splash.pause();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1600));
        assertNull(shadowOf(app()).getNextStartedActivity());
        assertTrue(splash.get().isFinishing());

        // Without a top-level MIN_VERSION, FORCE_UPGRADE's is used.
        serve("config.json", "{\"MIN_VERSION\":\"\",\"SERVICES\":{\"IOS_APP_STORE\":{\"FORCE_UPGRADE\":{\"MIN_VERSION\":\"2.0\"}}}}");
        // 1.5 is compared with the 2.0 under FORCE_UPGRADE, because the empty top-level
        // MIN_VERSION does not count.
        shadowOf(app().getPackageManager()).getInternalMutablePackageInfo(app().getPackageName()).versionName = "1.5";
        config.download();
        awaitStarted(ForceUpdateActivity.class);

        // Versions compare part by part, so 1.10 is above 1.9; the download's thread ends with it.
        serve("config.json", "{\"MIN_VERSION\":\"1.9\"}");
        // Compared as strings, "1.10" would sort below "1.9". Compared part by part, 10 is above
        // 9, so no update screen should start.
        shadowOf(app().getPackageManager()).getInternalMutablePackageInfo(app().getPackageName()).versionName = "1.10";
        forgetStarts();
        config.download();
        // The download runs on an AppConfiguration.LooperThread. Waiting until no such thread is
        // left ensures the check has finished before the test asserts that nothing was started.
        await("the download's thread to end", new Until() {
            boolean done() {
                for (Thread thread : Thread.getAllStackTraces().keySet()) {
                    if (thread instanceof AppConfiguration.LooperThread) {
                        return false;
                    }
                }
                return true;
            }
        });
        // The downloaded value is stored even though it triggers no update.
        assertEquals("1.9", config.get("MIN_VERSION"));
        assertNull(shadowOf(app()).getNextStartedActivity());
    }
}
