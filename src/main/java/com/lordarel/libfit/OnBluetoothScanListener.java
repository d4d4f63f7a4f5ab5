package com.lordarel.libfit;

import java.util.Collection;

/**
 * Listener notify events during search devices around.
 *
 * @see IBluetoothAdapter
 */
public interface OnBluetoothScanListener {

    /**
     * Notifies about starting scanning devices
     */
    void onScanStart();

    /**
     * Called with the devices found during scanning
     * started by {@see IBluetoothAdapter#startScan()}.
     */
    void onScanUpdate(Collection<IScanResult> scanResults);

    /**
     * Notifies about stopping scanning.
     * Internal error can appear. In this case e will be setup, otherwise null value.
     */
    void onScanStop(Throwable e);

}
