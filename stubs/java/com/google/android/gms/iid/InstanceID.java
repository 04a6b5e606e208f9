// Stand-in for com.google.android.gms.iid.InstanceID of play-services-iid (not served). Tokens come
// from the Google Play services app, which is absent here, so getToken always fails the way the
// real client fails without it.
package com.google.android.gms.iid;

import android.content.Context;

import java.io.IOException;

public class InstanceID {

    /**
     * Message of the IOException thrown when the Play services app cannot be reached.
     */
    public static final String ERROR_SERVICE_NOT_AVAILABLE = "SERVICE_NOT_AVAILABLE";

    private static final InstanceID INSTANCE = new InstanceID();

    private InstanceID() {
    }

    public static InstanceID getInstance(Context context) {
        return INSTANCE;
    }

    /**
     * Without the Play services app there is no one to issue a token.
     *
     * @throws IOException always, with message {@link #ERROR_SERVICE_NOT_AVAILABLE}
     */
    public String getToken(String authorizedEntity, String scope) throws IOException {
        throw new IOException(ERROR_SERVICE_NOT_AVAILABLE);
    }
}
