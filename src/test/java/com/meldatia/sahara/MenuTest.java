/*
 * Drives Home through the menu activity after a config update that carries eleven MENU entries,
 * and checks each row's text and what each tap puts in Home's fragment holder or starts as an
 * activity. Every SCREEN kind appears twice, once capitalised and once in lower case, so each kind
 * is tapped at two positions, and the last entry names a SCREEN the routing does not handle. Each
 * test serves its feeds from a fresh folder before it applies the menu and starts Home. tearDown
 * restores connectivity and an empty served folder so the next test starts from the same state.
 */
package com.meldatia.sahara;

import static com.meldatia.sahara.MenuTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.webkit.WebView;
import android.widget.ListView;

import com.meldatia.sahara.activity.HomeActivity;
import com.meldatia.sahara.activity.MenuActivity;
import com.meldatia.sahara.activity.NetworkErrorActivity;
import com.meldatia.sahara.fragments.AppSettingsFragment;
import com.meldatia.sahara.fragments.HomeFragment;
import com.meldatia.sahara.fragments.WSIMapFragment;
import com.meldatia.sahara.fragments.WebViewFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 9: the menu lists the config's MENU titles and a tap routes by SCREEN, in both spellings. */
@RunWith(RobolectricTestRunner.class)
public class MenuTest {

    /**
     * Tests address entries by index 0 to 10. The two feed URLs name the paths the first test
     * serves. The two Traffic entries differ only in whether MAP is given, and both still lead to
     * the map fragment.
     */
    static final String MENU = "["
            + "{\"SCREEN\":\"SierraFeed\",\"TITLE\":\"Home\",\"URL\":\"http://127.0.0.1:8089/feed/home.json\"},"
            + "{\"SCREEN\":\"sierrafeed\",\"TITLE\":\"Scores\",\"URL\":\"http://127.0.0.1:8089/feed/scores.json\"},"
            + "{\"SCREEN\":\"WebView\",\"TITLE\":\"Tickets\",\"URL\":\"http://127.0.0.1:8089/page/tickets.html\"},"
            + "{\"SCREEN\":\"webview\",\"TITLE\":\"Shop\",\"URL\":\"http://127.0.0.1:8089/page/shop.html\"},"
            + "{\"SCREEN\":\"Settings\",\"TITLE\":\"Settings\"},"
            + "{\"SCREEN\":\"settings\",\"TITLE\":\"Alerts\"},"
            + "{\"SCREEN\":\"Slack\",\"TITLE\":\"Slack\",\"URL\":\"http://127.0.0.1:8089/slack\"},"
            + "{\"SCREEN\":\"slack\",\"TITLE\":\"Team\",\"URL\":\"http://127.0.0.1:8089/team\"},"
            + "{\"SCREEN\":\"Traffic\",\"TITLE\":\"Traffic\",\"MAP\":\"wsisdk_OverlayStormTracks\"},"
            + "{\"SCREEN\":\"traffic\",\"TITLE\":\"Roads\"},"
            + "{\"SCREEN\":\"Weather\",\"TITLE\":\"Weather\"}]";
    /**
     * Must follow MENU's order, because the row checks and title checks index into it by position.
     */
    static final String[] TITLES = {"Home", "Scores", "Tickets", "Shop", "Settings", "Alerts", "Slack", "Team",
            "Traffic", "Roads", "Weather"};

    @After
    public void tearDown() throws Exception {
        // A test that went offline would otherwise leave the next test's Home without a network.
        setOnline(true);
        serveNothing();
    }

    @Test
    public void menuListsTheTitlesAndATapRoutesBySCREEN() throws Exception {
        // Only the two feed entries need served content; the web pages are never fetched, because
        // the shadow WebView only records the URL it is asked to load.
        serve("feed/home.json", LaunchTest.TWO_CARDS, "feed/scores.json", ONE_CARD);
        // Passes the current config plus this MENU through the config update path, so only the
        // menu differs from the local config.
        applyMenu(MENU);
        HomeActivity home = startHome();

        // openMenu asserts that Home started MenuActivity and builds the menu from that intent, so
        // the menu is a separate activity from Home.
        MenuActivity menu = openMenu(home);
        ListView list = menu.findViewById(R.id.menu_list_view);
        // Eleven rows: the entry with an unhandled SCREEN still gets a row.
        assertEquals(TITLES.length, list.getAdapter().getCount());
        for (int i = 0; i < TITLES.length; i++) {
            assertEquals(TITLES[i], menuRow(menu, i));
        }
        // The cross button closes the menu without routing anything.
        menu.findViewById(R.id.menu_cross_button).performClick();
        assertTrue(menu.isFinishing());

        // Scores is tapped before Home, so the second pass must reload Home's feed over the Scores
        // feed rather than find the one loaded at start.
        for (int position : new int[] {1, 0}) {
            tapMenu(home, position);
            assertTrue(shown(home) instanceof HomeFragment);
            // The home feed has two cards and the scores feed one; waitForRows polls until that
            // many rows show.
            ListView rows = LaunchTest.waitForRows(home, position == 0 ? 2 : 1);
            // The first row's header tells which of the two feeds was loaded.
            assertEquals(position == 0 ? "First card" : "Score card", LaunchTest.headerOf(rows, 0));
            // The first entry always shows the configured home title.
            assertEquals(position == 0 ? "Sahara" : "Scores", titleOf(home));
        }
        for (int position : new int[] {2, 3}) {
            tapMenu(home, position);
            WebView web = shown(home).getView().findViewById(R.id.webViewSierra);
            assertTrue(shown(home) instanceof WebViewFragment);
            // Each spelling loads its own entry's URL, read back as the last URL the shadow
            // WebView recorded.
            assertEquals("http://127.0.0.1:8089/page/" + (position == 2 ? "tickets" : "shop") + ".html",
                    shadowOf(web).getLastLoadedUrl());
            // Web screens take the entry's TITLE as Home's title.
            assertEquals(TITLES[position], titleOf(home));
        }
        for (int position : new int[] {4, 5}) {
            tapMenu(home, position);
            assertTrue(shown(home) instanceof AppSettingsFragment);
            // Both rows show "Settings" whatever their TITLE, so "Alerts" never reaches the title
            // bar.
            assertEquals("Settings", titleOf(home));
        }
        for (int position : new int[] {6, 7}) {
            tapMenu(home, position);
            // These entries leave Home's fragment alone and start an outside ACTION_VIEW on the
            // entry's URL; taking it from the queue keeps the next pass's check to its own start.
            Intent view = shadowOf(home).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, view.getAction());
            assertEquals("http://127.0.0.1:8089/" + (position == 6 ? "slack" : "team"), view.getDataString());
        }
        for (int position : new int[] {8, 9}) {
            tapMenu(home, position);
            // Both map entries show the map fragment whether or not MAP is set, and each is titled
            // with its own TITLE.
            assertTrue(shown(home) instanceof WSIMapFragment);
            assertEquals(TITLES[position], titleOf(home));
        }
    }

    @Test
    public void unknownScreenOfflineTapAndSlackWithoutApp() throws Exception {
        serve("feed/home.json", LaunchTest.TWO_CARDS);
        applyMenu(MENU);
        HomeActivity home = startHome();
        // Drains the start recorded during Home's setup, so the null check below sees only what
        // the tap starts.
        shadowOf(home).getNextStartedActivity();

        // A SCREEN the switch does not name only closes the menu.
        tapMenu(home, 10);
        assertTrue(shown(home) instanceof HomeFragment);
        assertNull(shadowOf(home).getNextStartedActivity());

        // Nothing handles the Slack URL: the store page opens instead.
        shadowOf(app()).checkActivities(true);
        // With checkActivities on, starting an intent that nothing resolves fails as it does on a
        // device. Registering only the store intent leaves the entry's own URL unresolved.
        Intent store = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.Slack"));
        shadowOf(app().getPackageManager()).addResolveInfoForIntent(store, new ResolveInfo());
        tapMenu(home, 6);
        assertEquals(store.getData(), shadowOf(home).getNextStartedActivity().getData());
        // Switched off again so later starts in this test are not checked for a handler.
        shadowOf(app()).checkActivities(false);

        // Offline, any tap opens the network error screen.
        setOnline(false);
        // The error screen is started by the menu, not by Home, so it is read from the menu's
        // shadow, and Home keeps its feed fragment.
        MenuActivity menu = tapMenu(home, 2);
        assertEquals(NetworkErrorActivity.class.getName(),
                shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
        assertTrue(shown(home) instanceof HomeFragment);
    }
}
