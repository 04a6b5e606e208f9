package com.meldatia.sahara;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.belmenia.sdk.PushBaseUrl;
import com.meldatia.sahara.common.VolleyHelper;

import java.lang.reflect.Field;

/**
 * The app as every test starts it (named in src/test/resources/robolectric.properties). Robolectric
 * creates a new application per test but keeps the JVM, so the process-wide state an earlier
 * test's app left behind is dropped first, as a new process on a device starts without it.
 */
public class TestSaharaApplication extends SaharaApplication {

    @Override
    public void onCreate() {
        // The engine an earlier app started, and the base URL a push test set.
        PushBaseUrl.restore();
        dropRequestQueue();
        super.onCreate();
    }

    /**
     * A request still in flight when a test ends is never finished: its answer is posted to the main
     * looper, which Robolectric clears between tests, and Volley holds back every later request for
     * the same URL behind it. The old queue is cancelled and stopped; the app makes a new one.
     */
    private static void dropRequestQueue() {
        try {
            Field instance = VolleyHelper.class.getDeclaredField("mInstance");
            instance.setAccessible(true);
            VolleyHelper old = (VolleyHelper) instance.get(null);
            if (old != null) {
                old.getRequestQueue().cancelAll(new RequestQueue.RequestFilter() {
                    @Override
                    public boolean apply(Request<?> request) {
                        return true;
                    }
                });
                old.getRequestQueue().stop();
                instance.set(null, null);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
