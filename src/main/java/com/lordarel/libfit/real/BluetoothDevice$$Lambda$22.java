/*
 * Passes the reply bytes of a single action to a captured BluetoothDevice's
 * _lambda$setBacklightAutoBrightness$21, together with the boolean captured when the callback was
 * created.
 */
package com.lordarel.libfit.real;

import java.lang.invoke.LambdaForm$Hidden;

final class BluetoothDevice$$Lambda$22 implements BluetoothDevice.IReceiverSuccess {
    private final BluetoothDevice arg$1;
    private final boolean arg$2;

    private BluetoothDevice$$Lambda$22(BluetoothDevice bluetoothDevice, boolean enabled) {
        this.arg$1 = bluetoothDevice;
        this.arg$2 = enabled;
    }

    private static BluetoothDevice.IReceiverSuccess get$Lambda(BluetoothDevice bluetoothDevice, boolean enabled) {
        return new BluetoothDevice$$Lambda$22(bluetoothDevice, enabled);
    }

    public static BluetoothDevice.IReceiverSuccess lambdaFactory$(BluetoothDevice bluetoothDevice, boolean enabled) {
        return new BluetoothDevice$$Lambda$22(bluetoothDevice, enabled);
    }

    @Override
    @LambdaForm$Hidden
    public void onSuccess(byte[] data) {
        // Forwards the received array unchanged, with the stored flag as the first argument.
        this.arg$1._lambda$setBacklightAutoBrightness$21(this.arg$2, data);
    }
}
