/*
 * Binds a BluetoothDevice and an int so that a group success callback forwards its result list to
 * that device's _lambda$setTimeZoneUTC$9, together with the int fixed when the callback was made.
 */
package com.lordarel.libfit.real;

import java.lang.invoke.LambdaForm$Hidden;
import java.util.List;

final class BluetoothDevice$$Lambda$10 implements BluetoothDevice.IGroupReceiverSuccess {
    private final BluetoothDevice arg$1;
    private final int arg$2;

    private BluetoothDevice$$Lambda$10(BluetoothDevice bluetoothDevice, int value) {
        this.arg$1 = bluetoothDevice;
        this.arg$2 = value;
    }

    private static BluetoothDevice.IGroupReceiverSuccess get$Lambda(BluetoothDevice bluetoothDevice, int value) {
        return new BluetoothDevice$$Lambda$10(bluetoothDevice, value);
    }

    /**
     * The constructor is private, so this is the way to obtain an instance, and each call returns
     * a new object.
     */
    public static BluetoothDevice.IGroupReceiverSuccess lambdaFactory$(BluetoothDevice bluetoothDevice, int value) {
        return new BluetoothDevice$$Lambda$10(bluetoothDevice, value);
    }

    @Override
    @LambdaForm$Hidden
    public void onSuccess(List list) {
        // The raw List is passed on unchecked and unchanged, with the stored int as the first
        // argument.
        this.arg$1._lambda$setTimeZoneUTC$9(this.arg$2, list);
    }
}
