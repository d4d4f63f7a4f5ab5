/*
 * Wraps a call to the captured device's _lambda$requestClockData$45 as a Runnable, so that step
 * can be scheduled or run later; no arguments are passed beyond the device itself.
 */
package com.lordarel.libfit.real;

import java.lang.invoke.LambdaForm$Hidden;

final class BluetoothDevice$$Lambda$46 implements Runnable {
    private final BluetoothDevice arg$1;

    private BluetoothDevice$$Lambda$46(BluetoothDevice bluetoothDevice) {
        this.arg$1 = bluetoothDevice;
    }

    @Override
    @LambdaForm$Hidden
    public void run() {
        this.arg$1._lambda$requestClockData$45();
    }

    private static Runnable get$Lambda(BluetoothDevice bluetoothDevice) {
        return new BluetoothDevice$$Lambda$46(bluetoothDevice);
    }

    /**
     * A new Runnable per call.
     */
    public static Runnable lambdaFactory$(BluetoothDevice bluetoothDevice) {
        return new BluetoothDevice$$Lambda$46(bluetoothDevice);
    }
}
