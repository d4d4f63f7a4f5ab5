/*
 * Supplies the outgoing data for a single action by asking a captured BluetoothDevice instance to
 * build it from a captured boolean through its _lambda$setDigitsAutoBrightness$12 method.
 */
package com.lordarel.libfit.real;

import java.lang.invoke.LambdaForm$Hidden;

final class BluetoothDevice$$Lambda$13 implements CommunicationHelper.ActionSingle.IDataSource {
    private final BluetoothDevice arg$1;
    private final boolean arg$2;

    private BluetoothDevice$$Lambda$13(BluetoothDevice bluetoothDevice, boolean enabled) {
        this.arg$1 = bluetoothDevice;
        this.arg$2 = enabled;
    }

    private static CommunicationHelper.ActionSingle.IDataSource get$Lambda(BluetoothDevice bluetoothDevice, boolean enabled) {
        return new BluetoothDevice$$Lambda$13(bluetoothDevice, enabled);
    }

    public static CommunicationHelper.ActionSingle.IDataSource lambdaFactory$(BluetoothDevice bluetoothDevice, boolean enabled) {
        return new BluetoothDevice$$Lambda$13(bluetoothDevice, enabled);
    }

    @Override
    @LambdaForm$Hidden
    public byte[] getData() {
        // Unlike the array-based sources, this calls an instance method, and each getData call
        // invokes it again rather than reusing an earlier result.
        return this.arg$1._lambda$setDigitsAutoBrightness$12(this.arg$2);
    }
}
