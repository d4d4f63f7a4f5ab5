/*
 * Shows the Bluetooth-disabled screen, and a tap on its enable button asks the host
 * ActivityDevicesScan to open the system enable prompt. The button listener is attached in onStart
 * and removed in onStop, so taps are handled only while the fragment is started.
 */
package com.lordarel.clock.ui.scan;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.lordarel.clock.R;

public class FragmentBluetoothDisabled extends Fragment implements View.OnClickListener {
    private Button buttonBluetoothEnable;

    public FragmentBluetoothDisabled() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_bluetooth_disabled, container, false);
    }

    @Override
    public void onStart() {
        super.onStart();

        // The button is found through the activity's view hierarchy, which relies on this
        // fragment's inflated layout already being attached by onStart.
        buttonBluetoothEnable = (Button) getActivity().findViewById(R.id.button_enable);
        buttonBluetoothEnable.setOnClickListener(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        buttonBluetoothEnable.setOnClickListener(null);
        buttonBluetoothEnable = null;
    }

    @Override
    public void onClick(View v) {
        // The cast assumes the host is ActivityDevicesScan; any other host throws
        // ClassCastException.
        final ActivityDevicesScan activityDevicesScan = (ActivityDevicesScan) getActivity();
        activityDevicesScan.requestEnableBluetooth();
    }
}
