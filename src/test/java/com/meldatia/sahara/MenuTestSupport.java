package com.meldatia.sahara;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.widget.ListView;
import android.widget.TextView;

import com.belnotra.appconfig.main.AppConfiguration;
import com.meldatia.sahara.activity.HomeActivity;
import com.meldatia.sahara.activity.MenuActivity;
import com.meldatia.sahara.common.SaharaConfiguration;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.nio.file.Files;

import standin.FeedServer;

/** Shared steps of the menu, settings, map, network and config tests. */
final class MenuTestSupport {

    static final String ONE_CARD = "{\"groups\":[{\"content\":["
            + "{\"type\":\"Article\",\"id\":\"s1\",\"title\":\"Score card\",\"summary\":\"S\",\"url\":\"http://127.0.0.1:8089/s1\"}"
            + "]}]}";

    /** A condition polled by {@link #await}. */
    abstract static class Until {
        abstract boolean done() throws Exception;
    }

    private MenuTestSupport() {
    }

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Serves the given files (path, text, path, text, ...) from a fresh folder over HTTP and HTTPS. */
    static void serve(String... pathsAndTexts) throws Exception {
        File root = Files.createTempDirectory("site").toFile();
        for (int i = 0; i < pathsAndTexts.length; i += 2) {
            File file = new File(root, pathsAndTexts[i]);
            file.getParentFile().mkdirs();
            Files.write(file.toPath(), pathsAndTexts[i + 1].getBytes("UTF-8"));
        }
        FeedServer.start(root);
        FeedServer.trustSelf();
    }

    /** Leaves no config.json served, so later app starts keep the local config. */
    static void serveNothing() throws Exception {
        serve();
    }

    static void setOnline(boolean online) {
        ConnectivityManager manager = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(manager).setActiveNetworkInfo(online ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
    }

    /** Hands SaharaConfiguration the current config with this MENU, as a config update does. */
    static void applyMenu(String menu) throws Exception {
        JSONObject config = new JSONObject(AppConfiguration.getInstance(app()).getCurrentConfigObject().toString());
        config.put("MENU", new JSONArray(menu));
        SaharaConfiguration.getInstance().onJSONUpdate(config);
    }

    /** Starts Home as the splash does. */
    static HomeActivity startHome() {
        Intent intent = new Intent(app(), HomeActivity.class).putExtra("Source", "Normal Route");
        return Robolectric.buildActivity(HomeActivity.class, intent).setup().get();
    }

    /** Taps the action bar's menu button and starts the screen it asks for. */
    static MenuActivity openMenu(HomeActivity home) {
        home.getSupportActionBar().getCustomView().findViewById(R.id.menu_icon).performClick();
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(MenuActivity.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(MenuActivity.class, next).setup().get();
    }

    /** Opens the menu from Home and taps the row at this position. */
    static MenuActivity tapMenu(HomeActivity home, int position) {
        return tapRow(openMenu(home), position);
    }

    /** Taps the row at this position of an open menu. */
    static MenuActivity tapRow(MenuActivity menu, int position) {
        ListView list = menu.findViewById(R.id.menu_list_view);
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(menu.isFinishing());
        return menu;
    }

    static String menuRow(MenuActivity menu, int position) {
        ListView list = menu.findViewById(R.id.menu_list_view);
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(R.id.menu_item_text))
                .getText().toString();
    }

    static String titleOf(HomeActivity home) {
        return ((TextView) home.getSupportActionBar().getCustomView().findViewById(R.id.txt_title)).getText().toString();
    }

    static Fragment shown(HomeActivity home) {
        shadowOf(Looper.getMainLooper()).idle();
        return home.getSupportFragmentManager().findFragmentById(R.id.fragment_holder);
    }

    /** Waits until the app has started this activity, passing over the other starts; returns its intent. */
    static Intent awaitStarted(final Class<?> activity) throws Exception {
        final Intent[] found = new Intent[1];
        await(activity.getSimpleName() + " to start", new Until() {
            boolean done() {
                Intent next;
                while (found[0] == null && (next = shadowOf(app()).getNextStartedActivity()) != null) {
                    if (next.getComponent() != null && next.getComponent().getClassName().equals(activity.getName())) {
                        found[0] = next;
                    }
                }
                return found[0] != null;
            }
        });
        return found[0];
    }

    /** Drops the record of the activities started so far. */
    static void forgetStarts() {
        while (shadowOf(app()).getNextStartedActivity() != null) {
        }
    }

    /** Runs the main looper until the condition holds; fails after 10 s. */
    static void await(String what, Until until) throws Exception {
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (until.done()) {
                return;
            }
            Thread.sleep(50);
        }
        throw new AssertionError("Timed out waiting for " + what);
    }
}
