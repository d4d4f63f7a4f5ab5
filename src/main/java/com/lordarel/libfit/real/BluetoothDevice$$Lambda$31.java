/*
 * Supplies outgoing bytes on demand: getData asks the captured BluetoothDevice to build them
 * through _lambda$setGPSStatus$30 with the captured enabled flag, so the payload is produced when
 * the data source is read, not when it is created.
 */
package com.lordarel.libfit.real;

import java.lang.invoke.LambdaForm$Hidden;

final class BluetoothDevice$$Lambda$31 implements CommunicationHelper.ActionSingle.IDataSource {
    private final BluetoothDevice arg$1;
    private final boolean arg$2;

    private BluetoothDevice$$Lambda$31(BluetoothDevice bluetoothDevice, boolean enabled) {
        this.arg$1 = bluetoothDevice;
        this.arg$2 = enabled;
    }

    @Override
    @LambdaForm$Hidden
    public byte[] getData() {
        return this.arg$1._lambda$setGPSStatus$30(this.arg$2);
    }

    private static CommunicationHelper.ActionSingle.IDataSource get$Lambda(BluetoothDevice bluetoothDevice, boolean enabled) {
        return new BluetoothDevice$$Lambda$31(bluetoothDevice, enabled);
    }

    /**
     * Creates a new source for each call, binding one device and one flag.
     */
    public static CommunicationHelper.ActionSingle.IDataSource lambdaFactory$(BluetoothDevice bluetoothDevice, boolean enabled) {
        return new BluetoothDevice$$Lambda$31(bluetoothDevice, enabled);
    }
}
