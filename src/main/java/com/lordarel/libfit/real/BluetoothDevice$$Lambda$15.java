/*
 * Builds the outgoing bytes for a single action on demand by handing a captured
 * IBluetoothDevice.TimeFormat to the captured BluetoothDevice's _lambda$setDigitsTimeFormat$14 and
 * returning whatever array it produces.
 */
package com.lordarel.libfit.real;

import com.lordarel.libfit.IBluetoothDevice;

import java.lang.invoke.LambdaForm$Hidden;

final class BluetoothDevice$$Lambda$15 implements CommunicationHelper.ActionSingle.IDataSource {
    private final BluetoothDevice arg$1;
    /**
     * Stored exactly as given, so a null passed to lambdaFactory$ reaches the instance method as
     * null.
     */
    private final IBluetoothDevice.TimeFormat arg$2;

    private BluetoothDevice$$Lambda$15(BluetoothDevice bluetoothDevice, IBluetoothDevice.TimeFormat timeFormat) {
        this.arg$1 = bluetoothDevice;
        this.arg$2 = timeFormat;
    }

    private static CommunicationHelper.ActionSingle.IDataSource get$Lambda(BluetoothDevice bluetoothDevice, IBluetoothDevice.TimeFormat timeFormat) {
        return new BluetoothDevice$$Lambda$15(bluetoothDevice, timeFormat);
    }

    public static CommunicationHelper.ActionSingle.IDataSource lambdaFactory$(BluetoothDevice bluetoothDevice, IBluetoothDevice.TimeFormat timeFormat) {
        return new BluetoothDevice$$Lambda$15(bluetoothDevice, timeFormat);
    }

    @Override
    @LambdaForm$Hidden
    public byte[] getData() {
        // Evaluated afresh on every getData call, with no result kept between calls.
        return this.arg$1._lambda$setDigitsTimeFormat$14(this.arg$2);
    }
}
