/*
 * Shows the missing-permission screen, asks for both location permissions by itself on the first
 * resume after a fresh creation, and lets the user ask again with a button. The fragment's own
 * request returns to onRequestPermissionsResult here, which forwards it to the activity. The
 * button asks the activity to make the request, so the result goes straight to the activity. The
 * permission array and request code match the activity's, so the activity's
 * REQUEST_LOCATION_PERMISSION case handles both routes.
 */
package com.lordarel.clock.ui.scan;

import android.Manifest;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v13.app.FragmentCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.lordarel.clock.R;

public class FragmentNoPermissions extends Fragment implements View.OnClickListener,
        FragmentCompat.OnRequestPermissionsResultCallback {
    private static final int REQUEST_LOCATION_PERMISSION = 2048;
    private static String[] permissions = new String[]{
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION};

    private Button buttonPermissions;
    private Boolean firstLaunch;

    public FragmentNoPermissions() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This is true only for a freshly created fragment, so a fragment rebuilt from saved state
        // does not prompt by itself.
        firstLaunch = savedInstanceState == null;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_no_permissions, container, false);
    }

    @Override
    public void onStart() {
        super.onStart();
        buttonPermissions = (Button) getActivity().findViewById(R.id.button_permissions);
        buttonPermissions.setOnClickListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        final ActivityDevicesScan activityDevicesScan = (ActivityDevicesScan) getActivity();

        // The request is posted to the main looper to run 100 ms later, not issued inside
        // onResume. It is skipped if the activity already holds both permissions.
        if (firstLaunch && !activityDevicesScan.checkPermission()) {
            new Handler(Looper.getMainLooper()).postDelayed(() ->
                    FragmentCompat.requestPermissions(this, permissions, REQUEST_LOCATION_PERMISSION), 100);
        }
        // The flag is cleared on every resume, so only the first resume can trigger the automatic
        // prompt.
        firstLaunch = false;
    }

    @Override
    public void onStop() {
        super.onStop();
        buttonPermissions.setOnClickListener(null);
        buttonPermissions = null;
    }

    @Override
    public void onClick(View v) {
        final ActivityDevicesScan activityDevicesScan = (ActivityDevicesScan) getActivity();
        activityDevicesScan.requestPermission();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Forwarding keeps a single handling path in the activity, which updates its flag and
        // re-decides which screen to show.
        final ActivityDevicesScan activityDevicesScan = (ActivityDevicesScan) getActivity();
        activityDevicesScan.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
