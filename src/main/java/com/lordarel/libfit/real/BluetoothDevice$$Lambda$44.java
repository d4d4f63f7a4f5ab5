/*
 * Packages a listener notification as a Runnable: it captures one OnBluetoothCommunicationListener
 * and one IBluetoothDevice.Parameter, and run passes both to the static
 * _lambda$notifyListenersChanged$43. Because the arguments are bound at construction, the
 * notification can be handed to whatever executes Runnables and delivered later with the same
 * pair.
 */
package com.lordarel.libfit.real;

import com.lordarel.libfit.IBluetoothDevice;
import com.lordarel.libfit.OnBluetoothCommunicationListener;

import java.lang.invoke.LambdaForm$Hidden;

final class BluetoothDevice$$Lambda$44 implements Runnable {
    private final OnBluetoothCommunicationListener arg$1;
    private final IBluetoothDevice.Parameter arg$2;

    private BluetoothDevice$$Lambda$44(OnBluetoothCommunicationListener onBluetoothCommunicationListener, IBluetoothDevice.Parameter parameter) {
        this.arg$1 = onBluetoothCommunicationListener;
        this.arg$2 = parameter;
    }

    @Override
    @LambdaForm$Hidden
    public void run() {
        BluetoothDevice._lambda$notifyListenersChanged$43(this.arg$1, this.arg$2);
    }

    private static Runnable get$Lambda(OnBluetoothCommunicationListener onBluetoothCommunicationListener, IBluetoothDevice.Parameter parameter) {
        return new BluetoothDevice$$Lambda$44(onBluetoothCommunicationListener, parameter);
    }

    /**
     * Builds a new Runnable per call, so one is needed for each listener and parameter pair.
     */
    public static Runnable lambdaFactory$(OnBluetoothCommunicationListener onBluetoothCommunicationListener, IBluetoothDevice.Parameter parameter) {
        return new BluetoothDevice$$Lambda$44(onBluetoothCommunicationListener, parameter);
    }
}
