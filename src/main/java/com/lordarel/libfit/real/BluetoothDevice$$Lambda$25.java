/*
 * Adapts a captured byte array to CommunicationHelper.ActionSingle.IDataSource, computing its data
 * with the static BluetoothDevice._lambda$setBacklightStatus$24.
 */
package com.lordarel.libfit.real;

import java.lang.invoke.LambdaForm$Hidden;

final class BluetoothDevice$$Lambda$25 implements CommunicationHelper.ActionSingle.IDataSource {
    /**
     * Held by reference, not copied, so caller changes before getData are visible to the helper.
     */
    private final byte[] arg$1;

    private BluetoothDevice$$Lambda$25(byte[] data) {
        this.arg$1 = data;
    }

    private static CommunicationHelper.ActionSingle.IDataSource get$Lambda(byte[] data) {
        return new BluetoothDevice$$Lambda$25(data);
    }

    public static CommunicationHelper.ActionSingle.IDataSource lambdaFactory$(byte[] data) {
        return new BluetoothDevice$$Lambda$25(data);
    }

    @Override
    @LambdaForm$Hidden
    public byte[] getData() {
        return BluetoothDevice._lambda$setBacklightStatus$24(this.arg$1);
    }
}
