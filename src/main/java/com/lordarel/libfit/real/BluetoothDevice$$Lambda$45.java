/*
 * Packages a failure notification as a Runnable: it captures a listener, the
 * IBluetoothDevice.Parameter involved and a Throwable, and run passes all three, in that order, to
 * the static _lambda$notifyListenersChangedFailed$44. Binding them at construction lets the
 * notification be delivered later, whenever the Runnable is run, with the same values.
 */
package com.lordarel.libfit.real;

import com.lordarel.libfit.IBluetoothDevice;
import com.lordarel.libfit.OnBluetoothCommunicationListener;

import java.lang.invoke.LambdaForm$Hidden;

final class BluetoothDevice$$Lambda$45 implements Runnable {
    private final OnBluetoothCommunicationListener arg$1;
    private final IBluetoothDevice.Parameter arg$2;
    /**
     * The error is kept as a reference, so run reports the same Throwable object that was given to
     * the factory.
     */
    private final Throwable arg$3;

    private BluetoothDevice$$Lambda$45(OnBluetoothCommunicationListener onBluetoothCommunicationListener, IBluetoothDevice.Parameter parameter, Throwable error) {
        this.arg$1 = onBluetoothCommunicationListener;
        this.arg$2 = parameter;
        this.arg$3 = error;
    }

    @Override
    @LambdaForm$Hidden
    public void run() {
        BluetoothDevice._lambda$notifyListenersChangedFailed$44(this.arg$1, this.arg$2, this.arg$3);
    }

    private static Runnable get$Lambda(OnBluetoothCommunicationListener onBluetoothCommunicationListener, IBluetoothDevice.Parameter parameter, Throwable error) {
        return new BluetoothDevice$$Lambda$45(onBluetoothCommunicationListener, parameter, error);
    }

    public static Runnable lambdaFactory$(OnBluetoothCommunicationListener onBluetoothCommunicationListener, IBluetoothDevice.Parameter parameter, Throwable error) {
        return new BluetoothDevice$$Lambda$45(onBluetoothCommunicationListener, parameter, error);
    }
}
