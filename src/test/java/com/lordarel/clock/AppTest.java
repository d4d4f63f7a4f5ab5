/*
 * Drives the whole app under Robolectric against a simulated phone and clock. Each test sets the
 * clock's registers, launches the scan activity with permissions and Bluetooth as needed, and
 * opens a device screen by tapping a row. It then checks toasts, views, preference values and what
 * the clock ended up holding. Scheduled work runs only when a test idles the phone for a span, so
 * each action is followed by Phone.idle before its checks. The helpers are static so
 * ScreenRulesTest reuses them; every controller they start goes into STARTED and is torn down
 * after the test.
 */
package com.lordarel.clock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.lordarel.clock.preferences.IPreferencesNotStored;
import com.lordarel.clock.preferences.TimeZonePreference;
import com.lordarel.clock.ui.device.ActivityDevice;
import com.lordarel.clock.ui.scan.ActivityDevicesScan;
import com.lordarel.clock.ui.scan.FragmentBluetoothDisabled;
import com.lordarel.clock.ui.scan.FragmentNoPermissions;
import com.lordarel.clock.ui.scan.FragmentScanResult;
import com.lordarel.libfit.Color;

import org.junit.After;
import org.junit.Before;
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
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

/**
 * One test for each thing the app does, through the app as it joins itself: the stand-in phone and
 * clock are all that a test supplies.
 */
@RunWith(RobolectricTestRunner.class)
public class AppTest {
    /** Destroyed after each test, as the phone ends them, which stops their AsyncTasks. */
    static final List<ActivityController<?>> STARTED = new ArrayList<>();
    /**
     * JUnit makes a new test object per test, so each test gets its own clock, which clockState
     * then fills.
     */
    private final StandInClock clock = new StandInClock("Clock 1", "00:11:22:33:44:55", 7);

    @Before
    public void clockState() {
        // Known registers before each test, so later checks can expect exact values: brightness
        // 200, colour 10/20/30 and zone -5, which shows as UTC-5.
        clock.brightness = 200;
        clock.red = 10;
        clock.green = 20;
        clock.blue = 30;
        clock.flag1 = 0b00101000; // GPS on, digits auto brightness on, 24-hour format
        clock.flag2 = 0b00011000; // seconds shown, ticker
        clock.timeZone = -5;
    }

    @After
    public void destroyActivities() {
        destroyStarted();
    }

    static void destroyStarted() {
        for (ActivityController<?> controller : STARTED) {
            // Pause, stop, destroy is the lifecycle order a real activity goes through. Clearing
            // the list afterwards keeps a later test from destroying these controllers twice.
            controller.pause().stop().destroy();
        }
        STARTED.clear();
    }

    static void grantLocation() {
        // Both location permissions are granted, so the scan screen passes its permission gate.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    static ActivityController<ActivityDevicesScan> launch() {
        // setup runs create, start and resume. The 200 ms idle lets work posted during start-up
        // run before the caller looks at the screen.
        ActivityController<ActivityDevicesScan> controller = Robolectric.buildActivity(ActivityDevicesScan.class).setup();
        STARTED.add(controller);
        Phone.idle(Duration.ofMillis(200));
        return controller;
    }

    static ActivityDevicesScan scanScreen(StandInClock clock) {
        // Permission and Bluetooth are set before launch so the screen goes straight to the result
        // list. The clock comes into range at -67 dBm, so its row is listed.
        grantLocation();
        Phone.switchBluetooth(true);
        clock.comeInRange(-67);
        return launch().get();
    }

    static Class<?> shownFragment(Activity activity) {
        // The fragment in fragment_container tells which gate the scan screen is at. If that
        // container is empty, getClass throws NullPointerException.
        return activity.getFragmentManager().findFragmentById(R.id.fragment_container).getClass();
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Searches only the rows the RecyclerView has laid out, matching the name label exactly. It
     * returns null when none matches, and open then fails on that null.
     */
    static View row(Activity activity, String name) {
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (name.equals(((TextView) list.getChildAt(i).findViewById(R.id.label_name)).getText().toString())) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    /** Taps the row as the user does and starts the screen it opens, as the phone does. */
    static ActivityController<ActivityDevice> open(Activity scan, String name, Duration connecting) {
        row(scan, name).performClick();
        Phone.idle(Duration.ofSeconds(1));
        // Robolectric does not start the next activity by itself. The intent the tap produced is
        // taken from the shadow, and the device screen is built from it by hand.
        Intent intent = shadowOf(scan).getNextStartedActivity();
        assertEquals(ActivityDevice.class.getName(), intent.getComponent().getClassName());
        ActivityController<ActivityDevice> controller = Robolectric.buildActivity(ActivityDevice.class, intent).setup();
        STARTED.add(controller);
        // connecting is how long the device screen gets to connect. Tests with a retried read or
        // the simulated device pass longer spans.
        Phone.idle(connecting);
        return controller;
    }

    static ActivityDevice connected(StandInClock clock) {
        // 100 ms is enough for this clock to connect and answer its first read.
        return open(scanScreen(clock), clock.name, Duration.ofMillis(100)).get();
    }

    static PreferenceFragment settings(Activity device) {
        // The settings page is the pager's second page, and SectionsPagerAdapter tags its
        // fragments by position, hence tab:1.
        return (PreferenceFragment) device.getFragmentManager().findFragmentByTag("tab:1");
    }

    static Preference preference(Activity device, String key) {
        return settings(device).findPreference(key);
    }

    static Object value(Activity device, String key) {
        // Reads the value the preference holds in memory, which the app fills from the clock, not
        // from SharedPreferences.
        return ((IPreferencesNotStored) preference(device, key)).getValueCurrent();
    }

    static void click(Activity device, String key) {
        // performClick with the screen acts as a user tap, so a switch toggles and its listener
        // sends the change. The 300 ms idle lets that write finish before the caller checks the
        // clock.
        preference(device, key).performClick(settings(device).getPreferenceScreen());
        Phone.idle(Duration.ofMillis(300));
    }

    static void setValue(Activity device, String key, Object value) {
        ((IPreferencesNotStored) preference(device, key)).setValue(value);
        Phone.idle(Duration.ofMillis(300));
    }

    @Test
    public void permissionGate() {
        Phone.switchBluetooth(true);
        ActivityDevicesScan activity = launch().get();
        // The application singleton the app exposes must be the instance Robolectric created.
        assertTrue(Application.getInstance() == RuntimeEnvironment.getApplication());
        assertEquals(FragmentNoPermissions.class, shownFragment(activity));
        // Phone.answer replies to the pending request with the given grant and reports whether one
        // was pending. The first refusal shows a toast and keeps the permission gate.
        assertTrue("asks by itself", Phone.answer(activity, false));
        assertEquals("Application needs permission to use location. Please, grant it.", ShadowToast.getTextOfLatestToast());
        assertEquals(FragmentNoPermissions.class, shownFragment(activity));
        // After one refusal the screen does not ask again on its own; only the permissions button
        // asks again.
        assertFalse("asks once by itself", Phone.answer(activity, true));

        activity.findViewById(R.id.button_permissions).performClick();
        assertTrue(Phone.answer(activity, true));
        assertEquals(FragmentScanResult.class, shownFragment(activity));
    }

    @Test
    public void grantInTheSystemSettingsMovesOn() {
        Phone.switchBluetooth(true);
        ActivityController<ActivityDevicesScan> controller = launch();
        // Granting while stopped and then starting again checks that the permission is checked
        // again on start or resume, not only at creation.
        controller.pause().stop();
        grantLocation();
        controller.start().resume();
        assertEquals(FragmentScanResult.class, shownFragment(controller.get()));
    }

    @Test
    public void bluetoothGate() {
        grantLocation();
        ActivityDevicesScan activity = launch().get();
        assertEquals(FragmentBluetoothDisabled.class, shownFragment(activity));
        // Refusing the enable request keeps the Bluetooth gate and shows a toast. Switching the
        // adapter afterwards moves between the two fragments in both directions with no further
        // taps.
        assertTrue("asks to turn Bluetooth on", Phone.answer(activity, false));
        assertEquals("You must activate bluetooth for start scanning process.", ShadowToast.getTextOfLatestToast());

        Phone.switchBluetooth(true);
        assertEquals(FragmentScanResult.class, shownFragment(activity));
        Phone.switchBluetooth(false);
        assertEquals(FragmentBluetoothDisabled.class, shownFragment(activity));
    }

    @Test
    public void scanListsTheClocksFound() {
        // Built without setup, so permission and Bluetooth are in place before onCreate runs.
        ActivityController<ActivityDevicesScan> controller = Robolectric.buildActivity(ActivityDevicesScan.class);
        grantLocation();
        Phone.switchBluetooth(true);
        STARTED.add(controller.setup());
        // The clock comes into range only after start-up, so its row appears through the refresh
        // tap.
        clock.comeInRange(-67);
        controller.get().findViewById(R.id.refresh_results).performClick();
        Phone.idle(Duration.ofMillis(100));
        ActivityDevicesScan activity = controller.get();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.progress_bar).getVisibility());
        View row = row(activity, "Clock 1");
        assertEquals("00:11:22:33:44:55", ((TextView) row.findViewById(R.id.label_mac)).getText().toString());
        assertEquals("-67 dBm", ((TextView) row.findViewById(R.id.label_rssi)).getText().toString());
        assertEquals(View.GONE, activity.findViewById(R.id.empty_view).getVisibility());

        // After 20 s the scan has stopped on its own and hidden the progress bar; a second refresh
        // must start it again.
        Phone.idle(Duration.ofSeconds(20));
        assertEquals("the scan ends by itself", View.GONE, activity.findViewById(R.id.progress_bar).getVisibility());
        activity.findViewById(R.id.refresh_results).performClick();
        Phone.idle(Duration.ofMillis(100));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.progress_bar).getVisibility());

        // recreate destroys and rebuilds the activity, and the row found earlier must still be
        // listed afterwards.
        Activity recreated = controller.recreate().get();
        Phone.idle(Duration.ofMillis(100));
        assertNotNull(row(recreated, "Clock 1"));
    }

    @Test
    public void connectShowsTheClock() {
        ActivityController<ActivityDevice> controller = open(scanScreen(clock), "Clock 1", Duration.ofMillis(100));
        assertEquals("Device connected. Clock 1", ShadowToast.getTextOfLatestToast());
        assertEquals("Version 1.07", text(controller.get(), R.id.text_version));
        // Once the first read has filled the screen, the connecting spinner is hidden.
        assertEquals(View.GONE, controller.get().findViewById(R.id.progress_bar).getVisibility());
    }

    @Test
    public void failedConnectionReturnsToTheScan() {
        // Three refused writes make one change fail for good, here the connection itself. The
        // device screen then gives up and starts the scan screen.
        clock.writesToRefuse = 3;
        ActivityDevice device = connected(clock);
        assertEquals("Failed connect to device Clock 1", ShadowToast.getTextOfLatestToast());
        assertEquals(ActivityDevicesScan.class.getName(), shadowOf(device).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void syncSendsThePhonesTime() throws InterruptedException {
        ActivityDevice device = connected(clock);
        // Real time has to pass here, not only idled time. Idling for zero afterwards runs what
        // was posted meanwhile, so the time text has been filled.
        Thread.sleep(400);
        Phone.idle(Duration.ZERO);
        assertTrue(text(device, R.id.text_time).matches("\\d\\d:\\d\\d:\\d\\d"));

        device.findViewById(R.id.fab).performClick();
        // now is read right at the tap, so the clock's time can be compared to it within one
        // second.
        Calendar now = Calendar.getInstance();
        // Runs main-looper tasks one at a time, at most 20, until the snackbar appears. This
        // checks its text before the write completes and dismisses it.
        for (int task = 0; task < 20 && device.findViewById(android.support.design.R.id.snackbar_text) == null; task++) {
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        assertEquals("Clock Synchronization...", text(device, android.support.design.R.id.snackbar_text));
        Phone.idle(Duration.ofMillis(1000));
        // Both sides are seconds since midnight; for example 13:05:09 gives 13*3600+5*60+9 =
        // 47109. A delta of 1 allows the second to tick between the tap and the write.
        assertEquals(now.get(Calendar.HOUR_OF_DAY) * 3600 + now.get(Calendar.MINUTE) * 60 + now.get(Calendar.SECOND),
                clock.hours * 3600 + clock.minutes * 60 + clock.seconds, 1);
        assertNull("dismissed once the clock confirms", device.findViewById(android.support.design.R.id.snackbar_text));

        // With writes refused the sync fails: a toast appears and the snackbar is dismissed all
        // the same.
        clock.writesToRefuse = 3;
        device.findViewById(R.id.fab).performClick();
        Phone.idle(Duration.ofMillis(1000));
        assertTrue(ShadowToast.showedToast("Failed to change time"));
        assertNull("dismissed once the clock refuses", device.findViewById(android.support.design.R.id.snackbar_text));
    }

    @Test
    public void settingsShowAndSendEachEdit() {
        ActivityDevice device = connected(clock);
        // Each value mirrors clockState: brightness 200, GPS and ticker bits set, 24-hour format,
        // and zone -5 shown as UTC-5.
        assertEquals(200, value(device, "pref_key_indicator_brightness"));
        assertEquals(true, value(device, "pref_key_gps_status"));
        assertEquals(true, value(device, "entries_change_numbers_ticker"));
        assertEquals(true, value(device, "pref_key_misc_time_format"));
        assertEquals("UTC-5", value(device, "pref_key_misc_time_zone"));
        assertEquals("Version 1.07", value(device, "pref_key_version"));

        // Seconds was on (flag2 bit 0b1000), so this tap clears that bit on the clock.
        click(device, "pref_key_misc_show_seconds");
        assertEquals(0, clock.flag2 & 0b1000);
        // setValue goes through the same listener path as a pick in the dialog, so 77 reaches the
        // clock.
        setValue(device, "pref_key_flame_range", 77);
        assertEquals(77, clock.flameRange);

        // With writes refused, the switch is put back to the value the clock still holds, false,
        // after a toast.
        clock.writesToRefuse = 3;
        click(device, "pref_key_backlight_auto_brightness");
        assertEquals("Failed to switch auto brightness of backlight", ShadowToast.getTextOfLatestToast());
        assertEquals("the clock's value again", false, value(device, "pref_key_backlight_auto_brightness"));
    }

    @Test
    public void backlightColourKeptPerClock() {
        ActivityDevice device = connected(clock);
        // On connect the clock's colour is stored under its MAC address. The -1 default cannot be
        // mistaken for a colour, because serialize never returns -1.
        int stored = RuntimeEnvironment.getApplication().getSharedPreferences(ActivityDevice.KEY_MAC_ADDRESS_PREF, Context.MODE_PRIVATE)
                .getInt(clock.macAddress, -1);
        assertEquals(new Color(10, 20, 30).serialize(), stored);
        // The preference holds the colour as opaque ARGB: 10, 20, 30 become 0x0A, 0x14, 0x1E
        // behind alpha 0xFF.
        assertEquals(0xFF0A141E, value(device, "pref_key_backlight_color"));

        // Switching backlight brightness off zeroes the clock's colour, yet the summary keeps the
        // stored one. Switching it back on restores red 10 and blue 30 from storage.
        click(device, "pref_key_backlight_brightness");
        assertEquals(0, clock.red + clock.green + clock.blue);
        assertEquals("#0A141E", preference(device, "pref_key_backlight_color").getSummary());
        click(device, "pref_key_backlight_brightness");
        assertEquals(10, clock.red);
        assertEquals(30, clock.blue);
    }

    @Test
    public void leavingReturnsToTheScan() {
        ActivityDevice device = connected(clock);
        // The menu item and the back key must both drop the current device. A lost link and
        // Bluetooth turning off must also disable sync and start the scan screen.
        shadowOf(device).clickMenuItem(R.id.disconnect);
        assertNull(Application.getInstance().getBluetoothAdapter().getCurrentDevice());
        assertEquals(ActivityDevicesScan.class.getName(), shadowOf(device).getNextStartedActivity().getComponent().getClassName());

        // Each round launches a fresh scan screen; STARTED keeps the earlier controllers so they
        // are all destroyed at the end.
        device = open(launch().get(), "Clock 1", Duration.ofMillis(100)).get();
        device.onBackPressed();
        assertNull(Application.getInstance().getBluetoothAdapter().getCurrentDevice());

        device = open(launch().get(), "Clock 1", Duration.ofMillis(100)).get();
        clock.dropLink();
        Phone.idle(Duration.ofMillis(100));
        assertEquals("Connection has been lost", ShadowToast.getTextOfLatestToast());
        assertFalse("no sync without the clock", device.findViewById(R.id.fab).isEnabled());
        assertEquals(ActivityDevicesScan.class.getName(), shadowOf(device).getNextStartedActivity().getComponent().getClassName());

        device = open(launch().get(), "Clock 1", Duration.ofMillis(100)).get();
        Phone.switchBluetooth(false);
        assertEquals("connection was lost because bluetooth has been disabled.", ShadowToast.getTextOfLatestToast());
        assertFalse("no sync once Bluetooth is off", device.findViewById(R.id.fab).isEnabled());
        assertEquals(ActivityDevicesScan.class.getName(), shadowOf(device).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void simulatedClock() {
        // The simulated device's row connects more slowly: it is still not connected after 1.9 s
        // and is connected 0.2 s later.
        ActivityController<ActivityDevice> controller = open(scanScreen(clock), "Fake LordaRel", Duration.ofMillis(1900));
        assertFalse(Application.getInstance().getBluetoothAdapter().getCurrentDevice().isConnected());
        Phone.idle(Duration.ofMillis(200));
        assertEquals("Device connected. Fake LordaRel", ShadowToast.getTextOfLatestToast());
        assertNotNull(value(controller.get(), "pref_key_animation_change_number"));

        boolean seconds = (Boolean) value(controller.get(), "pref_key_misc_show_seconds");
        // Toggling seconds must reach the simulated device too, read back through getSecondStatus.
        preference(controller.get(), "pref_key_misc_show_seconds").performClick(settings(controller.get()).getPreferenceScreen());
        Phone.idle(Duration.ofMillis(250));
        assertEquals(!seconds, Application.getInstance().getBluetoothAdapter().getCurrentDevice().getSecondStatus());
    }

    @Test
    public void firstReadRetriedUntilAnswered() {
        // The clock leaves one read unanswered. After 1 s the spinner still shows, and 0.6 s later
        // the retry has been answered.
        clock.readsToLeave = 1;
        ActivityController<ActivityDevice> controller = open(scanScreen(clock), "Clock 1", Duration.ofMillis(1000));
        assertEquals("a spinner while connecting", View.VISIBLE, controller.get().findViewById(R.id.progress_bar).getVisibility());
        Phone.idle(Duration.ofMillis(600));
        assertEquals("Version 1.07", text(controller.get(), R.id.text_version));
        // Counts the one-byte 0xCD requests the clock received: the unanswered one plus the retry
        // make 2.
        long reads = clock.received.stream().filter(request -> request.length == 1 && request[0] == (byte) 0xCD).count();
        assertEquals(2, reads);
    }

    @Test
    public void timeZoneSentWithTheShiftedTime() {
        TimeZone phone = TimeZone.getDefault();
        // A zone on daylight saving time today: one of the two always is.
        TimeZone berlin = TimeZone.getTimeZone("Europe/Berlin");
        TimeZone.setDefault(berlin.inDaylightTime(new Date()) ? berlin : TimeZone.getTimeZone("Australia/Sydney"));
        // The default zone is global to the JVM, so it is restored in finally even when an
        // assertion fails, before later tests read it.
        try {
            timeZoneSent();
        } finally {
            TimeZone.setDefault(phone);
        }
    }

    private void timeZoneSent() {
        ActivityDevice device = connected(clock);
        TimeZonePreference timeZone = (TimeZonePreference) preference(device, "pref_key_misc_time_zone");
        String entries = String.join(",", timeZone.getEntryValues());
        // The joined list must have UTC-5 before UTC+3; the trailing comma makes the search match
        // the whole entry, not the start of a longer one.
        assertTrue(entries, entries.indexOf("UTC-5,") < entries.indexOf("UTC+3,"));

        setValue(device, "pref_key_misc_time_zone", "UTC+3");
        // The zone is sent with the time shifted to it: after choosing UTC+3, the clock's hour
        // equals the hour at +3, whatever the phone's zone and daylight saving.
        assertEquals(3, clock.timeZone);
        assertEquals(ZonedDateTime.now(ZoneOffset.ofHours(3)).getHour(), clock.hours);
    }
}
