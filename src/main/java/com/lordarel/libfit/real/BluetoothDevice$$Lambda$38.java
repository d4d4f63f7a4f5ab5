/*
 * Supplies outgoing bytes on demand by calling the captured device's _lambda$setFlameRange$37,
 * which takes no argument, so the payload comes from whatever state that device holds when getData
 * runs rather than from anything captured here.
 */
package com.lordarel.libfit.real;

import java.lang.invoke.LambdaForm$Hidden;

final class BluetoothDevice$$Lambda$38 implements CommunicationHelper.ActionSingle.IDataSource {
    private final BluetoothDevice arg$1;

    private BluetoothDevice$$Lambda$38(BluetoothDevice bluetoothDevice) {
        this.arg$1 = bluetoothDevice;
    }

    @Override
    @LambdaForm$Hidden
    public byte[] getData() {
        return this.arg$1._lambda$setFlameRange$37();
    }

    private static CommunicationHelper.ActionSingle.IDataSource get$Lambda(BluetoothDevice bluetoothDevice) {
        return new BluetoothDevice$$Lambda$38(bluetoothDevice);
    }

    public static CommunicationHelper.ActionSingle.IDataSource lambdaFactory$(BluetoothDevice bluetoothDevice) {
        return new BluetoothDevice$$Lambda$38(bluetoothDevice);
    }
}
