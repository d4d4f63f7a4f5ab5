/*
 * Wraps a byte array as a CommunicationHelper.ActionSingle.IDataSource whose getData result comes
 * from the static BluetoothDevice._lambda$setDigitsBrightness$10 applied to that array.
 */
package com.lordarel.libfit.real;

import java.lang.invoke.LambdaForm$Hidden;

final class BluetoothDevice$$Lambda$11 implements CommunicationHelper.ActionSingle.IDataSource {
    private final byte[] arg$1;

    private BluetoothDevice$$Lambda$11(byte[] data) {
        this.arg$1 = data;
    }

    private static CommunicationHelper.ActionSingle.IDataSource get$Lambda(byte[] data) {
        return new BluetoothDevice$$Lambda$11(data);
    }

    public static CommunicationHelper.ActionSingle.IDataSource lambdaFactory$(byte[] data) {
        return new BluetoothDevice$$Lambda$11(data);
    }

    @Override
    @LambdaForm$Hidden
    public byte[] getData() {
        // Nothing is cached, so each getData call runs the helper again on the array's current
        // contents.
        return BluetoothDevice._lambda$setDigitsBrightness$10(this.arg$1);
    }
}
