/*
 * Wraps the platform Bluetooth LE adapter in a small state machine (BLUETOOTH_DISABLED, READY,
 * SCANNING, CONNECTING, CONNECTED) guarded by one lock, where every later state change goes
 * through changeState. changeState tells the registered state, scan and connection listeners by
 * posting to the main looper. A scan fills a MAC-keyed cache that startScan seeds with a simulated
 * entry, and it ends by stopScan, failure, Bluetooth switching off or a 20-second timeout. connect
 * works only from READY and builds the simulated or the real device, which then reports back
 * through onConnected, onDisconnected and onConnectionError.
 */
package com.lordarel.libfit.standalone;

import android.bluetooth.BluetoothManager;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.lordarel.libfit.IBluetoothAdapter;
import com.lordarel.libfit.IBluetoothDevice;
import com.lordarel.libfit.IScanResult;
import com.lordarel.libfit.IStorageColor;
import com.lordarel.libfit.OnBluetoothConnectionListener;
import com.lordarel.libfit.OnBluetoothScanListener;
import com.lordarel.libfit.OnBluetoothStateListener;
import com.lordarel.libfit.ScanResult;
import com.lordarel.libfit.real.ReceiverBTState;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class BluetoothAdapter implements IBluetoothAdapter, ReceiverBTState.OnStateListener,
        com.lordarel.libfit.real.BluetoothDevice.OnConnectionListener {
    /**
     * Public operations act only from certain states and otherwise return silently; CONNECTING has
     * no case in changeState, so entering it posts nothing.
     */
    enum State {
        BLUETOOTH_DISABLED,
        READY,
        SCANNING,
        CONNECTING,
        CONNECTED
    }

    /**
     * Delay in milliseconds before the posted timeout ends a scan, so 20000 gives 20 seconds.
     */
    private static final int SCAN_DURATION = 20000;
    // Simulated device that is always offered in scan results
    private static ScanResult fakeLordaRel = new ScanResult("Fake LordaRel", "2144434", -1);
    /**
     * Guards state, cachedResult, bluetoothDevice and the listener sets; methods read state once
     * outside it as a quick exit, and only the second check under the lock decides.
     */
    final Object lock = new Object();
    State state;
    /**
     * Keyed by MAC address, so a device seen again replaces its earlier entry with the newer name
     * and RSSI instead of adding a duplicate.
     */
    public Map<String, IScanResult> cachedResult = new HashMap<>();

    private Context appContext;
    private android.bluetooth.BluetoothAdapter bluetoothAdapter;
    private ReceiverBTState receiverBTState;
    private IBluetoothDevice bluetoothDevice;

    private Set<OnBluetoothStateListener> listenersState = new HashSet<>();
    Set<OnBluetoothScanListener> listenersScan = new HashSet<>();
    private Set<OnBluetoothConnectionListener> listenersConnection = new HashSet<>();

    /**
     * Platform scan callbacks; each one rechecks state under the lock, so results arriving after
     * the scan has ended are dropped.
     */
    private ScanCallback scanCallback = new ScanCallback() {
        @Override
        public void onScanResult(int callbackType, android.bluetooth.le.ScanResult result) {
            super.onScanResult(callbackType, result);
            // The state is checked again under the lock because stopScan or the timeout may change
            // it in between.
            if (state != State.SCANNING)
                return;
            synchronized (lock) {
                if (state != State.SCANNING)
                    return;
                ScanResult scanResult = new ScanResult(result.getDevice().getName(), result.getDevice().getAddress(), result.getRssi());
                cachedResult.put(scanResult.getMacAddress(), scanResult);
                for (OnBluetoothScanListener listener : listenersScan) {
                    // The lambda calls cachedResult.values() when it runs on the main thread, not
                    // when posted, so a listener sees the map as it stands then, possibly with
                    // later results or already cleared.
                    new Handler(Looper.getMainLooper()).post(() -> listener.onScanUpdate(cachedResult.values()));
                }
            }
        }

        @Override
        public void onBatchScanResults(List<android.bluetooth.le.ScanResult> results) {
            super.onBatchScanResults(results);
            if (state != State.SCANNING)
                return;
            synchronized (lock) {
                if (state != State.SCANNING)
                    return;
                // The whole batch goes into the cache first, then one update is posted per
                // listener rather than one per result.
                for (android.bluetooth.le.ScanResult result : results) {
                    ScanResult scanResult = new ScanResult(result.getDevice().getName(), result.getDevice().getAddress(), result.getRssi());
                    cachedResult.put(scanResult.getMacAddress(), scanResult);
                }
                for (OnBluetoothScanListener listener : listenersScan) {
                    new Handler(Looper.getMainLooper()).post(() -> listener.onScanUpdate(cachedResult.values()));
                }
            }
        }

        @Override
        public void onScanFailed(int errorCode) {
            // Throwing and catching only builds an Exception carrying the error code and a stack
            // trace, which reaches scan listeners through onScanStop.
            Throwable e;
            try {
                throw new Exception(String.format("Scan failed with error code:%d", errorCode));
            } catch (Exception ex) {
                e = ex;
            }
            super.onScanFailed(errorCode);
            if (state != State.SCANNING)
                return;
            synchronized (lock) {
                if (state != State.SCANNING)
                    return;
                // Leaving SCANNING for READY clears the cache and passes e to onScanStop; the
                // pending timeout stays posted until the next startScan invalidates it.
                changeState(State.READY, e);
            }
        }
    };


    /**
     * Shared by the timeout and stopScan; the state becomes READY before the scanner stops, so a
     * scan callback waiting on the lock then sees READY and returns.
     */
    private Runnable timeOutWork = () -> {
        if (state != State.SCANNING)
            return;
        synchronized (lock) {
            if (state != State.SCANNING)
                return;
            BluetoothLeScanner scanner = bluetoothAdapter.getBluetoothLeScanner();
            changeState(State.READY);
            scanner.stopScan(scanCallback);
        }
    };

    /**
     * The wrapper of the pending timeout, kept so stopScan and the next startScan can invalidate
     * it; stopScan sets it back to null.
     */
    private com.lordarel.libfit.real.BluetoothAdapter.RunnableTimeOut timeOutEvent;

    public BluetoothAdapter(Context appContext) {
        this.appContext = appContext;

        // The receiver gets this object as its state listener, so radio switches arrive in
        // onBTStateChanged.
        receiverBTState = new ReceiverBTState(this);
        receiverBTState.register(this.appContext);

        BluetoothManager bluetoothManager = (BluetoothManager) appContext.getSystemService(Context.BLUETOOTH_SERVICE);
        bluetoothAdapter = bluetoothManager.getAdapter();

        // The starting state is set directly instead of through changeState, so no listener is
        // told of it.
        state = bluetoothAdapter.isEnabled() ? State.READY : State.BLUETOOTH_DISABLED;
    }

    @Override
    public void onConnected() {
        // A late onConnected after a disconnect or a radio switch-off finds another state and is
        // ignored.
        if (state != State.CONNECTING)
            return;
        synchronized (lock) {
            if (state != State.CONNECTING)
                return;
            changeState(State.CONNECTED);
        }
    }

    /**
     * A failed attempt and a dropped link both end in READY; changeState then reports
     * onDeviceConnectionFail or onDeviceDisconnected, depending on the state left, and clears
     * bluetoothDevice.
     */
    @Override
    public void onDisconnected() {
        if (state != State.CONNECTING && state != State.CONNECTED)
            return;
        synchronized (lock) {
            if (state != State.CONNECTING && state != State.CONNECTED)
                return;
            changeState(State.READY);
        }
    }

    /**
     * Same transitions as onDisconnected; no Throwable is passed, so listeners receive null as the
     * error.
     */
    @Override
    public void onConnectionError() {
        if (state != State.CONNECTING && state != State.CONNECTED)
            return;
        synchronized (lock) {
            if (state != State.CONNECTING && state != State.CONNECTED)
                return;
            changeState(State.READY);
        }
    }

    @Override
    public boolean isEnabled() {
        synchronized (lock) {
            return state != State.BLUETOOTH_DISABLED;
        }
    }

    @Override
    public void registerBluetoothStateListener(OnBluetoothStateListener listener) {
        synchronized (lock) {
            listenersState.add(listener);
        }
    }

    @Override
    public void unregisterBluetoothStateListener(OnBluetoothStateListener listener) {
        synchronized (lock) {
            listenersState.remove(listener);
        }
    }

    @Override
    public boolean isScanning() {
        synchronized (lock) {
            return state == State.SCANNING;
        }
    }

    @Override
    public void registerBluetoothScanListener(OnBluetoothScanListener listener) {
        synchronized (lock) {
            listenersScan.add(listener);
            // A listener that joins mid-scan gets the current results at once instead of waiting
            // for the next scan callback.
            if (state == State.SCANNING) {
                new Handler(Looper.getMainLooper()).post(() -> listener.onScanUpdate(cachedResult.values()));
            }
        }
    }

    @Override
    public void unregisterBluetoothScanListener(OnBluetoothScanListener listener) {
        synchronized (lock) {
            listenersScan.remove(listener);
        }
    }

    @Override
    public void startScan() {
        if (state != State.READY)
            return;
        synchronized (lock) {
            if (state != State.READY)
                return;
            // changeState clears the cache and posts onScanStart; both posts go to the same main
            // looper in order, so listeners see onScanStart before the update below.
            changeState(State.SCANNING);
            cachedResult.clear();
            // The simulated entry is added on every scan, so it can be chosen even with no real
            // device nearby; connect recognises it by name.
            cachedResult.put(fakeLordaRel.getMacAddress(), fakeLordaRel);
            for (OnBluetoothScanListener listener : listenersScan) {
                new Handler(Looper.getMainLooper()).post(() -> listener.onScanUpdate(cachedResult.values()));
            }
            BluetoothLeScanner scanner = bluetoothAdapter.getBluetoothLeScanner();
            // Batched results still held for this callback are delivered now, and because state is
            // already SCANNING they land in the fresh cache.
            scanner.flushPendingScanResults(scanCallback);
            scanner.startScan(scanCallback);
            // stopScan invalidates this wrapper, and so does the next scan for one that ended by
            // failure or Bluetooth switching. Without that, the delayed timeOutWork, which checks
            // only the state, would end a later scan early.
            if (timeOutEvent != null)
                timeOutEvent.invalidate();
            timeOutEvent = new com.lordarel.libfit.real.BluetoothAdapter.RunnableTimeOut(timeOutWork);
            // Runs on the main looper 20000 ms after the start and then takes the lock like any
            // other caller.
            new Handler(Looper.getMainLooper()).postDelayed(timeOutEvent, SCAN_DURATION);
        }
    }

    @Override
    public void stopScan() {
        if (state != State.SCANNING)
            return;
        synchronized (lock) {
            if (state != State.SCANNING)
                return;
            // timeOutEvent is non-null here, since only startScan enters SCANNING and it always
            // sets the field.
            timeOutEvent.invalidate();
            timeOutEvent = null;
            // Ends the scan now with the same steps as a timeout and no error for onScanStop; the
            // lock is already held, and Java monitors are reentrant, so the inner synchronized
            // block does not wait.
            timeOutWork.run();
        }
    }

    @Override
    public IBluetoothDevice getCurrentDevice() {
        if (state != State.CONNECTED && state != State.CONNECTING)
            return null;
        synchronized (lock) {
            if (state != State.CONNECTED && state != State.CONNECTING)
                return null;
            return bluetoothDevice;
        }
    }

    @Override
    public void connect(IScanResult scanResult, IStorageColor storageColor) {
        if (state != State.READY)
            return;
        synchronized (lock) {
            if (state != State.READY)
                return;
            // Listeners first hear of the attempt through onDeviceConnected or
            // onDeviceConnectionFail, since entering CONNECTING posts nothing.
            changeState(State.CONNECTING);
            // The simulated device is built only when the result's name equals the fake entry's
            // name; any other result goes to the real device with the platform adapter and
            // context.
            if (fakeLordaRel.getName().equals(scanResult.getName())) {
                bluetoothDevice = new BluetoothDevice(scanResult, this, storageColor);
                ((BluetoothDevice) bluetoothDevice).connect();
            } else {
                bluetoothDevice = new com.lordarel.libfit.real.BluetoothDevice(scanResult, this, storageColor);
                ((com.lordarel.libfit.real.BluetoothDevice) bluetoothDevice).connect(bluetoothAdapter, appContext);
            }
        }
    }

    @Override
    public void disconnect(boolean noNotify) {
        if (state != State.CONNECTED && state != State.CONNECTING)
            return;
        synchronized (lock) {
            if (state != State.CONNECTED && state != State.CONNECTING)
                return;
            // The same name test as in connect decides the cast, matching the class connect
            // created.
            if (fakeLordaRel.getName().equals(bluetoothDevice.getName())) {
                ((BluetoothDevice) bluetoothDevice).disconnect(noNotify);
            } else {
                ((com.lordarel.libfit.real.BluetoothDevice) bluetoothDevice).disconnect(noNotify);
            }
            // With noNotify, onDisconnected is called here, taking the adapter to READY and
            // reporting the failure or disconnection; without it the state changes only when the
            // device calls back.
            if(noNotify){
                onDisconnected();
            }
        }
    }

    @Override
    public void registerBluetoothConnectionListener(OnBluetoothConnectionListener listener) {
        synchronized (lock) {
            listenersConnection.add(listener);
        }
    }

    @Override
    public void unregisterBluetoothConnectionListener(OnBluetoothConnectionListener listener) {
        synchronized (lock) {
            listenersConnection.remove(listener);
        }
    }

    @Override
    public void onBTStateChanged(boolean isOn) {
        synchronized (lock) {
            if (isOn) {
                // From BLUETOOTH_DISABLED this posts onBluetoothEnabled; from READY it posts
                // nothing.
                changeState(State.READY);
            } else {
                // Turning off first ends a scan or connection through READY, so its listeners are
                // told and the device is cleared.
                if (state != State.BLUETOOTH_DISABLED)
                    changeState(State.READY);
                changeState(State.BLUETOOTH_DISABLED);
            }
        }
    }

    /**
     * Sets the new state first, then picks notifications from the old and new states; every notice
     * is posted to the main looper, so listeners never run inside this call and e matters only for
     * transitions into READY.
     */
    final void changeState(State newState, Throwable e) {
        synchronized (lock) {
            State old = state;
            state = newState;
            switch (newState) {
                case READY:
                    switch (old) {
                        // READY to READY has no case, so the extra READY step in onBTStateChanged
                        // causes no duplicate notices.
                        case BLUETOOTH_DISABLED:
                            for (OnBluetoothStateListener listener : listenersState) {
                                new Handler(Looper.getMainLooper()).post(listener::onBluetoothEnabled);
                            }
                            break;
                        case SCANNING:
                            // An update posted earlier that runs after this point sees an empty
                            // collection.
                            cachedResult.clear();
                            for (OnBluetoothScanListener listener : listenersScan) {
                                new Handler(Looper.getMainLooper()).post(() -> listener.onScanStop(e));
                            }
                            break;
                        case CONNECTING:
                            // Copied to a local before the field is cleared, because the posted
                            // lambda runs later and would read null from the field.
                            IBluetoothDevice deviceConnecting = bluetoothDevice;
                            bluetoothDevice = null;
                            for (OnBluetoothConnectionListener listener : listenersConnection) {
                                new Handler(Looper.getMainLooper()).post(() -> listener.onDeviceConnectionFail(deviceConnecting, e));
                            }
                            break;
                        case CONNECTED:
                            IBluetoothDevice deviceConnected = bluetoothDevice;
                            bluetoothDevice = null;
                            for (OnBluetoothConnectionListener listener : listenersConnection) {
                                new Handler(Looper.getMainLooper()).post(() -> listener.onDeviceDisconnected(deviceConnected, e));
                            }
                            break;
                    }
                    break;
                case SCANNING:
                    cachedResult.clear();
                    for (OnBluetoothScanListener listener : listenersScan) {
                        new Handler(Looper.getMainLooper()).post(listener::onScanStart);
                    }
                    break;
                case BLUETOOTH_DISABLED:
                    for (OnBluetoothStateListener listener : listenersState) {
                        new Handler(Looper.getMainLooper()).post(listener::onBluetoothDisabled);
                    }
                    break;
                case CONNECTED:
                    // Captured in a local so listeners get the connected device even if
                    // bluetoothDevice is cleared before the post runs.
                    IBluetoothDevice  finalDevice = bluetoothDevice;
                    for (OnBluetoothConnectionListener listener : listenersConnection) {
                        new Handler(Looper.getMainLooper()).post(() -> listener.onDeviceConnected(finalDevice));
                    }

                    break;
            }
        }
    }

    /**
     * Used for transitions with no error, so listeners receive null.
     */
    private void changeState(State newState) {
        changeState(newState, null);
    }
}
