/*
 * Drives one scanned clock-like device over Bluetooth Low Energy GATT and keeps a local cache of
 * its settings. connect opens the link, service discovery must find the ffe0 service, and a write
 * to the notification descriptor of its ffe1 characteristic turns on notifications. Only then is a
 * CommunicationHelper created, whose writer sends bytes to ffe1, and an init request reads every
 * setting plus the version; a successful parse fills the cache and moves the state to CONNECTED.
 * Every setter queues a write action or group on that helper under the shared lock, and the cache
 * changes only when the helper reports success, after which registered listeners are told on the
 * main thread. The GATT callbacks feed write acknowledgements and incoming notifications back into
 * the helper, while failures and link loss close the GATT client and return the state to
 * DISCONNECTED.
 */
package com.lordarel.libfit.real;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.lordarel.libfit.Color;
import com.lordarel.libfit.IBluetoothDevice;
import com.lordarel.libfit.IScanResult;
import com.lordarel.libfit.IStorageColor;
import com.lordarel.libfit.OnBluetoothCommunicationListener;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.UUID;

/**
 * Serves as its own GATT callback: connect passes this object to connectGatt, so the on* overrides
 * below are called by the platform rather than by users of the class, and shared fields are
 * touched under lock.
 */
public class BluetoothDevice extends BluetoothGattCallback implements IBluetoothDevice {
    /**
     * The two halves wrap a 16-bit id into a full Bluetooth base UUID, e.g. "0000" + "ffe0" + this
     * gives 0000ffe0-0000-1000-8000-00805f9b34fb.
     */
    private static final String baseUuidEnd = "-0000-1000-8000-00805f9b34fb";
    private static final String baseUuidStart = "0000";

    private final UUID uuidService;

    private final IScanResult scanResult;

    private final IStorageColor storageColor;

    /**
     * When true, the service discovery, characteristic write, characteristic change and descriptor
     * write callbacks return without doing anything; disconnect sets it from its argument.
     */
    private boolean noNotify;

    /**
     * Guards the connection state, the cached settings, the listener set and the helper; the same
     * object is taken inside the helper callbacks, so they run serialized with the setters'
     * enqueue calls.
     */
    private final Object lock = new Object();

    /**
     * Cleared by disconnect, so after a requested disconnect no connection events reach the old
     * listener; each callback checks it for null first.
     */
    private OnConnectionListener listener;

    /**
     * Used for the members of an action group and for the init reads, where the group listener,
     * not each member, handles the outcome.
     */
    private CommunicationHelper.IResultActionListener emptyListener = new CommunicationHelper.IResultActionListener() {
        @Override
        public void onSuccess(byte[] result) {

        }

        @Override
        public void onError() {

        }
    };

    /**
     * Cached device settings: filled by the init parse and changed by setters only after the
     * device accepts a write, so the getters never contact the device. Before the init parse
     * numbers read 0, booleans false and the enum and color fields null.
     */
    private int digitsBrightness;
    private Color backlightColor;
    private boolean secondStatus;
    private boolean gpsStatus;
    private int flamePeriod;
    private int flameRange;
    private boolean digitsAutoBrightnessStatus;
    private TimeFormat digitsTimeFormat;
    private boolean backlightAutoBrightness;
    private boolean backlightStatus;
    private AnimationDigitsFade digitsAnimationDigitsFade;
    private AnimationDigitsChange digitsAnimationChange;
    /**
     * Comes only from bit 0 of flag 2, through acceptFlag2; no setter writes it.
     */
    private boolean gpsSignal;
    private int version;
    private int timeZoneUTC;
    private boolean flameStatus;

    /**
     * A set, so registering the same listener twice keeps one entry and it is notified once per
     * change.
     */
    private final Set<OnBluetoothCommunicationListener> communicationListeners = new HashSet<>();

    private BluetoothGatt bluetoothGatt;

    /**
     * Stays null until onDescriptorWrite succeeds; setters dereference it, so they may only be
     * called once the device has been subscribed.
     */
    private CommunicationHelper communicationHelper;

    /**
     * 0x2902 is the standard Client Characteristic Configuration descriptor, the one that turns
     * notifications on for a characteristic.
     */
    private final UUID clientConfigurationDescriptorUuid = UUID.fromString(baseUuidStart + "2902" + baseUuidEnd);

    private State state;
    /**
     * True from sending the init request until its reply is parsed; the delayed retry in
     * requestClockData fires only while it is still true.
     */
    private boolean needToRetry;

    /**
     * Only records its inputs and starts DISCONNECTED; no radio work happens until connect is
     * called.
     */
    public BluetoothDevice(IScanResult scanResult, OnConnectionListener listener,IStorageColor storageColor) {
        this.state = State.DISCONNECTED;
        this.uuidService = UUID.fromString(baseUuidStart + "ffe0" + baseUuidEnd);
        this.scanResult = scanResult;
        this.listener = listener;
        this.storageColor=storageColor;
        this.needToRetry = false;
        noNotify = false;

    }

    /**
     * Sets or clears one bit and casts back to a byte, e.g. value 1, pos 3, enabled gives 9
     * (0b1001), and clearing pos 0 of 9 gives 8.
     */
    private static byte switchBit(byte value, byte pos, boolean enabled) {
        if (enabled) {
            return (byte) (value | (1 << pos));
        } else {
            return (byte) (value & ~(1 << pos));
        }
    }

    /**
     * Shifts the bit down and tests it; the shift is sign-extending, yet masking with 1 still
     * isolates the bit, e.g. 0x80 (-128) at pos 7 shifts to -1 and -1 & 1 is 1, so true.
     */
    private static boolean getBit(byte value, byte pos) {
        return 1 == ((value >> pos) & 1);
    }

    @Override
    public boolean isConnected() {
        return state == State.CONNECTED;
    }

    @Override
    public boolean isConnecting() {
        return state == State.CONNECTING;
    }

    @Override
    public String getName() {
        return this.scanResult.getName();
    }

    @Override
    public String getMacAddress() {
        return this.scanResult.getMacAddress();
    }

    /**
     * Acts only while CONNECTING, checked again inside the lock; it writes the enable-notification
     * value to the descriptor and the outcome arrives later in onDescriptorWrite.
     */
    private void subscribe() {
        if (state == State.CONNECTING) {
            synchronized (lock) {
                if (state == State.CONNECTING) {
                    BluetoothGattCharacteristic gattCharacteristic = getGattCharacteristic();
                    BluetoothGattDescriptor descriptor = gattCharacteristic.getDescriptor(clientConfigurationDescriptorUuid);
                    descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                    bluetoothGatt.writeDescriptor(descriptor);
                }
            }
        }
    }

    /**
     * onServicesDiscovered has already checked that the ffe0 service exists before any caller gets
     * here, so the service lookup is not null at that point.
     */
    private BluetoothGattCharacteristic getGattCharacteristic() {
        BluetoothGattService service = bluetoothGatt.getService(uuidService);
        UUID uuidCharacteristic = UUID.fromString(baseUuidStart + "ffe1" + baseUuidEnd);
        return service.getCharacteristic(uuidCharacteristic);
    }

    @Override
    public void registerCommunicationListener(OnBluetoothCommunicationListener listener) {
        synchronized (lock) {
            this.communicationListeners.add(listener);
        }
    }

    @Override
    public void unregisterCommunicationListener(OnBluetoothCommunicationListener listener) {
        synchronized (lock) {
            this.communicationListeners.remove(listener);
        }
    }

    @Override
    public int getVersion() {
        return version;
    }


    /**
     * On success the given cache update runs first and listeners are told afterwards, so a
     * listener reading a getter sees the new value; on error the cache is left as it was and
     * listeners get a failure with a null cause.
     */
    private CommunicationHelper.IResultGroupActionListener createGroupListener(Parameter parameter, IGroupReceiverSuccess iReceiverSuccess) {
        return new CommunicationHelper.IResultGroupActionListener() {
            @Override
            public void onSuccess(List<CommunicationHelper.ActionSingle> actions) {
                iReceiverSuccess.onSuccess(actions);
                notifyListenersChanged(parameter);
            }

            @Override
            public void onError(List<CommunicationHelper.ActionSingle> actions) {
                notifyListenersChangedFailed(parameter, null);
            }
        };
    }

    /**
     * Single-action twin of createGroupListener: same order of cache update then notification,
     * same untouched cache and null cause on error.
     */
    private CommunicationHelper.IResultActionListener createSingleListener(Parameter parameter, IReceiverSuccess listener) {
        return new CommunicationHelper.IResultActionListener() {
            @Override
            public void onSuccess(byte[] result) {
                listener.onSuccess(result);
                notifyListenersChanged(parameter);
            }

            @Override
            public void onError() {
                notifyListenersChangedFailed(parameter, null);
            }
        };
    }

    /**
     * Only the wall-clock part is sent, taken in the default time zone of Calendar.getInstance;
     * e.g. a moment that is 14:05:09 locally becomes the bytes 14, 5 and 9, and the date is
     * dropped.
     */
    @Override
    public void setTime(long timeFromEpochMillis) {
        Calendar calendar = Calendar.getInstance();
        Date date = new Date(timeFromEpochMillis);
        calendar.setTime(date);
        byte[] dataHours = new byte[]{(byte) calendar.get(Calendar.HOUR_OF_DAY)};
        byte[] dataMinutes = new byte[]{(byte) calendar.get(Calendar.MINUTE)};
        byte[] dataSeconds = new byte[]{(byte) calendar.get(Calendar.SECOND)};


        CommunicationHelper.ActionSingle actionHour = CommunicationHelper.createWriteAction(Command.WRITE_HOURS.getCode(), () -> dataHours, emptyListener);
        CommunicationHelper.ActionSingle actionMinutes = CommunicationHelper.createWriteAction(Command.WRITE_MINUTES.getCode(), () -> dataMinutes, emptyListener);
        CommunicationHelper.ActionSingle actionSeconds = CommunicationHelper.createWriteAction(Command.WRITE_SECONDS.getCode(), () -> dataSeconds, emptyListener);

        LinkedList<CommunicationHelper.ActionSingle> group = new LinkedList<>();
        group.add(actionHour);
        group.add(actionMinutes);
        group.add(actionSeconds);

        // No cached field holds the time, so the success hook is empty and only the TIME
        // notification results.
        CommunicationHelper.ActionGroup actionGroup = CommunicationHelper.createGroupActions(group, createGroupListener(Parameter.TIME, actions -> {
        }));
        synchronized (lock) {
            communicationHelper.addGroupAction(actionGroup);
        }
    }


    @Override
    public int getTimeZoneUTC() {
        return timeZoneUTC;
    }

    /**
     * The zone goes out as one signed byte, so -5 is sent as 0xFB and the init parse reads it back
     * as -5; values outside -128..127 wrap.
     */
    @Override
    public void setTimeZoneUTC(int timeZoneUTC) {
        byte[] data = new byte[]{(byte) timeZoneUTC};
        // The lambda's timeZoneUTC is the method argument, which shadows the field, so the field
        // is written through BluetoothDevice.this.
        CommunicationHelper.ActionSingle action = CommunicationHelper.createWriteAction(Command.WRITE_TIME_ZONE.getCode(), () -> data, createSingleListener(Parameter.TIME_ZONE, new IReceiverSuccess() {
            @Override
            public void onSuccess(byte[] result) {
                synchronized (BluetoothDevice.this.lock) {
                    BluetoothDevice.this.timeZoneUTC = timeZoneUTC;
                }
            }
        }));
        synchronized (lock) {
            communicationHelper.addAction(action);
        }
    }

    /**
     * Sends hours, minutes, seconds and zone as one group, so success or failure is reported once,
     * under TIME_ZONE, and only the zone is cached.
     */
    @Override
    public void setTimeZoneUTC(int timeZoneUTC, long timeFromEpochMillis) {
        Calendar calendar = Calendar.getInstance();
        Date date = new Date(timeFromEpochMillis);
        calendar.setTime(date);
        byte[] dataHours = new byte[]{(byte) calendar.get(Calendar.HOUR_OF_DAY)};
        byte[] dataMinutes = new byte[]{(byte) calendar.get(Calendar.MINUTE)};
        byte[] dataSeconds = new byte[]{(byte) calendar.get(Calendar.SECOND)};
        byte[] dataTimeZone = new byte[]{(byte) timeZoneUTC};


        CommunicationHelper.ActionSingle actionHour = CommunicationHelper.createWriteAction(Command.WRITE_HOURS.getCode(), () -> dataHours, emptyListener);
        CommunicationHelper.ActionSingle actionMinutes = CommunicationHelper.createWriteAction(Command.WRITE_MINUTES.getCode(), () -> dataMinutes, emptyListener);
        CommunicationHelper.ActionSingle actionSeconds = CommunicationHelper.createWriteAction(Command.WRITE_SECONDS.getCode(), () -> dataSeconds, emptyListener);
        CommunicationHelper.ActionSingle actionTimeZone = CommunicationHelper.createWriteAction(Command.WRITE_TIME_ZONE.getCode(), () -> dataTimeZone, emptyListener);

        LinkedList<CommunicationHelper.ActionSingle> group = new LinkedList<>();
        group.add(actionHour);
        group.add(actionMinutes);
        group.add(actionSeconds);
        group.add(actionTimeZone);

        CommunicationHelper.ActionGroup actionGroup = CommunicationHelper.createGroupActions(group, createGroupListener(Parameter.TIME_ZONE, actions -> {
            synchronized (lock) {
                BluetoothDevice.this.timeZoneUTC = timeZoneUTC;
            }
        }));
        synchronized (lock) {
            communicationHelper.addGroupAction(actionGroup);
        }

    }

    @Override
    public int getDigitsBrightness() {
        return digitsBrightness;
    }

    /**
     * Only the low 8 bits are sent, e.g. 300 goes out as 44, so callers keep the value in 0..255;
     * the init parse reads it back unsigned.
     */
    @Override
    public void setDigitsBrightness(int digitsBrightness) {
        byte[] data = new byte[]{(byte) digitsBrightness};
        CommunicationHelper.ActionSingle action = CommunicationHelper.createWriteAction(Command.WRITE_BRIGHTNESS.getCode(), () -> data, createSingleListener(Parameter.DIGITS_BRIGHTNESS, result -> {
            synchronized (lock) {
                BluetoothDevice.this.digitsBrightness = digitsBrightness;
            }
        }));
        synchronized (lock) {
            communicationHelper.addAction(action);
        }
    }

    /**
     * Flag 1 layout from the cache: bit 0 = 12-hour format, bit 3 = GPS, bit 4 = backlight auto
     * brightness, bit 5 = digits auto brightness, bit 7 = SOFT fade; bits 1, 2 and 6 stay 0. E.g.
     * FORMAT_12 with GPS on and the rest off gives 0b0000_1001 = 9.
     */
    private byte[] createFlag1() {
        byte[] data = new byte[1];
        if (this.digitsTimeFormat == TimeFormat.FORMAT_12) {
            data[0] = switchBit(data[0], (byte) 0, true);
        } else {
            data[0] = switchBit(data[0], (byte) 0, false);
        }
        data[0] = switchBit(data[0], (byte) 3, gpsStatus);
        data[0] = switchBit(data[0], (byte) 4, backlightAutoBrightness);
        data[0] = switchBit(data[0], (byte) 5, digitsAutoBrightnessStatus);
        if (digitsAnimationDigitsFade == AnimationDigitsFade.SOFT) {
            data[0] = switchBit(data[0], (byte) 7, true);
        } else {
            data[0] = switchBit(data[0], (byte) 7, false);
        }

        return data;
    }


    /**
     * Reverse of createFlag1; bits 1, 2 and 6 are ignored. Any value other than 12-hour maps to
     * FORMAT_24 and any non-SOFT to STANDART.
     */
    private void acceptFlag1(byte flag1) {
        if (getBit(flag1, (byte) 0)) {
            this.digitsTimeFormat = TimeFormat.FORMAT_12;
        } else {
            this.digitsTimeFormat = TimeFormat.FORMAT_24;
        }

        this.gpsStatus = getBit(flag1, (byte) 3);
        this.backlightAutoBrightness = getBit(flag1, (byte) 4);
        this.digitsAutoBrightnessStatus = getBit(flag1, (byte) 5);
        if (getBit(flag1, (byte) 7)) {
            this.digitsAnimationDigitsFade = AnimationDigitsFade.SOFT;
        } else {
            this.digitsAnimationDigitsFade = AnimationDigitsFade.STANDART;
        }
    }

    @Override
    public boolean getDigitsAutoBrightnessStatus() {
        return digitsAutoBrightnessStatus;
    }

    @Override
    public void setDigitsAutoBrightness(boolean digitsAutoBrightnessStatus) {
        // The device takes the whole flag byte, so the other bits are rebuilt from the cache
        // through createFlag1 and only bit 5 takes the new value.
        CommunicationHelper.ActionSingle action = CommunicationHelper.createWriteAction(Command.WRITE_FLAG_1.getCode(), () -> {
            byte[] data = createFlag1();
            data[0] = switchBit(data[0], (byte) 5, digitsAutoBrightnessStatus);
            return data;
        }, createSingleListener(Parameter.DIGITS_AUTO_BRIGHTNESS, result -> {
            synchronized (lock) {
                BluetoothDevice.this.digitsAutoBrightnessStatus = digitsAutoBrightnessStatus;
            }
        }));
        synchronized (lock) {
            communicationHelper.addAction(action);
        }
    }

    @Override
    public TimeFormat getDigitsTimeFormat() {
        return digitsTimeFormat;
    }

    @Override
    public void setDigitsTimeFormat(TimeFormat digitsTimeFormat) {
        // Same pattern as the other flag 1 setters: all bits from the cache, then bit 0 replaced
        // by the requested format.
        CommunicationHelper.ActionSingle action = CommunicationHelper.createWriteAction(Command.WRITE_FLAG_1.getCode(), () -> {
            byte[] data = createFlag1();

            if (digitsTimeFormat == TimeFormat.FORMAT_12) {
                data[0] = switchBit(data[0], (byte) 0, true);
            } else {
                data[0] = switchBit(data[0], (byte) 0, false);
            }

            return data;
        }, createSingleListener(Parameter.DIGITS_TIME_FORMAT, result -> {
            synchronized (lock) {
                BluetoothDevice.this.digitsTimeFormat = digitsTimeFormat;
            }
        }));
        synchronized (lock) {
            communicationHelper.addAction(action);
        }
    }

    /**
     * With the backlight on this is the cached color; with it off the device holds black, so the
     * color remembered for this MAC address in storageColor is returned instead, the one
     * setBacklightStatus(true) sends back.
     */
    @Override
    public Color getBacklightColor() {
        synchronized (lock){
            Color color;
            if (getBacklightStatus()) {
                color=this.backlightColor;
            } else {
                color= this.storageColor.getColor(getMacAddress());
            }
            return color;
        }
    }

    /**
     * Each component is cast to a byte, e.g. 200 goes out as 0xC8 and the init parse masks it back
     * to 200. backlightStatus is not touched here, and since the init parse treats 0,0,0 as off,
     * sending black reads back as a switched-off backlight at the next connect.
     */
    @Override
    public void setBacklightColor(Color color) {
        byte[] dataRed = new byte[1];
        byte[] dataGreen = new byte[1];
        byte[] dataBlue = new byte[1];
        dataRed[0] = (byte) color.getRed();
        dataGreen[0] = (byte) color.getGreen();
        dataBlue[0] = (byte) color.getBlue();
        CommunicationHelper.ActionSingle actionRed = CommunicationHelper.createWriteAction(Command.WRITE_COLOR_RED.getCode(), () -> dataRed, emptyListener);
        CommunicationHelper.ActionSingle actionGreen = CommunicationHelper.createWriteAction(Command.WRITE_COLOR_GREEN.getCode(), () -> dataGreen, emptyListener);
        CommunicationHelper.ActionSingle actionBlue = CommunicationHelper.createWriteAction(Command.WRITE_COLOR_BLUE.getCode(), () -> dataBlue, emptyListener);

        LinkedList<CommunicationHelper.ActionSingle> group = new LinkedList<>();
        group.add(actionRed);
        group.add(actionGreen);
        group.add(actionBlue);

        // On success the color is both cached and stored for this MAC, so it is what a later
        // setBacklightStatus(true) restores.
        CommunicationHelper.ActionGroup actionGroup = CommunicationHelper.createGroupActions(group, createGroupListener(Parameter.BACKLIGHT_COLOR, actions -> {
            synchronized (lock) {
                BluetoothDevice.this.backlightColor = color;
                BluetoothDevice.this.storageColor.putColor(getMacAddress(),color);
            }
        }));
        synchronized (lock) {
            communicationHelper.addGroupAction(actionGroup);
        }

    }

    @Override
    public boolean getBacklightAutoBrightness() {
        return this.backlightAutoBrightness;
    }

    @Override
    public void setBacklightAutoBrightness(boolean backlightAutoBrightness) {
        CommunicationHelper.ActionSingle action = CommunicationHelper.createWriteAction(Command.WRITE_FLAG_1.getCode(), () -> {
            byte[] data = createFlag1();
            data[0] = switchBit(data[0], (byte) 4, backlightAutoBrightness);
            return data;
        }, createSingleListener(Parameter.BACKLIGHT_AUTO_BRIGHTNESS, result -> {
            synchronized (lock) {
                BluetoothDevice.this.backlightAutoBrightness = backlightAutoBrightness;
            }
        }));
        synchronized (lock) {
            communicationHelper.addAction(action);
        }
    }

    @Override
    public boolean getBacklightStatus() {
        return this.backlightStatus;
    }

    /**
     * Off is expressed by writing black to all three channels; the stored color is left alone so
     * switching on again restores it.
     */
    @Override
    public void setBacklightStatus(boolean enabled) {
        byte[] dataRed;
        byte[] dataGreen;
        byte[] dataBlue;
        if (enabled) {
            // Depends on a color being stored for this MAC; the init parse puts one there whenever
            // none is found.
            Color color=this.storageColor.getColor(getMacAddress());
            dataRed = new byte[]{(byte) color.getRed()};
            dataGreen = new byte[]{(byte) color.getGreen()};
            dataBlue = new byte[]{(byte) color.getBlue()};
        } else {
            dataRed = new byte[]{0};
            dataGreen = new byte[]{0};
            dataBlue = new byte[]{0};
        }

        CommunicationHelper.ActionSingle actionRed = CommunicationHelper.createWriteAction(Command.WRITE_COLOR_RED.getCode(), () -> dataRed, emptyListener);
        CommunicationHelper.ActionSingle actionGreen = CommunicationHelper.createWriteAction(Command.WRITE_COLOR_GREEN.getCode(), () -> dataGreen, emptyListener);
        CommunicationHelper.ActionSingle actionBlue = CommunicationHelper.createWriteAction(Command.WRITE_COLOR_BLUE.getCode(), () -> dataBlue, emptyListener);

        LinkedList<CommunicationHelper.ActionSingle> group = new LinkedList<>();
        group.add(actionRed);
        group.add(actionGreen);
        group.add(actionBlue);

        CommunicationHelper.ActionGroup actionGroup = CommunicationHelper.createGroupActions(group, createGroupListener(Parameter.BACKLIGHT_ENABLE, actions -> {
            synchronized (lock) {
                BluetoothDevice.this.backlightStatus = enabled;
            }
        }));
        synchronized (lock) {
            communicationHelper.addGroupAction(actionGroup);
        }
    }


    @Override
    public AnimationDigitsFade getDigitsAnimationDigitsFade() {
        return this.digitsAnimationDigitsFade;
    }

    /**
     * Only bit 7 of flag 1 differs from the cached byte; any value other than SOFT clears it.
     */
    @Override
    public void setDigitsAnimationDigitsFade(AnimationDigitsFade enabled) {
        CommunicationHelper.ActionSingle action = CommunicationHelper.createWriteAction(Command.WRITE_FLAG_1.getCode(), () -> {
            byte[] data = createFlag1();
            if (enabled == AnimationDigitsFade.SOFT) {
                data[0] = switchBit(data[0], (byte) 7, true);
            } else {
                data[0] = switchBit(data[0], (byte) 7, false);
            }
            return data;
        }, createSingleListener(Parameter.ANIMATION_STAND_SOFT, result -> {
            synchronized (lock) {
                BluetoothDevice.this.digitsAnimationDigitsFade = enabled;
            }
        }));
        synchronized (lock) {
            communicationHelper.addAction(action);
        }
    }

    @Override
    public AnimationDigitsChange getDigitsAnimationChange() {
        return this.digitsAnimationChange;
    }

    /**
     * Bits 4 and 6 of flag 2 are kept mutually exclusive: TICKER sets 4, BUST sets 6, anything
     * else clears both. E.g. TICKER with seconds on and flame off gives bits 3 and 4, 0b0001_1000
     * = 24.
     */
    @Override
    public void setDigitsAnimationChange(AnimationDigitsChange enabled) {
        CommunicationHelper.ActionSingle action = CommunicationHelper.createWriteAction(Command.WRITE_FLAG_2.getCode(), () -> {
            byte[] data = createFlag2();
            if (enabled == AnimationDigitsChange.TICKER) {
                data[0] = switchBit(data[0], (byte) 4, true);
                data[0] = switchBit(data[0], (byte) 6, false);
            } else if (enabled == AnimationDigitsChange.BUST) {

                data[0] = switchBit(data[0], (byte) 4, false);
                data[0] = switchBit(data[0], (byte) 6, true);
            } else {

                data[0] = switchBit(data[0], (byte) 4, false);
                data[0] = switchBit(data[0], (byte) 6, false);
            }
            return data;
        }, createSingleListener(Parameter.ANIMATION_BUST_TICKER, result -> {
            synchronized (lock) {
                BluetoothDevice.this.digitsAnimationChange = enabled;
            }
        }));
        synchronized (lock) {
            communicationHelper.addAction(action);
        }
    }

    /**
     * Builds flag 2 from cached state: bit 3 = seconds display, bit 4 = TICKER, bit 5 = flame,
     * bit 6 = BUST, both 4 and 6 clear = NONE. Every other bit is 0.
     */
    private byte[] createFlag2() {
        byte[] data = new byte[1];
        data[0] = switchBit(data[0], (byte) 3, secondStatus);
        data[0] = switchBit(data[0], (byte) 5, flameStatus);
        if (digitsAnimationChange == AnimationDigitsChange.TICKER) {
            data[0] = switchBit(data[0], (byte) 4, true);
            data[0] = switchBit(data[0], (byte) 6, false);
        } else if (digitsAnimationChange == AnimationDigitsChange.BUST) {
            data[0] = switchBit(data[0], (byte) 4, false);
            data[0] = switchBit(data[0], (byte) 6, true);
        } else {
            data[0] = switchBit(data[0], (byte) 4, false);
            data[0] = switchBit(data[0], (byte) 6, false);
        }

        return data;
    }


    /**
     * Bit 0 is the GPS signal, which createFlag2 never writes. Bit 4 is tested before bit 6, so a
     * byte with both set reads as TICKER.
     */
    private void acceptFlag2(byte flag2) {
        this.gpsSignal = getBit(flag2, (byte) 0);
        this.secondStatus = getBit(flag2, (byte) 3);
        this.flameStatus = getBit(flag2, (byte) 5);
        if (getBit(flag2, (byte) 4)) {
            this.digitsAnimationChange = AnimationDigitsChange.TICKER;
        } else if (getBit(flag2, (byte) 6)) {
            this.digitsAnimationChange = AnimationDigitsChange.BUST;
        } else {
            this.digitsAnimationChange = AnimationDigitsChange.NONE;
        }
    }

    @Override
    public boolean getGPSStatus() {
        return this.gpsStatus;
    }

    /**
     * GPS status is bit 3 of flag 1, the same bit acceptFlag1 reads at init.
     */
    @Override
    public void setGPSStatus(boolean gpsStatus) {
        CommunicationHelper.ActionSingle action = CommunicationHelper.createWriteAction(Command.WRITE_FLAG_1.getCode(), () -> {
            byte[] data = createFlag1();
            data[0] = switchBit(data[0], (byte) 3, gpsStatus);
            return data;
        }, createSingleListener(Parameter.GPS_STATUS, result -> {
            synchronized (lock) {
                BluetoothDevice.this.gpsStatus = gpsStatus;
            }
        }));
        synchronized (lock) {
            communicationHelper.addAction(action);
        }
    }

    /**
     * Reads flag 2 and applies the whole byte, so the seconds, flame and animation caches are also
     * refreshed from the device, while listeners are told only GPS_SIGNAL.
     */
    @Override
    public void fetchGPSSignal() {
        CommunicationHelper.ActionSingle action = CommunicationHelper.createReadAction(Command.READ_FLAG_2.getCode(), createSingleListener(Parameter.GPS_SIGNAL, data -> {
            synchronized (lock) {
                // Only the first byte of the reply is used; the helper is expected to pass a reply
                // with at least one byte.
                BluetoothDevice.this.acceptFlag2(data[0]);
            }
        }));
        synchronized (lock) {
            communicationHelper.addAction(action);
        }
    }

    @Override
    public boolean getGPSSignal() {
        return gpsSignal;
    }

    @Override
    public boolean getFlameStatus() {
        return flameStatus;
    }

    @Override
    public void setFlameStatus(boolean enabled) {
        // createFlag2 carries the cached flame bit; bit 5 is set here to the new state.
        CommunicationHelper.ActionSingle action = CommunicationHelper.createWriteAction(Command.WRITE_FLAG_2.getCode(), () -> {
            byte[] data = createFlag2();
            data[0] = switchBit(data[0], (byte) 5, enabled);
            return data;
        }, createSingleListener(Parameter.FLAME_STATUS, result -> {
            synchronized (lock) {
                BluetoothDevice.this.flameStatus = enabled;
            }
        }));
        synchronized (lock) {
            communicationHelper.addAction(action);
        }
    }

    @Override
    public int getFlamePeriod() {
        return this.flamePeriod;
    }

    /**
     * Cast to one byte like the other numeric settings, so values above 255 wrap; the cache keeps
     * the int as given.
     */
    @Override
    public void setFlamePeriod(int flamePeriod) {
        CommunicationHelper.ActionSingle action = CommunicationHelper.createWriteAction(Command.WRITE_FLAME_PERIOD.getCode(), () -> new byte[]{(byte) flamePeriod}, createSingleListener(Parameter.FLAME_PERIOD, result -> {
            synchronized (lock) {
                BluetoothDevice.this.flamePeriod = flamePeriod;
            }
        }));
        synchronized (lock) {
            communicationHelper.addAction(action);
        }
    }

    @Override
    public int getFlameRange() {
        return this.flameRange;
    }

    /**
     * Same single-byte write as setFlamePeriod, under its own command and parameter.
     */
    @Override
    public void setFlameRange(int flameRange) {
        CommunicationHelper.ActionSingle action = CommunicationHelper.createWriteAction(Command.WRITE_FLAME_RANGE.getCode(), () -> new byte[]{(byte) flameRange}, createSingleListener(Parameter.FLAME_RANGE, result -> {
            synchronized (lock) {
                BluetoothDevice.this.flameRange = flameRange;
            }
        }));
        synchronized (lock) {
            communicationHelper.addAction(action);
        }
    }

    @Override
    public boolean getSecondStatus() {
        return this.secondStatus;
    }

    /**
     * Seconds display is bit 3 of flag 2; the rest of the byte is rebuilt from the cache.
     */
    @Override
    public void setSecondStatus(boolean secondStatus) {
        CommunicationHelper.ActionSingle action = CommunicationHelper.createWriteAction(Command.WRITE_FLAG_2.getCode(), () -> {
            byte[] data = createFlag2();
            data[0] = switchBit(data[0], (byte) 3, secondStatus);
            return data;
        }, createSingleListener(Parameter.SECONDS_DISPLAY, result -> {
            synchronized (lock) {
                BluetoothDevice.this.secondStatus = secondStatus;
            }
        }));
        synchronized (lock) {
            communicationHelper.addAction(action);
        }
    }


    /**
     * Ignored unless DISCONNECTED. The state is checked without the lock for speed and again
     * inside it, so two racing callers cannot both open a link; autoConnect false asks for a
     * direct connection attempt. CONNECTING fires no listener event.
     */
    public void connect(android.bluetooth.BluetoothAdapter bluetoothAdapter, Context context) {
        if (state == State.DISCONNECTED) {
            synchronized (lock) {
                if (state == State.DISCONNECTED) {
                    this.changeState(State.CONNECTING);
                    android.bluetooth.BluetoothDevice bluetoothDevice = bluetoothAdapter.getRemoteDevice(this.scanResult.getMacAddress());
                    this.bluetoothGatt = bluetoothDevice.connectGatt(context, false, this);
                }
            }
        }
    }

    /**
     * Ignored while already DISCONNECTED or DISCONNECTING. Listeners are dropped before the link
     * is closed, so no onDisconnected or config events reach them; the drop itself is reported in
     * onConnectionStateChange, which closes the GATT client.
     */
    public void disconnect(boolean noNotify) {
        if (!(state == State.DISCONNECTED || state == State.DISCONNECTING)) {
            synchronized (lock) {
                if (!(state == State.DISCONNECTED || state == State.DISCONNECTING)) {
                    this.noNotify = noNotify;
                    this.listener = null;
                    this.communicationListeners.clear();
                    this.changeState(State.DISCONNECTING);
                    this.bluetoothGatt.disconnect();
                }
            }
        }
    }

    /**
     * Sets the state directly instead of using changeState, so only onConnectionError fires and
     * onDisconnected does not. The GATT client is closed, so a later connect leaves no link open.
     */
    private void notifyDisconnectedError() {
        if (state != State.DISCONNECTED) {
            synchronized (lock) {
                if (state != State.DISCONNECTED) {
                    state = State.DISCONNECTED;
                    bluetoothGatt.close();
                    if (this.listener != null) {
                        this.listener.onConnectionError();
                    }
                }
            }
        }
    }


    /**
     * Same-state calls are no-ops, so a second disconnect report does not notify twice. Only
     * DISCONNECTED and CONNECTED call the listener, and they do so while holding the lock.
     */
    private void changeState(State newState) {
        if (this.state != newState) {
            synchronized (lock) {
                if (this.state != newState) {
                    this.state = newState;
                    switch (newState) {
                        case DISCONNECTED:
                            if (this.listener != null) {
                                this.listener.onDisconnected();
                            }
                            break;
                        case CONNECTED:
                            if (this.listener != null) {
                                this.listener.onConnected();
                            }
                            break;
                    }
                }
            }
        }

    }

    /**
     * A connected report with GATT_SUCCESS starts discovery and GATT_FAILURE counts as a
     * connection error; other status codes do nothing. A disconnected report closes the client and
     * moves to DISCONNECTED, a no-op if notifyDisconnectedError already did so.
     */
    @Override
    public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {

        switch (newState) {
            case BluetoothGatt.STATE_CONNECTED:
                Log.d("BluetoothDevice", "Device connected");
                switch (status) {
                    case BluetoothGatt.GATT_SUCCESS:
                        // discoverServices returns false when discovery could not be started; then
                        // no onServicesDiscovered will follow, so the attempt is failed here.
                        boolean started = gatt.discoverServices();
                        if (!started) {
                            this.notifyDisconnectedError();
                        }
                        break;
                    case BluetoothGatt.GATT_FAILURE:
                        this.notifyDisconnectedError();
                        break;
                }
                break;
            case BluetoothGatt.STATE_DISCONNECTED:
                Log.d("BluetoothDevice", "Device disconnected");
                bluetoothGatt.close();
                changeState(State.DISCONNECTED);
                break;
        }
    }

    /**
     * Discovery counts only when it succeeds and the ffe0 service is present; otherwise the
     * attempt ends with onConnectionError.
     */
    @Override
    public void onServicesDiscovered(BluetoothGatt gatt, int status) {
        if (!noNotify) {
            if (status == BluetoothGatt.GATT_SUCCESS && gatt.getService(uuidService) != null) {
                this.subscribe();
            } else {
                this.notifyDisconnectedError();
            }
        }
    }

    /**
     * A write acknowledgement hands the helper the value just written plus a writer that resends
     * through this same characteristic, so the helper decides what goes out next; a failed status
     * goes to onWriteError instead.
     */
    @Override
    public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        if (!noNotify) {
            Log.d("BluetoothDevice", "onWrite:" + Arrays.toString(characteristic.getValue()));
            synchronized (lock) {
                if (status == BluetoothGatt.GATT_SUCCESS) {
                    communicationHelper.onWriteSuccess(new Response(characteristic.getValue(), data -> {
                        characteristic.setValue(data);
                        Log.d("BluetoothDevice", "write:" + Arrays.toString(characteristic.getValue()));
                        bluetoothGatt.writeCharacteristic(characteristic);
                    }));
                } else {
                    communicationHelper.onWriteError();
                }
            }
        }
    }

    /**
     * Each notification from the device is passed to the helper as a read response with no writer
     * attached.
     */
    @Override
    public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
        if (!noNotify) {
            Log.d("BluetoothDevice", "onChange:" + Arrays.toString(characteristic.getValue()));
            synchronized (lock) {
                communicationHelper.onReadSuccess(new Response(characteristic.getValue()));
            }
        }

    }

    /**
     * Descriptor write success means the device will notify. setCharacteristicNotification makes
     * the local stack deliver those notifications to onCharacteristicChanged; the helper must
     * exist before requestClockData, which queues on it.
     */
    @Override
    public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
        if (!noNotify) {
            synchronized (lock) {
                if (status == BluetoothGatt.GATT_SUCCESS) {
                    BluetoothGattCharacteristic characteristic = descriptor.getCharacteristic();
                    gatt.setCharacteristicNotification(characteristic, true);
                    // A fresh helper is built on each successful subscription, so nothing queued
                    // on an earlier one carries over. WRITE_TYPE_DEFAULT asks for a write
                    // response, which is what triggers onCharacteristicWrite after each write.
                    communicationHelper = new CommunicationHelper(data -> {
                        BluetoothGattCharacteristic gattCharacteristic = getGattCharacteristic();
                        gattCharacteristic.setValue(data);
                        gattCharacteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);
                        Log.d("BluetoothDevice", "write:" + Arrays.toString(gattCharacteristic.getValue()));
                        bluetoothGatt.writeCharacteristic(gattCharacteristic);
                    });
                    requestClockData();
                } else {
                    this.notifyDisconnectedError();
                }
            }
        }
    }


    /**
     * Each listener gets its own post to the main looper, so callbacks run later on the main
     * thread and outside the lock; their order follows the set's iteration order.
     */
    private void notifyListenersChanged(Parameter parameter) {
        synchronized (lock) {
            for (OnBluetoothCommunicationListener listener : communicationListeners) {
                Handler mainHandler = new Handler(Looper.getMainLooper());
                mainHandler.post(() -> {
                    listener.onConfigChanged(parameter);
                });
            }
        }
    }


    /**
     * Failure twin of notifyListenersChanged; every caller shown here passes a null cause.
     */
    private void notifyListenersChangedFailed(Parameter parameter, Throwable throwable) {
        synchronized (lock) {
            for (OnBluetoothCommunicationListener listener : communicationListeners) {
                Handler mainHandler = new Handler(Looper.getMainLooper());
                mainHandler.post(() -> {
                    listener.onConfigChangeFailed(parameter, throwable);
                });
            }
        }
    }

    /**
     * Starts the init handshake and arms a retry: every 1500 ms without a successful parse, the
     * helper is reset and the whole request is queued again. A successful init parse clears
     * needToRetry, and a device no longer CONNECTING (failed or disconnected) is not asked again.
     */
    private void requestClockData() {
        // Set before the timer is armed so the delayed check sees it even if the reply arrives
        // fast.
        this.needToRetry = true;
        // Repeat the init request if no answer has arrived in time
        Handler mainHandler = new Handler(Looper.getMainLooper());
        // E.g. with no reply the check fires at 1500 ms, resets the helper and calls this method
        // again, which arms the next check 1500 ms later, and so on until the parse succeeds or
        // the state leaves CONNECTING.
        mainHandler.postDelayed(() -> {
            if (this.needToRetry && state == State.CONNECTING) {
                Log.w("Device", "retry");
                communicationHelper.reset();
                this.requestClockData();
            }
        }, 1500);

        // Pack-all is added first and version second, matching actions.get(0) and actions.get(1)
        // in onSuccess.
        CommunicationHelper.ActionSingle action = CommunicationHelper.createReadAction(Command.READ_PACK_ALL.getCode(), emptyListener);
        CommunicationHelper.ActionSingle actionVersion = CommunicationHelper.createReadAction(Command.READ_VERSION.getCode(), emptyListener);

        LinkedList<CommunicationHelper.ActionSingle> group = new LinkedList<>();
        group.add(action);
        group.add(actionVersion);

        CommunicationHelper.ActionGroup actionGroup = CommunicationHelper.createGroupActions(group, new CommunicationHelper.IResultGroupActionListener() {
            @Override
            public void onSuccess(List<CommunicationHelper.ActionSingle> actions) {
                Log.d("BluetoothDevice", "Receive request for init data");
                synchronized (BluetoothDevice.this.lock) {
                    // Init reply layout of the first read: byte 0 brightness, bytes 1-3
                    // red/green/blue, byte 4 flag 1, byte 5 flag 2, byte 6 time zone. Masking with
                    // 0xff turns a signed byte into 0..255, e.g. 0xC8 becomes 200 rather than -56;
                    // the time zone stays signed, as setTimeZoneUTC sends it, so -5 reads as -5.
                    CommunicationHelper.ActionSingle actionSingle = actions.get(0);
                    byte[] data = actionSingle.getResult();
                    int brightness = data[0] & 0xff;
                    int r = data[1] & 0xff;
                    int g = data[2] & 0xff;
                    int b = data[3] & 0xff;
                    byte flag1 = data[4];
                    byte flag2 = data[5];
                    int timeZoneUTC = data[6];

                    //apply data
                    BluetoothDevice.this.digitsBrightness = brightness;
                    // All three channels at zero mean the backlight is off; the stored color is
                    // kept as the one to restore, and black is stored when none exists yet.
                    if (r == 0 && g == 0 && b == 0) {
                        Color color = storageColor.getColor(getMacAddress());
                        if(color!=null) {
                            BluetoothDevice.this.backlightColor = color;
                        }else{
                            BluetoothDevice.this.backlightColor = new Color(0,0,0);
                            storageColor.putColor(getMacAddress(),new Color(0,0,0));
                        }
                        BluetoothDevice.this.backlightStatus = false;
                    } else {
                        Color color=new Color(r,g,b);
                        BluetoothDevice.this.backlightColor = color;
                        BluetoothDevice.this.backlightStatus = true;
                        storageColor.putColor(getMacAddress(),color);
                    }

                    acceptFlag1(flag1);
                    acceptFlag2(flag2);


                    BluetoothDevice.this.timeZoneUTC = timeZoneUTC;


                    CommunicationHelper.ActionSingle actionVersion = actions.get(1);
                    data=actionVersion.getResult();
                    // The version is the first byte of the second reply, taken signed.
                    BluetoothDevice.this.version=data[0];

                    // Cleared before switching state so the pending retry check finds nothing to
                    // do.
                    BluetoothDevice.this.needToRetry = false;

                    // This is the only place CONNECTED is reached, so isConnected is true only
                    // after a full init parse.
                    changeState(State.CONNECTED);
                }
            }

            // A failed init group ends with onDisconnected, not onConnectionError, because it goes
            // through changeState.
            @Override
            public void onError(List<CommunicationHelper.ActionSingle> actions) {
                Log.d("BluetoothDevice", "Failed request for init data");
                bluetoothGatt.close();
                changeState(State.DISCONNECTED);
            }
        });
        Log.d("BluetoothDevice", "Sent request for init data");
        synchronized (lock) {
            communicationHelper.addGroupAction(actionGroup);
        }
    }

    /**
     * Connection lifecycle checked by connect, disconnect and the retry; only moves into CONNECTED
     * and DISCONNECTED reach the connection listener.
     */
    enum State {
        DISCONNECTED,
        CONNECTING,
        CONNECTED,
        RECONNECTING,
        DISCONNECTING
    }


    /**
     * Cache update that createGroupListener runs on group success, before listeners are notified.
     */
    interface IGroupReceiverSuccess {
        void onSuccess(List<CommunicationHelper.ActionSingle> actions);
    }

    /**
     * Cache update that createSingleListener runs on single-action success, before listeners are
     * notified.
     */
    interface IReceiverSuccess {
        void onSuccess(byte[] result);
    }


    /**
     * onConnected follows a successful init parse, onConnectionError a failure before init or
     * subscription, and onDisconnected a dropped link or failed init; none fire after disconnect
     * cleared the listener.
     */
    public interface OnConnectionListener {
        void onConnected();

        void onConnectionError();

        void onDisconnected();
    }

    /**
     * Bytes handed to the helper from a GATT callback, with an optional way to write back through
     * the link.
     */
    public static class Response implements CommunicationHelper.IGattInterface {
        private final CommunicationHelper.IGattInterface iGattInterface;
        private final byte[] data;

        Response(byte[] data, CommunicationHelper.IGattInterface iGattInterface) {
            this.iGattInterface = iGattInterface;
            this.data = data;
        }

        /**
         * Used for notifications, where there is no characteristic write to chain from, so write
         * does nothing.
         */
        Response(byte[] data) {
            this.iGattInterface = null;
            this.data = data;
        }

        @Override
        public void write(byte[] data) {
            if (this.iGattInterface != null) {
                this.iGattInterface.write(data);
            }
        }

        /**
         * clone returns a new array, so changes made by the caller do not reach the held bytes.
         */
        public byte[] getData() {
            return data.clone();
        }
    }
}
