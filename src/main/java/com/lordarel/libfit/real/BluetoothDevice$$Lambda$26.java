/*
 * Binds a BluetoothDevice and a boolean so that a group success callback delivers its result list
 * to that device's _lambda$setBacklightStatus$25, together with the flag captured when the
 * callback was made.
 */
package com.lordarel.libfit.real;

import java.lang.invoke.LambdaForm$Hidden;
import java.util.List;

final class BluetoothDevice$$Lambda$26 implements BluetoothDevice.IGroupReceiverSuccess {
    private final BluetoothDevice arg$1;
    private final boolean arg$2;

    private BluetoothDevice$$Lambda$26(BluetoothDevice bluetoothDevice, boolean enabled) {
        this.arg$1 = bluetoothDevice;
        this.arg$2 = enabled;
    }

    private static BluetoothDevice.IGroupReceiverSuccess get$Lambda(BluetoothDevice bluetoothDevice, boolean enabled) {
        return new BluetoothDevice$$Lambda$26(bluetoothDevice, enabled);
    }

    public static BluetoothDevice.IGroupReceiverSuccess lambdaFactory$(BluetoothDevice bluetoothDevice, boolean enabled) {
        return new BluetoothDevice$$Lambda$26(bluetoothDevice, enabled);
    }

    @Override
    @LambdaForm$Hidden
    public void onSuccess(List list) {
        // The raw List is forwarded without checks or changes, and the stored boolean is always
        // passed first.
        this.arg$1._lambda$setBacklightStatus$25(this.arg$2, list);
    }
}
