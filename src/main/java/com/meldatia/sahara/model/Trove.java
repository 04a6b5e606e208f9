/*
 * Keeps one process-wide holder for a base URL, an API key and a version, fetched through
 * getInstance and changed through plain setters.
 */
package com.meldatia.sahara.model;

import com.meldatia.sahara.common.ApplicationColors;

public class Trove {

    private static Trove mTrove;
    private String mBaseUrl;
    private String mApiKey;
    private String mVersion;

    /**
     * Creates the instance lazily on the first call, checking for null again inside a lock on the
     * ApplicationColors class so that two racing callers do not both construct one.
     */
    public static Trove getInstance() {
        if (mTrove == null) {
            synchronized (ApplicationColors.class) {
                if (mTrove == null) {
                    mTrove = new Trove();
                }
            }
        }
        return mTrove;
    }

    public String getmBaseUrl() {
        return mBaseUrl;
    }

    public void setmBaseUrl(String mBaseUrl) {
        this.mBaseUrl = mBaseUrl;
    }

    public String getmApiKey() {
        return mApiKey;
    }

    public void setmApiKey(String mApiKey) {
        this.mApiKey = mApiKey;
    }

    public String getmVersion() {
        return mVersion;
    }

    public void setmVersion(String mVersion) {
        this.mVersion = mVersion;
    }
}
