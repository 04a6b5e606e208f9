/*
 * Exercises the stored copy of the home feed. Rows are saved per article id, survive a failed
 * load, and are shown when a new Home starts offline. Refreshes happen on pull and on resume once
 * the refresh interval has passed. Each test serves its feed from a fresh temp folder and drives
 * the main looper through idleUntil, waitForRows and pullToRefresh. The second test writes its own
 * config.json into the served folder and deletes it in finally.
 */
package com.meldatia.sahara;

import static com.meldatia.sahara.HomeScreens.article;
import static com.meldatia.sahara.HomeScreens.feed;
import static com.meldatia.sahara.HomeScreens.group;
import static com.meldatia.sahara.HomeScreens.homeController;
import static com.meldatia.sahara.HomeScreens.pullToRefresh;
import static com.meldatia.sahara.HomeScreens.idleUntil;
import static com.meldatia.sahara.HomeScreens.setOffline;
import static com.meldatia.sahara.HomeScreens.startHome;
import static com.meldatia.sahara.LaunchTest.headerOf;
import static com.meldatia.sahara.LaunchTest.rowsOf;
import static com.meldatia.sahara.LaunchTest.serveHomeFeed;
import static com.meldatia.sahara.LaunchTest.waitForRows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.support.v4.widget.SwipeRefreshLayout;
import android.widget.ListView;

import com.meldatia.sahara.activity.HomeActivity;
import com.meldatia.sahara.common.SaharaConfiguration;
import com.meldatia.sahara.database.DatabaseManager;
import com.meldatia.sahara.model.BaseModel;
import com.meldatia.sahara.model.reach.CardFeed;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import standin.FeedServer;

/** Job 3: the parsed feed is stored, shown offline, and fetched again by pull-to-refresh and onResume. */
@RunWith(RobolectricTestRunner.class)
public class FeedCacheTest {

    @Test
    public void storedFeedIsShownWhenStartedOffline() throws Exception {
        serveHomeFeed(feed(group(article("a1", "Old title"), article("a2", "Second"))));
        final HomeActivity home = startHome();
        final ListView list = waitForRows(home, 2);

        serveHomeFeed(feed(group(article("a1", "New title"), article("a3", "Third"))));
        pullToRefresh(home);
        assertEquals("New title", headerOf(list, 0));

        // One row per articleId: the second save of a1 replaced its row.
        List<String> rows = new ArrayList<>();
        // Reads the stored cards directly. After the refresh, a1 holds its new title, a2 remains
        // from the first save even though the second feed lacks it, and a3 is added.
        for (CardFeed card : DatabaseManager.getCardFeedListFromBD()) {
            rows.add(card.getArticleId() + "=" + card.getHeaderText());
        }
        // Sorting the "id=title" strings in natural order removes any dependence on the order in
        // which the database returns rows.
        rows.sort(null);
        assertEquals("[a1=New title, a2=Second, a3=Third]", rows.toString());
        // The serialized list is checked separately: at position 1 it holds "Third", matching the
        // refreshed feed's order a1, a3 rather than the table's three rows.
        List<BaseModel> stored = DatabaseManager.desializeBaseModel(RuntimeEnvironment.getApplication());
        assertEquals("Third", ((CardFeed) stored.get(1)).getHeaderText());

        // A feed that fails to load stops the spinner and keeps the rows shown.
        serveHomeFeed("not a feed");
        pullToRefresh(home);
        assertFalse(((SwipeRefreshLayout) home.findViewById(R.id.swipe_container)).isRefreshing());
        assertEquals("New title", headerOf(list, 0));

        // Offline, a new Home shows the stored feed, not what the server now holds.
        serveHomeFeed(feed(group(article("b1", "Unseen"))));
        // Clears the active network, so the new Home cannot reach the server that now holds b1.
        setOffline();
        ListView offlineList = waitForRows(startHome(), 2);
        assertEquals(2, rowsOf(offlineList));
        assertEquals("New title", headerOf(offlineList, 0));
        assertEquals("Third", headerOf(offlineList, 1));
    }

    @Test
    public void pullToRefreshOfflineToastsAndOnResumeWaitsForTheInterval() throws Exception {
        // The remote config sets a refresh interval of 2 s (the local one says 300).
        File root = Files.createTempDirectory("feed").toFile();
        new File(root, "feed").mkdirs();
        File config = new File(root, "config.json");
        // The interval is written as the number 2; the test later waits for the configuration to
        // report it as the string "2".
        Files.write(config.toPath(), "{\"SERVICES\":{\"API\":{\"DATA_REFRESH_INTERVAL\":2}}}".getBytes("UTF-8"));
        File home = new File(root, "feed/home.json");
        Files.write(home.toPath(), feed(group(article("a1", "First"))).getBytes("UTF-8"));
        FeedServer.start(root);
        FeedServer.trustSelf();
        try {
            // homeController runs setup, which includes the first resume and therefore the first
            // fetch.
            ActivityController<HomeActivity> controller = homeController();
            // The first resume always fetches, behind the progress dialog.
            Dialog progress = ShadowDialog.getLatestDialog();
            final ListView list = waitForRows(controller.get(), 1);
            assertFalse(progress.isShowing());
            // Waits until the remote value replaces the local 300; otherwise the resume checks
            // below would run against the long interval.
            assertTrue(idleUntil(new Callable<Boolean>() {
                public Boolean call() {
                    return "2".equals(SaharaConfiguration.getInstance().getAutoRefreshInterval());
                }
            }));
            // Within the interval after a fetch, a resume fetches nothing.
            pullToRefresh(controller.get());
            Files.write(home.toPath(), feed(group(article("a1", "Fresh"))).getBytes("UTF-8"));
            controller.pause().resume();
            assertFalse(progress.isShowing());

            // 2100 ms of real time passes the 2 s interval with 100 ms to spare, so the next
            // resume fetches again and shows the progress dialog.
            Thread.sleep(2100);
            controller.pause().resume();
            assertTrue(progress.isShowing());
            assertTrue(idleUntil(new Callable<Boolean>() {
                public Boolean call() {
                    return headerOf(list, 0).equals("Fresh");
                }
            }));
            assertFalse(progress.isShowing());

            setOffline();
            pullToRefresh(controller.get());
            // Offline, the pull shows this toast and still stops the spinner, which is what lets
            // pullToRefresh's own wait return.
            assertEquals("Network Unavailable", ShadowToast.getTextOfLatestToast());
            assertFalse(((SwipeRefreshLayout) controller.get().findViewById(R.id.swipe_container)).isRefreshing());
        } finally {
            // The next test's application must not download this config.
            config.delete();
        }
    }
}
