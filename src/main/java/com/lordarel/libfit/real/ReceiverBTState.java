/*
 * Turns the system Bluetooth state broadcast into a boolean callback. register subscribes this
 * receiver to the state-changed action, and onReceive calls the listener with true for the on
 * state and false for the off state. Registered without a handler, the receiver and thus the
 * listener run on the main thread.
 */
package com.lordarel.libfit.real;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * Reports the system's Bluetooth switching on and off.
 */
public class ReceiverBTState extends BroadcastReceiver {
    private final OnStateListener listener;

    public ReceiverBTState(OnStateListener listener) {
        this.listener = listener;
    }

    public void register(Context context) {
        context.registerReceiver(this, new IntentFilter(android.bluetooth.BluetoothAdapter.ACTION_STATE_CHANGED));
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The turning on and turning off states in between are ignored.
        switch (intent.getIntExtra(android.bluetooth.BluetoothAdapter.EXTRA_STATE, android.bluetooth.BluetoothAdapter.ERROR)) {
            // A missing extra defaults to ERROR, which no case matches, so such a broadcast is
            // dropped as well.
            case android.bluetooth.BluetoothAdapter.STATE_ON:
                listener.onBTStateChanged(true);
                break;
            case android.bluetooth.BluetoothAdapter.STATE_OFF:
                listener.onBTStateChanged(false);
                break;
        }
    }

    /**
     * Called once per on or off broadcast; a repeated state is passed on again, not filtered.
     */
    public interface OnStateListener {
        void onBTStateChanged(boolean enabled);
    }
}
