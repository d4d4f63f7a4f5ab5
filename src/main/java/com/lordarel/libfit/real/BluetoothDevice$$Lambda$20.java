/*
 * Binds a BluetoothDevice and a Color so that a group success callback hands its result list to
 * that device's _lambda$setBacklightColor$19, paired with the color captured when the callback was
 * made.
 */
package com.lordarel.libfit.real;

import com.lordarel.libfit.Color;

import java.lang.invoke.LambdaForm$Hidden;
import java.util.List;

final class BluetoothDevice$$Lambda$20 implements BluetoothDevice.IGroupReceiverSuccess {
    private final BluetoothDevice arg$1;
    private final Color arg$2;

    private BluetoothDevice$$Lambda$20(BluetoothDevice bluetoothDevice, Color color) {
        this.arg$1 = bluetoothDevice;
        this.arg$2 = color;
    }

    private static BluetoothDevice.IGroupReceiverSuccess get$Lambda(BluetoothDevice bluetoothDevice, Color color) {
        return new BluetoothDevice$$Lambda$20(bluetoothDevice, color);
    }

    public static BluetoothDevice.IGroupReceiverSuccess lambdaFactory$(BluetoothDevice bluetoothDevice, Color color) {
        return new BluetoothDevice$$Lambda$20(bluetoothDevice, color);
    }

    @Override
    @LambdaForm$Hidden
    public void onSuccess(List list) {
        // The List arrives raw and unchecked and is passed on unchanged; the stored Color,
        // possibly null if null was given, comes first.
        this.arg$1._lambda$setBacklightColor$19(this.arg$2, list);
    }
}
