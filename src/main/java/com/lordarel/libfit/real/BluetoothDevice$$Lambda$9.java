/*
 * Supplies outgoing bytes: getData passes the captured byte array to the static
 * _lambda$setTimeZoneUTC$8 whenever the source is read; no device is involved.
 */
package com.lordarel.libfit.real;

import java.lang.invoke.LambdaForm$Hidden;

final class BluetoothDevice$$Lambda$9 implements CommunicationHelper.ActionSingle.IDataSource {
    private final byte[] arg$1;

    /**
     * Keeps the array reference as given, without copying, so changes made before getData runs are
     * seen there.
     */
    private BluetoothDevice$$Lambda$9(byte[] data) {
        this.arg$1 = data;
    }

    @Override
    @LambdaForm$Hidden
    public byte[] getData() {
        return BluetoothDevice._lambda$setTimeZoneUTC$8(this.arg$1);
    }

    private static CommunicationHelper.ActionSingle.IDataSource get$Lambda(byte[] data) {
        return new BluetoothDevice$$Lambda$9(data);
    }

    public static CommunicationHelper.ActionSingle.IDataSource lambdaFactory$(byte[] data) {
        return new BluetoothDevice$$Lambda$9(data);
    }
}
