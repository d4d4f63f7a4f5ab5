/*
 * Adapts CommunicationHelper.IGattInterface to a BluetoothDevice: each write passes its bytes to
 * the captured device's _lambda$onDescriptorWrite$42, with no characteristic or descriptor
 * captured alongside them.
 */
package com.lordarel.libfit.real;

import java.lang.invoke.LambdaForm$Hidden;

final class BluetoothDevice$$Lambda$43 implements CommunicationHelper.IGattInterface {
    private final BluetoothDevice arg$1;

    private BluetoothDevice$$Lambda$43(BluetoothDevice bluetoothDevice) {
        this.arg$1 = bluetoothDevice;
    }

    @Override
    @LambdaForm$Hidden
    public void write(byte[] data) {
        this.arg$1._lambda$onDescriptorWrite$42(data);
    }

    private static CommunicationHelper.IGattInterface get$Lambda(BluetoothDevice bluetoothDevice) {
        return new BluetoothDevice$$Lambda$43(bluetoothDevice);
    }

    /**
     * Returns a new adapter per call, holding only the device reference.
     */
    public static CommunicationHelper.IGattInterface lambdaFactory$(BluetoothDevice bluetoothDevice) {
        return new BluetoothDevice$$Lambda$43(bluetoothDevice);
    }
}
