/*
 * Receives reply bytes in onSuccess and hands them, together with the enabled flag captured at
 * creation, to the captured device's _lambda$setGPSStatus$31.
 */
package com.lordarel.libfit.real;

import java.lang.invoke.LambdaForm$Hidden;

final class BluetoothDevice$$Lambda$32 implements BluetoothDevice.IReceiverSuccess {
    private final BluetoothDevice arg$1;
    private final boolean arg$2;

    private BluetoothDevice$$Lambda$32(BluetoothDevice bluetoothDevice, boolean enabled) {
        this.arg$1 = bluetoothDevice;
        this.arg$2 = enabled;
    }

    @Override
    @LambdaForm$Hidden
    public void onSuccess(byte[] data) {
        this.arg$1._lambda$setGPSStatus$31(this.arg$2, data);
    }

    private static BluetoothDevice.IReceiverSuccess get$Lambda(BluetoothDevice bluetoothDevice, boolean enabled) {
        return new BluetoothDevice$$Lambda$32(bluetoothDevice, enabled);
    }

    /**
     * Each call returns a new instance; the flag is stored as a primitive, so it cannot change
     * after construction.
     */
    public static BluetoothDevice.IReceiverSuccess lambdaFactory$(BluetoothDevice bluetoothDevice, boolean enabled) {
        return new BluetoothDevice$$Lambda$32(bluetoothDevice, enabled);
    }
}
