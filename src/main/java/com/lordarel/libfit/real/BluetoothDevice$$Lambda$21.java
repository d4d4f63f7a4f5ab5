/*
 * Supplies single-action data by asking a captured BluetoothDevice to build it from a captured
 * boolean through its instance method _lambda$setBacklightAutoBrightness$20.
 */
package com.lordarel.libfit.real;

import java.lang.invoke.LambdaForm$Hidden;

final class BluetoothDevice$$Lambda$21 implements CommunicationHelper.ActionSingle.IDataSource {
    private final BluetoothDevice arg$1;
    private final boolean arg$2;

    private BluetoothDevice$$Lambda$21(BluetoothDevice bluetoothDevice, boolean enabled) {
        this.arg$1 = bluetoothDevice;
        this.arg$2 = enabled;
    }

    private static CommunicationHelper.ActionSingle.IDataSource get$Lambda(BluetoothDevice bluetoothDevice, boolean enabled) {
        return new BluetoothDevice$$Lambda$21(bluetoothDevice, enabled);
    }

    /**
     * Because the constructor is private, this is how instances are made, and each call returns a
     * new object.
     */
    public static CommunicationHelper.ActionSingle.IDataSource lambdaFactory$(BluetoothDevice bluetoothDevice, boolean enabled) {
        return new BluetoothDevice$$Lambda$21(bluetoothDevice, enabled);
    }

    @Override
    @LambdaForm$Hidden
    public byte[] getData() {
        // Invoked afresh on every getData call; nothing is cached here.
        return this.arg$1._lambda$setBacklightAutoBrightness$20(this.arg$2);
    }
}
