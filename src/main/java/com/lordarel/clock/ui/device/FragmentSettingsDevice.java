/*
 * Preference screen that mirrors the clock's settings and sends the user's edits back to it.
 * onCreate indexes each IPreferencesNotStored item of the screen by key, subscribes to its edits,
 * and starts TaskGpsSignal, whose ticks ask a connected device for its GPS signal. Going from
 * device to screen, onConfigChanged copies one parameter into its preference, and
 * updatePreferences does this for every parameter when the fragment starts with a connected device
 * or a device connects. Going from screen to device, onChange maps a preference key to the
 * matching device setter. The shared listenChanges flag is cleared while device values are
 * written, so the change events those writes raise are not sent back.
 */
package com.lordarel.clock.ui.device;

import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.widget.Toast;

import com.lordarel.clock.Application;
import com.lordarel.clock.R;
import com.lordarel.clock.preferences.ColorPickerPreference;
import com.lordarel.clock.preferences.IPreferenceChangeListener;
import com.lordarel.clock.preferences.IPreferencesNotStored;
import com.lordarel.clock.preferences.SwitchPreference;
import com.lordarel.clock.preferences.TextEditPreferenceAutoSummary;
import com.lordarel.clock.preferences.TimeZonePreference;
import com.lordarel.libfit.IBluetoothAdapter;
import com.lordarel.libfit.IBluetoothDevice;
import com.lordarel.libfit.OnBluetoothCommunicationListener;
import com.lordarel.libfit.OnBluetoothConnectionListener;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

public class FragmentSettingsDevice extends PreferenceFragment
        implements IPreferenceChangeListener, OnBluetoothConnectionListener, OnBluetoothCommunicationListener, TaskGpsSignal.OnTimerGpsUpdateListener
{
    /**
     * Keyed by preference key. onChange looks entries up by literal key and onConfigChanged by
     * string resource, so both must match the keys in the device XML; an absent key gives null and
     * the call on it throws.
     */
    private Map<String, IPreferencesNotStored> tablePreferences;
    private TaskGpsSignal taskGpsSignal;

    private IBluetoothAdapter bluetoothAdapter;
    private IBluetoothDevice bluetoothDevice;

    /**
     * Starts false, so no edit is sent until updatePreferences has filled the screen at least
     * once.
     */
    private boolean listenChanges;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.device);

        // Buffering all preferences with value that are not stored
        tablePreferences = new HashMap<>();
        for (int i = 0; i < getPreferenceScreen().getRootAdapter().getCount(); i++)
        {
            Object preference = getPreferenceScreen().getRootAdapter().getItem(i);

            if (preference instanceof IPreferencesNotStored)
            {
                IPreferencesNotStored preferencesNotStored = (IPreferencesNotStored) preference;
                // The fragment is each preference's listener, so every edit reaches onChange.
                preferencesNotStored.setChangeListener(this);
                tablePreferences.put(preferencesNotStored.getKey(), preferencesNotStored);
            }
        }

        taskGpsSignal = new TaskGpsSignal(this);
        // Runs on the thread pool executor, so it does not queue behind other AsyncTasks on the
        // default serial executor.
        taskGpsSignal.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void[]) null);
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // Pairs with the start in onCreate, so GPS polling ends with the fragment.
        taskGpsSignal.cancel(true);
    }

    private void updatePreferences()
    {
        // Values set here must not be sent back to the device
        listenChanges = false;

        // Firmware below version 7 gets all three flame settings greyed out; for example, version
        // 6 disables status, period and range.
        if (bluetoothAdapter.getCurrentDevice().getVersion() < 7)
        {
            ((Preference) tablePreferences.get("pref_key_flame_status")).setEnabled(false);
            ((Preference) tablePreferences.get("pref_key_flame_period")).setEnabled(false);
            ((Preference) tablePreferences.get("pref_key_flame_range")).setEnabled(false);
        }

        // Refresh all parameters from the device state
        for (IBluetoothDevice.Parameter parameter : IBluetoothDevice.Parameter.values())
            onConfigChanged(parameter);

        // Show firmware version
        TextEditPreferenceAutoSummary textEditPreferenceAutoSummary = (TextEditPreferenceAutoSummary) tablePreferences.get("pref_key_version");
        // Same format as the device screen; for example, version 7 shows "Version 1.07".
        textEditPreferenceAutoSummary.setValue(String.format("Version 1.0%d", bluetoothAdapter.getCurrentDevice().getVersion()));

        // From here on, user edits are sent to the device.
        listenChanges = true;
    }

    /**
     * Sends a user edit to the device. Edits are dropped while updatePreferences or onConfigChanged
     * is filling in values, or when no device is connected.
     */
    @Override
    public void onChange(IPreferencesNotStored preference)
    {
        if (listenChanges)
        {
            if (bluetoothDevice != null && bluetoothDevice.isConnected())
            {
                // The value's type depends on the preference: Boolean for switches, Integer for
                // color, brightness and flame values, and String for list entries and the time
                // zone, as each case's cast assumes.
                Object value = preference.getValueCurrent();

                switch (preference.getKey())
                {
                    case "pref_key_backlight_brightness":
                        bluetoothDevice.setBacklightStatus((Boolean) value);
                        break;

                    case "pref_key_backlight_auto_brightness":
                        bluetoothDevice.setBacklightAutoBrightness((Boolean) value);
                        break;

                    case "pref_key_backlight_color":
                        // onConfigChanged converts the other way with
                        // ColorPickerPreference.fromColor.
                        bluetoothDevice.setBacklightColor(ColorPickerPreference.toColor((Integer) value));
                        break;

                    case "pref_key_animation_change_number":
                        // Any value other than "change_numbers_soft" sends STANDART.
                        if (value.equals("change_numbers_soft"))
                            bluetoothDevice.setDigitsAnimationDigitsFade(IBluetoothDevice.AnimationDigitsFade.SOFT);
                        else
                            bluetoothDevice.setDigitsAnimationDigitsFade(IBluetoothDevice.AnimationDigitsFade.STANDART);
                        break;

                    case "pref_key_indicators_auto_brightness":
                        bluetoothDevice.setDigitsAutoBrightness((Boolean) value);
                        ((Preference) tablePreferences.get("pref_key_indicator_brightness")).setEnabled(!(Boolean) value);
                        break;

                    case "pref_key_indicator_brightness":
                        bluetoothDevice.setDigitsBrightness((Integer) value);
                        break;

                    case "entries_change_numbers_ticker":
                        // Ticker and bust are two switches for one three-valued device setting.
                        // Turning one on unchecks the other, and turning one off falls back to the
                        // other if it is checked, or NONE otherwise. Example: with bust checked,
                        // switching ticker on sends TICKER and unchecks bust.
                        SwitchPreference preferenceDigitsBust = (SwitchPreference) tablePreferences.get("entries_change_numbers_digits_bust");
                        if ((Boolean) value)
                        {
                            bluetoothDevice.setDigitsAnimationChange(IBluetoothDevice.AnimationDigitsChange.TICKER);
                            preferenceDigitsBust.setChecked(false);
                        }
                        else if (preferenceDigitsBust.isChecked())
                            bluetoothDevice.setDigitsAnimationChange(IBluetoothDevice.AnimationDigitsChange.BUST);
                        else
                            bluetoothDevice.setDigitsAnimationChange(IBluetoothDevice.AnimationDigitsChange.NONE);
                        break;

                    case "entries_change_numbers_digits_bust":
                        SwitchPreference preferenceTicker = (SwitchPreference) tablePreferences.get("entries_change_numbers_ticker");
                        if ((Boolean) value)
                        {
                            bluetoothDevice.setDigitsAnimationChange(IBluetoothDevice.AnimationDigitsChange.BUST);
                            preferenceTicker.setChecked(false);
                        }
                        else if (preferenceTicker.isChecked())
                            bluetoothDevice.setDigitsAnimationChange(IBluetoothDevice.AnimationDigitsChange.TICKER);
                        else
                            bluetoothDevice.setDigitsAnimationChange(IBluetoothDevice.AnimationDigitsChange.NONE);
                        break;

                    case "pref_key_gps_status":
                        bluetoothDevice.setGPSStatus((Boolean) value);
                        ((Preference) tablePreferences.get("pref_key_misc_time_zone")).setEnabled((Boolean) value);
                        break;

                    case "pref_key_misc_time_zone":
                        // The Calendar.HOUR addition below treats this offset as a count of hours.
                        int offsetTimeZone = TimeZonePreference.toOffsetUTCHour((String) value);
                        Calendar calendar = Calendar.getInstance();
                        // getOffset includes daylight saving now in effect. Example: at 12:00 local
                        // in a UTC+3 default zone with +5 chosen, this gives 09:00 and then 14:00.
                        calendar.add(Calendar.MILLISECOND, TimeZone.getDefault().getOffset(calendar.getTimeInMillis()) * -1);
                        calendar.add(Calendar.HOUR, offsetTimeZone);
                        // Read in the default zone, the shifted instant shows the chosen zone's
                        // local time, so the 14:00 from the example above is what the device
                        // receives.
                        bluetoothDevice.setTimeZoneUTC(offsetTimeZone, calendar.getTime().getTime());
                        break;

                    case "pref_key_misc_show_seconds":
                        bluetoothDevice.setSecondStatus((Boolean) value);
                        break;

                    case "pref_key_misc_time_format":
                        // A Boolean true picks 24-hour, and anything else, including false, picks
                        // 12-hour.
                        if (value.equals(true))
                            bluetoothDevice.setDigitsTimeFormat(IBluetoothDevice.TimeFormat.FORMAT_24);
                        else
                            bluetoothDevice.setDigitsTimeFormat(IBluetoothDevice.TimeFormat.FORMAT_12);
                        break;

                    case "pref_key_flame_status":
                        bluetoothDevice.setFlameStatus((Boolean) value);
                        ((Preference) tablePreferences.get("pref_key_flame_period")).setEnabled((Boolean) value);
                        ((Preference) tablePreferences.get("pref_key_flame_range")).setEnabled((Boolean) value);
                        break;

                    case "pref_key_flame_period":
                        bluetoothDevice.setFlamePeriod((Integer) value);
                        break;

                    case "pref_key_flame_range":
                        bluetoothDevice.setFlameRange((Integer) value);
                        break;
                }
            }
        }
    }

    @Override
    public void onStart()
    {
        super.onStart();
        bluetoothAdapter = Application.getInstance().getBluetoothAdapter();
        bluetoothDevice = bluetoothAdapter.getCurrentDevice();

        if (bluetoothAdapter != null)
            bluetoothAdapter.registerBluetoothConnectionListener(this);

        if (bluetoothDevice != null)
        {
            // The screen is filled from the device only when it is already connected; otherwise
            // onDeviceConnected does this later.
            if (bluetoothDevice.isConnected())
                updatePreferences();

            bluetoothDevice.registerCommunicationListener(this);
        }
    }

    @Override
    public void onStop()
    {
        super.onStop();
        if (bluetoothAdapter != null)
            bluetoothAdapter.unregisterBluetoothConnectionListener(this);

        if (bluetoothDevice != null)
            bluetoothDevice.unregisterCommunicationListener(this);
    }

    @Override
    public void onDeviceConnected(final IBluetoothDevice bluetoothDevice)
    {
        // This replaces the device from onStart, so onConfigChanged reads and onStop unregisters
        // the device that connected last.
        this.bluetoothDevice = bluetoothDevice;
        bluetoothDevice.registerCommunicationListener(this);
        // Invalidate all current preferences
        updatePreferences();
    }

    @Override
    public void onDeviceConnectionFail(IBluetoothDevice bluetoothDevice, Throwable throwable)
    {
    }

    @Override
    public void onDeviceDisconnected(IBluetoothDevice bluetoothDevice, Throwable throwable)
    {
        // Notify user
        Toast.makeText(getActivity(), "Connection has been lost", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onConfigChanged(IBluetoothDevice.Parameter parameter)
    {
        // Values from the device must not be sent back to it
        boolean listen = listenChanges;
        listenChanges = false;

        switch (parameter)
        {
            case TIME_ZONE:
                // Each case reads the stored bluetoothDevice, which onStart or onDeviceConnected
                // sets.
                IPreferencesNotStored timeZonePreference = tablePreferences.get(getString(R.string.pref_key_misc_time_zone));
                String entryValue = TimeZonePreference.toEntryValue(bluetoothDevice.getTimeZoneUTC());
                timeZonePreference.setValue(entryValue);
                break;

            case BACKLIGHT_ENABLE:
                IPreferencesNotStored backlightStatusPreference = tablePreferences.get(getString(R.string.pref_key_backlight_brightness));
                backlightStatusPreference.setValue(bluetoothDevice.getBacklightStatus());
                break;

            case BACKLIGHT_AUTO_BRIGHTNESS:
                IPreferencesNotStored backlightModePreference = tablePreferences.get(getString(R.string.pref_key_backlight_auto_brightness));
                backlightModePreference.setValue(bluetoothDevice.getBacklightAutoBrightness());
                break;

            case BACKLIGHT_COLOR:
                IPreferencesNotStored backlightColorPreference = tablePreferences.get(getString(R.string.pref_key_backlight_color));
                int colorInt = ColorPickerPreference.fromColor(bluetoothDevice.getBacklightColor());
                backlightColorPreference.setValue(colorInt);
                break;

            case ANIMATION_BUST_TICKER:
                SwitchPreference preferenceDigitsBust = (SwitchPreference) tablePreferences.get(getString(R.string.entries_change_numbers_digits_bust));
                SwitchPreference preferenceTicker = (SwitchPreference) tablePreferences.get(getString(R.string.entries_change_numbers_ticker));

                // The device value sets at most one switch: BUST or TICKER checks its own switch,
                // and NONE clears both.
                switch (bluetoothDevice.getDigitsAnimationChange())
                {
                    case NONE:
                        preferenceDigitsBust.setChecked(false);
                        preferenceTicker.setChecked(false);
                        break;

                    case BUST:
                        preferenceDigitsBust.setChecked(true);
                        preferenceTicker.setChecked(false);
                        break;

                    case TICKER:
                        preferenceDigitsBust.setChecked(false);
                        preferenceTicker.setChecked(true);
                        break;
                }
                break;

            case ANIMATION_STAND_SOFT:
                IPreferencesNotStored animateDigits = tablePreferences.get(getString(R.string.pref_key_animation_change_number));

                // Any fade other than SOFT is shown as the standard entry.
                if (bluetoothDevice.getDigitsAnimationDigitsFade() == IBluetoothDevice.AnimationDigitsFade.SOFT)
                    animateDigits.setValue("change_numbers_soft");
                else
                    animateDigits.setValue("change_numbers_standard");

                break;

            case DIGITS_AUTO_BRIGHTNESS:
                IPreferencesNotStored autoBrightness = tablePreferences.get(getString(R.string.pref_key_indicators_auto_brightness));
                Preference indicatorPreference = (Preference) tablePreferences.get(getString(R.string.pref_key_indicator_brightness));
                autoBrightness.setValue(bluetoothDevice.getDigitsAutoBrightnessStatus());
                // Uses the same rule as onChange: manual brightness is disabled while auto
                // brightness is on.
                indicatorPreference.setEnabled(!bluetoothDevice.getDigitsAutoBrightnessStatus());
                break;

            case DIGITS_BRIGHTNESS:
                IPreferencesNotStored indicatorBrightness = tablePreferences.get(getString(R.string.pref_key_indicator_brightness));
                indicatorBrightness.setValue(bluetoothDevice.getDigitsBrightness());
                break;

            case GPS_STATUS:
                IPreferencesNotStored gpsStatus = tablePreferences.get(getString(R.string.pref_key_gps_status));
                IPreferencesNotStored gpsSignal = tablePreferences.get(getString(R.string.pref_key_gps_signal));

                gpsStatus.setValue(bluetoothDevice.getGPSStatus());
                // With GPS off, the signal reads "OFF" and is greyed out; with it on, it shows the
                // device's signal flag.
                if (bluetoothDevice.getGPSStatus())
                {
                    ((Preference) gpsSignal).setEnabled(true);
                    gpsSignal.setValue(bluetoothDevice.getGPSSignal() ? "ON" : "OFF");
                }
                else
                {
                    gpsSignal.setValue("OFF");
                    ((Preference) gpsSignal).setEnabled(false);
                }
                break;

            case GPS_SIGNAL:
                // Signal is only shown while GPS is enabled
                if (bluetoothDevice.getGPSStatus())
                {
                    IPreferencesNotStored gpsSignalPreference = tablePreferences.get(getString(R.string.pref_key_gps_signal));
                    gpsSignalPreference.setValue(bluetoothDevice.getGPSSignal() ? "ON" : "OFF");
                }
                break;

            case SECONDS_DISPLAY:
                IPreferencesNotStored secondsDisplay = tablePreferences.get(getString(R.string.pref_key_misc_show_seconds));
                secondsDisplay.setValue(bluetoothDevice.getSecondStatus());
                break;

            case DIGITS_TIME_FORMAT:
                IPreferencesNotStored timeFormat = tablePreferences.get(getString(R.string.pref_key_misc_time_format));
                IBluetoothDevice.TimeFormat value = bluetoothDevice.getDigitsTimeFormat();
                // FORMAT_24 maps to true, the same mapping onChange uses when sending.
                timeFormat.setValue(value == IBluetoothDevice.TimeFormat.FORMAT_24);
                break;

            case FLAME_STATUS:
                IPreferencesNotStored flameStatus = tablePreferences.get(getString(R.string.pref_key_flame_status));
                flameStatus.setValue(bluetoothDevice.getFlameStatus());
                break;

            case FLAME_PERIOD:
                IPreferencesNotStored flamePeriod = tablePreferences.get(getString(R.string.pref_key_flame_period));
                flamePeriod.setValue(bluetoothDevice.getFlamePeriod());
                break;

            case FLAME_RANGE:
                IPreferencesNotStored flameRange = tablePreferences.get(getString(R.string.pref_key_flame_range));
                flameRange.setValue(bluetoothDevice.getFlameRange());
                break;

        }

        // Restores the caller's state instead of forcing true.
        listenChanges = listen;
    }

    @Override
    public void onConfigChangeFailed(IBluetoothDevice.Parameter parameter, Throwable throwable)
    {
        // Parameters with no case below, such as GPS_SIGNAL, keep this initial value.
        String message = "";

        // Shows again what the device now reports, so the refused edit does not stay on the
        // screen, and because onConfigChanged clears listenChanges, this write is not sent back.
        onConfigChanged(parameter);

        switch (parameter)
        {
            case TIME_ZONE:
                message = String.format("Failed to change %s", "time zone");
                break;

            case BACKLIGHT_ENABLE:
                message = String.format("Failed to switch %s", "backlight");
                break;

            case BACKLIGHT_AUTO_BRIGHTNESS:
                message = String.format("Failed to switch %s", "auto brightness of backlight");
                break;

            case BACKLIGHT_COLOR:
                message = String.format("Failed to change %s", "backlight color");
                break;

            case ANIMATION_BUST_TICKER:
                message = String.format("Failed to change %s", "digits animation");
                break;

            case ANIMATION_STAND_SOFT:
                message = String.format("Failed to change %s", "digits changing");
                break;

            case DIGITS_AUTO_BRIGHTNESS:
                message = String.format("Failed to switch %s", "auto brightness of indicators");
                break;

            case DIGITS_BRIGHTNESS:
                message = String.format("Failed to change %s", "indicators brightness");
                break;

            case DIGITS_TIME_FORMAT:
                message = String.format("Failed to switch %s", "time format");
                break;

            case GPS_STATUS:
                message = String.format("Failed to change %s", "gps status");
                break;

            case FLAME_STATUS:
                message = String.format("Failed to switch %s", "flame status");
                break;

            case FLAME_PERIOD:
                message = String.format("Failed to change %s", "flame period");
                break;

            case FLAME_RANGE:
                message = String.format("Failed to change %s", "flame range");
                break;

            case SECONDS_DISPLAY:
                message = String.format("Failed to change %s", "seconds indication");
                break;
        }

        // Shown for every failed parameter, whatever message the switch chose.
        Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onUpdateGpsStatus()
    {
        // Called on each TaskGpsSignal tick; the fetch is skipped when no device is connected.
        if (bluetoothDevice != null && bluetoothDevice.isConnected())
            bluetoothDevice.fetchGPSSignal();
    }
}
