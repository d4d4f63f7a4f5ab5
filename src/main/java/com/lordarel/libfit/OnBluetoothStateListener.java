package com.lordarel.libfit;

/**
 * Allows to be notified about the state changing on Bluetooth modem
 */
public interface OnBluetoothStateListener {

    /**
     * Registered through IBluetoothAdapter#registerBluetoothStateListener; called when the modem
     * turns on.
     */
    void onBluetoothEnabled();

    void onBluetoothDisabled();

}
