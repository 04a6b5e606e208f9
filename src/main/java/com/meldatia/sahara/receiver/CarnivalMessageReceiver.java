/*
 * Handles a push delivered through the CarnivalMessageListener callback by fetching the first
 * configured menu feed and then surfacing the pushed article. onMessageReceived stores the
 * context, target screen id and title in fields, then showNotification queues a Volley request
 * with this object as both success and error listener. onResponse runs later and reads those same
 * fields: it parses and stores the feed, looks up the article for the screen id, and either shows
 * a dialog in the running HomeActivity or posts a system notification that opens HomeActivity with
 * the article details as extras.
 */
package com.meldatia.sahara.receiver;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.belmenia.sdk.CarnivalMessageListener;
import com.belmenia.sdk.Message;
import com.meldatia.sahara.R;
import com.meldatia.sahara.SaharaApplication;
import com.meldatia.sahara.activity.HomeActivity;
import com.meldatia.sahara.common.SaharaConfiguration;
import com.meldatia.sahara.common.SaharaParser;
import com.meldatia.sahara.common.VolleyHelper;
import com.meldatia.sahara.database.DatabaseManager;
import com.meldatia.sahara.model.BaseModel;
import com.meldatia.sahara.model.reach.CardFeed;

import java.util.List;

import org.json.JSONObject;

/**
 * The fields below are the only link between the push callback and the later network response, so
 * if the same instance receives another push before a response arrives, that response uses the
 * newer values.
 */
public class CarnivalMessageReceiver extends CarnivalMessageListener implements Response.ErrorListener,
        Response.Listener<JSONObject> {

    private static final String TAG = "CarnivalMessageReceiver";
    public static final String INTENT_EXTRA_OPEN_SCREEN = "openScreen";
    private static final String INTENT_EXTRA_TITLE = "alert";
    /**
     * Article id from the push's "openScreen" extra, used later as the DatabaseManager lookup key;
     * Bundle.getString gives null when the extra is absent.
     */
    private String screenId;
    private Context context;
    private SaharaApplication mSaharaApp;
    /**
     * Body text of the notification and title of the in-app dialog; it is never null after
     * onMessageReceived because it falls back to the app name.
     */
    private String notificationTitle;

    @Override public boolean onMessageReceived(@NonNull Context context, @NonNull Bundle intentStartBundle, @Nullable
    Message message) {
        Log.d(TAG, "onMessageReceived() called with: context = [" + context + "], bundle = [" + intentStartBundle + "], " +
                "message = [" + message + "]");
        // Kept because onResponse needs a Context for parsing, storage and the notification, and
        // Volley's callbacks pass none.
        this.context = context;
        mSaharaApp = SaharaApplication.getInstance();
        screenId = intentStartBundle.getString(INTENT_EXTRA_OPEN_SCREEN);
        notificationTitle = intentStartBundle.getString(INTENT_EXTRA_TITLE);
        if (notificationTitle == null) {
            notificationTitle = context.getString(R.string.app_name);
        }
        showNotification();
        // Return true to indicate that the push was handled here.
        return true;
    }

    /**
     * Builds nothing visible itself; it only fetches the feed so the screen id can be resolved
     * against fresh data, and all display happens in onResponse.
     */
    private void showNotification() {
        // MENU_LIST must hold at least one SaharaMenu, or get(0) throws here.
        String url = SaharaConfiguration.getInstance().getMENU_LIST().get(0).getUrl();
        // A null body makes this a GET request, and this object receives both the success and the
        // error outcome.
        JsonObjectRequest req = new JsonObjectRequest(url, null, this, this);
        VolleyHelper.getInstance(mSaharaApp.getApplicationContext()).getRequestQueue().add(req);
    }

    @Override public void onErrorResponse(VolleyError error) {

    }

    /**
     * Parsing and storing come before the lookup so getArticle and getArticleWebLink see the
     * articles from this response; these steps sit outside the try, so their exceptions are not
     * caught here.
     */
    @Override public void onResponse(JSONObject response) {
        List<BaseModel> baseModels = SaharaParser.parseGroupFeeds(response, context);
        DatabaseManager.serializeList(baseModels, context);
        CardFeed cardFeed = DatabaseManager.getArticle(screenId);
        // Records on the shared application object whether the screen id found an article; the
        // article dialog below is passed this flag.
        if (cardFeed == null) {
            mSaharaApp.setIdMatched(false);
        } else {
            mSaharaApp.setIdMatched(true);
        }
        String webLink = DatabaseManager.getArticleWebLink(screenId);
        try {
            // In the foreground the push becomes a dialog on the current base activity, cast to
            // HomeActivity: the article dialog, a content-not-found dialog, or, with pop-up mode
            // off, a plain dialog with the push title and link.
            if (mSaharaApp.isAppAlive()) {
                if (SaharaConfiguration.getInstance().isPopUpNotification()) {
                    // Show the article dialog if screenId matches an article.
                    if (cardFeed != null) {
                        ((HomeActivity) mSaharaApp.getBaseActivity()).showNotificationDialog(cardFeed.getHeaderText(), webLink,
                                cardFeed.getImageURL(), cardFeed.getDescriptionText(), mSaharaApp.isIdMatched());
                    } else {
                        ((HomeActivity) mSaharaApp.getBaseActivity()).showContentNotFoundDialog();
                    }
                } else {
                    ((HomeActivity) mSaharaApp.getBaseActivity()).showInAppDialog(notificationTitle, webLink, true);
                }
            } else {
                // Background path: the notification title is always the app name, the push title
                // goes in the body, and auto-cancel removes it once tapped.
                NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context).setSmallIcon(R.drawable
                        .icon)
                        .setContentTitle(context.getResources().getString(R.string.app_name))
                        .setContentText(notificationTitle).setAutoCancel(true);
                Intent homeIntent = new Intent(context.getApplicationContext(), HomeActivity.class);
                homeIntent.putExtra("Source", "Push Route");
                mSaharaApp.setNotificationReceived(true);
                // In pop-up mode with no matching article the intent carries only the "Source"
                // extra, so HomeActivity receives no notification details.
                if (SaharaConfiguration.getInstance().isPopUpNotification()) {
                    // Pass the article details only if screenId matches an article.
                    if (cardFeed != null) {
                        homeIntent.putExtra("notificationTitle", cardFeed.getHeaderText());
                        homeIntent.putExtra("notificationSche", webLink);
                        homeIntent.putExtra("notificationImageUrl", cardFeed.getImageURL());
                        homeIntent.putExtra("notificationDesc", cardFeed.getDescriptionText());
                    }
                } else {
                    // Without pop-up mode the push title and link are sent with an empty image and
                    // description, so the same four keys are present.
                    homeIntent.putExtra("notificationTitle", notificationTitle);
                    homeIntent.putExtra("notificationSche", webLink);
                    homeIntent.putExtra("notificationImageUrl", "");
                    homeIntent.putExtra("notificationDesc", "");
                }
                PendingIntent pIntent = PendingIntent.getActivity(context, 0, homeIntent,
                        Intent.FLAG_ACTIVITY_NEW_TASK);
                mBuilder.setContentIntent(pIntent);
                // getIdentifier returns 0 when no raw resource named "notification" is packaged,
                // so the custom sound is set only if that file exists and sound effects are on.
                if (context.getResources().getIdentifier("notification", "raw", context.getPackageName()) != 0 &&
                        SaharaConfiguration.getInstance().isSoundEffectON()) {
                    Uri soundUri = Uri.parse("android.resource://" + context.getPackageName() + "/raw/notification");
                    mBuilder.setSound(soundUri);
                }
                NotificationManager mNotifyMgr = (NotificationManager) context.getSystemService(Context
                        .NOTIFICATION_SERVICE);
                // The fixed id 1000 makes a newer push replace one still showing instead of
                // stacking.
                mNotifyMgr.notify(1000, mBuilder.build());
            }
        } catch (Exception e) {
            // A failure in any display step, such as a base activity that is not a HomeActivity,
            // ends here and is only logged together with the response.
            Log.d(TAG, "Exception in PN onResponse() called with: response = [" + response + "]");
        }
    }
}
