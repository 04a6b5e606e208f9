/*
 * Checks under Robolectric that Home puts a banner as the last child of its parent layout, that
 * the fragment holder's bottom padding ends at zero, and that comScore and the analytics hits are
 * set up. It serves a one-article feed through LaunchTest.serveHomeFeed, starts Home through
 * HomeScreens.startHome, and waits for the first row before inspecting views. Hits are detected
 * from log lines, so the GAv4 tag must be made loggable before Home starts, and hitLogged then
 * scans those lines.
 */
package com.meldatia.sahara;

import static com.meldatia.sahara.HomeScreens.article;
import static com.meldatia.sahara.HomeScreens.feed;
import static com.meldatia.sahara.HomeScreens.group;
import static com.meldatia.sahara.HomeScreens.idleUntil;
import static com.meldatia.sahara.HomeScreens.startHome;
import static com.meldatia.sahara.LaunchTest.serveHomeFeed;
import static com.meldatia.sahara.LaunchTest.waitForRows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.comscore.analytics.comScore;
import com.google.android.gms.ads.AdView;
import com.meldatia.sahara.activity.HomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.concurrent.Callable;

/** Job 8: the banner under the list (no fill clears the padding), analytics hits, comScore set-up. */
@RunWith(RobolectricTestRunner.class)
public class AdsAnalyticsTest {

    @Test
    public void bannerIsAddedAndAnalyticsAreSetUp() throws Exception {
        // Set before Home starts so that Log.isLoggable checks for GAv4 at verbose level pass and
        // the tracker's hit lines reach ShadowLog.
        ShadowLog.setLoggable("GAv4", Log.VERBOSE);
        serveHomeFeed(feed(group(article("a1", "Story"))));
        HomeActivity home = startHome();
        waitForRows(home, 1);
        ViewGroup parent = home.findViewById(R.id.parent);
        // The banner is expected as the parent's last child, so it must be added after every other
        // child of that layout.
        AdView ad = (AdView) parent.getChildAt(parent.getChildCount() - 1);
        assertEquals("ca-app-pub-3940256099942544/6300978111", ad.getAdUnitId());
        final View holder = home.findViewById(R.id.fragment_holder);
        // The padding reaches zero only after the looper runs, so this polls; idleUntil gives up
        // after 200 rounds of 50 ms.
        assertTrue(idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return holder.getPaddingBottom() == 0;
            }
        }));

        assertEquals("1000001", comScore.getCustomerC2());
        assertEquals("standin-publisher-secret", comScore.getPublisherSecret());
        assertEquals(RuntimeEnvironment.getApplication(), comScore.getAppContext());
        // The analytics 8.4.0 Tracker logs each hit it is asked to deliver.
        assertTrue(idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return hitLogged("t=screenview", "cd=Sahara") && hitLogged("t=event", "ec=View", "ea=Home");
            }
        }));
    }

    /**
     * True when some GAv4 line starts with "Hit delivery requested" and contains each part as "
     * part,", for example " t=screenview,". The space and the comma keep "cd=Sahara" from matching
     * a longer value such as "cd=SaharaX". With no parts, any hit line matches.
     */
    static boolean hitLogged(String... parts) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("GAv4")) {
            boolean all = item.msg.startsWith("Hit delivery requested");
            for (String part : parts) {
                all &= item.msg.contains(" " + part + ",");
            }
            if (all) {
                return true;
            }
        }
        return false;
    }
}
