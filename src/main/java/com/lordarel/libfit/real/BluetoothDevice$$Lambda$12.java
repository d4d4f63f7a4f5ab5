/*
 * Binds a BluetoothDevice and an int to the single-reply success callback, so the reply bytes
 * reach that instance's _lambda$setDigitsBrightness$11 along with the int chosen when the callback
 * was created.
 */
package com.lordarel.libfit.real;

import java.lang.invoke.LambdaForm$Hidden;

final class BluetoothDevice$$Lambda$12 implements BluetoothDevice.IReceiverSuccess {
    private final BluetoothDevice arg$1;
    private final int arg$2;

    private BluetoothDevice$$Lambda$12(BluetoothDevice bluetoothDevice, int value) {
        this.arg$1 = bluetoothDevice;
        this.arg$2 = value;
    }

    private static BluetoothDevice.IReceiverSuccess get$Lambda(BluetoothDevice bluetoothDevice, int value) {
        return new BluetoothDevice$$Lambda$12(bluetoothDevice, value);
    }

    public static BluetoothDevice.IReceiverSuccess lambdaFactory$(BluetoothDevice bluetoothDevice, int value) {
        return new BluetoothDevice$$Lambda$12(bluetoothDevice, value);
    }

    @Override
    @LambdaForm$Hidden
    public void onSuccess(byte[] data) {
        // Runs on every onSuccess call with the same stored instance and int, and keeps nothing
        // between calls.
        this.arg$1._lambda$setDigitsBrightness$11(this.arg$2, data);
    }
}
