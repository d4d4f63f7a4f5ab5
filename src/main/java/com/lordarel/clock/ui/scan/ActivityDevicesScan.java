/*
 * Chooses which of three fragments the scan screen shows, based on two things: whether both
 * location permissions are granted and whether Bluetooth is enabled. makeDecision maps these to a
 * State, and changeState replaces the fragment only when that State differs from the current one.
 * The decision is re-run on create, on every start, after a permission result and on Bluetooth
 * state callbacks. Those callbacks arrive only between onStart and onStop. The State is kept
 * across recreation in the saved bundle, so a restored screen whose state is unchanged keeps the
 * fragment the framework restored instead of adding a new one.
 */
package com.lordarel.clock.ui.scan;

import android.Manifest;
import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.widget.Toast;

import com.lordarel.clock.Application;
import com.lordarel.clock.R;
import com.lordarel.libfit.IBluetoothAdapter;
import com.lordarel.libfit.OnBluetoothStateListener;

public class ActivityDevicesScan extends AppCompatActivity implements OnBluetoothStateListener {
    private static final int REQUEST_ENABLE_BT = 1024;
    private static final int REQUEST_LOCATION_PERMISSION = 2048;
    private static String[] permissions = new String[]{
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION};
    /**
     * The State name is saved under this key, and onCreate turns it back into a State with
     * State.valueOf.
     */
    private static String KEY_PREV_STATE = "KEY_PREV_STATE";
    private boolean permissionsGranted;
    private IBluetoothAdapter bluetoothAdapter;
    /**
     * This is null until the first decision, so the first changeState call always installs a
     * fragment.
     */
    private State state;

    enum State {
        NO_PERMISSIONS,
        BT_DISABLED,
        DEVICES_LIST
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_devices_scan);

        bluetoothAdapter = Application.getInstance().getBluetoothAdapter();

        permissionsGranted = checkPermission();

        if (savedInstanceState != null) {
            String nameState = savedInstanceState.getString(KEY_PREV_STATE);
            if (nameState != null) {
                state = State.valueOf(nameState);
            } else {
                state = null;
            }
        }

        makeDecision();

        // This check runs after makeDecision, so the enable prompt appears both on a first entry
        // into BT_DISABLED and when BT_DISABLED was restored from the bundle. changeState itself
        // prompts only when coming from NO_PERMISSIONS.
        if (state == State.BT_DISABLED)
            requestEnableBluetooth();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // state is never null here, because makeDecision in onCreate assigns it on every path.
        outState.putString(KEY_PREV_STATE, state.name());
    }

    /**
     * Returns true only if both fine and coarse location are granted; a single missing permission
     * fails the check.
     */
    boolean checkPermission() {
        for (final String permission : permissions) {
            if (ActivityCompat.checkSelfPermission(this, permission)
                    != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    void requestPermission() {
        ActivityCompat.requestPermissions(this, permissions,
                REQUEST_LOCATION_PERMISSION);
    }

    @Override
    public void onStart() {
        super.onStart();
        bluetoothAdapter.registerBluetoothStateListener(this);
        // Permissions are checked again on each start, so a change made while the activity was
        // stopped is picked up before deciding.
        permissionsGranted = checkPermission();
        makeDecision();
    }

    @Override
    public void onStop() {
        super.onStop();
        bluetoothAdapter.unregisterBluetoothStateListener(this);
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        // Only a cancelled Bluetooth enable request is acted on, by showing a toast; every other
        // request and result code is ignored.
        switch (requestCode) {
            case REQUEST_ENABLE_BT:
                //bluetooth result
                switch (resultCode) {
                    case Activity.RESULT_CANCELED:
                        Toast.makeText(this, "You must activate bluetooth for start scanning process.", Toast.LENGTH_SHORT).show();
                        break;
                }
                break;
        }
    }

    void requestEnableBluetooth() {
        //enable bluetooth first
        final Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
        startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT);
    }

    @Override
    public void onBluetoothEnabled() {
        makeDecision();
    }

    @Override
    public void onBluetoothDisabled() {
        makeDecision();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case REQUEST_LOCATION_PERMISSION:
                // An empty result means the request ended without an answer, so it is treated as
                // not granted.
                if (grantResults.length == 0) {
                    permissionsGranted = false;
                } else {
                    permissionsGranted = true;
                    // Any one denial clears the flag. For example, fine granted and coarse denied
                    // gives false, with one toast for the denied permission.
                    for (int iPermission = 0; iPermission < permissions.length; iPermission++) {
                        if (grantResults[iPermission] != PackageManager.PERMISSION_GRANTED) {
                            Toast.makeText(this, "Application needs permission to use location. Please, grant it.", Toast.LENGTH_SHORT).show();
                            permissionsGranted = false;
                        }
                    }
                }
                makeDecision();
                break;
        }
    }

    /**
     * Calling this with the current state does nothing, so repeated decisions from onStart and
     * from Bluetooth callbacks do not recreate the fragment.
     */
    private void changeState(final State newState) {
        final State prevState = state;
        if (state != newState) {
            state = newState;
            FragmentManager fragmentManager = getFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            Fragment fragment = null;
            switch (newState) {
                case NO_PERMISSIONS:
                    fragment = new FragmentNoPermissions();
                    break;
                case BT_DISABLED:
                    fragment = new FragmentBluetoothDisabled();
                    // Prompts for Bluetooth only when moving on from the permission screen. The
                    // path from onCreate prompts in the other cases.
                    if (prevState == State.NO_PERMISSIONS)
                        requestEnableBluetooth();
                    break;
                case DEVICES_LIST:
                    fragment = new FragmentScanResult();
                    break;
            }
            fragmentTransaction.replace(R.id.fragment_container, fragment);
            // Allowing state loss lets the swap go ahead even after onSaveInstanceState, but such
            // a change can be lost if the activity is then recreated.
            fragmentTransaction.commitAllowingStateLoss();
        }
    }

    /**
     * Permissions come first: without them, NO_PERMISSIONS is chosen whatever the adapter's state.
     */
    private void makeDecision() {
        if (permissionsGranted) {
            if (bluetoothAdapter.isEnabled()) {
                changeState(State.DEVICES_LIST);
            } else {
                changeState(State.BT_DISABLED);
            }
        } else {
            changeState(State.NO_PERMISSIONS);
        }
    }
}
