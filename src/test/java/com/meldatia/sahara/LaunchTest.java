/*
 * Runs the launch path: after its delay the splash starts Home, and Home lists the cards of the
 * served feed. It also holds helpers that the other tests import. serveHomeFeed writes a feed into
 * a fresh temp folder and serves that folder. waitForRows runs the main looper until the list has
 * enough rows, and rowsOf and headerOf read rows from the adapter. waitForRows has to come first,
 * because the list and its adapter exist only once Home has loaded.
 */
package com.meldatia.sahara;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.meldatia.sahara.activity.HomeActivity;
import com.meldatia.sahara.activity.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import standin.FeedServer;

/** Job 1: the launcher shows the splash, then Home lists the cards of the served feed. */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    /**
     * Two articles, and only the first carries a date.
     */
    static final String TWO_CARDS = "{\"groups\":[{\"content\":["
            + "{\"type\":\"Article\",\"id\":\"a1\",\"title\":\"First card\",\"date\":\"Tue, 01 Dec 2026 10:00:00 +0000\",\"summary\":\"One\",\"url\":\"http://127.0.0.1:8089/a1\"},"
            + "{\"type\":\"Article\",\"id\":\"a2\",\"title\":\"Second card\",\"summary\":\"Two\",\"url\":\"http://127.0.0.1:8089/a2\"}"
            + "]}]}";

    /** Writes the home feed into a fresh folder and serves that folder. */
    static void serveHomeFeed(String json) throws Exception {
        // A fresh folder on each call, so nothing written by an earlier call is served.
        File root = Files.createTempDirectory("feed").toFile();
        new File(root, "feed").mkdirs();
        Files.write(new File(root, "feed/home.json").toPath(), json.getBytes("UTF-8"));
        FeedServer.start(root);
        FeedServer.trustSelf();
    }

    /** Runs the main looper until the home list shows the given number of rows, or 10 s pass. */
    static ListView waitForRows(HomeActivity home, int rows) throws InterruptedException {
        ListView list = null;
        // 200 rounds of 50 ms sleep cap the wait at about 10 s. On timeout, the last list is
        // returned, possibly null, and the caller's assertions fail.
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            list = home.findViewById(R.id.home_list);
            // The list and adapter are null-checked first because rowsOf would throw before Home
            // creates them. The >= test lets extra rows pass.
            if (list != null && list.getAdapter() != null && rowsOf(list) >= rows) {
                break;
            }
            Thread.sleep(50);
        }
        return list;
    }

    /** The rows the home adapter gives, without the list's footer. */
    static int rowsOf(ListView list) {
        // getCount includes footer views, so they are subtracted; for example, a count of 3 with
        // one footer gives 2 rows.
        return list.getAdapter().getCount() - list.getFooterViewsCount();
    }

    static String headerOf(ListView list, int position) {
        // Builds a new view for the position instead of reading a visible child, so rows that are
        // off screen work too. It throws if the row has no textViewHeaderText.
        return ((TextView) list.getAdapter().getView(position, null, list)
                .findViewById(R.id.textViewHeaderText)).getText().toString();
    }

    @Test
    public void launchShowsHomeWithTheServedCards() throws Exception {
        serveHomeFeed(TWO_CARDS);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // 1600 ms of looper time lets the splash's delayed start of Home run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1600));
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());

        // Home is built from the splash's own intent, so its extras match a real launch.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, next).setup().get();
        ListView list = waitForRows(home, 2);
        assertEquals(2, rowsOf(list));
        assertEquals("First card", headerOf(list, 0));
        assertEquals("Second card", headerOf(list, 1));
        // The splash finishes itself once it has started Home.
        assertTrue(splash.isFinishing());
    }
}
