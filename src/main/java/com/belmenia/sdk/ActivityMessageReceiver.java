package com.belmenia.sdk;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import java.lang.ref.WeakReference;

/**
 * Receives "com.belmenia.MessageIntent" for the started activity and shows the message as an
 * in-app notification there. The in-app message check sends the message itself; a received push
 * sends only its message id, and the message is then fetched (cache first). Nothing is shown while
 * in-app notifications are disabled or when the app's display listener declines.
 */
class ActivityMessageReceiver extends BroadcastReceiver {

    /**
     * A weak reference so the receiver does not keep the activity alive.
     */
    private WeakReference<Activity> activity = new WeakReference<Activity>(null);

    public ActivityMessageReceiver setActivity(Activity activity) {
        this.activity = new WeakReference<Activity>(activity);
        return this;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        final Activity currentActivity = this.activity.get();
        if (currentActivity == null) {
            return;
        }

        Message message = intent.getParcelableExtra(Carnival.EXTRA_PARCELABLE_MESSAGE);
        if (message != null) {
            showMessage(currentActivity, message);
        } else {
            final String messageId = intent.getStringExtra(Carnival.EXTRA_MESSAGE_ID);
            if (messageId != null) {
                Carnival.getMessage(messageId, new Carnival.CarnivalHandler<Message>() {
                    @Override
                    public void onSuccess(final Message fetchedMessage) {
                        // A fetched message arrives on the executor's thread.
                        currentActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                showMessage(currentActivity, fetchedMessage);
                            }
                        });
                    }

                    @Override
                    public void onFailure(Error error) {
                        Carnival.getLogger().e(Global.LOG_TAG, "Failed to get message " + messageId + ": " + error.getMessage());
                    }
                });
            }
        }
    }

    private void showMessage(Activity activity, final Message message) {
        Carnival carnival = Carnival.getInstance();
        if (!carnival.isInAppNotificationsEnabled()) {
            return;
        }
        Carnival.OnInAppNotificationDisplayListener listener = carnival.getOnInAppNotificationDisplayListener();
        if (listener != null && !listener.shouldPresentInAppNotification(message)) {
            return;
        }

        final Context appContext = activity.getApplicationContext();
        new InAppNotification.Builder(activity)
                .setTitle(message.getTitle())
                .setText(message.getText())
                .setImageUrl(message.getImageURL())
                .setOnShowListener(new InAppNotification.OnShowListener() {
                    @Override
                    public void onShow(InAppNotification inAppNotification) {
                        Carnival.registerMessageImpression(CarnivalImpressionType.IMPRESSION_TYPE_IN_APP_VIEW, message);
                    }
                })
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // InAppInteractionReceiver is registered for this action on the started
                        // activity and opens the message.
                        Intent tapped = new Intent(Global.CARNIVAL_IN_APP_TAPPED);
                        tapped.putExtra(Carnival.EXTRA_PARCELABLE_MESSAGE, message);
                        tapped.putExtra(Carnival.EXTRA_MESSAGE_ID, message.getMessageID());
                        appContext.sendBroadcast(tapped);
                    }
                })
                .build()
                .show();
    }
}
