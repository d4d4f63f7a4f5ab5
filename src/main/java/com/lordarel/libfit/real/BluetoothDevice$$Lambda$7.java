/*
 * Supplies outgoing bytes: getData gives the captured byte array to the static
 * _lambda$setTimeZoneUTC$6 each time it is read; no device is held.
 */
package com.lordarel.libfit.real;

import java.lang.invoke.LambdaForm$Hidden;

final class BluetoothDevice$$Lambda$7 implements CommunicationHelper.ActionSingle.IDataSource {
    private final byte[] arg$1;

    /**
     * The array is stored by reference rather than copied, so changes made to it after
     * construction are visible.
     */
    private BluetoothDevice$$Lambda$7(byte[] data) {
        this.arg$1 = data;
    }

    @Override
    @LambdaForm$Hidden
    public byte[] getData() {
        return BluetoothDevice._lambda$setTimeZoneUTC$6(this.arg$1);
    }

    private static CommunicationHelper.ActionSingle.IDataSource get$Lambda(byte[] data) {
        return new BluetoothDevice$$Lambda$7(data);
    }

    public static CommunicationHelper.ActionSingle.IDataSource lambdaFactory$(byte[] data) {
        return new BluetoothDevice$$Lambda$7(data);
    }
}
