/*
 * Receives reply bytes in onSuccess and passes the int captured at creation, then the bytes, to
 * the captured device's _lambda$setFlamePeriod$36.
 */
package com.lordarel.libfit.real;

import java.lang.invoke.LambdaForm$Hidden;

final class BluetoothDevice$$Lambda$37 implements BluetoothDevice.IReceiverSuccess {
    private final BluetoothDevice arg$1;
    private final int arg$2;

    /**
     * The int is stored by value, so the callback reports the number it was built with even if the
     * caller's source changes later.
     */
    private BluetoothDevice$$Lambda$37(BluetoothDevice bluetoothDevice, int value) {
        this.arg$1 = bluetoothDevice;
        this.arg$2 = value;
    }

    @Override
    @LambdaForm$Hidden
    public void onSuccess(byte[] data) {
        this.arg$1._lambda$setFlamePeriod$36(this.arg$2, data);
    }

    private static BluetoothDevice.IReceiverSuccess get$Lambda(BluetoothDevice bluetoothDevice, int value) {
        return new BluetoothDevice$$Lambda$37(bluetoothDevice, value);
    }

    public static BluetoothDevice.IReceiverSuccess lambdaFactory$(BluetoothDevice bluetoothDevice, int value) {
        return new BluetoothDevice$$Lambda$37(bluetoothDevice, value);
    }
}
