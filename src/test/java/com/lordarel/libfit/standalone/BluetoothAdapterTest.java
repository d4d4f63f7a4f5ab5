/*
 * Tests the standalone adapter's state rules. Scanning and connecting need Bluetooth on, a scan
 * and a connection exclude each other, and a disconnect makes scanning possible again. It also
 * checks that a device disconnected while connecting stays disconnected until connected again, and
 * that stopping and restarting a scan is not cut short by the first scan's timeout.
 */
package com.lordarel.libfit.standalone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.lordarel.libfit.Color;
import com.lordarel.libfit.IStorageColor;
import com.lordarel.libfit.ScanResult;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.Phone;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class BluetoothAdapterTest {
    private final BluetoothAdapter adapter = new BluetoothAdapter(RuntimeEnvironment.getApplication());
    private final ScanResult fake = new ScanResult("Fake LordaRel", "2144434", -1);
    /**
     * A colour store that never holds a colour and drops whatever it is given; connecting needs a
     * store but these tests never check colours.
     */
    private final IStorageColor storage = new IStorageColor() {
        @Override
        public Color getColor(String mac) {
            return null;
        }

        @Override
        public void putColor(String mac, Color color) {
        }
    };

    @Test
    public void scanConnectAndDisconnectOnlyFromTheStatesThatAllowThem() {
        // Bluetooth has not been switched on yet, so both calls must leave the adapter neither
        // scanning nor connected.
        adapter.startScan();
        adapter.connect(fake, storage);
        assertFalse("Bluetooth off", adapter.isScanning());
        assertNull(adapter.getCurrentDevice());

        Phone.switchBluetooth(true);
        adapter.startScan();
        adapter.connect(fake, storage);
        assertTrue(adapter.isScanning());
        // While a scan is running, connect is refused.
        assertNull("no connection while scanning", adapter.getCurrentDevice());

        adapter.stopScan();
        // With the scan stopped, connect goes through and sets the current device, and the
        // startScan after it is refused because a connection exists.
        adapter.connect(fake, storage);
        adapter.startScan();
        assertFalse("no scan while connecting", adapter.isScanning());
        assertNotNull(adapter.getCurrentDevice());
        // disconnect(true) clears the current device, which lets the next startScan go through.
        adapter.disconnect(true);
        assertNull(adapter.getCurrentDevice());
        adapter.startScan();
        assertTrue(adapter.isScanning());
    }

    @Test
    public void aSimulatedClockDisconnectedWhileConnectingStaysSoAndConnectsAgain() {
        Phone.switchBluetooth(true);
        adapter.connect(fake, storage);
        // The cast gives access to the standalone device's own connect(), which takes no
        // arguments.
        BluetoothDevice device = (BluetoothDevice) adapter.getCurrentDevice();
        adapter.disconnect(true);
        // Two seconds give any pending connection step time to run; the device must not come back
        // connected by itself.
        Phone.idle(Duration.ofSeconds(2));
        assertFalse(device.isConnected());
        // The same device object must connect again after its first attempt was interrupted.
        device.connect();
        Phone.idle(Duration.ofSeconds(2));
        assertTrue(device.isConnected());
    }

    @Test
    public void timeoutOfAStoppedScanDoesNotEndALaterOne() {
        Phone.switchBluetooth(true);
        adapter.startScan();
        Phone.idle(Duration.ofSeconds(10));
        adapter.stopScan();
        adapter.startScan();
        Phone.idle(Duration.ofSeconds(15));
        // At 25 s after the first start and 15 s after the second, the later scan is still inside
        // its own limit.
        assertTrue(adapter.isScanning());
        Phone.idle(Duration.ofSeconds(6));
        assertFalse("the later scan ends after its own 20 s", adapter.isScanning());
        // Once the later scan has timed out, the adapter's cachedResult holds no results.
        assertEquals(0, adapter.cachedResult.size());
    }
}
