package com.lordarel.libfit;

/**
 * Listener notify about some events into communication processes {@see IBluetoothDevice}.
 */
public interface OnBluetoothCommunicationListener {

    /**
     * Notifies about updated parameter in device
     */
    void onConfigChanged(IBluetoothDevice.Parameter parameter);

    /**
     * Notifies about fail updated parameter in device.
     */
    void onConfigChangeFailed(IBluetoothDevice.Parameter parameter, Throwable e);

}
