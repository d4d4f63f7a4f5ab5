package com.lordarel.libfit;

/**
 * It entity provides for search clocks in interval for {@see IBluetoothDevice} availability.
 * Also adapter manage connections to devices and notify about device availability to connect.
 *
 * @see IBluetoothDevice
 * @see OnBluetoothScanListener
 * @see OnBluetoothConnectionListener
 * @see OnBluetoothStateListener
 */
public interface IBluetoothAdapter {

    /**
     * Return current state Bluetooth modem.
     */
    boolean isEnabled();

    /**
     * Return "true" if adapter is scanning.
     */
    boolean isScanning();

    /**
     * Start scan for discover new {@see IBluetoothDevice}.
     *
     * @see #stopScan()
     */
    void startScan();

    /**
     * Stop scan for discover new {@see IBluetoothDevice}.
     */
    void stopScan();

    /**
     * Start the connection procedure to the device. The result is reported through
     * {@see OnBluetoothConnectionListener#onDeviceConnected} or
     * {@see OnBluetoothConnectionListener#onDeviceConnectionFail}.
     *
     * @param scanResult   the device to connect to
     * @param storageColor storage for the backlight colors of devices
     */
    void connect(final IScanResult scanResult, IStorageColor storageColor);

    /**
     * Start procedure disconnection.
     *
     * @param prepare whether to prepare for reconnection
     */
    void disconnect(boolean prepare);

    /**
     * If any device is currently connected, it will be returned, otherwise {@code null} will be returned.
     */
    IBluetoothDevice getCurrentDevice();

    /**
     * Listener allows to be notified about changing of Bluetooth adapter state.
     */
    void registerBluetoothStateListener(OnBluetoothStateListener listener);

    /**
     * Stops notifying the listener about state Bluetooth module
     */
    void unregisterBluetoothStateListener(OnBluetoothStateListener listener);

    /**
     * Allows listening for changes in the connection state
     */
    void registerBluetoothConnectionListener(OnBluetoothConnectionListener listener);

    /**
     * Stops notifying the listener about changing states connection with the device
     */
    void unregisterBluetoothConnectionListener(OnBluetoothConnectionListener listener);

    /**
     * Allows listening for changes in a scan state
     */
    void registerBluetoothScanListener(OnBluetoothScanListener listener);

    /**
     * Stops notifying the listener about changing states scan with devices
     */
    void unregisterBluetoothScanListener(OnBluetoothScanListener listener);

}
