/*
 * Builds single-action data on demand by handing a captured IBluetoothDevice.AnimationDigitsChange
 * to the captured BluetoothDevice's instance method _lambda$setDigitsAnimationChange$28 and
 * returning the array that method yields.
 */
package com.lordarel.libfit.real;

import com.lordarel.libfit.IBluetoothDevice;

import java.lang.invoke.LambdaForm$Hidden;

final class BluetoothDevice$$Lambda$29 implements CommunicationHelper.ActionSingle.IDataSource {
    private final BluetoothDevice arg$1;
    /**
     * Kept exactly as passed to lambdaFactory$, including null, and never changed afterwards.
     */
    private final IBluetoothDevice.AnimationDigitsChange arg$2;

    private BluetoothDevice$$Lambda$29(BluetoothDevice bluetoothDevice, IBluetoothDevice.AnimationDigitsChange animationDigitsChange) {
        this.arg$1 = bluetoothDevice;
        this.arg$2 = animationDigitsChange;
    }

    private static CommunicationHelper.ActionSingle.IDataSource get$Lambda(BluetoothDevice bluetoothDevice, IBluetoothDevice.AnimationDigitsChange animationDigitsChange) {
        return new BluetoothDevice$$Lambda$29(bluetoothDevice, animationDigitsChange);
    }

    /**
     * Because the constructor is private, this is how callers obtain an instance, each call
     * yielding a new object.
     */
    public static CommunicationHelper.ActionSingle.IDataSource lambdaFactory$(BluetoothDevice bluetoothDevice, IBluetoothDevice.AnimationDigitsChange animationDigitsChange) {
        return new BluetoothDevice$$Lambda$29(bluetoothDevice, animationDigitsChange);
    }

    @Override
    @LambdaForm$Hidden
    public byte[] getData() {
        // Invoked afresh on each getData call, so no earlier result is reused and the instance
        // method runs every time.
        return this.arg$1._lambda$setDigitsAnimationChange$28(this.arg$2);
    }
}
