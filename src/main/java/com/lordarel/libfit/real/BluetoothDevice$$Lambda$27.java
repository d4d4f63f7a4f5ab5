/*
 * Produces the outgoing bytes for a single action on demand by giving a captured
 * IBluetoothDevice.AnimationDigitsFade to the captured BluetoothDevice's
 * _lambda$setDigitsAnimationDigitsFade$26 and returning the array it builds.
 */
package com.lordarel.libfit.real;

import com.lordarel.libfit.IBluetoothDevice;

import java.lang.invoke.LambdaForm$Hidden;

final class BluetoothDevice$$Lambda$27 implements CommunicationHelper.ActionSingle.IDataSource {
    private final BluetoothDevice arg$1;
    /**
     * Stored exactly as given, so a null passed to lambdaFactory$ reaches the instance method
     * unchanged.
     */
    private final IBluetoothDevice.AnimationDigitsFade arg$2;

    private BluetoothDevice$$Lambda$27(BluetoothDevice bluetoothDevice, IBluetoothDevice.AnimationDigitsFade animationDigitsFade) {
        this.arg$1 = bluetoothDevice;
        this.arg$2 = animationDigitsFade;
    }

    private static CommunicationHelper.ActionSingle.IDataSource get$Lambda(BluetoothDevice bluetoothDevice, IBluetoothDevice.AnimationDigitsFade animationDigitsFade) {
        return new BluetoothDevice$$Lambda$27(bluetoothDevice, animationDigitsFade);
    }

    /**
     * The constructor is private, so this is the way to create one, and every call returns a new
     * object.
     */
    public static CommunicationHelper.ActionSingle.IDataSource lambdaFactory$(BluetoothDevice bluetoothDevice, IBluetoothDevice.AnimationDigitsFade animationDigitsFade) {
        return new BluetoothDevice$$Lambda$27(bluetoothDevice, animationDigitsFade);
    }

    @Override
    @LambdaForm$Hidden
    public byte[] getData() {
        // Computed on every getData call rather than once, so repeated calls each reach the
        // instance method.
        return this.arg$1._lambda$setDigitsAnimationDigitsFade$26(this.arg$2);
    }
}
