/*
 * Routes the reply bytes of a single action to a captured BluetoothDevice's
 * _lambda$setDigitsAutoBrightness$13, passing the boolean captured at creation first.
 */
package com.lordarel.libfit.real;

import java.lang.invoke.LambdaForm$Hidden;

final class BluetoothDevice$$Lambda$14 implements BluetoothDevice.IReceiverSuccess {
    private final BluetoothDevice arg$1;
    private final boolean arg$2;

    private BluetoothDevice$$Lambda$14(BluetoothDevice bluetoothDevice, boolean enabled) {
        this.arg$1 = bluetoothDevice;
        this.arg$2 = enabled;
    }

    private static BluetoothDevice.IReceiverSuccess get$Lambda(BluetoothDevice bluetoothDevice, boolean enabled) {
        return new BluetoothDevice$$Lambda$14(bluetoothDevice, enabled);
    }

    public static BluetoothDevice.IReceiverSuccess lambdaFactory$(BluetoothDevice bluetoothDevice, boolean enabled) {
        return new BluetoothDevice$$Lambda$14(bluetoothDevice, enabled);
    }

    @Override
    @LambdaForm$Hidden
    public void onSuccess(byte[] data) {
        // The byte array arrives from the caller of onSuccess and is forwarded unchanged with the
        // stored flag.
        this.arg$1._lambda$setDigitsAutoBrightness$13(this.arg$2, data);
    }
}
