package com.belmenia.sdk;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

/**
 * Builds the default notification of a push from the payload already added to the builder and
 * the current {@link NotificationConfig}: the payload's "alert" is the text, the message's title
 * (or the app's name) the title. A tap starts the config's content intent, or else the app's
 * launch activity, with the payload as extras.
 */
public class CarnivalNotificationExtender implements NotificationCompat.Extender {

    private final Context context;
    private Message message;

    public CarnivalNotificationExtender(Context context) {
        this.context = context;
    }

    public void setMessage(@Nullable Message message) {
        this.message = message;
    }

    @Override
    public NotificationCompat.Builder extend(NotificationCompat.Builder builder) {
        NotificationConfig config = GcmIntentService.getNotificationConfig();
        Bundle payload = builder.getExtras();

        String text = payload.getString("alert");
        CharSequence title = (message != null && !TextUtils.isEmpty(message.getTitle()))
                ? message.getTitle()
                : context.getPackageManager().getApplicationLabel(context.getApplicationInfo());

        builder.setSmallIcon(config.smallIcon != 0 ? config.smallIcon : context.getApplicationInfo().icon)
                .setContentTitle(title)
                .setContentText(text)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(text))
                .setAutoCancel(true)
                .setContentIntent(contentIntent(config, payload));
        return builder;
    }

    @Nullable
    private PendingIntent contentIntent(NotificationConfig config, Bundle payload) {
        Intent intent;
        int requestCode;
        int flags;

        if (config.rawContentIntent != null) {
            // A copy, so payload extras never accumulate on the config's intent.
            intent = new Intent(config.rawContentIntent);
            requestCode = config.contentIntentRequestCode;
            flags = config.contentIntentFlags;
        } else {
            intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
            if (intent == null) {
                return null;
            }
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            // Same masking as Carnival.setNotificationResponder: a fresh, non-negative code per
            // notification, so each keeps its own payload.
            requestCode = (int) (System.currentTimeMillis() & 0xfffffff);
            flags = PendingIntent.FLAG_UPDATE_CURRENT;
        }

        // The payload carries "_nid", which SessionTracker reads from the started activity.
        intent.putExtras(payload);
        if (message != null) {
            intent.putExtra(Carnival.EXTRA_PARCELABLE_MESSAGE, message);
        }
        return PendingIntent.getActivity(context, requestCode, intent, flags);
    }
}
