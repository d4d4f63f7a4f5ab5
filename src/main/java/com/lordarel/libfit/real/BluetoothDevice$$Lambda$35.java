/*
 * Handles reply bytes in onSuccess by passing the enabled flag captured at creation, followed by
 * the bytes, to the captured device's _lambda$setFlameStatus$34.
 */
package com.lordarel.libfit.real;

import java.lang.invoke.LambdaForm$Hidden;

final class BluetoothDevice$$Lambda$35 implements BluetoothDevice.IReceiverSuccess {
    private final BluetoothDevice arg$1;
    private final boolean arg$2;

    /**
     * Both values are final, so one instance reports the same flag for every reply it handles.
     */
    private BluetoothDevice$$Lambda$35(BluetoothDevice bluetoothDevice, boolean enabled) {
        this.arg$1 = bluetoothDevice;
        this.arg$2 = enabled;
    }

    @Override
    @LambdaForm$Hidden
    public void onSuccess(byte[] data) {
        this.arg$1._lambda$setFlameStatus$34(this.arg$2, data);
    }

    private static BluetoothDevice.IReceiverSuccess get$Lambda(BluetoothDevice bluetoothDevice, boolean enabled) {
        return new BluetoothDevice$$Lambda$35(bluetoothDevice, enabled);
    }

    /**
     * Each call yields a separate callback.
     */
    public static BluetoothDevice.IReceiverSuccess lambdaFactory$(BluetoothDevice bluetoothDevice, boolean enabled) {
        return new BluetoothDevice$$Lambda$35(bluetoothDevice, enabled);
    }
}
