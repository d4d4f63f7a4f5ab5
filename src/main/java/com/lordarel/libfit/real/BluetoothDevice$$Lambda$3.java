/*
 * Adapts a captured byte array to CommunicationHelper.ActionSingle.IDataSource, producing data by
 * calling the static BluetoothDevice._lambda$setTime$2 with that array.
 */
package com.lordarel.libfit.real;

import java.lang.invoke.LambdaForm$Hidden;

final class BluetoothDevice$$Lambda$3 implements CommunicationHelper.ActionSingle.IDataSource {
    /**
     * Stored by reference, so the helper receives the array's contents as they are when getData is
     * called.
     */
    private final byte[] arg$1;

    private BluetoothDevice$$Lambda$3(byte[] data) {
        this.arg$1 = data;
    }

    private static CommunicationHelper.ActionSingle.IDataSource get$Lambda(byte[] data) {
        return new BluetoothDevice$$Lambda$3(data);
    }

    public static CommunicationHelper.ActionSingle.IDataSource lambdaFactory$(byte[] data) {
        return new BluetoothDevice$$Lambda$3(data);
    }

    @Override
    @LambdaForm$Hidden
    public byte[] getData() {
        return BluetoothDevice._lambda$setTime$2(this.arg$1);
    }
}
