/*
 * Supplies outgoing bytes: getData hands the captured byte array to the static
 * _lambda$setTimeZoneUTC$4, with no device involved.
 */
package com.lordarel.libfit.real;

import java.lang.invoke.LambdaForm$Hidden;

final class BluetoothDevice$$Lambda$5 implements CommunicationHelper.ActionSingle.IDataSource {
    private final byte[] arg$1;

    /**
     * The array reference is stored, not copied, so caller changes made before getData runs are
     * seen.
     */
    private BluetoothDevice$$Lambda$5(byte[] data) {
        this.arg$1 = data;
    }

    @Override
    @LambdaForm$Hidden
    public byte[] getData() {
        return BluetoothDevice._lambda$setTimeZoneUTC$4(this.arg$1);
    }

    private static CommunicationHelper.ActionSingle.IDataSource get$Lambda(byte[] data) {
        return new BluetoothDevice$$Lambda$5(data);
    }

    public static CommunicationHelper.ActionSingle.IDataSource lambdaFactory$(byte[] data) {
        return new BluetoothDevice$$Lambda$5(data);
    }
}
