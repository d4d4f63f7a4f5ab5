/*
 * Wraps a byte array as single-action data produced on demand by the static
 * BluetoothDevice._lambda$setBacklightStatus$23 from that array.
 */
package com.lordarel.libfit.real;

import java.lang.invoke.LambdaForm$Hidden;

final class BluetoothDevice$$Lambda$24 implements CommunicationHelper.ActionSingle.IDataSource {
    private final byte[] arg$1;

    private BluetoothDevice$$Lambda$24(byte[] data) {
        this.arg$1 = data;
    }

    private static CommunicationHelper.ActionSingle.IDataSource get$Lambda(byte[] data) {
        return new BluetoothDevice$$Lambda$24(data);
    }

    public static CommunicationHelper.ActionSingle.IDataSource lambdaFactory$(byte[] data) {
        return new BluetoothDevice$$Lambda$24(data);
    }

    @Override
    @LambdaForm$Hidden
    public byte[] getData() {
        // Each getData call runs the helper again on the array's current contents; no result is
        // kept.
        return BluetoothDevice._lambda$setBacklightStatus$23(this.arg$1);
    }
}
