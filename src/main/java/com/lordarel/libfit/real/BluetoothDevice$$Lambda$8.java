/*
 * Supplies outgoing bytes: getData forwards the byte array captured at creation to the static
 * _lambda$setTimeZoneUTC$7, holding no device reference.
 */
package com.lordarel.libfit.real;

import java.lang.invoke.LambdaForm$Hidden;

final class BluetoothDevice$$Lambda$8 implements CommunicationHelper.ActionSingle.IDataSource {
    private final byte[] arg$1;

    /**
     * Stores the caller's array itself, not a copy, so later edits to it reach the static method.
     */
    private BluetoothDevice$$Lambda$8(byte[] data) {
        this.arg$1 = data;
    }

    @Override
    @LambdaForm$Hidden
    public byte[] getData() {
        return BluetoothDevice._lambda$setTimeZoneUTC$7(this.arg$1);
    }

    private static CommunicationHelper.ActionSingle.IDataSource get$Lambda(byte[] data) {
        return new BluetoothDevice$$Lambda$8(data);
    }

    public static CommunicationHelper.ActionSingle.IDataSource lambdaFactory$(byte[] data) {
        return new BluetoothDevice$$Lambda$8(data);
    }
}
