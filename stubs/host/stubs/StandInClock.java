/*
 * Stand-in for the clock, a Bluetooth LE device that cannot be had here. It plays the peripheral
 * behind Robolectric's Bluetooth shadows: the app's scans find it, connectGatt reaches it, it
 * offers service ffe0 with characteristic ffe1 and answers the commands of
 * libfit/real/Command.java from its own state, which tests and the start runner read.
 */
package stubs;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

public class StandInClock {
    private static final UUID SERVICE = UUID.fromString("0000ffe0-0000-1000-8000-00805f9b34fb");
    private static final UUID CHARACTERISTIC = UUID.fromString("0000ffe1-0000-1000-8000-00805f9b34fb");
    private static final UUID CLIENT_CONFIGURATION = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    public final String name;
    public final String macAddress;
    public int version;
    // The clock's state, each part one byte on the wire; timeZone is signed.
    public int hours, minutes, seconds, timeZone, flag1, flag2, brightness, red, green, blue, flamePeriod, flameRange;
    /** Bit 0 of flag 2 as read: the clock's own satellite signal, which a write of flag 2 leaves. */
    public boolean gpsSignal;
    /** How many of the next requests get a failed write status. */
    public int writesToRefuse;
    /** How many of the next reads are acknowledged and then left unanswered. */
    public int readsToLeave;
    /** Every request as received, in order. */
    public final List<byte[]> received = new ArrayList<>();

    private BluetoothGatt gatt;
    private BluetoothGattCallback app;
    private boolean notifying;

    public StandInClock(String name, String macAddress, int version) {
        this.name = name;
        this.macAddress = macAddress;
        this.version = version;
    }

    /**
     * From now on every scan of the app finds the clock. Bluetooth must be on.
     */
    public void comeInRange(int rssi) {
        Context context = RuntimeEnvironment.getApplication();
        BluetoothAdapter adapter = ((BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        BluetoothDevice device = adapter.getRemoteDevice(macAddress);
        shadowOf(device).setName(name);
        shadowOf(device).setGattConnectionInterceptor(this::onConnect);
        shadowOf(adapter.getBluetoothLeScanner()).addScanResult(new ScanResult(device, null, rssi, 0));
    }

    /** The link drops as when the clock goes out of range. */
    public void dropLink() {
        shadowOf(gatt).notifyDisconnection(macAddress);
    }

    private void onConnect(BluetoothGatt gatt) {
        BluetoothGattService service = new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        BluetoothGattCharacteristic characteristic = new BluetoothGattCharacteristic(CHARACTERISTIC,
                BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_NOTIFY,
                BluetoothGattCharacteristic.PERMISSION_WRITE);
        characteristic.addDescriptor(new BluetoothGattDescriptor(CLIENT_CONFIGURATION, BluetoothGattDescriptor.PERMISSION_WRITE));
        service.addCharacteristic(characteristic);
        shadowOf(gatt).addDiscoverableService(service);
        this.gatt = gatt;
        this.notifying = false;
        // The shadow reports to the clock, which answers the app as a peripheral would.
        this.app = shadowOf(gatt).getGattCallback();
        shadowOf(gatt).setGattCallback(new Link());
        new Handler(Looper.getMainLooper()).post(() -> shadowOf(gatt).notifyConnection(macAddress));
    }

    private class Link extends BluetoothGattCallback {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            app.onConnectionStateChange(gatt, status, newState);
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            app.onServicesDiscovered(gatt, status);
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            notifying = Arrays.equals(descriptor.getValue(), BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
            app.onDescriptorWrite(gatt, descriptor, status);
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            byte[] request = characteristic.getValue().clone();
            new Handler(Looper.getMainLooper()).post(() -> answer(characteristic, request));
        }
    }

    /**
     * [code, value] writes a part of the state; [code] reads, acknowledged first and answered by a
     * notification.
     */
    private void answer(BluetoothGattCharacteristic characteristic, byte[] request) {
        received.add(request);
        byte[] reply = null;
        boolean done;
        if (writesToRefuse > 0) {
            writesToRefuse--;
            done = false;
        } else if (request.length > 1) {
            done = write(request[0] & 0xff, request[1]);
        } else {
            reply = read(request[0] & 0xff);
            done = reply != null;
        }
        app.onCharacteristicWrite(gatt, characteristic, done ? BluetoothGatt.GATT_SUCCESS : BluetoothGatt.GATT_FAILURE);
        if (reply != null && notifying) {
            if (readsToLeave > 0) {
                readsToLeave--;
            } else {
                characteristic.setValue(reply);
                app.onCharacteristicChanged(gatt, characteristic);
            }
        }
    }

    private boolean write(int code, byte value) {
        int unsigned = value & 0xff;
        switch (code) {
            case 0x01: hours = unsigned; break;
            case 0x02: minutes = unsigned; break;
            case 0x03: seconds = unsigned; break;
            case 0x0F: timeZone = value; break;
            case 0x0C: flag1 = unsigned; break;
            case 0x0E: flag2 = unsigned & ~1; break;
            case 0x07: brightness = unsigned; break;
            case 0x09: red = unsigned; break;
            case 0x0A: green = unsigned; break;
            case 0x0B: blue = unsigned; break;
            case 0x12: flamePeriod = unsigned; break;
            case 0x11: flameRange = unsigned; break;
            default: return false;
        }
        return true;
    }

    private byte[] read(int code) {
        byte flag2Read = (byte) (flag2 & ~1 | (gpsSignal ? 1 : 0));
        switch (code) {
            case 0xCD: return new byte[]{(byte) brightness, (byte) red, (byte) green, (byte) blue, (byte) flag1, flag2Read, (byte) timeZone};
            case 0x74: return new byte[]{(byte) version};
            case 0x72: return new byte[]{flag2Read};
            case 0x75: return new byte[]{(byte) flameRange};
            case 0x76: return new byte[]{(byte) flamePeriod};
            default: return null;
        }
    }
}
