/*
 * Presents a captured byte array as a CommunicationHelper.ActionSingle.IDataSource whose data
 * comes from the static BluetoothDevice._lambda$setBacklightStatus$22 applied to it.
 */
package com.lordarel.libfit.real;

import java.lang.invoke.LambdaForm$Hidden;

final class BluetoothDevice$$Lambda$23 implements CommunicationHelper.ActionSingle.IDataSource {
    /**
     * Stored by reference, so the array's contents at getData time are what the helper receives.
     */
    private final byte[] arg$1;

    private BluetoothDevice$$Lambda$23(byte[] data) {
        this.arg$1 = data;
    }

    private static CommunicationHelper.ActionSingle.IDataSource get$Lambda(byte[] data) {
        return new BluetoothDevice$$Lambda$23(data);
    }

    public static CommunicationHelper.ActionSingle.IDataSource lambdaFactory$(byte[] data) {
        return new BluetoothDevice$$Lambda$23(data);
    }

    @Override
    @LambdaForm$Hidden
    public byte[] getData() {
        return BluetoothDevice._lambda$setBacklightStatus$22(this.arg$1);
    }
}
