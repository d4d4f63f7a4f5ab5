/*
 * Supplies outgoing bytes for an int value without any device reference: getData calls the static
 * _lambda$setFlamePeriod$35 with the value captured at creation, so the payload depends on that
 * int alone.
 */
package com.lordarel.libfit.real;

import java.lang.invoke.LambdaForm$Hidden;

final class BluetoothDevice$$Lambda$36 implements CommunicationHelper.ActionSingle.IDataSource {
    private final int arg$1;

    private BluetoothDevice$$Lambda$36(int value) {
        this.arg$1 = value;
    }

    @Override
    @LambdaForm$Hidden
    public byte[] getData() {
        return BluetoothDevice._lambda$setFlamePeriod$35(this.arg$1);
    }

    private static CommunicationHelper.ActionSingle.IDataSource get$Lambda(int value) {
        return new BluetoothDevice$$Lambda$36(value);
    }

    public static CommunicationHelper.ActionSingle.IDataSource lambdaFactory$(int value) {
        return new BluetoothDevice$$Lambda$36(value);
    }
}
