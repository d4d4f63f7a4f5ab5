/*
 * Supplies outgoing bytes: each getData call passes the byte array captured at creation to the
 * static _lambda$setTimeZoneUTC$5, without any device reference.
 */
package com.lordarel.libfit.real;

import java.lang.invoke.LambdaForm$Hidden;

final class BluetoothDevice$$Lambda$6 implements CommunicationHelper.ActionSingle.IDataSource {
    private final byte[] arg$1;

    /**
     * Only the reference is kept, so edits to the array before getData runs show up in its input.
     */
    private BluetoothDevice$$Lambda$6(byte[] data) {
        this.arg$1 = data;
    }

    @Override
    @LambdaForm$Hidden
    public byte[] getData() {
        return BluetoothDevice._lambda$setTimeZoneUTC$5(this.arg$1);
    }

    private static CommunicationHelper.ActionSingle.IDataSource get$Lambda(byte[] data) {
        return new BluetoothDevice$$Lambda$6(data);
    }

    public static CommunicationHelper.ActionSingle.IDataSource lambdaFactory$(byte[] data) {
        return new BluetoothDevice$$Lambda$6(data);
    }
}
