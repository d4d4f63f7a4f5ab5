/*
 * Wraps the Android Bluetooth adapter in a five-state machine whose state, listener sets, scan
 * cache and current device are all guarded by one lock. The public calls startScan, stopScan,
 * connect and disconnect act only from particular states. Each of them moves the machine through
 * changeState, which posts listener callbacks to the main looper according to the old and new
 * state. System on/off changes arrive through onBTStateChanged, connection outcomes through the
 * device's connection callbacks, and scan results through scanCallback. A scan ends through
 * stopScan, a scan failure, or a RunnableTimeOut posted when the scan starts.
 */
package com.lordarel.libfit.real;

import android.bluetooth.BluetoothManager;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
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

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class BluetoothAdapter implements IBluetoothAdapter,
    ReceiverBTState.OnStateListener,
    BluetoothDevice.OnConnectionListener {
	
	/**
	 * Most methods test state once outside this lock as a quick exit, then test it again inside;
	 * only the inner test decides what happens. Blocks nest on it freely because Java monitors are
	 * reentrant.
	 */
	final Object  lock = new Object();
	State         state;

	///////////////////////////////////////////////////////////////////////////
	// Data
	///////////////////////////////////////////////////////////////////////////

	private static final int SCAN_DURATION = 20000;

	private Context                        appContext;
	private android.bluetooth.BluetoothAdapter bluetoothAdapter;
	private ReceiverBTState                receiverBTState;
	private RunnableTimeOut                timeOutEvent;
	/**
	 * Keyed by MAC address, so a device seen again replaces its earlier entry. Listeners receive
	 * values(), which is a live view of this map, not a snapshot.
	 */
	public  Map<String, IScanResult>   cachedResult        = new HashMap<>();
	private Set<OnBluetoothStateListener>  listenersState  = new HashSet<>();
	Set<OnBluetoothScanListener>  listenersScan   = new HashSet<>();
	private Set<OnBluetoothConnectionListener> listenersConnection = new HashSet<>();
	private BluetoothDevice bluetoothDevice;

	///////////////////////////////////////////////////////////////////////////
	// Constructor
	///////////////////////////////////////////////////////////////////////////

	public BluetoothAdapter(Context context) {
		appContext = context;
		receiverBTState = new ReceiverBTState(this);
		receiverBTState.register(appContext);
		BluetoothManager bluetoothManager = (BluetoothManager) appContext.getSystemService(Context.BLUETOOTH_SERVICE);
		bluetoothAdapter = bluetoothManager.getAdapter();
		// The starting state comes from the adapter's enabled flag at construction; later on/off
		// changes come only through onBTStateChanged.
		state = bluetoothAdapter.isEnabled() ? State.READY : State.BLUETOOTH_DISABLED;
	}

	///////////////////////////////////////////////////////////////////////////
	// BluetoothDevice.OnConnectionListener
	///////////////////////////////////////////////////////////////////////////

	@Override
	public void onConnected() {
		// Only CONNECTING is promoted, so a connected callback that arrives after a disconnect or
		// Bluetooth shutdown is ignored.
		if (state == State.CONNECTING) {
			synchronized (lock) {
				if (state == State.CONNECTING) {
					changeState(State.CONNECTED);
				}
			}
		}
	}

	@Override
	public void onDisconnected() {
		// Going from CONNECTING to READY is reported by changeState as onDeviceConnectionFail, and
		// going from CONNECTED to READY as onDeviceDisconnected.
		if (state == State.CONNECTING || state == State.CONNECTED) {
			synchronized (lock) {
				if (state == State.CONNECTING || state == State.CONNECTED) {
					changeState(State.READY);
				}
			}
		}
	}

	@Override
	public void onConnectionError() {
		// No throwable is passed on, so listeners get a null error here, just as for a plain
		// disconnect.
		if (state == State.CONNECTING || state == State.CONNECTED) {
			synchronized (lock) {
				if (state == State.CONNECTING || state == State.CONNECTED) {
					changeState(State.READY);
				}
			}
		}
	}

	///////////////////////////////////////////////////////////////////////////
	// IBluetoothAdapter
	///////////////////////////////////////////////////////////////////////////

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
			if (state == State.SCANNING) {
				// A listener that registers mid-scan gets the results gathered so far at once,
				// instead of waiting for the next scan result.
				new Handler(Looper.getMainLooper()).post(() ->  listener.onScanUpdate(cachedResult.values()));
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
		if (state == State.READY) {
			synchronized (lock) {
				if (state == State.READY) {
					// changeState already clears the cache and posts onScanStart, so the clear
					// below leaves the cache empty a second time before the scanner starts.
					changeState(State.SCANNING);
					cachedResult.clear();
					BluetoothLeScanner leScanner = bluetoothAdapter.getBluetoothLeScanner();
					// Add cached devices
					leScanner.flushPendingScanResults(scanCallback);
					leScanner.startScan(scanCallback);
					// The scan ends on its own after SCAN_DURATION ms, that is 20000 ms or 20 s,
					// unless stopScan or a scan failure ends it first. A scan ended by failure or
					// by Bluetooth switching left its timeout armed, so that one is disarmed here.
					if (timeOutEvent != null) {
						timeOutEvent.invalidate();
					}
					timeOutEvent = new RunnableTimeOut(timeOutWork);
					new Handler(Looper.getMainLooper()).postDelayed(timeOutEvent, SCAN_DURATION);
				}
			}
		}
	}

	@Override
	public void stopScan() {
		if (state == State.SCANNING) {
			synchronized (lock) {
				if (state == State.SCANNING) {
					// The pending timer is disarmed, and timeOutWork is then run directly, so a
					// manual stop and a timeout end the scan by the same path.
					timeOutEvent.invalidate();
					timeOutEvent = null;
					timeOutWork.run();
				}
			}
		}
	}

	@Override
	public IBluetoothDevice getCurrentDevice() {
		// Returns null in any other state; the device field is cleared whenever the state leaves
		// CONNECTING or CONNECTED for READY.
		if (state == State.CONNECTED || state == State.CONNECTING) {
			synchronized (lock) {
				if(state == State.CONNECTED || state == State.CONNECTING) {
					return bluetoothDevice;
				}
			}
		}
		return null;
	}

	@Override
	public void connect(IScanResult device, IStorageColor storageColor) {
		if (state == State.READY) {
			synchronized (lock) {
				if (state == State.READY) {
					// The state is set before the device is created, so connection callbacks from
					// the device find CONNECTING. changeState has no CONNECTING case, so no
					// listener hears about the attempt until it succeeds or fails.
					changeState(State.CONNECTING);
					bluetoothDevice = new BluetoothDevice(device, this, storageColor);
					bluetoothDevice.connect(bluetoothAdapter, appContext);
				}
			}
		}
	}

	@Override
	public void disconnect(boolean noNotify) {
		if (state == State.CONNECTED || state == State.CONNECTING) {
			synchronized (lock) {
				if (state == State.CONNECTED || state == State.CONNECTING) {
					// With noNotify the adapter moves itself to READY at once through
					// onDisconnected. Otherwise the adapter's state stays as it is until the
					// device reports back.
					bluetoothDevice.disconnect(noNotify);
					if (noNotify) {
						onDisconnected();
					}
				}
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

	///////////////////////////////////////////////////////////////////////////
	// ReceiverBTState.OnStateListener
	///////////////////////////////////////////////////////////////////////////

	@Override
	public void onBTStateChanged(boolean enabled) {
		// This runs from any state without a guard. Turning Bluetooth off first ends a scan or
		// connection through READY, so scan and connection listeners get their stop or disconnect
		// callback and the device is cleared. Turning it on while scanning or connected reports
		// that session as ended.
		synchronized (lock) {
			// Enabling always lands in READY; only a move from BLUETOOTH_DISABLED posts
			// onBluetoothEnabled, and READY to READY posts nothing.
			if (enabled) {
				changeState(State.READY);
			}
			else {
				// Example: from CONNECTED this posts onDeviceDisconnected and clears the device,
				// then the next line posts onBluetoothDisabled. When already disabled, only
				// onBluetoothDisabled is posted again.
				if (state != State.BLUETOOTH_DISABLED) {
					changeState(State.READY);
				}
				changeState(State.BLUETOOTH_DISABLED);
			}
		}
	}

	///////////////////////////////////////////////////////////////////////////
	// Implementation
	///////////////////////////////////////////////////////////////////////////

	final void changeState(State state, Throwable e) {
		// The old state is kept so the READY case can choose its callbacks by where it came from.
		// Callbacks are posted, not called, so listeners run later on the main thread, outside
		// this lock.
		synchronized (lock) {
			State stateInitial = this.state;
			this.state = state;

			// Only entries into BLUETOOTH_DISABLED, READY, SCANNING and CONNECTED notify anyone;
			// entering CONNECTING is silent.
			switch(state) {
				case BLUETOOTH_DISABLED: {
					for(OnBluetoothStateListener  listener : listenersState) {
						final Handler handler = new Handler(Looper.getMainLooper());
						handler.post(listener::onBluetoothDisabled);
					}
				} break;
				case READY:
					switch(stateInitial) {
						case BLUETOOTH_DISABLED: {
							for(OnBluetoothStateListener  listener : listenersState) {
								final Handler handler = new Handler(Looper.getMainLooper());
								handler.post(listener::onBluetoothEnabled);
							}
						} break;
						case SCANNING: {
							cachedResult.clear();
							for (OnBluetoothScanListener listener : listenersScan) {
								new Handler(Looper.getMainLooper()).post(() ->  listener.onScanStop(e));
							}
						} break;
						case CONNECTING: {
							// The device is captured before the field is cleared so the posted
							// lambdas still report which device failed.
							final IBluetoothDevice device = bluetoothDevice;
							this.bluetoothDevice = null;
							for(OnBluetoothConnectionListener  listener : listenersConnection) {
								new Handler(Looper.getMainLooper()).post(() ->  listener.onDeviceConnectionFail(device, e));
							}
						} break;
						case CONNECTED: {
							final IBluetoothDevice device = bluetoothDevice;
							this.bluetoothDevice = null;
							for(OnBluetoothConnectionListener  listener : listenersConnection) {
								new Handler(Looper.getMainLooper()).post(() ->  listener.onDeviceDisconnected(device, e));
							}
						} break;
					}
					break;
				case SCANNING: {
					cachedResult.clear();
					for (OnBluetoothScanListener listener : listenersScan) {
						final Handler handler = new Handler(Looper.getMainLooper());
						handler.post(listener::onScanStart);
					}
				} break;
				case CONNECTED: {
					// Unlike the READY branches, the device stays set here, since getCurrentDevice
					// and disconnect need it while connected.
					final IBluetoothDevice device = bluetoothDevice;
					for(OnBluetoothConnectionListener  listener : listenersConnection) {
						new Handler(Looper.getMainLooper()).post(() ->  listener.onDeviceConnected(device));
					}
				} break;
			}
		}
	}

	/**
	 * Passes a null throwable, so transitions made through this overload report no error to
	 * listeners.
	 */
	private void changeState(State state) {
		changeState(state, null);
	}

	///////////////////////////////////////////////////////////////////////////
	// State machine
	///////////////////////////////////////////////////////////////////////////

	enum State {
		/**
		 * Each public operation is allowed only from certain of these values, and changeState is
		 * the only writer of the state field.
		 */
		BLUETOOTH_DISABLED,
		READY,
		SCANNING,
		CONNECTING,
		CONNECTED
	}

	///////////////////////////////////////////////////////////////////////////
	// Scan callback
	///////////////////////////////////////////////////////////////////////////

	private ScanCallback scanCallback = new ScanCallback() {
		@Override
		public void onScanResult(int callbackType, ScanResult result) {
			super.onScanResult(callbackType, result);
			if (state == State.SCANNING) {
				synchronized (lock) {
					if (state == State.SCANNING) {
						// Each result is converted from the device's name, address and RSSI. The
						// put refreshes the RSSI of a known device, and every single result posts
						// a full-list update to each scan listener.
						final com.lordarel.libfit.ScanResult scanResult = new com.lordarel.libfit.ScanResult(result.getDevice().getName(),
								result.getDevice().getAddress(),
								result.getRssi());
						cachedResult.put(scanResult.getMacAddress(), scanResult);
						for (OnBluetoothScanListener listener : listenersScan) {
							final Handler handler = new Handler(Looper.getMainLooper());
							handler.post(() ->  listener.onScanUpdate(cachedResult.values()));
						}
					}
				}
			}
		}

		@Override
		public void onBatchScanResults(List<ScanResult> results) {
			super.onBatchScanResults(results);
			if (state == State.SCANNING) {
				synchronized (lock) {
					if (state == State.SCANNING) {
						// Loop through the results
						for (ScanResult result : results) {
							// The whole batch is stored first, so each listener gets one update
							// per batch instead of one per result.
							final com.lordarel.libfit.ScanResult device = new com.lordarel.libfit.ScanResult(result.getDevice().getName(), result.getDevice().getAddress(), result.getRssi());
							cachedResult.put(device.getMacAddress(), device);
						}
						// Call listeners
						for (OnBluetoothScanListener listener : listenersScan) {
							final Handler handler = new Handler(Looper.getMainLooper());
							handler.post(() ->  listener.onScanUpdate(cachedResult.values()));
						}
					}
				}
			}
		}

		@Override
		public void onScanFailed(int errorCode) {
			try {
				// The exception is thrown and caught only to get an Exception carrying the error
				// code, which changeState passes to onScanStop.
				throw new Exception(String.format("Scan failed with error code:%d", errorCode));
			}
			catch (Exception e) {
				super.onScanFailed(errorCode);
				if (state == State.SCANNING) {
					synchronized (lock) {
						if (state == State.SCANNING) {
							changeState(State.READY, e);
						}
					}
				}
			}
		}
	};

	///////////////////////////////////////////////////////////////////////////
	// Timer update time out scan
	///////////////////////////////////////////////////////////////////////////

	private Runnable timeOutWork = () -> {
		// The state is set to READY before the scanner is stopped. Results waiting on the lock
		// then find READY and are dropped instead of refilling the cache that changeState just
		// cleared.
		if (state == State.SCANNING) {
			synchronized (lock) {
				if (state == State.SCANNING) {
					BluetoothLeScanner bluetoothLeScanner = bluetoothAdapter.getBluetoothLeScanner();
					changeState(State.READY);
					bluetoothLeScanner.stopScan(scanCallback);
				}
			}
		}
	};

	/**
	 * Lets a callback already posted to a Handler be cancelled by flag, without removing it from
	 * the message queue.
	 */
	public static class RunnableTimeOut implements Runnable {

		///////////////////////////////////////////////////////////////////////////
		// Data
		///////////////////////////////////////////////////////////////////////////

		private Runnable runnable;
		private boolean valid;

		///////////////////////////////////////////////////////////////////////////
		// Constructor
		///////////////////////////////////////////////////////////////////////////

		public RunnableTimeOut(Runnable runnable) {
			this.runnable = runnable;
			this.valid = true;
		}

		///////////////////////////////////////////////////////////////////////////
		// Runnable
		///////////////////////////////////////////////////////////////////////////

		@Override
		public void run() {
			// After invalidate the wrapped work never runs, so a superseded 20 s timeout cannot
			// end a later scan early.
			if (valid) {
				runnable.run();
			}
		}

		///////////////////////////////////////////////////////////////////////////
		// Implementation
		///////////////////////////////////////////////////////////////////////////

		public void invalidate() {
			this.valid = false;
		}
	}
}
