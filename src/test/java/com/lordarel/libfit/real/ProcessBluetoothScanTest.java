/*
 * Checks ProcessBluetoothScan's time limit on Robolectric: a scan stopped by hand at 10 s and
 * restarted at once must not be ended by the first scan's timer. The listener logs start and stop
 * events and ignores results and errors.
 */
package com.lordarel.libfit.real;

import static org.junit.Assert.assertEquals;

import android.bluetooth.BluetoothManager;
import android.content.Context;

import com.lordarel.libfit.ScanResult;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.Phone;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ProcessBluetoothScanTest {
    private final List<String> events = new ArrayList<>();
    /**
     * The scan uses Robolectric's shadowed system adapter; the test switches Bluetooth on before
     * calling startScan.
     */
    private final ProcessBluetoothScan scan = new ProcessBluetoothScan(((BluetoothManager) RuntimeEnvironment.getApplication()
            .getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter(), new ProcessBluetoothScan.OnBluetoothScanListener() {
        @Override
        public void onScanStart() {
            events.add("start");
        }

        @Override
        public void onScanStop() {
            events.add("stop");
        }

        @Override
        public void onUpdateScan(List<ScanResult> scanResults) {
        }

        @Override
        public void onScanError(Throwable e) {
        }
    });

    @Test
    public void timeoutOfAStoppedScanDoesNotEndALaterOne() {
        Phone.switchBluetooth(true);
        scan.startScan();
        // The first scan is stopped while still inside its time limit, so any timeout it scheduled
        // is still pending.
        Phone.idle(Duration.ofSeconds(10));
        scan.stopScan();
        scan.startScan();
        Phone.idle(Duration.ofSeconds(15));
        // At 25 s after the first start, only the manual stop is logged, so the first scan's timer
        // did not stop the second scan.
        assertEquals(List.of("start", "stop", "start"), events);
        Phone.idle(Duration.ofSeconds(6));
        // Six more seconds put the second scan at 21 s, past its limit, so its own timeout adds
        // the last stop.
        assertEquals("the later scan ends after its own 20 s", List.of("start", "stop", "start", "stop"), events);
    }
}
