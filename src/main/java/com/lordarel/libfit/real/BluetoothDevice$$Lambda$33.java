/*
 * Forwards reply bytes from onSuccess to the captured device's _lambda$fetchGPSSignal$32; unlike
 * sibling callbacks it captures no extra argument, so the bytes are the only input.
 */
package com.lordarel.libfit.real;

import java.lang.invoke.LambdaForm$Hidden;

final class BluetoothDevice$$Lambda$33 implements BluetoothDevice.IReceiverSuccess {
    private final BluetoothDevice arg$1;

    private BluetoothDevice$$Lambda$33(BluetoothDevice bluetoothDevice) {
        this.arg$1 = bluetoothDevice;
    }

    @Override
    @LambdaForm$Hidden
    public void onSuccess(byte[] data) {
        this.arg$1._lambda$fetchGPSSignal$32(data);
    }

    private static BluetoothDevice.IReceiverSuccess get$Lambda(BluetoothDevice bluetoothDevice) {
        return new BluetoothDevice$$Lambda$33(bluetoothDevice);
    }

    /**
     * A new instance is made per call even though its only state is the device reference.
     */
    public static BluetoothDevice.IReceiverSuccess lambdaFactory$(BluetoothDevice bluetoothDevice) {
        return new BluetoothDevice$$Lambda$33(bluetoothDevice);
    }
}
