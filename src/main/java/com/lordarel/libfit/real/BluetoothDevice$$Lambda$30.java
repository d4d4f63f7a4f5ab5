/*
 * Bridges a reply callback to a BluetoothDevice: it captures a device and an
 * IBluetoothDevice.AnimationDigitsChange value, and each onSuccess passes that value plus the
 * received bytes to the device's _lambda$setDigitsAnimationChange$29.
 */
package com.lordarel.libfit.real;

import com.lordarel.libfit.IBluetoothDevice;

import java.lang.invoke.LambdaForm$Hidden;

final class BluetoothDevice$$Lambda$30 implements BluetoothDevice.IReceiverSuccess {
    private final BluetoothDevice arg$1;
    private final IBluetoothDevice.AnimationDigitsChange arg$2;

    private BluetoothDevice$$Lambda$30(BluetoothDevice bluetoothDevice, IBluetoothDevice.AnimationDigitsChange animationDigitsChange) {
        this.arg$1 = bluetoothDevice;
        this.arg$2 = animationDigitsChange;
    }

    @Override
    @LambdaForm$Hidden
    public void onSuccess(byte[] data) {
        // The captured value goes first and the bytes second, matching the target method's
        // parameter order.
        this.arg$1._lambda$setDigitsAnimationChange$29(this.arg$2, data);
    }

    private static BluetoothDevice.IReceiverSuccess get$Lambda(BluetoothDevice bluetoothDevice, IBluetoothDevice.AnimationDigitsChange animationDigitsChange) {
        return new BluetoothDevice$$Lambda$30(bluetoothDevice, animationDigitsChange);
    }

    /**
     * Returns a fresh instance per call, so each request keeps its own captured value.
     */
    public static BluetoothDevice.IReceiverSuccess lambdaFactory$(BluetoothDevice bluetoothDevice, IBluetoothDevice.AnimationDigitsChange animationDigitsChange) {
        return new BluetoothDevice$$Lambda$30(bluetoothDevice, animationDigitsChange);
    }
}
