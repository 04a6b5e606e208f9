package com.meldatia.sahara;

import static com.meldatia.sahara.HomeScreens.SERVER;
import static com.meldatia.sahara.HomeScreens.article;
import static com.meldatia.sahara.HomeScreens.feed;
import static com.meldatia.sahara.HomeScreens.group;
import static com.meldatia.sahara.HomeScreens.pullToRefresh;
import static com.meldatia.sahara.HomeScreens.startHome;
import static com.meldatia.sahara.HomeScreens.twitterGroup;
import static com.meldatia.sahara.LaunchTest.rowsOf;
import static com.meldatia.sahara.LaunchTest.serveHomeFeed;
import static com.meldatia.sahara.LaunchTest.waitForRows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DialogFragment;
import android.os.Bundle;
import android.os.Looper;
import android.widget.ListView;

import com.meldatia.sahara.activity.HomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 4: a refresh that brings an article id the previous feed lacked shows the dialog for it. */
@RunWith(RobolectricTestRunner.class)
public class NewArticlePopupTest {

    @Test
    public void refreshWithAnUnseenArticleShowsItsDialog() throws Exception {
        serveHomeFeed(feed(twitterGroup(), group(article("a1", "One"), article("a2", "Two"))));
        HomeActivity home = startHome();
        ListView list = waitForRows(home, 3);
        assertNull(home.getFragmentManager().findFragmentByTag("FRAGMENT_NOTIFICATION_MODAL"));

        serveHomeFeed(feed(twitterGroup(), group(article("a3", "Breaking"), article("a1", "One"), article("a2", "Two"))));
        pullToRefresh(home);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(4, rowsOf(list));
        DialogFragment dialog = (DialogFragment) home.getFragmentManager().findFragmentByTag("FRAGMENT_NOTIFICATION_MODAL");
        assertTrue(dialog.getDialog().isShowing());
        Bundle shown = dialog.getArguments();
        assertEquals("Breaking", shown.getString("title"));
        assertEquals("About Breaking", shown.getString("descriptionText"));
        assertEquals(SERVER + "page/a3.html", shown.getString("url"));
    }
}
