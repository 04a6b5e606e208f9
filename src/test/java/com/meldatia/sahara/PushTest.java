/*
 * Drives push delivery end to end under Robolectric. A push arrives either as the extras of a
 * GcmIntentService start intent or as a Parse broadcast. The tests check what the app shows while
 * HomeActivity is open, which is an article dialog or a Show/Cancel prompt, and after it is
 * destroyed, which is a posted notification whose tap leads to the dialog or the WebView.
 * Assertions follow await, which idles the main looper and polls a condition, so feed loads and UI
 * posts settle first. Other tests open NotificationActivity directly with message and alert-modal
 * schemes and check its buttons.
 */
package com.meldatia.sahara;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.belmenia.sdk.GcmIntentService;
import com.meldatia.sahara.activity.HomeActivity;
import com.meldatia.sahara.activity.NotificationActivity;
import com.meldatia.sahara.common.SaharaConfiguration;
import com.meldatia.sahara.customviews.CircularNetworkImageView;
import com.meldatia.sahara.customviews.AgendaCircularImageView;
import com.meldatia.sahara.fragments.WebViewFragment;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTypeface;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import standin.FeedServer;

/** Jobs 15-17: a push in the open or closed app, and the notification screen. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

    /**
     * Tapping View in the dialog, or Show in the prompt, must load exactly this URL in the in-app
     * WebView.
     */
    static final String LINK = "http://127.0.0.1:8089/story-7";
    /**
     * One group holding one Article with id story-7, whose title, summary and image URL are what
     * assertArticleDialog expects. A push naming any other id, such as story-404, finds nothing in
     * this feed.
     */
    static final String FEED = "{\"groups\":[{\"content\":["
            + "{\"type\":\"Article\",\"id\":\"story-7\",\"title\":\"Stadium opens\",\"date\":\"Tue, 01 Dec 2026 10:00:00 +0000\",\"summary\":\"Doors open at noon\","
            + "\"url\":\"" + LINK + "\",\"images\":[{\"url\":\"http://127.0.0.1:8089/story-7.png\"}]}"
            + "]}]}";
    static final String NOT_FOUND = "This content is no longer available.";

    /**
     * A polled condition for await; the anonymous subclasses read test objects captured as final
     * locals.
     */
    abstract static class Until {
        abstract boolean done();
    }

    /** Runs the main looper until the condition holds, or fails after 10 s. */
    static void await(String what, Until until) throws InterruptedException {
        // Up to 200 rounds with a 50 ms sleep each give the 10 s limit; a condition first true on
        // round 3 returns after two sleeps, about 100 ms. The looper is idled before each check,
        // so a condition that is already true returns without sleeping.
        for (int i = 0; i < 200; i++) {
            // Runs the tasks queued on the paused main looper, so responses and UI updates posted
            // from other threads land before the check.
            shadowOf(Looper.getMainLooper()).idle();
            if (until.done()) {
                return;
            }
            Thread.sleep(50);
        }
        fail("timed out waiting for " + what);
    }

    /** Sets PRESENTATION.NOTIFICATION.POPUP the way a downloaded config does. */
    static void setPopUp(boolean on) throws Exception {
        // Starts from the bundled assets config, so every other key keeps its shipped value and
        // only POPUP differs.
        JSONObject config = new JSONObject(new String(Files.readAllBytes(Paths.get("src/main/assets/config.json")), "UTF-8"));
        config.getJSONObject("PRESENTATION").getJSONObject("NOTIFICATION").put("POPUP", on);
        // Sends the edited object through the update path a downloaded config takes.
        // anIdTheFeedLacksShowsContentNotFound turns POPUP back on later in the same test.
        SaharaConfiguration.getInstance().onJSONUpdate(config);
    }

    static ActivityController<HomeActivity> openHome() throws InterruptedException {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class).putExtra("Source", "Normal Route");
        // setup takes the activity through create, start and resume, so it counts as the open app
        // when a push arrives.
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class, intent).setup();
        LaunchTest.waitForRows(home.get(), 1);
        return home;
    }

    /** Delivers a push the way GCM does: the extras of the service's start intent. */
    static void pushToGcm(String openScreen, String alert) {
        // openScreen carries the article id to look up in the feed; alert carries the text that
        // later shows as the notification body or the prompt message.
        Intent push = new Intent(RuntimeEnvironment.getApplication(), GcmIntentService.class)
                .putExtra("from", "1234").putExtra("openScreen", openScreen).putExtra("alert", alert);
        // Calls onStartCommand directly with flags 0 and start id 1, with no real service start
        // involved.
        Robolectric.buildService(GcmIntentService.class, push).create().startCommand(0, 1);
    }

    static void pushToParse(String data) {
        // setPackage limits the broadcast to receivers in the app's own package; com.parse.Data
        // holds the push as a JSON string.
        Intent push = new Intent("com.parse.push.intent.RECEIVE").putExtra("com.parse.Data", data)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        RuntimeEnvironment.getApplication().sendBroadcast(push);
    }

    /**
     * The modal is a platform DialogFragment on the framework FragmentManager, not on the support
     * manager that holds the WebView fragment.
     */
    static DialogFragment awaitModal(final HomeActivity home) throws InterruptedException {
        await("the article dialog", new Until() {
            @Override
            boolean done() {
                DialogFragment modal = (DialogFragment) home.getFragmentManager().findFragmentByTag("FRAGMENT_NOTIFICATION_MODAL");
                // The view is needed too, because assertArticleDialog reads from it and a fragment
                // can be found before its view is made.
                return modal != null && modal.getView() != null;
            }
        });
        return (DialogFragment) home.getFragmentManager().findFragmentByTag("FRAGMENT_NOTIFICATION_MODAL");
    }

    /** The alert dialogs shown so far with this message. */
    static List<AlertDialog> alerts(String message) {
        List<AlertDialog> found = new ArrayList<>();
        // ShadowDialog keeps every dialog shown in the current test, dismissed or not, so this
        // list only grows.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof AlertDialog && shadowOf((AlertDialog) dialog).getMessage() != null
                    && message.equals(shadowOf((AlertDialog) dialog).getMessage().toString())) {
                found.add((AlertDialog) dialog);
            }
        }
        return found;
    }

    /** Waits until more than seen alert dialogs with this message were shown; returns the last. */
    static AlertDialog awaitAlert(final String message, final int seen) throws InterruptedException {
        await("an alert saying " + message, new Until() {
            @Override
            boolean done() {
                // The count of shown alerts never falls, so callers pass how many they have
                // already seen. anIdTheFeedLacksShowsContentNotFound waits for more than 0, then
                // 1, then 2 not-found alerts across its three pushes.
                return alerts(message).size() > seen;
            }
        });
        // The newest match is the last one in the shown-dialog list.
        return alerts(message).get(alerts(message).size() - 1);
    }

    /** Waits for the app's notification; each test posts at most one, and it may come before this call. */
    static Notification awaitNotification() throws InterruptedException {
        final NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        await("the notification", new Until() {
            @Override
            boolean done() {
                // Looks up the notification posted with id 1000; one already posted before this
                // call is found on the first round.
                return shadowOf(manager).getNotification(1000) != null;
            }
        });
        return shadowOf(manager).getNotification(1000);
    }

    /** Opens what the notification's content intent starts. */
    static HomeActivity tap(Notification notification) {
        // The PendingIntent's shadow keeps the Intent it was built from, so the tap is simulated
        // by starting that Intent directly.
        Intent intent = shadowOf(notification.contentIntent).getSavedIntent();
        // Fails early if the notification leads anywhere other than HomeActivity with the Push
        // Route source.
        assertEquals(HomeActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("Push Route", intent.getStringExtra("Source"));
        return Robolectric.buildActivity(HomeActivity.class, intent).setup().get();
    }

    static String textOf(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The link the in-app WebView was asked to load, or fails if none is shown. */
    static String webViewUrl(final HomeActivity home) throws InterruptedException {
        await("the in-app WebView", new Until() {
            @Override
            boolean done() {
                // The WebView fragment sits on the support FragmentManager under the tag webView.
                // Both the fragment and its view must exist before the WebView inside can be read.
                return home.getSupportFragmentManager().findFragmentByTag("webView") != null
                        && home.getSupportFragmentManager().findFragmentByTag("webView").getView() != null;
            }
        });
        WebViewFragment web = (WebViewFragment) home.getSupportFragmentManager().findFragmentByTag("webView");
        return shadowOf((WebView) web.getView().findViewById(R.id.webViewSierra)).getLastLoadedUrl();
    }

    /** Serves {"item": ...} for the id and points the notification base at the stand-in server. */
    static void serveNotification(String id, String item) throws Exception {
        // Uses a fresh temporary directory on each call, so files written for another id or test
        // are not mixed in.
        File root = Files.createTempDirectory("feed").toFile();
        new File(root, "media/notifications").mkdirs();
        // For id n42 the file is media/notifications/n42 under the root, which matches the base
        // URL set below followed by /n42.
        Files.write(new File(root, "media/notifications/" + id).toPath(), ("{\"item\":" + item + "}").getBytes("UTF-8"));
        FeedServer.start(root);
        FeedServer.trustSelf();
        // A system property lasts for the whole JVM, so each caller clears it in a finally block.
        System.setProperty("sahara.notifications.url", "https://127.0.0.1:" + FeedServer.HTTPS_PORT + "/media/notifications");
    }

    /**
     * Shared by the open-app, notification-tap and Parse checks, so all three must fill the dialog
     * from the one Article in FEED.
     */
    static void assertArticleDialog(DialogFragment modal) {
        View view = modal.getView();
        assertEquals("Stadium opens", textOf(view, R.id.titleView));
        assertEquals("Doors open at noon", textOf(view, R.id.descriptionView));
        CircularNetworkImageView image = view.findViewById(R.id.notification_image);
        assertEquals("http://127.0.0.1:8089/story-7.png", image.getImageURL());
        assertEquals(View.VISIBLE, image.getVisibility());
        assertEquals("View", textOf(view, R.id.view_btn));
    }

    /**
     * With the app open, a GCM push for story-7 opens the article dialog at once instead of
     * posting a notification. The View button then hands LINK to the in-app WebView.
     */
    @Test
    public void job15_pushIntoTheOpenAppShowsTheArticleDialog() throws Exception {
        LaunchTest.serveHomeFeed(FEED);
        HomeActivity home = openHome().get();

        pushToGcm("story-7", "Big news");
        DialogFragment modal = awaitModal(home);
        assertArticleDialog(modal);
        TextView title = modal.getView().findViewById(R.id.titleView);
        // Shadow.extract returns the ShadowTypeface, which records how the typeface was created,
        // so the title's font asset path can be compared.
        ShadowTypeface font = Shadow.extract(title.getTypeface());
        assertEquals("fonts/Lato/Lato-Black.ttf", font.getFontDescription().getFamilyName());

        modal.getView().findViewById(R.id.view_btn).performClick();
        assertEquals(LINK, webViewUrl(home));
    }

    /**
     * No HomeActivity is created before the push, so the app counts as closed and the push becomes
     * a notification titled with the app name and carrying the alert text.
     */
    @Test
    public void job16_pushIntoTheClosedAppPostsANotificationThatOpensTheDialog() throws Exception {
        LaunchTest.serveHomeFeed(FEED);

        pushToGcm("story-7", "Big news");
        Notification notification = awaitNotification();
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.app_name), notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Big news", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        // HomeActivity is started from the Push Route intent and must open the same article dialog
        // once the feed has loaded.
        HomeActivity home = tap(notification);
        assertArticleDialog(awaitModal(home));
    }

    @Test
    public void job17_alertModalSchemeShowsTheFetchedNotification() throws Exception {
        serveNotification("n42", "{\"title\":\"Kick-off moved\",\"description\":\"Now at 3 pm\","
                + "\"converted\":\"http://127.0.0.1:8089/n42.png\",\"link\":\"sahara://article/story-7\"}");
        try {
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), NotificationActivity.class)
                    .putExtra("notificationTitle", "Kick-off moved").putExtra("notificationSche", "sahara://alert-modal/n42");
            final NotificationActivity screen = Robolectric.buildActivity(NotificationActivity.class, intent).setup().get();
            await("the notification item", new Until() {
                @Override
                boolean done() {
                    // The wait ends once data_parent is visible, which the test takes to mean the
                    // fetched item is on screen.
                    return screen.findViewById(R.id.data_parent).getVisibility() == View.VISIBLE;
                }
            });
            assertEquals("Kick-off moved", textOf(screen.getWindow().getDecorView(), R.id.notification_message_name));
            assertEquals("Now at 3 pm", textOf(screen.getWindow().getDecorView(), R.id.notification_message));
            AgendaCircularImageView image = screen.findViewById(R.id.notification_image);
            assertEquals("http://127.0.0.1:8089/n42.png", image.getImageURL());
            View tick = screen.findViewById(R.id.positive_button);
            assertEquals(View.VISIBLE, tick.getVisibility());

            tick.performClick();
            // getNextStartedActivity returns, and removes, the next Intent this activity started,
            // or null if there is none.
            Intent next = shadowOf(screen).getNextStartedActivity();
            assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
            assertEquals("story-7", next.getStringExtra("ItemID"));
            assertTrue(screen.isFinishing());
        } finally {
            System.clearProperty("sahara.notifications.url");
        }
    }

    /**
     * With POPUP off and the app open, a Show/Cancel prompt comes first and Show opens LINK. Once
     * the home screen is destroyed, tapping the notification opens LINK with no article dialog.
     */
    @Test
    public void popUpOffAsksFirstWhenOpenAndOpensTheLinkStraightAwayWhenClosed() throws Exception {
        LaunchTest.serveHomeFeed(FEED);
        setPopUp(false);
        ActivityController<HomeActivity> open = openHome();

        pushToGcm("story-7", "Big news");
        AlertDialog prompt = awaitAlert("Big news", 0);
        assertEquals("Big news", shadowOf(prompt).getMessage().toString());
        assertEquals("Show", prompt.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        assertEquals("Cancel", prompt.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(LINK, webViewUrl(open.get()));

        // Destroying the only home screen makes the next push take the closed-app path.
        open.pause().stop().destroy();
        pushToGcm("story-7", "Later news");
        Notification notification = awaitNotification();
        assertEquals("Later news", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        HomeActivity home = tap(notification);
        assertEquals(LINK, webViewUrl(home));
        // No modal may exist on the home screen opened by the tap, which shows the link went
        // straight to the WebView.
        assertNull(home.getFragmentManager().findFragmentByTag("FRAGMENT_NOTIFICATION_MODAL"));
    }

    /**
     * The missing id story-404 is pushed three times: open with POPUP on, open with POPUP off, and
     * closed with POPUP on. Each push must add one more not-found alert and never create the
     * article dialog.
     */
    @Test
    public void anIdTheFeedLacksShowsContentNotFound() throws Exception {
        LaunchTest.serveHomeFeed(FEED);
        ActivityController<HomeActivity> open = openHome();

        pushToGcm("story-404", "Gone");
        awaitAlert(NOT_FOUND, 0);
        assertNull(open.get().getFragmentManager().findFragmentByTag("FRAGMENT_NOTIFICATION_MODAL"));

        setPopUp(false);
        pushToGcm("story-404", "Gone");
        awaitAlert(NOT_FOUND, 1);

        setPopUp(true);
        // POPUP is restored before destroying, so only the open-or-closed state differs from the
        // first push.
        open.pause().stop().destroy();
        pushToGcm("story-404", "Gone");
        Notification notification = awaitNotification();
        HomeActivity home = tap(notification);
        // In the closed case the not-found alert appears after the tap, on the new home screen.
        awaitAlert(NOT_FOUND, 2);
        assertNull(home.getFragmentManager().findFragmentByTag("FRAGMENT_NOTIFICATION_MODAL"));
    }

    /**
     * A Parse broadcast takes the same paths as GCM. The open case sends its text under message;
     * the closed case sends it under alert, and that value becomes the notification text.
     */
    @Test
    public void parsePushShowsTheDialogWhenOpenAndANotificationWhenClosed() throws Exception {
        LaunchTest.serveHomeFeed(FEED);
        ActivityController<HomeActivity> open = openHome();

        pushToParse("{\"openScreen\":\"story-7\",\"message\":\"Big news\"}");
        assertArticleDialog(awaitModal(open.get()));

        open.pause().stop().destroy();
        pushToParse("{\"openScreen\":\"story-7\",\"alert\":\"Alert text\"}");
        Notification notification = awaitNotification();
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.app_name), notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Alert text", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertArticleDialog(awaitModal(tap(notification)));
    }

    /**
     * Covers NotificationActivity's simple message screen, which splits the title at the newline
     * into two text views. It also covers the detailed alert-modal screen, whose tick is hidden
     * when the fetched item has no link.
     */
    @Test
    public void notificationScreenSimpleAndDetailedButtons() throws Exception {
        Intent simpleIntent = new Intent(RuntimeEnvironment.getApplication(), NotificationActivity.class)
                .putExtra("notificationTitle", "Gates open\nBring your ticket").putExtra("notificationSche", "sahara://message/5");
        NotificationActivity simple = Robolectric.buildActivity(NotificationActivity.class, simpleIntent).setup().get();
        // Runs the tasks that setup posted, so the text views are filled before they are read.
        shadowOf(Looper.getMainLooper()).idle();
        View root = simple.getWindow().getDecorView();
        assertEquals("Gates open", textOf(root, R.id.notification_message));
        assertEquals("Bring your ticket", textOf(root, R.id.notification_message_watch));
        root.findViewById(R.id.positive).performClick();
        Intent next = shadowOf(simple).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("Schematic Route", next.getStringExtra("Source"));
        assertTrue(simple.isFinishing());

        // A second instance from the same intent, because the first is already finishing.
        NotificationActivity closed = Robolectric.buildActivity(NotificationActivity.class, simpleIntent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        closed.findViewById(R.id.negative).performClick();
        assertTrue(closed.isFinishing());
        assertNull(shadowOf(closed).getNextStartedActivity());

        serveNotification("n43", "{\"title\":\"No link\",\"description\":\"Just news\"}");
        try {
            Intent detailedIntent = new Intent(RuntimeEnvironment.getApplication(), NotificationActivity.class)
                    .putExtra("notificationSche", "sahara://alert-modal/n43");
            final NotificationActivity detailed = Robolectric.buildActivity(NotificationActivity.class, detailedIntent).setup().get();
            await("the notification item", new Until() {
                @Override
                boolean done() {
                    return detailed.findViewById(R.id.data_parent).getVisibility() == View.VISIBLE;
                }
            });
            assertEquals("No link", textOf(detailed.getWindow().getDecorView(), R.id.notification_message_name));
            assertEquals(View.GONE, detailed.findViewById(R.id.positive_button).getVisibility());
            detailed.findViewById(R.id.cross_button).performClick();
            assertTrue(detailed.isFinishing());

            // Back is pressed right after setup, without waiting for the fetch, so the screen must
            // finish even while it is still loading.
            NotificationActivity back = Robolectric.buildActivity(NotificationActivity.class, detailedIntent).setup().get();
            back.onBackPressed();
            assertTrue(back.isFinishing());
        } finally {
            System.clearProperty("sahara.notifications.url");
        }
    }
}
