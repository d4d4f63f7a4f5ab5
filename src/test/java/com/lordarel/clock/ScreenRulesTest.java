/*
 * Checks rules that the scan and device screens keep, using AppTest's static helpers and its
 * STARTED teardown. Location permission is settled before Bluetooth is requested, and an empty
 * permission result counts as a refusal. The ticker and digits-bust animations exclude each other,
 * and settings fill when a connection made elsewhere arrives. Flame settings are disabled on older
 * firmware, and the GPS signal is polled and greyed out when GPS is off. Unlike AppTest, no
 * @Before sets the clock's registers; each test sets only the ones it needs.
 */
package com.lordarel.clock;

import static com.lordarel.clock.AppTest.click;
import static com.lordarel.clock.AppTest.connected;
import static com.lordarel.clock.AppTest.launch;
import static com.lordarel.clock.AppTest.preference;
import static com.lordarel.clock.AppTest.shownFragment;
import static com.lordarel.clock.AppTest.value;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.lordarel.clock.ui.device.ActivityDevice;
import com.lordarel.clock.ui.scan.ActivityDevicesScan;
import com.lordarel.clock.ui.scan.FragmentNoPermissions;
import com.lordarel.libfit.Color;
import com.lordarel.libfit.IBluetoothAdapter;
import com.lordarel.libfit.IStorageColor;
import com.lordarel.libfit.ScanResult;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import stubs.Phone;
import stubs.StandInClock;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

/**
 * The rules that the scan and settings screens rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class ScreenRulesTest {
    private final StandInClock clock = new StandInClock("Clock 2", "00:11:22:33:44:77", 7);

    @After
    public void destroyActivities() {
        // The same list as AppTest, since launch and connected add their controllers there.
        AppTest.destroyStarted();
    }

    @Test
    public void permissionsAreDecidedBeforeBluetooth() {
        // With no permission granted and Bluetooth never switched on, the first activity started
        // for a result is the permission request. Nothing is queued after it.
        ActivityDevicesScan activity = launch().get();
        assertEquals(FragmentNoPermissions.class, shownFragment(activity));
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(activity).getNextStartedActivityForResult().intent.getAction());
        assertEquals("Bluetooth is not asked for yet", null, shadowOf(activity).getNextStartedActivityForResult());
    }

    @Test
    public void emptyPermissionResultIsADenial() {
        ActivityDevicesScan activity = launch().get();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        // The permissions are granted in the system, yet the result arrays are empty. The screen
        // must treat that as a refusal, stay at the permission gate and not go on to ask for
        // Bluetooth.
        activity.onRequestPermissionsResult(2048, new String[0], new int[0]);
        Phone.idle(Duration.ZERO);
        assertEquals(FragmentNoPermissions.class, shownFragment(activity));
        assertFalse(BluetoothAdapter.ACTION_REQUEST_ENABLE.equals(shadowOf(activity).getNextStartedActivityForResult().intent.getAction()));
    }

    @Test
    public void tickerAndDigitsBustNeverBothOn() {
        // Only the ticker bit 0b10000 is set. Choosing digits bust must clear it, leaving just
        // 0b1000000 on the clock.
        clock.flag2 = 0b00010000;
        ActivityDevice device = connected(clock);
        click(device, "entries_change_numbers_digits_bust");
        assertEquals(false, value(device, "entries_change_numbers_ticker"));
        assertEquals(0b01000000, clock.flag2);

        clock.writesToRefuse = 6; // the change is sent again when bust is switched off
        // Both sends of the ticker change are refused, so the screen puts both switches back and
        // the clock's flag2 stays as it was.
        click(device, "entries_change_numbers_ticker");
        assertEquals("Failed to change digits animation", ShadowToast.getTextOfLatestToast());
        assertEquals("the clock's value again", false, value(device, "entries_change_numbers_ticker"));
        assertEquals(true, value(device, "entries_change_numbers_digits_bust"));
        assertEquals(0b01000000, clock.flag2);
    }

    @Test
    public void settingsFillWhenTheClockConnectsAfterTheScreenStarted() {
        ScanResult result = new ScanResult(clock.name, clock.macAddress, -67);
        // The device screen starts while the scan screen is still scanning, so there is no
        // connection yet. The test then stops the scan and connects by itself, so the screen must
        // fill when the connection appears, not only at start.
        Intent intent = new Intent(AppTest.scanScreen(clock), ActivityDevice.class).putExtra(ActivityDevice.KEY_SCAN_RESULT, result);
        ActivityController<ActivityDevice> controller = Robolectric.buildActivity(ActivityDevice.class, intent).setup();
        AppTest.STARTED.add(controller);
        IBluetoothAdapter adapter = Application.getInstance().getBluetoothAdapter();
        assertNull("no connection while scanning", adapter.getCurrentDevice());
        adapter.stopScan();
        Map<String, Color> colors = new HashMap<>();
        // A map-backed colour store keeps this test's colours apart from the app's
        // SharedPreferences.
        adapter.connect(result, new IStorageColor() {
            @Override
            public Color getColor(String mac) {
                return colors.get(mac);
            }

            @Override
            public void putColor(String mac, Color color) {
                colors.put(mac, color);
            }
        });
        Phone.idle(Duration.ofMillis(100));
        assertEquals("Version 1.07", value(controller.get(), "pref_key_version"));
    }

    @Test
    public void flameSettingsOffBelowFirmware7() {
        // Version 6 is below 7, so all three flame preferences stay disabled whatever flag2 holds.
        clock.version = 6;
        clock.flag2 = 0b00100000;
        ActivityDevice device = connected(clock);
        assertFalse(preference(device, "pref_key_flame_status").isEnabled());
        assertFalse(preference(device, "pref_key_flame_period").isEnabled());
        assertFalse(preference(device, "pref_key_flame_range").isEnabled());
    }

    @Test
    public void gpsSignalPolledAndShownOffWithGpsOff() throws InterruptedException {
        clock.flag1 = 0b00001000;
        ActivityDevice device = connected(clock);
        assertEquals("OFF", value(device, "pref_key_gps_signal"));
        clock.gpsSignal = true;
        // Waits in real time up to 8.2 s, idling every 100 ms, until the polled signal reads ON. A
        // 4 s poll fits twice in that span.
        for (int waited = 0; waited < 8200 && !"ON".equals(value(device, "pref_key_gps_signal")); waited += 100) {
            Thread.sleep(100);
            Phone.idle(Duration.ZERO);
        }
        assertEquals("polled every 4 s", "ON", value(device, "pref_key_gps_signal"));

        // Switching GPS off shows the signal as OFF and disables the signal and time zone rows,
        // even though the clock still reports a signal.
        click(device, "pref_key_gps_status");
        assertEquals("OFF", value(device, "pref_key_gps_signal"));
        assertFalse(preference(device, "pref_key_gps_signal").isEnabled());
        assertFalse(preference(device, "pref_key_misc_time_zone").isEnabled());
    }
}
