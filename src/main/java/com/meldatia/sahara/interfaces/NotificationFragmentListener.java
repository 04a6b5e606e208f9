package com.meldatia.sahara.interfaces;

import android.net.Uri;

/**
 * Implemented by the activity hosting a notification fragment, which forwards its positive and
 * negative buttons here.
 */
public interface NotificationFragmentListener {

    /**
     * @param uri the notification's link, or null when the fragment has none.
     */
    void onPositive(Uri uri);

    void onNegative();
}
