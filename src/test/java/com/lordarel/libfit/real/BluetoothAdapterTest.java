package com.lordarel.libfit.real;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.Phone;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class BluetoothAdapterTest {
    @Test
    public void timeoutOfAScanEndedByBluetoothSwitchingDoesNotEndALaterOne() {
        Phone.switchBluetooth(true);
        BluetoothAdapter adapter = new BluetoothAdapter(RuntimeEnvironment.getApplication());
        adapter.startScan();
        Phone.idle(Duration.ofSeconds(10));
        Phone.switchBluetooth(false);
        Phone.switchBluetooth(true);
        adapter.startScan();
        Phone.idle(Duration.ofSeconds(15));
        assertTrue(adapter.isScanning());
    }
}
