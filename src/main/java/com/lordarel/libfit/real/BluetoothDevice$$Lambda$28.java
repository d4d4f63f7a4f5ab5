/*
 * Routes the reply bytes of a single action, paired with a captured
 * IBluetoothDevice.AnimationDigitsFade, to the captured BluetoothDevice's
 * _lambda$setDigitsAnimationDigitsFade$27, so the handler knows which fade setting the reply
 * belongs to.
 */
package com.lordarel.libfit.real;

import com.lordarel.libfit.IBluetoothDevice;

import java.lang.invoke.LambdaForm$Hidden;

final class BluetoothDevice$$Lambda$28 implements BluetoothDevice.IReceiverSuccess {
    private final BluetoothDevice arg$1;
    /**
     * Fixed at construction, so every onSuccess call on this object reports the same setting.
     */
    private final IBluetoothDevice.AnimationDigitsFade arg$2;

    private BluetoothDevice$$Lambda$28(BluetoothDevice bluetoothDevice, IBluetoothDevice.AnimationDigitsFade animationDigitsFade) {
        this.arg$1 = bluetoothDevice;
        this.arg$2 = animationDigitsFade;
    }

    private static BluetoothDevice.IReceiverSuccess get$Lambda(BluetoothDevice bluetoothDevice, IBluetoothDevice.AnimationDigitsFade animationDigitsFade) {
        return new BluetoothDevice$$Lambda$28(bluetoothDevice, animationDigitsFade);
    }

    public static BluetoothDevice.IReceiverSuccess lambdaFactory$(BluetoothDevice bluetoothDevice, IBluetoothDevice.AnimationDigitsFade animationDigitsFade) {
        return new BluetoothDevice$$Lambda$28(bluetoothDevice, animationDigitsFade);
    }

    @Override
    @LambdaForm$Hidden
    public void onSuccess(byte[] data) {
        // The stored setting comes first and the received array second, matching the target
        // method's parameter order; the array is passed on unchanged.
        this.arg$1._lambda$setDigitsAnimationDigitsFade$27(this.arg$2, data);
    }
}
