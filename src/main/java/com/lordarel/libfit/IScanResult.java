package com.lordarel.libfit;

/**
 * Class contain result of scan devices.
 */
public interface IScanResult {

    /**
     * Returns Mac-address.
     *
     * @return never null
     */
    String getMacAddress();

    /**
     * Returns device name.
     *
     * @return can returns null
     */
    String getName();

    /**
     * Returns value level RSSI.
     */
    int getRssi();
}
