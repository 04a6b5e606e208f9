package com.meldatia.sahara;

import static com.meldatia.sahara.MenuTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.belmenia.sdk.PushBaseUrl;
import com.meldatia.sahara.activity.HomeActivity;
import com.meldatia.sahara.common.CarnivalPushManager;
import com.meldatia.sahara.common.SaharaConfiguration;
import com.meldatia.sahara.fragments.AppSettingsFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import standin.PushServer;

/** Job 10: settings lists the PUSH_ALERTS channels; checking one subscribes it through the push SDK. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    @After
    public void tearDown() throws Exception {
        serveNothing();
    }

    @Test
    public void checkingAChannelSubscribesItAndUncheckingClearsTheChannels() throws Exception {
        serve("feed/home.json", LaunchTest.TWO_CARDS);
        PushServer.start();
        PushServer.reset();
        PushBaseUrl.set(PushServer.url());
        CarnivalPushManager.startEngine(SaharaConfiguration.getInstance().getCarnivalSDKKey(), app());
        final HomeActivity home = startHome();
        await("the device to register", new Until() {
            boolean done() {
                return PushServer.devices().size() == 1;
            }
        });
        final String device = (String) PushServer.devices().get(0).get("id");

        View gameDay = settingsRow(home, 1);
        View breaking = settingsRow(home, 0);
        assertEquals("Breaking News", text(breaking));
        assertEquals("Game Day", text(gameDay));
        assertFalse(box(breaking).isChecked());
        assertFalse(box(gameDay).isChecked());
        assertEquals("v3.6", ((TextView) shown(home).getView().findViewById(R.id.view_settings_version)).getText());

        box(gameDay).performClick();
        await("game_day to be stored as the subscription", new Until() {
            boolean done() {
                return Collections.singletonList("game_day").equals(CarnivalPushManager.getCurrentSubscriptions(home));
            }
        });
        assertEquals(Arrays.asList("game_day"), channelsOn(device));

        // Opened again, the stored subscription is checked.
        gameDay = settingsRow(home, 1);
        assertTrue(box(gameDay).isChecked());
        assertFalse(box(settingsRow(home, 0)).isChecked());

        box(gameDay).performClick();
        await("the channels attribute to be cleared", new Until() {
            boolean done() {
                return channelsOn(device).isEmpty();
            }
        });
    }

    /** Opens Settings from the menu and returns the row at this position. */
    private static View settingsRow(HomeActivity home, int position) {
        tapMenu(home, 2);
        AppSettingsFragment settings = (AppSettingsFragment) shown(home);
        ListView list = settings.getView().findViewById(R.id.settings_list);
        assertEquals(2, list.getAdapter().getCount());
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
        Map<String, Object> custom = (Map<String, Object>) PushServer.device(device).get("custom");
        Map<String, Object> channels = (Map<String, Object>) custom.get("channels");
        return channels == null ? null : (List<Object>) channels.get("value");
    }
}
