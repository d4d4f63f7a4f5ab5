package com.lordarel.libfit;

/**
 * It entity provides connection to Bluetooth and monitors connection availability.
 *
 * @see IBluetoothAdapter
 */

public interface IBluetoothDevice {

    /**
     * Identifies which setting the device reports through OnBluetoothCommunicationListener, on
     * success and on failure alike.
     */
    enum Parameter {
        TIME, TIME_ZONE, DIGITS_BRIGHTNESS, DIGITS_AUTO_BRIGHTNESS, DIGITS_TIME_FORMAT, BACKLIGHT_COLOR, BACKLIGHT_AUTO_BRIGHTNESS,
        BACKLIGHT_ENABLE,
        ANIMATION_STAND_SOFT, ANIMATION_BUST_TICKER, GPS_STATUS, GPS_SIGNAL, FLAME_STATUS,
        FLAME_PERIOD, FLAME_RANGE, SECONDS_DISPLAY
    }

    /**
     * Set with setDigitsTimeFormat and read back through getDigitsTimeFormat.
     */
    enum TimeFormat {FORMAT_12, FORMAT_24}

    /**
     * Set and read through setDigitsAnimationChange and getDigitsAnimationChange.
     */
    enum AnimationDigitsChange {TICKER, BUST, NONE}

    /**
     * Set and read through setDigitsAnimationDigitsFade and getDigitsAnimationDigitsFade.
     */
    enum AnimationDigitsFade {STANDART, SOFT}

    /**
     * Returns true if device is connected, or false otherwise.
     */
    boolean isConnected();

    /**
     * Returns true if device is connecting, or false otherwise.
     */
    boolean isConnecting();

    /**
     * Returns mac address unique identify ble device
     *
     * @return never null
     */
    String getMacAddress();

    /**
     * Returns name.
     *
     * @return never null
     */
    String getName();

    /**
     * Returns the version of device.
     * Attribute is valid only for connected device.
     */
    int getVersion();

    /**
     * Setting current time on local PC - {@see Time#toMillis(boolean)}.
     */
    void setTime(long time);

    /**
     * Getting timezone for device
     */
    int getTimeZoneUTC();

    /**
     * Setting timezone for device
     */
    void setTimeZoneUTC(int timeZoneUTC);

    /**
     * Setting timezone and current time. This methods analog two sequence call {@see #setTime(long)}, {@see setTimeZoneUTC(int)}
     * but set params in one command.
     */
    void setTimeZoneUTC(int timeZoneUTC, long time);


    /**
     * Setting the brightness of digits.
     */
    void setDigitsBrightness(int brightness);

    /**
     * Return level brightness indicator.
     */
    int getDigitsBrightness();

    /**
     * Set auto brightness digits. If auto brightness on wait notification
     * during some time after change auto brightness status
     * see {@see Parameter#DIGITS_AUTO_BRIGHTNESS}.
     *
     * @see OnBluetoothCommunicationListener#onConfigChanged(Parameter)
     */
    void setDigitsAutoBrightness(boolean enable);

    /**
     * Getting state auto brightness digits
     */
    boolean getDigitsAutoBrightnessStatus();


    /**
     * Setup change time format. If device format updated than wait notification
     * during some time see {@see Parameter#DIGITS_TIME_FORMAT}.
     *
     * @see OnBluetoothCommunicationListener#onConfigChanged(Parameter)
     */
    void setDigitsTimeFormat(TimeFormat format);

    /**
     * Getting time format digits.
     */
    TimeFormat getDigitsTimeFormat();

    /**
     * Backlight colors are also kept per device in the IStorageColor given to
     * IBluetoothAdapter#connect.
     */
    void setBacklightColor(Color color);

    Color getBacklightColor();

    void setBacklightAutoBrightness(boolean enable);

    boolean getBacklightAutoBrightness();

    /**
     * Включить/выключить/статус бэклайта.
     */
    void setBacklightStatus(boolean on);

    /**
     * Returns the backlight on/off state set by setBacklightStatus.
     */
    boolean getBacklightStatus();

    void setSecondStatus(boolean secondOn);

    boolean getSecondStatus();

    void setDigitsAnimationChange(AnimationDigitsChange digitsAnimationChange);

    AnimationDigitsChange getDigitsAnimationChange();

    void setDigitsAnimationDigitsFade(AnimationDigitsFade fade);

    AnimationDigitsFade getDigitsAnimationDigitsFade();

    void setGPSStatus(boolean on);

    /**
     * Returns whether GPS is switched on, as set by setGPSStatus; the satellite signal comes
     * separately from getGPSSignal.
     */
    boolean getGPSStatus();

    /**
     * Returns signal from satellite GPS.
     *
     * @see #fetchGPSSignal()
     */
    boolean getGPSSignal();

    /**
     * Send special request to get true GPS state from device.
     */
    void fetchGPSSignal();

    /**
     * Включить/выключить/статус газовой горелки.
     */
    void setFlameStatus(boolean isOn);

    /**
     * Returns the on/off state set by setFlameStatus.
     */
    boolean getFlameStatus();

    /**
     * Period flame - IBluetoothDevice send values, if waveform in range and period less then or equals period
     */
    void setFlamePeriod(int period);

    /**
     * see {@see #setFlamePeriod(int)}.
     */
    int getFlamePeriod();

    /**
     * Range flame - min - max values in waveform
     */
    void setFlameRange(int range);

    /**
     * see {@see #setFlameRange(int)}
     */
    int getFlameRange();

    /**
     * The listener receives onConfigChanged or onConfigChangeFailed for a Parameter, including the
     * delayed notifications that setDigitsAutoBrightness and setDigitsTimeFormat describe.
     */
    void registerCommunicationListener(OnBluetoothCommunicationListener listener);

    /**
     * Stops configuration notifications to a listener registered above.
     */
    void unregisterCommunicationListener(OnBluetoothCommunicationListener listener);
}
