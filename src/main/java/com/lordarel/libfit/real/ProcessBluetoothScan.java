/*
 * Runs one Bluetooth LE scan at a time for up to 20 seconds. It collects found devices by MAC
 * address and reports start, stop, updates and errors to a listener on the main thread. startScan
 * and stopScan check running both before and after taking lock, so repeated calls do nothing. The
 * Android scanner calls onScanResult and onBatchScanResults, which record results only while a
 * scan is running. A delayed timeout or stopScan ends the scan, whichever comes first.
 */
package com.lordarel.libfit.real;

import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.os.Handler;
import android.os.Looper;

import com.lordarel.libfit.IScanResult;
import com.lordarel.libfit.ScanResult;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class ProcessBluetoothScan extends ScanCallback {
    /**
     * 20,000 ms, that is 20 seconds, before the timeout ends a scan.
     */
    private final static int SCAN_DURATION = 1000 * 20;
    private final Object lock = new Object();
    private final android.bluetooth.BluetoothAdapter bluetoothAdapter;
    private final OnBluetoothScanListener scanListener;
    /**
     * Read before locking as a quick check, then read again under lock before anything changes.
     */
    private Boolean running = false;
    /**
     * Keyed by MAC address, so a device seen again replaces its earlier entry with the newer name
     * and RSSI. startScan does not clear it, so entries from earlier scans remain.
     */
    private Map<String, ScanResult> scanResults = new HashMap<>();
    private BluetoothAdapter.RunnableTimeOut timeOutEvent;
    // Поля адаптера и слушателя здесь ещё не присвоены, поэтому обращение к ним через ProcessBluetoothScan.this
    private Runnable runStopTimeOut = () -> {
        // Does the same stop steps as stopScan except invalidating the timeout, since it is the
        // timeout itself.
        if (running) {
            synchronized (lock) {
                if (running) {
                    final BluetoothLeScanner scanner = ProcessBluetoothScan.this.bluetoothAdapter.getBluetoothLeScanner();
                    if (scanner != null) {
                        scanner.stopScan(ProcessBluetoothScan.this);
                    }
                    running = false;
                    // Listener calls go through a main-looper Handler so they run on the main
                    // thread whatever thread stops the scan.
                    new Handler(Looper.getMainLooper()).post(ProcessBluetoothScan.this.scanListener::onScanStop);
                }
            }
        }
    };

    ProcessBluetoothScan(android.bluetooth.BluetoothAdapter bluetoothAdapter, OnBluetoothScanListener scanListener) {
        this.bluetoothAdapter = bluetoothAdapter;
        this.scanListener = scanListener;
    }

    public void startScan() {
        if (!running) {
            synchronized (lock) {
                if (!running) {
                    final BluetoothLeScanner scanner = bluetoothAdapter.getBluetoothLeScanner();
                    // The scanner is null when Bluetooth is off; then no scan starts.
                    if (scanner == null) {
                        return;
                    }
                    // Pending batched results for this callback are flushed before the new scan
                    // starts.
                    scanner.flushPendingScanResults(ProcessBluetoothScan.this);
                    scanner.startScan(ProcessBluetoothScan.this);
                    running = true;
                    new Handler(Looper.getMainLooper()).post(scanListener::onScanStart);
                    // The timeout stops the scan after SCAN_DURATION unless stopScan has
                    // invalidated it, so it cannot end a later scan.
                    timeOutEvent = new BluetoothAdapter.RunnableTimeOut(runStopTimeOut);
                    new Handler(Looper.getMainLooper()).postDelayed(timeOutEvent, SCAN_DURATION);
                }
            }
        }
    }

    public void stopScan() {
        if (running) {
            synchronized (lock) {
                if (running) {
                    timeOutEvent.invalidate();
                    final BluetoothLeScanner scanner = bluetoothAdapter.getBluetoothLeScanner();
                    if (scanner != null) {
                        scanner.stopScan(ProcessBluetoothScan.this);
                    }
                    running = false;
                    new Handler(Looper.getMainLooper()).post(scanListener::onScanStop);
                }
            }
        }
    }

    @Override
    public void onScanResult(int callbackType, android.bluetooth.le.ScanResult result) {
        final android.bluetooth.BluetoothDevice bluetoothDevice = result.getDevice();
        // The ScanResult is built before locking and is stored only if the scan is still running.
        final ScanResult scanResult = new ScanResult(bluetoothDevice.getName(), bluetoothDevice.getAddress(), result.getRssi());
        if (running) {
            synchronized (lock) {
                if (running) {
                    scanResults.put(scanResult.getMacAddress(), scanResult);
                    // The values are copied only when the posted task runs on the main thread.
                    new Handler(Looper.getMainLooper()).post(() -> {
                        scanListener.onUpdateScan(new ArrayList<>(scanResults.values()));
                    });
                }
            }
        }
    }

    @Override
    public void onBatchScanResults(List<android.bluetooth.le.ScanResult> results) {
        // Converts the whole batch first, then merges it under lock with one listener update for
        // the batch.
        final List<ScanResult> scanResults = new ArrayList<>();
        for (android.bluetooth.le.ScanResult result : results) {
            final android.bluetooth.BluetoothDevice bluetoothDevice = result.getDevice();
            final ScanResult scanResult = new ScanResult(bluetoothDevice.getName(), bluetoothDevice.getAddress(), result.getRssi());
            scanResults.add(scanResult);
        }
        if (running) {
            synchronized (lock) {
                if (running) {
                    for (ScanResult scanResult : scanResults) {
                        this.scanResults.put(scanResult.getMacAddress(), scanResult);
                    }
                    new Handler(Looper.getMainLooper()).post(() -> {
                        scanListener.onUpdateScan(new ArrayList<>(this.scanResults.values()));
                    });
                }
            }
        }
    }

    @Override
    public void onScanFailed(int errorCode) {
        try {
            // Throwing and catching only wraps the code in an Exception for onScanError; for
            // example, code 2 gives the message "Scan failed with code = 2".
            throw new Exception(String.format("Scan failed with code = %d", errorCode));
        } catch (Exception e) {
            new Handler(Looper.getMainLooper()).post(() -> scanListener.onScanError(e));
        }
    }

    /**
     * Returns a copy taken under lock, so later scan updates do not change it.
     */
    public List<IScanResult> getScanResult() {
        synchronized (lock) {
            return new ArrayList<>(scanResults.values());
        }
    }

    interface OnBluetoothScanListener {
        void onScanStart();

        void onScanStop();

        void onUpdateScan(List<ScanResult> scanResults);

        void onScanError(Throwable e);
    }

}
