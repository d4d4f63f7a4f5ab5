/*
 * Exposes a captured byte array as a CommunicationHelper.ActionSingle.IDataSource, computing the
 * data by passing it to the static BluetoothDevice._lambda$setBacklightColor$16.
 */
package com.lordarel.libfit.real;

import java.lang.invoke.LambdaForm$Hidden;

final class BluetoothDevice$$Lambda$17 implements CommunicationHelper.ActionSingle.IDataSource {
    /**
     * Held by reference, so the helper sees the array's contents at the time getData is called.
     */
    private final byte[] arg$1;

    private BluetoothDevice$$Lambda$17(byte[] data) {
        this.arg$1 = data;
    }

    private static CommunicationHelper.ActionSingle.IDataSource get$Lambda(byte[] data) {
        return new BluetoothDevice$$Lambda$17(data);
    }

    public static CommunicationHelper.ActionSingle.IDataSource lambdaFactory$(byte[] data) {
        return new BluetoothDevice$$Lambda$17(data);
    }

    @Override
    @LambdaForm$Hidden
    public byte[] getData() {
        return BluetoothDevice._lambda$setBacklightColor$16(this.arg$1);
    }
}
