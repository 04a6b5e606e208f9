// Stand-in for com.google.android.gms.gcm.GoogleCloudMessaging of play-services-gcm (not served):
// only the scope constant used when asking InstanceID for a GCM token.
package com.google.android.gms.gcm;

public class GoogleCloudMessaging {

    /**
     * Scope of a token that lets the sender reach this app through GCM.
     */
    public static final String INSTANCE_ID_SCOPE = "GCM";
}
