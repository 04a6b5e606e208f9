package com.belmenia.sdk;

import android.content.Intent;
import android.support.annotation.DrawableRes;

/**
 * Settings for the notifications GcmIntentService posts. The content intent set here is kept as
 * given (rawContentIntent); a notification tap and an in-app notification tap both start a copy of
 * it with the push payload added. Without one, the app's launch activity is opened for a
 * notification and MessageActivity for an in-app notification.
 */
public class NotificationConfig {

    @DrawableRes
    int smallIcon;
    Intent rawContentIntent;
    int contentIntentRequestCode;
    int contentIntentFlags;

    public NotificationConfig() {
    }

    /**
     * @param smallIcon the notification icon drawable; 0 means the app's icon
     */
    public void setSmallIcon(@DrawableRes int smallIcon) {
        this.smallIcon = smallIcon;
    }

    /**
     * @param intent      the Intent started when the notification is tapped
     * @param requestCode request code of the PendingIntent built from it
     * @param flags       flags of that PendingIntent, e.g. PendingIntent.FLAG_UPDATE_CURRENT
     */
    public void setDefaultContentIntent(Intent intent, int requestCode, int flags) {
        this.rawContentIntent = intent;
        this.contentIntentRequestCode = requestCode;
        this.contentIntentFlags = flags;
    }
}
