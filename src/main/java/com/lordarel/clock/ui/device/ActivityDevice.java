/*
 * Screen for one Bluetooth device. It opens a connection from the scan result passed in the intent
 * and shows a Sync tab and a Settings tab, keeping Settings and tab navigation locked until the
 * device reports it is connected. It listens to connection and adapter events between onStart and
 * onStop. On connection failure, lost connection, disabled Bluetooth or a disconnect request, it
 * returns to the scan screen as a fresh task. Colors for each device are kept in private shared
 * preferences keyed by MAC address.
 */
package com.lordarel.clock.ui.device;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.lordarel.clock.Application;
import com.lordarel.clock.R;
import com.lordarel.clock.ui.scan.ActivityDevicesScan;
import com.lordarel.libfit.Color;
import com.lordarel.libfit.IBluetoothAdapter;
import com.lordarel.libfit.IBluetoothDevice;
import com.lordarel.libfit.IScanResult;
import com.lordarel.libfit.IStorageColor;
import com.lordarel.libfit.OnBluetoothConnectionListener;
import com.lordarel.libfit.OnBluetoothStateListener;
import com.lordarel.libfit.ScanResult;

import java.util.ArrayList;
import java.util.List;

public class ActivityDevice extends AppCompatActivity implements OnBluetoothConnectionListener, OnBluetoothStateListener {
	/**
	 * Name of the shared preferences file that holds one color int per device address.
	 */
	public static final String KEY_MAC_ADDRESS_PREF = "KEY_MAC_ADDRESS_PREF";
	/**
	 * Intent extra key carrying the Parcelable scan result.
	 */
	public static final String KEY_SCAN_RESULT = "KEY_SCAN_RESULT";

	private SectionsPagerAdapter mSectionsPagerAdapter;
	private ViewPagerDisableableTab mViewPager;
	private TabLayout tabLayout;
	private IBluetoothAdapter bluetoothAdapter;
	private IBluetoothDevice bluetoothDevice;
	/**
	 * Static, so all instances share the list and its fragment factories; index 1 is the Settings
	 * tab that this class locks and unlocks.
	 */
	private static List<TabItem> tabs = new ArrayList<TabItem>() {{
		add(new TabItem("Sync", () -> new FragmentDevice()));
		add(new TabItem("Settings", () -> new FragmentSettingsDevice()));
	}};


	/**
	 * Passed to connect so the adapter can read and save a device's color by MAC address.
	 */
	private IStorageColor iStorageColor = new IStorageColor() {
		@Override
		public Color getColor(String macAddress) {
			SharedPreferences prefs = Application.getInstance().getSharedPreferences(KEY_MAC_ADDRESS_PREF, MODE_PRIVATE);
			// -1 marks a missing entry, so a stored int equal to -1 also returns null.
			int color = prefs.getInt(macAddress, -1);
			if (color == -1) {
				return null;
			} else {
				return Color.decode(color);
			}
		}

		@Override
		public void putColor(String macAddress, Color color) {
			SharedPreferences.Editor editor = Application.getInstance().getSharedPreferences(KEY_MAC_ADDRESS_PREF, MODE_PRIVATE).edit();
			editor.putInt(macAddress, color.serialize());
			// apply writes asynchronously, so putColor returns without waiting for the disk.
			editor.apply();
		}
	};

	public static void startThis(IScanResult scanResult, Activity from) {
		Intent intent = new Intent(from, ActivityDevice.class);
		// The cast accepts only a ScanResult; any other IScanResult implementation throws
		// ClassCastException.
		intent.putExtra(KEY_SCAN_RESULT, (ScanResult) scanResult);
		from.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_device);
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		mViewPager = (ViewPagerDisableableTab) findViewById(R.id.container);
		mSectionsPagerAdapter = new SectionsPagerAdapter(getFragmentManager(), tabs);
		// Settings stays locked until a connection is confirmed.
		mSectionsPagerAdapter.setEnabledTab(1, false);
		mViewPager.setAdapter(mSectionsPagerAdapter);
		tabLayout = (TabLayout) findViewById(R.id.tabs);
		tabLayout.setupWithViewPager(mViewPager);
		// Runs after setupWithViewPager so that the tab strip already holds the tab views to lock.
		setNavigationEnabled(false);
		bluetoothAdapter = Application.getInstance().getBluetoothAdapter();
		bluetoothDevice = bluetoothAdapter.getCurrentDevice();
		// Connects only on a fresh start with no device in progress; after recreation, or when a
		// device already exists, the adapter's current device is reused.
		if (savedInstanceState == null && bluetoothDevice == null) {
			// else - all data already successful init
			IScanResult scanResult = getIntent().getParcelableExtra(KEY_SCAN_RESULT);
			bluetoothAdapter.connect(scanResult, iStorageColor);
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		// Registered in onStart and removed in onStop, so events arrive only while this screen is
		// started.
		bluetoothAdapter.registerBluetoothConnectionListener(this);
		bluetoothAdapter.registerBluetoothStateListener(this);
		// Read again here because connect in onCreate may have created the device after the first
		// read.
		bluetoothDevice = bluetoothAdapter.getCurrentDevice();
		// This branch does not return, so the device check below still runs afterwards.
		if (!bluetoothAdapter.isEnabled()) {
			// back to init screen
			startActivity(new Intent(this, ActivityDevicesScan.class));
		}
		if (bluetoothDevice != null) {
			// if all already started device in process
			if (bluetoothDevice.isConnected()) {
				mSectionsPagerAdapter.setEnabledTab(1, true);
				setNavigationEnabled(true);
			} else {
				mSectionsPagerAdapter.setEnabledTab(1, false);
				setNavigationEnabled(false);
			}
		} else {
			// back to init screen
			startActivity(new Intent(this, ActivityDevicesScan.class));
		}
	}

	@Override
	public void onStop() {
		super.onStop();
		bluetoothAdapter.unregisterBluetoothConnectionListener(this);
		bluetoothAdapter.unregisterBluetoothStateListener(this);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.device_info, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		switch (id) {
			case android.R.id.home:
			case R.id.disconnect:
				// The home button and the disconnect item both drop the connection and reopen the
				// scan screen in a new task, clearing this one.
				bluetoothAdapter.disconnect(true);
				Intent intent = new Intent(this, ActivityDevicesScan.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
				startActivity(intent);
				return false;
			default:
				return super.onOptionsItemSelected(item);
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Disconnects after the default back handling has finished this activity.
		bluetoothAdapter.disconnect(true);
	}

	@Override
	public void onDeviceConnected(IBluetoothDevice bluetoothDevice) {
		Toast.makeText(this, String.format("Device connected. %s", bluetoothDevice.getName()), Toast.LENGTH_SHORT).show();
		// Unlocks the Settings tab, paging and tab touches, as onStart does for a connected device.
		mSectionsPagerAdapter.setEnabledTab(1, true);
		setNavigationEnabled(true);
	}

	@Override
	public void onDeviceConnectionFail(IBluetoothDevice bluetoothDevice, Throwable throwable) {
		Toast.makeText(this, String.format("Failed connect to device %s", bluetoothDevice.getName()), Toast.LENGTH_SHORT).show();
		// Same restart of the scan screen as the disconnect item and the other failure callbacks
		// use.
		Intent intent = new Intent(this, ActivityDevicesScan.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		startActivity(intent);
	}

	@Override
	public void onDeviceDisconnected(IBluetoothDevice bluetoothDevice, Throwable throwable) {
		Toast.makeText(this, "Connection has been lost", Toast.LENGTH_SHORT).show();
		Intent intent = new Intent(this, ActivityDevicesScan.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		startActivity(intent);
	}

	@Override
	public void onBluetoothEnabled() {
		// don't change anything
	}

	@Override
	public void onBluetoothDisabled() {
		Toast.makeText(this, "connection was lost because bluetooth has been disabled.", Toast.LENGTH_SHORT).show();
		Intent intent = new Intent(this, ActivityDevicesScan.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		startActivity(intent);
	}

	private void setNavigationEnabled(boolean enabled) {
		mViewPager.setPagingEnabled(enabled);
		// disable all tabs: touches are consumed while navigation is disabled
		LinearLayout tabStrip = ((LinearLayout) tabLayout.getChildAt(0));
		for (int i = 0; i < tabStrip.getChildCount(); i++) {
			// A touch listener that returns true consumes the event, so tabs ignore taps while
			// disabled; each lambda captures the enabled value from this call.
			tabStrip.getChildAt(i).setOnTouchListener((view, event) -> !enabled);
		}
	}

}
