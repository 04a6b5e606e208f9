package com.meldatia.sahara;

import static com.meldatia.sahara.MenuTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;
import android.widget.ListView;

import com.belnotra.appconfig.main.AppConfiguration;
import com.meldatia.sahara.activity.HomeActivity;
import com.meldatia.sahara.activity.MenuActivity;
import com.meldatia.sahara.common.ApplicationColors;
import com.meldatia.sahara.common.SaharaConfiguration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 13: CONFIG_URL is read over HTTPS, merged into the current config and applied. */
@RunWith(RobolectricTestRunner.class)
public class RemoteConfigTest {

    static final String REMOTE = "{\"PRESENTATION\":{\"HOME\":{\"TITLE\":\"Remote\"},"
            + "\"COLORS\":{\"ACCENT_BRIGHT\":\"#00AA00\",\"ACCENT_DARK\":\"#112233\",\"NAV_HEADER_BACKGROUND\":\"#445566\","
            + "\"NAV_HEADER_CONTROLS\":\"#FFFFFF\"}},"
            + "\"MENU\":[{\"SCREEN\":\"SierraFeed\",\"TITLE\":\"Start\",\"URL\":\"http://127.0.0.1:8089/feed/home.json\"},"
            + "{\"SCREEN\":\"WebView\",\"TITLE\":\"News\",\"URL\":\"http://127.0.0.1:8089/page/news.html\"}],"
            + "\"EXTRA\":\"remote\"}";

    @After
    public void tearDown() throws Exception {
        serveNothing();
    }

    @Test
    public void downloadedConfigIsMergedAppliedAndRefreshesTheOpenMenu() throws Exception {
        serve("feed/home.json", LaunchTest.TWO_CARDS);
        HomeActivity home = startHome();
        final MenuActivity menu = openMenu(home);
        assertEquals(5, ((ListView) menu.findViewById(R.id.menu_list_view)).getAdapter().getCount());
        String adUnit = SaharaConfiguration.getInstance().getAD_UNIT_ID();

        serve("feed/home.json", LaunchTest.TWO_CARDS, "config.json", REMOTE);
        AppConfiguration.getInstance(app()).download();
        await("the menu to show the downloaded entries", new Until() {
            boolean done() {
                return ((ListView) menu.findViewById(R.id.menu_list_view)).getAdapter().getCount() == 2;
            }
        });
        assertEquals("Start", menuRow(menu, 0));
        assertEquals("News", menuRow(menu, 1));
        assertEquals("Remote", SaharaConfiguration.getInstance().getHOME_TITLE());
        assertEquals("#112233", ApplicationColors.getInstance().getmColorAccentDark());
        assertEquals("#445566", ApplicationColors.getInstance().getmColorNavHeaderBackground());
        // Merged: the new key is added, the keys the download lacks stay.
        assertEquals("remote", AppConfiguration.getInstance(app()).get("EXTRA"));
        assertEquals("https://127.0.0.1:8443/config.json", AppConfiguration.getInstance(app()).get("CONFIG_URL"));
        assertEquals(adUnit, SaharaConfiguration.getInstance().getAD_UNIT_ID());

        // A tap on a refreshed row routes by the entry it shows.
        tapRow(menu, 1);
        WebView web = shown(home).getView().findViewById(R.id.webViewSierra);
        assertEquals("http://127.0.0.1:8089/page/news.html", shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void mergeAndUrlRules() throws Exception {
        // config.json only later: the app's own download at start must not find it while "before" is compared.
        serve("feed/home.json", LaunchTest.TWO_CARDS, "other.json", "{\"EXTRA\":\"other\"}",
                "plain.json", "{\"LINKS\":[{\"URL\":\"x\"},\"text\",{\"TEAM\":\"Rovers\"}]}");
        final AppConfiguration config = AppConfiguration.getInstance(app());
        String before = config.getCurrentConfigObject().toString();

        // Only http(s) URLs are read; a missing file changes nothing either.
        config.download("ftp://127.0.0.1:8443/other.json");
        config.download("127.0.0.1:8443/other.json");
        config.download("https://127.0.0.1:8443/missing.json");
        assertEquals(before, config.getCurrentConfigObject().toString());
        config.download("https://127.0.0.1:8443/other.json");
        assertEquals("other", config.get("EXTRA"));
        // A plain http URL is read too. A key no top-level entry holds is found in the array
        // element that has it, past the elements (MENU's too) that do not.
        config.download("http://127.0.0.1:8089/plain.json");
        assertEquals("Rovers", config.get("TEAM"));

        // A PRESENTATION without COLORS replaces the whole section, yet the colours applied
        // before stay, and the MENU the download lacks is the current one.
        serve("feed/home.json", LaunchTest.TWO_CARDS, "config.json", "{\"PRESENTATION\":{\"HOME\":{\"TITLE\":\"Bare\"}}}");
        config.download();
        await("the downloaded title", new Until() {
            boolean done() {
                return "Bare".equals(SaharaConfiguration.getInstance().getHOME_TITLE());
            }
        });
        assertTrue(config.getCurrentConfigObject().getJSONObject("PRESENTATION").isNull("COLORS"));
        assertEquals("#0B2545", ApplicationColors.getInstance().getmColorAccentDark());
        assertEquals("Tickets", SaharaConfiguration.getInstance().getMENU_LIST().get(1).getTitle());
    }
}
