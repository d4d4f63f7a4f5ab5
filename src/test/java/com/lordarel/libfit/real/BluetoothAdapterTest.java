/*
 * Runs the real adapter on Robolectric through two scans, and the listener records each stop it is
 * told of. Switching Bluetooth off ends the first scan. The second scan starts after Bluetooth is
 * switched back on, and the test checks that any timer left from the first scan does not end it.
 */
package com.lordarel.libfit.real;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.lordarel.libfit.IScanResult;
import com.lordarel.libfit.OnBluetoothScanListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.Phone;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BluetoothAdapterTest {
    @Test
    public void timeoutOfAScanEndedByBluetoothSwitchingDoesNotEndALaterOne() {
        Phone.switchBluetooth(true);
        BluetoothAdapter adapter = new BluetoothAdapter(RuntimeEnvironment.getApplication());
        List<Throwable> stops = new ArrayList<>();
        adapter.registerBluetoothScanListener(new OnBluetoothScanListener() {
            @Override
            public void onScanStart() {
            }

            @Override
            public void onScanUpdate(Collection<IScanResult> scanResults) {
            }

            @Override
            public void onScanStop(Throwable e) {
                stops.add(e);
            }
        });
        adapter.startScan();
        // Ten seconds into the first scan, any timeout it scheduled is still pending when
        // Bluetooth goes off.
        Phone.idle(Duration.ofSeconds(10));
        Phone.switchBluetooth(false);
        assertEquals("switching off ends the scan", 1, stops.size());
        Phone.switchBluetooth(true);
        adapter.startScan();
        // This point is 25 s after the first start but only 15 s after the second, so a scan still
        // running shows the first scan's timer did not stop the later one.
        Phone.idle(Duration.ofSeconds(15));
        assertTrue(adapter.isScanning());
    }
}
