/*
 * Handles a Parse push by reading its JSON payload, fetching the first configured menu feed, and
 * then surfacing the pushed article. onReceive stores the context, screen id and title in fields
 * before showNotification queues a Volley request that calls back into this object. onResponse
 * then parses and stores the feed, looks up the article by screen id, and either shows a dialog in
 * the running HomeActivity or posts a system notification whose intent carries the article
 * details.
 */
package com.meldatia.sahara.receiver;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.meldatia.sahara.R;
import com.meldatia.sahara.SaharaApplication;
import com.meldatia.sahara.activity.HomeActivity;
import com.meldatia.sahara.common.SaharaConfiguration;
import com.meldatia.sahara.common.SaharaParser;
import com.meldatia.sahara.common.VolleyHelper;
import com.meldatia.sahara.database.DatabaseManager;
import com.meldatia.sahara.model.BaseModel;
import com.meldatia.sahara.model.reach.CardFeed;
import com.parse.ParsePushBroadcastReceiver;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as its own Volley listener, so the fields below carry the push data from onReceive to the
 * later onResponse.
 */
public class PushReceiver extends ParsePushBroadcastReceiver implements Response.ErrorListener, Response.Listener<JSONObject> {
    private String TAG = "PushReceiver";

    private String screenId;
    private Context context;
    private SaharaApplication mSaharaApp;
    private String notificationTitle;


    @Override
    public void onReceive(Context context, Intent intent) {
        System.out.println("PN has been received");
        this.context = context;
        mSaharaApp = SaharaApplication.getInstance();
        Log.v("PushReceiver", "YES");
        try{
            // The payload arrives as a JSON string under "com.parse.Data"; malformed JSON throws
            // JSONException and skips the fetch.
            String dataString = intent.getStringExtra("com.parse.Data");
            JSONObject pushData = new JSONObject(dataString);
            // optString returns "" rather than null for a missing key, so a push without
            // "openScreen" looks up an empty id.
            screenId = pushData.optString("openScreen");
            notificationTitle = pushData.optString("message");

            // Falls back to "alert" when "message" is missing, empty or the literal text "null" in
            // any case, e.g. a payload with "message": null and "alert": "Hi" gets the title "Hi".
            if (notificationTitle == null || notificationTitle.equalsIgnoreCase("") || notificationTitle.equalsIgnoreCase("null")) {
                notificationTitle = pushData.optString("alert");
            }
            showNotification();

        }catch(JSONException e){
            e.printStackTrace();
        }
    }

    private void showNotification() {
        // MENU_LIST must hold at least one SaharaMenu, or get(0) throws here.
        String url = SaharaConfiguration.getInstance().getMENU_LIST().get(0).getUrl();
        // With a null body this is a GET request, and both outcomes return to this object.
        JsonObjectRequest req = new JsonObjectRequest(url, null, this, this);
        VolleyHelper.getInstance(mSaharaApp.getApplicationContext()).getRequestQueue().add(req);
    }

    @Override public void onErrorResponse(VolleyError error) {

    }

    /**
     * Storing the parsed feed before the lookup lets getArticle find articles from this very
     * response; these steps run outside the try below.
     */
    @Override public void onResponse(JSONObject response) {
        List<BaseModel> baseModels = SaharaParser.parseGroupFeeds(response, context);
        DatabaseManager.serializeList(baseModels, context);
        CardFeed cardFeed = DatabaseManager.getArticle(screenId);
        // Stores the match result on the shared application object; the article dialog is passed
        // this flag.
        if(cardFeed == null){
            mSaharaApp.setIdMatched(false);
        }else{
            mSaharaApp.setIdMatched(true);
        }
        String webLink = DatabaseManager.getArticleWebLink(screenId);
        try {
            // Foreground pushes become one of three dialogs on the base activity, cast to
            // HomeActivity, chosen by pop-up mode and by whether the article was found.
            if (mSaharaApp.isAppAlive()) {
                if (SaharaConfiguration.getInstance().isPopUpNotification()) {
                    // Show the article dialog if screenId matches an article.
                    if(cardFeed != null){
                        ((HomeActivity) mSaharaApp.getBaseActivity()).showNotificationDialog(cardFeed.getHeaderText(), webLink, cardFeed.getImageURL(), cardFeed.getDescriptionText(), mSaharaApp.isIdMatched());
                    }else{
                        ((HomeActivity) mSaharaApp.getBaseActivity()).showContentNotFoundDialog();
                    }
                } else {
                    ((HomeActivity) mSaharaApp.getBaseActivity()).showInAppDialog(notificationTitle, webLink, true);
                }
            } else {
                // The title is always the app name and the push text is the body; auto-cancel
                // dismisses it on tap.
                NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(
                        context)
                        .setSmallIcon(R.drawable.icon)
                        .setContentTitle(context.getResources().getString(R.string.app_name))
                        .setContentText(notificationTitle)
                        .setAutoCancel(true);

                Intent homeIntent = new Intent(context.getApplicationContext(), HomeActivity.class);
                homeIntent.putExtra("Source", "Push Route");
                mSaharaApp.setNotificationReceived(true);

                // With pop-up mode on but no matching article, only "Source" is added, so
                // HomeActivity opens without notification details.
                if (SaharaConfiguration.getInstance().isPopUpNotification()) {
                    // Pass the article details only if screenId matches an article.
                    if(cardFeed != null) {
                        homeIntent.putExtra("notificationTitle", cardFeed.getHeaderText());
                        homeIntent.putExtra("notificationSche", webLink);
                        homeIntent.putExtra("notificationImageUrl", cardFeed.getImageURL());
                        homeIntent.putExtra("notificationDesc", cardFeed.getDescriptionText());
                    }
                } else {
                    // Outside pop-up mode the image and description are sent as empty strings, so
                    // all four keys are still present.
                    homeIntent.putExtra("notificationTitle", notificationTitle);
                    homeIntent.putExtra("notificationSche", webLink);
                    homeIntent.putExtra("notificationImageUrl","");
                    homeIntent.putExtra("notificationDesc", "");
                }

                PendingIntent pIntent = PendingIntent.getActivity(context, 0, homeIntent, Intent.FLAG_ACTIVITY_NEW_TASK);
                mBuilder.setContentIntent(pIntent);

                // getIdentifier gives 0 when the raw "notification" file is absent, so the custom
                // sound needs both that file and sound effects switched on.
                if (context.getResources().getIdentifier("notification", "raw",  context.getPackageName()) != 0 && SaharaConfiguration.getInstance().isSoundEffectON()) {
                    Uri soundUri = Uri.parse("android.resource://" + context.getPackageName() + "/raw/" + "notification");
                    mBuilder.setSound(soundUri);

                }

                // The notification is posted with the fixed id 1000, so a later push replaces one
                // still showing.
                NotificationManager mNotifyMgr =
                        (NotificationManager) context
                                .getSystemService(Context.NOTIFICATION_SERVICE);
                // Posts the notification
                mNotifyMgr.notify(1000, mBuilder.build());
            }

        } catch (Exception e) {
            // Display failures, such as a base activity that is not a HomeActivity, only produce
            // this debug log with the response.
            Log.d(TAG, "Exception in PN onResponse() called with: response = [" + response + "]");
        }
    }
}
