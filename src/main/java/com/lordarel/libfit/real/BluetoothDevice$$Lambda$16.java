/*
 * Forwards the reply bytes of a single action, together with a captured
 * IBluetoothDevice.TimeFormat, to the captured BluetoothDevice's _lambda$setDigitsTimeFormat$15,
 * tying the reply to the format that was requested.
 */
package com.lordarel.libfit.real;

import com.lordarel.libfit.IBluetoothDevice;

import java.lang.invoke.LambdaForm$Hidden;

final class BluetoothDevice$$Lambda$16 implements BluetoothDevice.IReceiverSuccess {
    private final BluetoothDevice arg$1;
    private final IBluetoothDevice.TimeFormat arg$2;

    private BluetoothDevice$$Lambda$16(BluetoothDevice bluetoothDevice, IBluetoothDevice.TimeFormat timeFormat) {
        this.arg$1 = bluetoothDevice;
        this.arg$2 = timeFormat;
    }

    private static BluetoothDevice.IReceiverSuccess get$Lambda(BluetoothDevice bluetoothDevice, IBluetoothDevice.TimeFormat timeFormat) {
        return new BluetoothDevice$$Lambda$16(bluetoothDevice, timeFormat);
    }

    /**
     * The private constructor leaves this as the way to build one, and each call creates a new
     * object.
     */
    public static BluetoothDevice.IReceiverSuccess lambdaFactory$(BluetoothDevice bluetoothDevice, IBluetoothDevice.TimeFormat timeFormat) {
        return new BluetoothDevice$$Lambda$16(bluetoothDevice, timeFormat);
    }

    @Override
    @LambdaForm$Hidden
    public void onSuccess(byte[] data) {
        // The stored format comes first and the reply array second, matching the target method's
        // parameter order.
        this.arg$1._lambda$setDigitsTimeFormat$15(this.arg$2, data);
    }
}
