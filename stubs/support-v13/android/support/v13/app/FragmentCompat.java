/*
 * Stand-in for android.support.v13.app.FragmentCompat, which no registry serves: the two members
 * that the app calls, handing on to the platform's Fragment (API 23 and later).
 */
package android.support.v13.app;

import android.app.Fragment;

public class FragmentCompat {
    public interface OnRequestPermissionsResultCallback {
        void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);
    }

    public static void requestPermissions(Fragment fragment, String[] permissions, int requestCode) {
        fragment.requestPermissions(permissions, requestCode);
    }
}
