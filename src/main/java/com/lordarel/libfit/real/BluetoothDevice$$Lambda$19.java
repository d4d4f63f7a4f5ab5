/*
 * Wraps a byte array as a CommunicationHelper.ActionSingle.IDataSource whose data is produced by
 * the static BluetoothDevice._lambda$setBacklightColor$18 from that array.
 */
package com.lordarel.libfit.real;

import java.lang.invoke.LambdaForm$Hidden;

final class BluetoothDevice$$Lambda$19 implements CommunicationHelper.ActionSingle.IDataSource {
    /**
     * Kept by reference, not copied, so later changes to the array before getData show up in the
     * result.
     */
    private final byte[] arg$1;

    private BluetoothDevice$$Lambda$19(byte[] data) {
        this.arg$1 = data;
    }

    private static CommunicationHelper.ActionSingle.IDataSource get$Lambda(byte[] data) {
        return new BluetoothDevice$$Lambda$19(data);
    }

    public static CommunicationHelper.ActionSingle.IDataSource lambdaFactory$(byte[] data) {
        return new BluetoothDevice$$Lambda$19(data);
    }

    @Override
    @LambdaForm$Hidden
    public byte[] getData() {
        return BluetoothDevice._lambda$setBacklightColor$18(this.arg$1);
    }
}
