/*
 * Runs the scan screen: starts a scan when freshly created, shows results as the Bluetooth adapter
 * reports them, and opens the device screen for a tapped row. Scan callbacks are received only
 * between onStart and onStop, while this fragment is registered as the listener. The latest
 * results are also copied into savedScanResult. That list is written to the saved state and shown
 * again on the next start. The refresh button stops a running scan before starting a new one.
 */
package com.lordarel.clock.ui.scan;

import android.app.Fragment;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lordarel.clock.Application;
import com.lordarel.clock.R;
import com.lordarel.clock.ui.device.ActivityDevice;
import com.lordarel.libfit.IBluetoothAdapter;
import com.lordarel.libfit.IScanResult;
import com.lordarel.libfit.OnBluetoothScanListener;
import com.lordarel.libfit.ScanResult;

import java.util.ArrayList;
import java.util.Collection;

public class FragmentScanResult extends Fragment implements AdapterDevices.OnDeviceSelectListener, OnBluetoothScanListener {
    private static String KEY_SEARCH_RESULT = "KEY_SEARCH_RESULT";
    private RecyclerView devicesList;
    private IBluetoothAdapter bluetoothAdapter;
    private FloatingActionButton buttonRefresh;
    private TextView noDevicesHolder;
    private ProgressBar scanAnimation;
    /**
     * Holds parcelable copies of the latest results. It is replaced on each scan update and
     * cleared when a scan starts. Because it is read back from the bundle, onStart checks it for
     * null.
     */
    private ArrayList<ScanResult> savedScanResult = new ArrayList<>();
    private AdapterDevices adapterDevices;
    /**
     * The counter is static, so it is shared by every instance of this fragment. Only the first
     * selection after the class is loaded is delayed.
     */
    private static int times = 1;

    public FragmentScanResult() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        bluetoothAdapter = Application.getInstance().getBluetoothAdapter();
        if (savedInstanceState == null) {
            // A new fragment starts a scan unless one is already running. A restored fragment only
            // reloads its last results and does not scan again.
            if (!bluetoothAdapter.isScanning())
                bluetoothAdapter.startScan();
        } else {
            savedScanResult = savedInstanceState.getParcelableArrayList(KEY_SEARCH_RESULT);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelableArrayList(KEY_SEARCH_RESULT, savedScanResult);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_scan_result, container, false);
    }

    @Override
    public void onStart() {
        super.onStart();

        buttonRefresh = (FloatingActionButton) getActivity().findViewById(R.id.refresh_results);
        buttonRefresh.setOnClickListener((View view) -> {
            if (bluetoothAdapter.isScanning())
                bluetoothAdapter.stopScan();
            bluetoothAdapter.startScan();
        });

        noDevicesHolder = (TextView) getActivity().findViewById(R.id.empty_view);
        devicesList = (RecyclerView) getActivity().findViewById(R.id.recycler_view);
        // The list's view outlives a stop, so its divider is added on the first start only.
        if (devicesList.getItemDecorationCount() == 0)
            devicesList.addItemDecoration(new DividerItemDecoration(getActivity(), null));
        final LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        devicesList.setLayoutManager(mLayoutManager);
        // A new adapter is created on each start, so the saved results must be passed to it again
        // below.
        adapterDevices = new AdapterDevices(this);
        devicesList.setAdapter(adapterDevices);

        scanAnimation = (ProgressBar) getActivity().findViewById(R.id.progress_bar);

        bluetoothAdapter.registerBluetoothScanListener(this);

        // The block after this one overrides the list and empty-view visibility set here, so only
        // the progress bar follows the scanning flag. For example, scanning with no saved results
        // shows the spinner together with the empty view.
        if (bluetoothAdapter.isScanning()) {
            scanAnimation.setVisibility(View.VISIBLE);
            noDevicesHolder.setVisibility(View.GONE);
            devicesList.setVisibility(View.VISIBLE);
        } else {
            scanAnimation.setVisibility(View.GONE);
            noDevicesHolder.setVisibility(View.VISIBLE);
            devicesList.setVisibility(View.GONE);
        }

        if (savedScanResult != null && savedScanResult.size() > 0) {
            noDevicesHolder.setVisibility(View.GONE);
            devicesList.setVisibility(View.VISIBLE);
            adapterDevices.setList(savedScanResult);
        } else {
            noDevicesHolder.setVisibility(View.VISIBLE);
            devicesList.setVisibility(View.GONE);
        }

    }

    @Override
    public void onStop() {
        super.onStop();
        bluetoothAdapter.unregisterBluetoothScanListener(this);
    }

    @Override
    public void onScanStart() {
        // Both the saved copies and the displayed list are emptied, so each scan starts from a
        // blank screen.
        savedScanResult.clear();
        adapterDevices.setList(new ArrayList<>());
        scanAnimation.setVisibility(View.VISIBLE);
    }

    @Override
    public void onScanStop(final Throwable cause) {
        // The cause is ignored. Only the progress bar is hidden, and the results found so far stay
        // on screen.
        scanAnimation.setVisibility(View.GONE);
    }

    @Override
    public void onScanUpdate(Collection<IScanResult> scanResults) {
        // Each update replaces both the displayed list and the saved copies with the given
        // collection instead of appending to them.
        adapterDevices.setList(new ArrayList<>(scanResults));
        savedScanResult = new ArrayList<>();
        // The results are copied into ScanResult objects so the list can be put into the Bundle as
        // parcelables.
        for (IScanResult scanResult : scanResults) savedScanResult.add(new ScanResult(scanResult));
        if (scanResults.size() > 0) {
            noDevicesHolder.setVisibility(View.GONE);
            devicesList.setVisibility(View.VISIBLE);
        } else {
            noDevicesHolder.setVisibility(View.VISIBLE);
            devicesList.setVisibility(View.GONE);
        }
    }

    @Override
    public void onSelectDevice(final IScanResult scanResult) {
        // The scan is stopped before switching to the device screen.
        bluetoothAdapter.stopScan();

        // Only the first selection, when times is 1, waits 1000 ms before opening the device
        // screen; every later selection opens it at once. The delayed runnable reads getActivity
        // only when it runs.
        if (times == 1) {
            new Handler(Looper.getMainLooper())
                    .postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            ActivityDevice.startThis(scanResult, getActivity());
                        }
                    }, 1000L);

        } else {
            ActivityDevice.startThis(scanResult, getActivity());
        }
        times++;
    }
}
