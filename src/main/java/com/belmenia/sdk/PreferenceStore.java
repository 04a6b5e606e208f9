package com.belmenia.sdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Gives subclasses the SDK's preference file ("CorePushPrefs", the file EventStoreImpl also
 * uses) and the app's default preferences. Both are opened through the application context that
 * Carnival.init stores, so they are only available after startEngine().
 */
abstract class PreferenceStore {

    protected PreferenceStore() {
    }

    protected Context getContext() {
        return Carnival.getInstance().getApplicationContext();
    }

    protected SharedPreferences getSharedPreferences() {
        return getContext().getSharedPreferences(Global.PREFS_KEY, Context.MODE_PRIVATE);
    }

    protected SharedPreferences getDefaultPreferences() {
        return PreferenceManager.getDefaultSharedPreferences(getContext());
    }
}
