package com.meldatia.sahara;

import static com.meldatia.sahara.HomeScreens.SERVER;
import static com.meldatia.sahara.HomeScreens.article;
import static com.meldatia.sahara.HomeScreens.feed;
import static com.meldatia.sahara.HomeScreens.group;
import static com.meldatia.sahara.HomeScreens.rowView;
import static com.meldatia.sahara.HomeScreens.setOffline;
import static com.meldatia.sahara.HomeScreens.startHome;
import static com.meldatia.sahara.LaunchTest.serveHomeFeed;
import static com.meldatia.sahara.LaunchTest.waitForRows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;

import com.meldatia.sahara.activity.HomeActivity;
import com.meldatia.sahara.fragments.WebViewFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Job 5: a card or its read-more opens the article in WebViewFragment inside Home; back returns. */
@RunWith(RobolectricTestRunner.class)
public class ArticleTest {

    @Test
    public void cardAndReadMoreOpenTheArticleAndBackReturns() throws Exception {
        serveHomeFeed(feed(group(article("a1", "Story"))));
        HomeActivity home = startHome();
        ListView list = waitForRows(home, 1);
        View backButton = home.getSupportActionBar().getCustomView().findViewById(R.id.back_button);

        for (int target : new int[]{R.id.baselayout, R.id.read_more}) {
            rowView(list, 0).findViewById(target).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            Fragment shown = home.getSupportFragmentManager().findFragmentByTag("webView");
            assertTrue(shown instanceof WebViewFragment && shown.isVisible());
            WebView web = shown.getView().findViewById(R.id.webViewSierra);
            assertEquals(SERVER + "page/a1.html", shadowOf(web).getLastLoadedUrl());
            assertEquals(View.VISIBLE, backButton.getVisibility());

            home.onBackPressed();
            shadowOf(Looper.getMainLooper()).idle();
            assertNull(home.getSupportFragmentManager().findFragmentByTag("webView"));
            assertEquals(View.GONE, backButton.getVisibility());
            assertTrue(list.isShown());
        }

        setOffline();
        rowView(list, 0).findViewById(R.id.read_more).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(home.getString(R.string.cant_connect), ShadowToast.getTextOfLatestToast());
        assertNull(home.getSupportFragmentManager().findFragmentByTag("webView"));
    }
}
