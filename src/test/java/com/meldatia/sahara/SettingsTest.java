/*
 * Checks the Settings screen against the push SDK. The MENU's settings entry gains a third
 * PUSH_ALERTS channel, and CarnivalPushManager is started against PushServer, which records
 * devices and their channels. Each checkbox click must reach both the server's record for the
 * registered device and the subscriptions CarnivalPushManager stores. Reopening Settings must then
 * show boxes that match. MenuTestSupport supplies serve, startHome, tapMenu, shown and the polling
 * await used here.
 */
package com.meldatia.sahara;

import static com.meldatia.sahara.MenuTestSupport.*;
import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.belmenia.sdk.PushBaseUrl;
import com.belnotra.appconfig.main.AppConfiguration;
import com.meldatia.sahara.activity.HomeActivity;
import com.meldatia.sahara.common.CarnivalPushManager;
import com.meldatia.sahara.common.SaharaConfiguration;
import com.meldatia.sahara.fragments.AppSettingsFragment;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import standin.PushServer;

/** Job 10: settings lists the PUSH_ALERTS channels; checking and unchecking them sets the push SDK's channels. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    @After
    public void tearDown() throws Exception {
        serveNothing();
    }

    @Test
    public void checkingTwoChannelsAndUncheckingOneLeavesTheOtherOnTheServerAndTheScreen() throws Exception {
        serve("feed/home.json", LaunchTest.TWO_CARDS);
        // Copying through toString gives a separate array, so the edit below leaves the current
        // config as it is until applyMenu hands the copy over.
        JSONArray menu = new JSONArray(AppConfiguration.getInstance(app()).getCurrentConfigObject().getJSONArray("MENU").toString());
        // Entry 2 is the one tapMenu(home, 2) opens as Settings; adding Weather gives the three
        // rows that settingsRow asserts.
        menu.getJSONObject(2).getJSONArray("PUSH_ALERTS").put(new JSONObject().put("text", "Weather").put("channel", "weather"));
        applyMenu(menu.toString());
        PushServer.start();
        PushServer.reset();
        PushBaseUrl.set(PushServer.url());
        CarnivalPushManager.startEngine(SaharaConfiguration.getInstance().getCarnivalSDKKey(), app());
        final HomeActivity home = startHome();
        // Registration is asynchronous, so the device id is read only once the server lists
        // exactly one device.
        await("the device to register", new Until() {
            boolean done() {
                return PushServer.devices().size() == 1;
            }
        });
        final String device = (String) PushServer.devices().get(0).get("id");

        assertEquals("Breaking News", text(settingsRow(home, 0)));
        assertEquals("Game Day", text(settingsRow(home, 1)));
        assertEquals("v3.6", ((TextView) shown(home).getView().findViewById(R.id.view_settings_version)).getText());
        assertChecked(home, false, false, false);

        // The click lands on a freshly built row, so the wait below checks its effect on the
        // server and in storage rather than on the view.
        box(settingsRow(home, 1)).performClick();
        awaitChannels(home, device, "game_day");
        // Opened again, the stored subscription is checked; a second channel is added to it.
        assertChecked(home, false, true, false);
        box(settingsRow(home, 0)).performClick();
        awaitChannels(home, device, "breaking_news", "game_day");

        // Unchecking Game Day removes only that channel; Breaking News stays on both sides.
        box(settingsRow(home, 1)).performClick();
        awaitChannels(home, device, "breaking_news");
        assertChecked(home, true, false, false);
    }

    /** Waits until the server's channels and the stored subscriptions are both these. */
    private static void awaitChannels(final HomeActivity home, final String device, String... channels) throws Exception {
        // Compared as sets, so the order and duplicates of channels do not matter. Server and
        // storage must both match in the same round.
        final Set<Object> expected = new HashSet<Object>(Arrays.asList(channels));
        await("the server and the stored subscriptions to be " + expected, new Until() {
            boolean done() {
                // A null list means nothing is stored yet, and the wait keeps going.
                List<String> stored = CarnivalPushManager.getCurrentSubscriptions(home);
                return stored != null && expected.equals(new HashSet<Object>(stored))
                        && expected.equals(new HashSet<Object>(channelsOn(device)));
            }
        });
    }

    /** Opens Settings for each row and checks its box. */
    private static void assertChecked(HomeActivity home, boolean... checked) {
        for (int i = 0; i < checked.length; i++) {
            assertEquals(checked[i], box(settingsRow(home, i)).isChecked());
        }
    }

    /** Opens Settings from the menu and returns the row at this position. */
    private static View settingsRow(HomeActivity home, int position) {
        // Taps the menu on every call, so each row comes from a newly opened Settings fragment
        // that reads the stored subscriptions again.
        tapMenu(home, 2);
        AppSettingsFragment settings = (AppSettingsFragment) shown(home);
        ListView list = settings.getView().findViewById(R.id.settings_list);
        assertEquals(3, list.getAdapter().getCount());
        // A null convertView makes the adapter build a new row rather than reuse one.
        return list.getAdapter().getView(position, null, list);
    }

    private static String text(View row) {
        return ((TextView) row.findViewById(R.id.view_settings_push_alerts_toggle_text)).getText().toString();
    }

    private static CheckBox box(View row) {
        return row.findViewById(R.id.view_settings_push_alerts_togglebtn);
    }

    @SuppressWarnings("unchecked")
    private static List<Object> channelsOn(String device) {
        // The device record keeps channels under custom.channels.value; a record with no channels
        // map yields null.
        Map<String, Object> custom = (Map<String, Object>) PushServer.device(device).get("custom");
        Map<String, Object> channels = (Map<String, Object>) custom.get("channels");
        return channels == null ? null : (List<Object>) channels.get("value");
    }
}
