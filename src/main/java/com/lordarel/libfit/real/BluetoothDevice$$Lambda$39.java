/*
 * Receives reply bytes in onSuccess and passes the int captured at creation, then the bytes, to
 * the captured device's _lambda$setFlameRange$38.
 */
package com.lordarel.libfit.real;

import java.lang.invoke.LambdaForm$Hidden;

final class BluetoothDevice$$Lambda$39 implements BluetoothDevice.IReceiverSuccess {
    private final BluetoothDevice arg$1;
    private final int arg$2;

    /**
     * Holds the int by value, so each instance keeps the number it was built with.
     */
    private BluetoothDevice$$Lambda$39(BluetoothDevice bluetoothDevice, int value) {
        this.arg$1 = bluetoothDevice;
        this.arg$2 = value;
    }

    @Override
    @LambdaForm$Hidden
    public void onSuccess(byte[] data) {
        this.arg$1._lambda$setFlameRange$38(this.arg$2, data);
    }

    private static BluetoothDevice.IReceiverSuccess get$Lambda(BluetoothDevice bluetoothDevice, int value) {
        return new BluetoothDevice$$Lambda$39(bluetoothDevice, value);
    }

    /**
     * A new callback per call.
     */
    public static BluetoothDevice.IReceiverSuccess lambdaFactory$(BluetoothDevice bluetoothDevice, int value) {
        return new BluetoothDevice$$Lambda$39(bluetoothDevice, value);
    }
}
