// Stand-in for android.support.v13.app.FragmentCompat of the support-v13 library (not served at 28.0.0):
// only the callback interface that the app's map fragment implements.
package android.support.v13.app;

public class FragmentCompat {

    /**
     * Receives the outcome of a run-time permission request.
     */
    public interface OnRequestPermissionsResultCallback {
        void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);
    }
}
