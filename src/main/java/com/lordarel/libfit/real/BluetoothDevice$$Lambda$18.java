/*
 * Supplies single-action data by running the captured byte array through the static
 * BluetoothDevice._lambda$setBacklightColor$18's sibling _lambda$setBacklightColor$17 whenever
 * getData is asked.
 */
package com.lordarel.libfit.real;

import java.lang.invoke.LambdaForm$Hidden;

final class BluetoothDevice$$Lambda$18 implements CommunicationHelper.ActionSingle.IDataSource {
    private final byte[] arg$1;

    private BluetoothDevice$$Lambda$18(byte[] data) {
        this.arg$1 = data;
    }

    private static CommunicationHelper.ActionSingle.IDataSource get$Lambda(byte[] data) {
        return new BluetoothDevice$$Lambda$18(data);
    }

    public static CommunicationHelper.ActionSingle.IDataSource lambdaFactory$(byte[] data) {
        return new BluetoothDevice$$Lambda$18(data);
    }

    @Override
    @LambdaForm$Hidden
    public byte[] getData() {
        // No result is kept, so each getData call repeats the helper call on the current array.
        return BluetoothDevice._lambda$setBacklightColor$17(this.arg$1);
    }
}
