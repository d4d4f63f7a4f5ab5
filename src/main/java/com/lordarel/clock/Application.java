/*
 * Process-wide holder that creates one standalone Bluetooth adapter in onCreate and exposes itself
 * through a static accessor so other code can reach that adapter. getInstance returns null until
 * onCreate has run.
 */
package com.lordarel.clock;

import com.lordarel.libfit.IBluetoothAdapter;
import com.lordarel.libfit.standalone.BluetoothAdapter;

public class Application extends android.app.Application {
	private static Application instance;
	private IBluetoothAdapter bluetoothAdapter;

	public static Application getInstance() {
		return instance;
	}

	private static void initInstance(Application application) {
		Application.instance = application;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		bluetoothAdapter = new BluetoothAdapter(this);
		initInstance(this);
	}

	public IBluetoothAdapter getBluetoothAdapter() {
		return bluetoothAdapter;
	}
}
