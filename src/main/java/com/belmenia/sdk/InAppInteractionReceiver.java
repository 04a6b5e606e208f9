package com.belmenia.sdk;

import android.app.Activity;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.lang.ref.WeakReference;

/**
 * A BroadcastReceiver for in-app notification interactions
 */
class InAppInteractionReceiver extends BroadcastReceiver {
    private static final String TAG = InAppInteractionReceiver.class.getSimpleName();

    /**
     * A weak reference so the receiver does not keep the activity alive. Broadcasts arriving
     * before setActivity or after the activity is collected are dropped.
     */
    private WeakReference<Activity> activity = new WeakReference<Activity>(null);

    public InAppInteractionReceiver setActivity(Activity activity) {
        this.activity = new WeakReference<Activity>(activity);
        return this;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Activity currentActivity = this.activity.get();

        if (currentActivity != null) {
            // Without both an activity and a message, the broadcast is dropped without tracking.
            Message message = intent.getParcelableExtra("com.belmenia.sdk.PARCELABLE_MESSAGE");

            if (message != null) {
                // The tap is logged before either launch path runs.
                trackInAppMessageTap(message);
                if (message.getType().equals("fake_call_message")) {
                    // Show fake phone call screen
                    Intent i = new Intent(currentActivity.getApplicationContext(), FakePhoneCallActivity.class);
                    Bundle fpcBundle = FakePhoneCallActivity.buildBundle(message);
                    // The original extras go in first, so the message's fake call keys override
                    // any same-named keys.
                    i.putExtras(intent.getExtras());
                    i.putExtras(fpcBundle);
                    currentActivity.startActivity(i);
                } else {
                    // Launch Intent for general in-app notification interactions

                    // Build an Intent from the payload data
                    launchIntent(currentActivity, intent.getExtras(), GcmIntentService.getNotificationConfig(), message);
                }
            }
        }
    }

    /**
     * Track the in-app message interaction as a session event
     * @param message The in-app message being tapped
     */
    private void trackInAppMessageTap(Message message) {
        SessionEvent inAppTap = new SessionEvent(SessionEvent.EVENT_IN_APP_TAP);
        inAppTap.setMessageId(message.getMessageID());

        Carnival.getInstance().logEvent(inAppTap);
    }

    /**
     * Launches an Intent based on the message payload and current
     * {@link NotificationConfig}
     *
     * @param context The current {@link Context}
     * @param bundle The full GCM message payload extras
     * @param config The current {@link NotificationConfig}
     * @param carnivalMessage The payload data of the message
     */
    private void launchIntent(Context context, Bundle bundle,
                              NotificationConfig config, Message carnivalMessage) {
        Intent intent;
        Class clazz = null;

        // The raw intent is copied so that per-message extras never accumulate on the shared
        // config intent.
        if (config.rawContentIntent != null) {
            // Use the raw content Intent and attach the payload extras
            intent = new Intent(config.rawContentIntent);
            intent.putExtras(bundle);
        } else {
            // Build a message Activity Intent
            intent = MessageActivity.intentForMessage(context, bundle, carnivalMessage);
        }

        // An intent without a component is never launched. A class that cannot be found is only
        // logged.
        if (intent.getComponent() != null) {
            // Try to grab the Intent's class type
            String className = intent.getComponent().getClassName();

            try {
                clazz = Class.forName(className);
            } catch (ClassNotFoundException e) {
                Carnival.getLogger().e(Global.LOG_TAG, "Failed to find class \"" + className
                        + "\" while building Intent from In-App Notification interaction.");
            }
        }

        if (clazz != null) {
            // Start service, Activity, or BroadcastReceiver, depending on class type
            if (Service.class.isAssignableFrom(clazz)) {
                context.startService(intent);
            } else if (Activity.class.isAssignableFrom(clazz)) {
                context.startActivity(intent);
            } else if (BroadcastReceiver.class.isAssignableFrom(clazz)) {
                context.sendBroadcast(intent);
            } else {
                // This throws out of onReceive for a component class of any other type.
                throw new IllegalArgumentException("All Intents used in notification actions should be explicitly defined with a Service, Activity, or BroadcastReceiver class");
            }
        }
    }
}
