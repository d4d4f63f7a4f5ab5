package com.lordarel.libfit;

/**
 * Allows to be notified about any state change through this directly connectivity.
 */
public interface OnBluetoothConnectionListener {

    /**
     * Called when connection was established correctly
     */
    void onDeviceConnected(IBluetoothDevice connectedDevice);

    /**
     * Called when connection to the device was finished with an error
     */
    void onDeviceConnectionFail(IBluetoothDevice connectedDevice, Throwable e);

    /**
     * Called when connection was lost.
     */
    void onDeviceDisconnected(IBluetoothDevice connectedDevice, Throwable e);

}
