/*
 * Adapts a captured byte array to CommunicationHelper.ActionSingle.IDataSource, producing its
 * outgoing data on demand by handing that array to the static BluetoothDevice._lambda$setTime$0
 * helper.
 */
package com.lordarel.libfit.real;

import java.lang.invoke.LambdaForm$Hidden;

final class BluetoothDevice$$Lambda$1 implements CommunicationHelper.ActionSingle.IDataSource {
    /**
     * Kept by reference, not copied, so changes the caller makes to the array before getData runs
     * are seen.
     */
    private final byte[] arg$1;

    private BluetoothDevice$$Lambda$1(byte[] data) {
        this.arg$1 = data;
    }

    private static CommunicationHelper.ActionSingle.IDataSource get$Lambda(byte[] data) {
        return new BluetoothDevice$$Lambda$1(data);
    }

    public static CommunicationHelper.ActionSingle.IDataSource lambdaFactory$(byte[] data) {
        return new BluetoothDevice$$Lambda$1(data);
    }

    @Override
    @LambdaForm$Hidden
    public byte[] getData() {
        return BluetoothDevice._lambda$setTime$0(this.arg$1);
    }
}
