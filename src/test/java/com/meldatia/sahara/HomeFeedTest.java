/*
 * Checks how Home lists a feed. One test serves a Twitter group followed by a group with one entry
 * per content type, then checks each row's view type, header, date, description, thumbnail and
 * visibility flags, plus the action bar title. The other test refreshes with a new article id and
 * checks the notification dialog. Feeds are built with the HomeScreens JSON helpers and served
 * through LaunchTest.serveHomeFeed. Rows are read by asking the adapter for fresh views with
 * getView(position, null, list), so no scrolling or layout is needed.
 */
package com.meldatia.sahara;

import static com.meldatia.sahara.HomeScreens.IMG;
import static com.meldatia.sahara.HomeScreens.SERVER;
import static com.meldatia.sahara.HomeScreens.article;
import static com.meldatia.sahara.HomeScreens.entry;
import static com.meldatia.sahara.HomeScreens.feed;
import static com.meldatia.sahara.HomeScreens.group;
import static com.meldatia.sahara.HomeScreens.minutesAgo;
import static com.meldatia.sahara.HomeScreens.pullToRefresh;
import static com.meldatia.sahara.HomeScreens.startHome;
import static com.meldatia.sahara.HomeScreens.twitterGroup;
import static com.meldatia.sahara.LaunchTest.headerOf;
import static com.meldatia.sahara.LaunchTest.rowsOf;
import static com.meldatia.sahara.LaunchTest.serveHomeFeed;
import static com.meldatia.sahara.LaunchTest.waitForRows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DialogFragment;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.meldatia.sahara.activity.HomeActivity;
import com.meldatia.sahara.customviews.CustomNetworkImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Job 2: a feed with every content type is listed as card, gallery and Twitter rows. Job 4: a refresh
 * that brings an article id the previous feed lacked shows the dialog for it.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeFeedTest {

    @Test
    public void everyContentTypeIsListedAsItsRow() throws Exception {
        // 125 minutes before now, which is expected to read below as "2 HOURS AGO".
        String date = "\"date\":\"" + minutesAgo(125) + "\"";
        // Rss keeps its image and text inside an HTML img tag in description. Trove is written by
        // hand because it uses displayName, source and a nested image instead of title. Gallery
        // has no date.
        serveHomeFeed(feed(twitterGroup(), group(
                entry("Article", "a1", "Article head", date + ",\"summary\":\"Article text\",\"url\":\"" + SERVER
                        + "page/a1.html\",\"images\":[{\"url\":\"" + IMG + "a1.png\"},{\"url\":\"" + IMG + "a2.png\"}]"),
                entry("Video", "v1", "Video head", date + ",\"summary\":\"Video text\",\"thumbUrl\":\"" + IMG
                        + "v.png\",\"videos\":[{\"kalId\":\"0_abc\"}]"),
                entry("Section", "s1", "Section head", date + ",\"description\":\"Section text\""),
                entry("Livestream", "l1", "Live head", date + ",\"summary\":\"Live text\""),
                entry("Rss", "r1", "Rss head", "\"description\":\"<img src=\\\"" + IMG
                        + "r.png\\\" title=\\\"Rss text\\\">\",\"link\":\"" + SERVER + "page/r1.html\""),
                "{\"type\":\"Trove\",\"id\":\"t1\",\"displayName\":\"Trove head\",\"description\":\"Trove text\","
                        + date + ",\"source\":{\"displayName\":\"Trove Source\"},\"image\":{\"fullImage\":{\"url\":\""
                        + IMG + "t.png\"}}}",
                entry("Link", "k1", "Link head", date + ",\"summary\":\"Link text\",\"image\":\"" + IMG + "k.png\""),
                entry("Notification", "n1", "Notice head", date + ",\"summary\":\"Notice text\""),
                entry("Article", "x1", "No text", date),
                entry("Gallery", "g1", "Gallery head", "\"summary\":\"Pictures\",\"images\":[{\"url\":\"" + IMG
                        + "g1.png\"},{\"url\":\"" + IMG + "g2.png\"},{\"url\":\"" + IMG + "g3.png\"}]"))));

        HomeActivity home = startHome();
        // Ten rows: the Twitter loading row, eight card rows and the gallery. The Article x1,
        // which has only a date and no text, gets no row.
        ListView list = waitForRows(home, 10);

        assertEquals(10, rowsOf(list));
        List<Integer> types = new ArrayList<>();
        for (int i = 0; i < rowsOf(list); i++) {
            types.add(list.getAdapter().getItemViewType(i));
        }
        // View type 0 is the Twitter row at position 0, 3 is each card, and 1 is the gallery at
        // position 9.
        assertEquals(Arrays.asList(0, 3, 3, 3, 3, 3, 3, 3, 3, 1), types);
        List<String> headers = new ArrayList<>();
        for (int i = 1; i <= 8; i++) {
            headers.add(headerOf(list, i));
        }
        assertEquals(Arrays.asList("Article head", "Video head", "Section head", "Live head", "Rss head",
                "Trove head", "Link head", "Notice head"), headers);

        View article = list.getAdapter().getView(1, null, list);
        assertEquals("2 HOURS AGO", text(article, R.id.textViewDate));
        assertEquals("Article text", text(article, R.id.textViewDescription));
        // The article has two images, and the second one, a2.png, is the one shown.
        assertEquals(IMG + "a2.png", thumbOf(article));
        // Articles hide the video overlay and show the read-more container; the video row below
        // shows the overlay.
        assertEquals(View.GONE, article.findViewById(R.id.ivVideoThumb).getVisibility());
        assertEquals(View.VISIBLE, article.findViewById(R.id.readmore_container).getVisibility());

        View video = list.getAdapter().getView(2, null, list);
        assertEquals(IMG + "v.png", thumbOf(video));
        assertEquals(View.VISIBLE, video.findViewById(R.id.ivVideoThumb).getVisibility());

        View rss = list.getAdapter().getView(5, null, list);
        // The Rss text comes from the img's title attribute and the thumbnail from its src. The
        // Rss row shows its own header in place of the usual one.
        assertEquals("Rss text", text(rss, R.id.textViewDescription));
        assertEquals(IMG + "r.png", thumbOf(rss));
        assertEquals(View.VISIBLE, rss.findViewById(R.id.rssHeader).getVisibility());
        assertEquals(View.GONE, rss.findViewById(R.id.headerContainer).getVisibility());

        View trove = list.getAdapter().getView(6, null, list);
        // The Trove source name is shown in upper case.
        assertEquals("TROVE SOURCE", text(trove, R.id.textViewSourceName));
        assertEquals("Trove text", text(trove, R.id.textViewDescription));
        assertEquals(IMG + "t.png", thumbOf(trove));

        assertEquals(IMG + "k.png", thumbOf(list.getAdapter().getView(7, null, list)));
        assertEquals("Gallery head", text(list.getAdapter().getView(9, null, list), R.id.title_gallery));

        TextView title = home.getSupportActionBar().getCustomView().findViewById(R.id.txt_title);
        assertEquals("Sahara", title.getText().toString());
        assertEquals(Color.parseColor("#FFFFFF"), title.getCurrentTextColor());
    }

    @Test
    public void refreshWithAnUnseenArticleShowsItsDialog() throws Exception {
        // With the Twitter group at position 0, a1 and a2 follow, giving three rows.
        serveHomeFeed(feed(twitterGroup(), group(article("a1", "One"), article("a2", "Two"))));
        HomeActivity home = startHome();
        ListView list = waitForRows(home, 3);
        assertNull(home.getFragmentManager().findFragmentByTag("FRAGMENT_NOTIFICATION_MODAL"));

        // a3 is absent from the previous feed, so this refresh should open the modal for it; a1
        // and a2 appear again.
        serveHomeFeed(feed(twitterGroup(), group(article("a3", "Breaking"), article("a1", "One"), article("a2", "Two"))));
        pullToRefresh(home);
        // Runs any tasks posted after the spinner stopped, before the dialog fragment is looked
        // up.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(4, rowsOf(list));
        DialogFragment dialog = (DialogFragment) home.getFragmentManager().findFragmentByTag("FRAGMENT_NOTIFICATION_MODAL");
        assertTrue(dialog.getDialog().isShowing());
        Bundle shown = dialog.getArguments();
        assertEquals("Breaking", shown.getString("title"));
        // The summary is "About " plus the title, as HomeScreens.article builds it.
        assertEquals("About Breaking", shown.getString("descriptionText"));
        assertEquals(SERVER + "page/a3.html", shown.getString("url"));
    }

    /**
     * Reads the text of one view in a row; a missing id or a view that is not a TextView makes the
     * test fail with an exception.
     */
    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * Asserts that the thumbnail container is visible before returning the URL given to the image
     * view, so a hidden thumbnail fails the test.
     */
    static String thumbOf(View row) {
        assertEquals(View.VISIBLE, row.findViewById(R.id.thumb_container).getVisibility());
        return ((CustomNetworkImageView) row.findViewById(R.id.thumb)).getImageURL();
    }
}
