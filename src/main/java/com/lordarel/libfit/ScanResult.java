/*
 * An immutable record of one scan hit: name, address and signal strength. The copy constructor
 * turns any IScanResult into this parcelable form. writeToParcel and CREATOR must use the same
 * field order, name then address then rssi, or the fields come back swapped.
 */
package com.lordarel.libfit;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A device found by a scan; parcelable so that it travels in an Intent and a saved state.
 */
public class ScanResult implements IScanResult, Parcelable {
    private final String name;
    private final String macAddress;
    private final int rssi;

    public ScanResult(String name, String macAddress, int rssi) {
        this.name = name;
        this.macAddress = macAddress;
        this.rssi = rssi;
    }

    /**
     * Copies the three values out of the given result, so later changes to that object do not
     * reach this one.
     */
    public ScanResult(IScanResult scanResult) {
        this(scanResult.getName(), scanResult.getMacAddress(), scanResult.getRssi());
    }

    @Override
    public String getMacAddress() {
        return macAddress;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public int getRssi() {
        return rssi;
    }

    @Override
    public int describeContents() {
        // 0 because no file descriptors are written to the parcel.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(macAddress);
        dest.writeInt(rssi);
    }

    public static final Creator<ScanResult> CREATOR = new Creator<ScanResult>() {
        @Override
        public ScanResult createFromParcel(Parcel source) {
            // Java evaluates arguments left to right, so the two strings are read in the order
            // writeToParcel wrote them.
            return new ScanResult(source.readString(), source.readString(), source.readInt());
        }

        @Override
        public ScanResult[] newArray(int size) {
            return new ScanResult[size];
        }
    };
}
