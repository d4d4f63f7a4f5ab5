/*
 * Adapts CommunicationHelper.IGattInterface to a BluetoothDevice: it captures the device and an
 * Android BluetoothGattCharacteristic, and each write call forwards that characteristic with the
 * given bytes to the device's _lambda$onCharacteristicWrite$41.
 */
package com.lordarel.libfit.real;

import android.bluetooth.BluetoothGattCharacteristic;

import java.lang.invoke.LambdaForm$Hidden;

final class BluetoothDevice$$Lambda$42 implements CommunicationHelper.IGattInterface {
    private final BluetoothDevice arg$1;
    private final BluetoothGattCharacteristic arg$2;

    /**
     * The characteristic reference is fixed here, so every write through this instance targets the
     * same characteristic object.
     */
    private BluetoothDevice$$Lambda$42(BluetoothDevice bluetoothDevice, BluetoothGattCharacteristic bluetoothGattCharacteristic) {
        this.arg$1 = bluetoothDevice;
        this.arg$2 = bluetoothGattCharacteristic;
    }

    @Override
    @LambdaForm$Hidden
    public void write(byte[] data) {
        this.arg$1._lambda$onCharacteristicWrite$41(this.arg$2, data);
    }

    private static CommunicationHelper.IGattInterface get$Lambda(BluetoothDevice bluetoothDevice, BluetoothGattCharacteristic bluetoothGattCharacteristic) {
        return new BluetoothDevice$$Lambda$42(bluetoothDevice, bluetoothGattCharacteristic);
    }

    /**
     * A new adapter per call lets each characteristic get its own writer.
     */
    public static CommunicationHelper.IGattInterface lambdaFactory$(BluetoothDevice bluetoothDevice, BluetoothGattCharacteristic bluetoothGattCharacteristic) {
        return new BluetoothDevice$$Lambda$42(bluetoothDevice, bluetoothGattCharacteristic);
    }
}
