/*
 * Receives GCM pushes, drops empty and heartbeat messages, and splits link pushes (carrying "_u")
 * from regular messages. A regular message goes to an optional client listener created by
 * reflection, is published as a notification unless that listener returns true, and is then
 * announced by a broadcast carrying the message ID parsed from the "_st" JSON. A link push becomes
 * a notification whose tap opens the URL on top of the app's launch activity. Notification IDs are
 * the hashCode of the "_nid" extra, so pushes sharing an "_nid" replace each other.
 * notificationConfig is a static shared with other SDK classes and created lazily.
 */
package com.belmenia.sdk;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;
import android.text.TextUtils;

import com.google.android.gms.gcm.GcmListenerService;

import java.lang.reflect.Constructor;

import org.json.JSONException;
import org.json.JSONObject;

public final class GcmIntentService extends GcmListenerService {

    private static final String TAG = GcmIntentService.class.getSimpleName();

    /**
     * Every push without "_nid" hashes this same string, so each such notification replaces the
     * previous one.
     */
    private static final String DEFAULT_NOTIFICATION_ID = "123";
    /**
     * Static and lazily created; setting it to null makes the next getNotificationConfig call
     * build a fresh default.
     */
    private static NotificationConfig notificationConfig;

    /**
     * Handles incoming GCM messages. Heartbeat messages are ignored; link pushes
     * and regular messages are published as notifications.
     */
    @Override
    public final void onMessageReceived(String from, Bundle data) {
        if (!data.isEmpty()) {
            String heartbeat = data.getString("heartbeat");
            // Only a heartbeat value of "true", in any case, is dropped; a missing, empty or other
            // value is processed.
            if (TextUtils.isEmpty(heartbeat) || !heartbeat.equalsIgnoreCase("true")) {
                if (data.containsKey("_u")) {
                    publishUrlLinkNotification(data);
                } else {
                    // Parsed before handling so the broadcast below can name the message; the
                    // Message argument passed next is null on this path, so the listener and the
                    // notification extender get only the raw bundle.
                    String mid = getMidFromPayload(data);

                    // Handle the message payload
                    onMessageReceived(data, null);

                    // Announce the newly received message
                    if(mid != null) {
                        // Sent only when "_st" yielded an ID, and only after the listener or
                        // notification step has finished.
                        Intent intent = new Intent(Global.CARNIVAL_MESSAGE_RECEIVED);
                        intent.putExtra("com.belmenia.sdk.MESSAGE_ID", mid);
                        sendBroadcast(intent);
                    }
                }
            }
        }
    }

    /**
     * Parse MID (Message ID) from the _st payload, if available.
     * @param bundle GCM Message bundle
     * @return MID, otherwise null
     */
    private String getMidFromPayload(Bundle bundle) {
        String mid = null;
        String stringPayload = bundle.getString("_st");
        if (!TextUtils.isEmpty(stringPayload)) {
            try {
                JSONObject stPayload = new JSONObject(stringPayload);
                // isNull is true for a missing key or a JSON null, so both leave mid null.
                // Example: {"mid":"abc"} gives "abc", {} gives null.
                if (!stPayload.isNull("mid")) {
                    mid = stPayload.getString("mid");
                }
            } catch (JSONException e) {
                // Malformed "_st" JSON is logged and treated as having no ID.
                e.printStackTrace();
            }
        }
        return mid;
    }

    /**
     * The listener class must have a public no-argument constructor; any failure creating it is
     * logged and treated as no listener, so a notification is still published.
     */
    private void onMessageReceived(@NonNull Bundle bundle, @Nullable Message carnivalMessage) {
        CarnivalMessageListener listener = null;

        // Get client's message received listener
        Class<? extends CarnivalMessageListener> listenerClass =
                Carnival.getInstance().getMessageReceivedListener();

        // Create an instance of the message received listener, if available
        if (listenerClass != null) {
            try {
                Constructor<? extends CarnivalMessageListener> constructor =
                        listenerClass.getConstructor();
                listener = constructor.newInstance();
            } catch (Exception e) {
                Carnival.getLogger().e(Global.LOG_TAG, "Failed to instantiate message listener " +
                        listenerClass.getCanonicalName() + ": " + e.getLocalizedMessage());
            }
        }

        // Stays false without a listener, so the default is to publish a notification.
        boolean interacted = false;

        if (listener != null) {
            // Lock the current thread on the executor while the listener runs
            long threadId = Thread.currentThread().getId();
            RunnableExecutor executor = Carnival.getInstance().getExecutorQueue();
            if (executor instanceof LockingExecutorService) {
                LockingExecutorService lockingExecutorService = (LockingExecutorService) executor;
                // The finally block unlocks the thread even when the listener throws; other
                // executor types call the listener without locking.
                try {
                    lockingExecutorService.lockThread(threadId);

                    // Call the listener
                    interacted = listener.onMessageReceived(getApplicationContext(), bundle,
                            carnivalMessage);
                } finally {
                    lockingExecutorService.unlockThread(threadId);
                }
            } else {
                // Call the listener
                interacted = listener.onMessageReceived(getApplicationContext(), bundle,
                        carnivalMessage);
            }
        }

        // Publish a notification, unless the message received listener interacted
        if (!interacted) {
            publishCarnivalMessage(bundle, carnivalMessage);
        }
    }

    private void publishCarnivalMessage(@NonNull Bundle bundle, @Nullable Message carnivalMessage) {
        // Example: "_nid" of "42" gives "42".hashCode() = 52*31 + 50 = 1662; a later push with the
        // same "_nid" reuses 1662 and replaces the shown notification.
        int notificationId = bundle.getString(Global.EXTRA_NOTIFICATION_ID,
                DEFAULT_NOTIFICATION_ID).hashCode();

        CarnivalNotificationExtender carnivalNotificationExtender =
                new CarnivalNotificationExtender(getApplicationContext());
        carnivalNotificationExtender.setMessage(carnivalMessage);

        // The extender fills in the notification's content; the full push bundle is attached as
        // extras.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(getBaseContext());
        builder.addExtras(bundle);
        builder.extend(carnivalNotificationExtender);

        NotificationManager notificationManager =
                (NotificationManager) getApplicationContext().getSystemService(NOTIFICATION_SERVICE);
        notificationManager.notify(notificationId, builder.build());
    }

    private void publishUrlLinkNotification(@NonNull Bundle bundle) {
        int notificationId = bundle.getString(Global.EXTRA_NOTIFICATION_ID,
                DEFAULT_NOTIFICATION_ID).hashCode();

        // The "_u" value becomes the data of an ACTION_VIEW Intent.
        String uri = bundle.getString("_u");

        // Create a URL Intent
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(uri));

        CarnivalNotificationExtender carnivalNotificationExtender =
                new CarnivalNotificationExtender(getApplicationContext());

        NotificationCompat.Builder builder = new NotificationCompat.Builder(getBaseContext());
        builder.addExtras(bundle);
        builder.extend(carnivalNotificationExtender);
        // Unlike a regular message, a link push sets its own tap action here.
        builder.setContentIntent(pendingIntentForLinkPush(intent));

        NotificationManager notificationManager =
                (NotificationManager) getApplicationContext().
                        getSystemService(NOTIFICATION_SERVICE);
        notificationManager.notify(notificationId, builder.build());
    }

    @NonNull
    protected static NotificationConfig getNotificationConfig() {
        // Lazy creation makes the return value non-null even after setNotificationConfig(null).
        if( notificationConfig == null) {
            notificationConfig = new NotificationConfig();
        }
        return notificationConfig;
    }

    protected static void setNotificationConfig(@Nullable NotificationConfig notificationConfig) {
        GcmIntentService.notificationConfig = notificationConfig;
    }

    @NonNull
    private PendingIntent pendingIntentForLinkPush(@NonNull Intent intent) {
        intent.addFlags(Intent.FLAG_FROM_BACKGROUND);

        return buildStack(getApplicationContext(), intent);
    }

    @NonNull
    private PendingIntent buildStack(@NonNull Context context, @NonNull Intent intent) {
        Intent defaultIntent = getDefaultIntent(context);

        // The launch intent is added first and the URL intent last, so the URL opens with the app
        // underneath it in the back stack.
        TaskStackBuilder builder = TaskStackBuilder.create(context);
        if (defaultIntent != null) {
            builder.addNextIntent(defaultIntent);
        }

        builder.addNextIntent(intent);

        // Request code 0 with FLAG_UPDATE_CURRENT updates a matching existing PendingIntent
        // instead of creating a second one.
        return builder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    @Nullable
    private Intent getDefaultIntent(@NonNull Context context) {
        Intent intent = null;

        PackageManager manager;
        try {
            manager = context.getPackageManager();
            // getLaunchIntentForPackage returns null for a package without a launcher activity,
            // and a NameNotFoundException is swallowed; in both cases null is returned and the
            // stack holds only the URL intent.
            PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);

            intent = manager.getLaunchIntentForPackage(info.packageName);

            if (null != intent) {
                // CLEAR_TOP with SINGLE_TOP reuses a running launch activity instead of stacking a
                // new copy.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            }
        } catch (PackageManager.NameNotFoundException e) {
        }

        return intent;
    }


}
