package com.belmenia.sdk;

import android.support.annotation.Nullable;
import android.text.TextUtils;

/** Represents a Carnival event source. */
public enum EventSource {

    // value is analytics provider name
    SOURCE_GA("Google Analytics"),
    SOURCE_MIXPANEL("Mixpanel"),
    SOURCE_FLURRY("Flurry Analytics"),
    SOURCE_LOCALYTICS("Localytics"),
    SOURCE_TAPLYTICS("Taplytics"),
    SOURCE_AMPLITUDE("Amplitude"),
    SOURCE_ADOBE("Adobe Analytics"),

    // carnival analytics are null
    SOURCE_CARNIVAL(null);

    /**
     * A null name marks the SDK's own source.
     */
    private String name;

    EventSource(@Nullable String name) {
        this.name = name;
    }

    @Nullable
    protected String getName() {
        return name;
    }

    /**
     * Convenience method to determine whether the provided name is a valid event source.
     *
     * @param name The name of the event source to be validated.
     * @return True if the name is valid, false otherwise.
     */
    protected static boolean isNameValid(String name) {
        // TextUtils.equals treats two nulls as equal, so a null name is valid. The match is exact
        // and case-sensitive.
        boolean isValid = false;

        for (EventSource eventSource : values()) {
            if (TextUtils.equals(name, eventSource.getName())) {
                isValid = true;
                break;
            }
        }

        return isValid;
    }
}
