package com.belmenia.sdk;

/**
 * Kinds of message impressions. The code is sent as the code of a session event.
 */
public enum CarnivalImpressionType {
    IMPRESSION_TYPE_IN_APP_VIEW(2001);

    private final int code;

    CarnivalImpressionType(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
