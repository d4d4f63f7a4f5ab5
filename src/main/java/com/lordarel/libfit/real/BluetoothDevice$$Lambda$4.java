/*
 * Group-reply callback with no state: onSuccess passes the received list straight to the static
 * _lambda$setTime$3.
 */
package com.lordarel.libfit.real;

import java.lang.invoke.LambdaForm$Hidden;
import java.util.List;

final class BluetoothDevice$$Lambda$4 implements BluetoothDevice.IGroupReceiverSuccess {
    /**
     * Created once when the class loads; lambdaFactory$ hands out this same shared instance every
     * time.
     */
    private static final BluetoothDevice$$Lambda$4 instance = new BluetoothDevice$$Lambda$4();

    private BluetoothDevice$$Lambda$4() {
    }

    @Override
    @LambdaForm$Hidden
    public void onSuccess(List list) {
        BluetoothDevice._lambda$setTime$3(list);
    }

    public static BluetoothDevice.IGroupReceiverSuccess lambdaFactory$() {
        return instance;
    }
}
