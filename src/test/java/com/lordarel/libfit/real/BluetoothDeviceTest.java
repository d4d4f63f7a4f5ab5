/*
 * Drives the real BluetoothDevice against StandInClock, which answers its GATT requests through
 * Robolectric's Bluetooth shadows. start() puts the clock in range and begins a connection with
 * empty connection callbacks and a map-backed colour store. connect() also lets the main looper
 * run until the first reads are done. gatt() fetches the newest GATT object opened to the clock.
 * Each test sets the clock's state or failure counters before connecting, then checks what the
 * device reports, what it writes back, and that failures close the link.
 */
package com.lordarel.libfit.real;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothManager;
import android.content.Context;

import com.lordarel.libfit.Color;
import com.lordarel.libfit.IBluetoothDevice;
import com.lordarel.libfit.IStorageColor;
import com.lordarel.libfit.ScanResult;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.Phone;
import stubs.StandInClock;

import java.time.Duration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class BluetoothDeviceTest {
    /**
     * JUnit builds a new instance for every test method, so each test starts with fresh clock
     * state and an empty colour map.
     */
    private final StandInClock clock = new StandInClock("Clock", "00:11:22:33:44:66", 7);
    private final Map<String, Color> colors = new HashMap<>();

    private BluetoothDevice connect() {
        BluetoothDevice device = start();
        // StandInClock answers each request through a main-looper post, so the connection, service
        // discovery and first reads only run while the looper is idled here.
        Phone.idle(Duration.ofMillis(100));
        assertTrue(device.isConnected());
        return device;
    }

    private BluetoothDevice start() {
        clock.comeInRange(-50);
        Context context = RuntimeEnvironment.getApplication();
        BluetoothDevice device = new BluetoothDevice(new ScanResult(clock.name, clock.macAddress, -50), new BluetoothDevice.OnConnectionListener() {
            @Override
            public void onConnected() {
            }

            @Override
            public void onConnectionError() {
            }

            @Override
            public void onDisconnected() {
            }
        }, new IStorageColor() {
            @Override
            public Color getColor(String mac) {
                return colors.get(mac);
            }

            @Override
            public void putColor(String mac, Color color) {
                colors.put(mac, color);
            }
        });
        // The adapter handed in is Robolectric's shadowed one, where comeInRange has installed the
        // clock's connection interceptor for this address.
        device.connect(((BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter(), context);
        return device;
    }

    private BluetoothGatt gatt() {
        Context context = RuntimeEnvironment.getApplication();
        List<BluetoothGatt> gatts = shadowOf(((BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE))
                .getAdapter().getRemoteDevice(clock.macAddress)).getBluetoothGatts();
        // The shadow keeps every GATT object opened to this device, so the last one in the list
        // belongs to the current connection.
        return gatts.get(gatts.size() - 1);
    }

    @Test
    public void flagBitsAsReadAndAsSent() {
        // The device decodes these two bytes into the getters checked below. Bit 0 of flag2 is
        // left at 0 here because StandInClock replaces it with gpsSignal on every read.
        clock.flag1 = 0b10111001;
        clock.flag2 = 0b01101000;
        clock.gpsSignal = true;
        BluetoothDevice device = connect();
        assertEquals(IBluetoothDevice.TimeFormat.FORMAT_12, device.getDigitsTimeFormat());
        assertTrue(device.getGPSStatus());
        assertTrue(device.getBacklightAutoBrightness());
        assertTrue(device.getDigitsAutoBrightnessStatus());
        assertEquals(IBluetoothDevice.AnimationDigitsFade.SOFT, device.getDigitsAnimationDigitsFade());
        assertEquals(IBluetoothDevice.AnimationDigitsChange.BUST, device.getDigitsAnimationChange());
        assertTrue(device.getFlameStatus());
        assertTrue(device.getSecondStatus());
        assertTrue(device.getGPSSignal());

        device.setGPSStatus(false);
        device.setDigitsAnimationChange(IBluetoothDevice.AnimationDigitsChange.TICKER);
        device.setSecondStatus(false);
        Phone.idle(Duration.ofMillis(100));
        // Against the values read, flag1 loses only bit 3 (0b10111001 to 0b10110001), and flag2
        // loses bits 6 and 3 and gains bit 4 (0b01101000 to 0b00110000). Every bit that none of
        // the three setters touched has to be written back as it was read.
        assertEquals(0b10110001, clock.flag1);
        assertEquals("flame stays on", 0b00110000, clock.flag2);
    }

    @Test
    public void aFailedFirstReadClosesTheLinkAndIsNotRetried() {
        // Three refused requests match the helper's three sends of a write, so the very first
        // request fails for good.
        clock.writesToRefuse = 3;
        BluetoothDevice device = start();
        Phone.idle(Duration.ofMillis(100));
        int requests = clock.received.size();
        // Three more seconds give any retry time to appear, so an unchanged request count shows
        // nothing was sent again.
        Phone.idle(Duration.ofSeconds(3));
        assertFalse(device.isConnected());
        assertEquals(requests, clock.received.size());
        // The shadow's closed flag shows the GATT object itself was closed, not just that the
        // device reports being disconnected.
        assertTrue(shadowOf(gatt()).isClosed());
    }

    @Test
    public void aFailedDiscoveryClosesTheLink() {
        BluetoothDevice device = start();
        // Calls the device's GATT callback directly with a failure status, as if discovery had
        // failed, without going through the clock.
        device.onServicesDiscovered(gatt(), BluetoothGatt.GATT_FAILURE);
        assertFalse(device.isConnecting());
        assertTrue(shadowOf(gatt()).isClosed());
    }

    @Test
    public void allZeroColourIsBacklightOffWithTheStoredColour() {
        // Colours are kept per clock address. StandInClock starts with brightness and RGB all at
        // 0, which the device must read as backlight off while still showing this stored colour.
        colors.put(clock.macAddress, new Color(1, 2, 3));
        BluetoothDevice device = connect();
        assertFalse(device.getBacklightStatus());
        // The two colours are compared by their serialized ints.
        assertEquals(new Color(1, 2, 3).serialize(), device.getBacklightColor().serialize());
    }
}
