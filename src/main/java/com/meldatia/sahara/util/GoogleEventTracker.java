package com.meldatia.sahara.util;

import android.content.Context;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

// THIS IS A SINGLE TON CLASS
public class GoogleEventTracker {

    public static final String VIEW_CATEGORY = "View";
    private static GoogleAnalytics mGaInstance;
    private static Tracker mTracker;
    /**
     * Created once; every caller shares this tracker.
     */
    private static GoogleEventTracker mEventTrackerInstance;

    protected GoogleEventTracker() {

    }

    // This is the default method where we should pass the constant value as GA_Property_ID
    public static GoogleEventTracker getInstance(Context con, String GA_Property_ID) {
        // Only the first call builds the tracker; later calls ignore their context and property
        // ID.
        if (mEventTrackerInstance == null) {
            mGaInstance = GoogleAnalytics.getInstance(con);
            mTracker = mGaInstance.newTracker(GA_Property_ID);
            // Applies to every hit this tracker sends.
            mTracker.enableAdvertisingIdCollection(true);
            mEventTrackerInstance = new GoogleEventTracker();
        }
        return mEventTrackerInstance;
    }


    /**
     * value is unboxed by setValue, so it must not be null.
     */
    public void logEvent(String category, String action, String label, Long value) {
        mTracker.send(new HitBuilders.EventBuilder()
                .setCategory(category)
                .setAction(action)
                .setLabel(label)
                .setValue(value)
                .build());
    }


    /*
     * This method will be used to track a screen view in the application.
     */
    public void logScreen(String googleAnalyticsScreenName) {
        // The screen name stays on the tracker and is also attached to later event hits.
        mTracker.setScreenName(googleAnalyticsScreenName);
        mTracker.send(new HitBuilders.AppViewBuilder().build());
    }

}
