/*
 * Shows the phone's clock time and the connection state of the Bluetooth clock, and lets the user
 * push the phone's time to it. A CurrentTimeTask started in onCreate calls onTick to refresh the
 * time text, and it is cancelled in onDestroy, so it runs across view recreation. onStart
 * registers with the shared adapter and its current device and sets the progress bar, button and
 * version text from that device's state; onStop unregisters both. The connection callbacks update
 * the same three views. A button click shows an indefinite snackbar and sends the time, and the
 * TIME result in onConfigChanged or onConfigChangeFailed dismisses it.
 */
package com.lordarel.clock.ui.device;

import android.app.Fragment;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.Snackbar;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.lordarel.clock.Application;
import com.lordarel.clock.R;
import com.lordarel.libfit.IBluetoothAdapter;
import com.lordarel.libfit.IBluetoothDevice;
import com.lordarel.libfit.OnBluetoothCommunicationListener;
import com.lordarel.libfit.OnBluetoothConnectionListener;

import java.util.Calendar;
import java.util.Date;

public class FragmentDevice extends Fragment implements OnBluetoothConnectionListener, OnBluetoothCommunicationListener, CurrentTimeTask.CurrentTimeListener
{
    /**
     * DateFormat pattern for a 24-hour time with seconds, for example 14:05:09.
     */
    private final static String TIME_FORMAT = "HH:mm:ss";

    /**
     * Set only by the button click and cleared once the TIME result arrives, so null means no
     * synchronization is pending.
     */
    private Snackbar snackbar;
    private ProgressBar progressBar;
    private TextView textTime;
    private TextView textVersion;
    private FloatingActionButton fab;

    /**
     * Lives from onCreate to onDestroy, longer than the views it writes to.
     */
    private AsyncTask<Void, Date, Void> timeTask;
    private IBluetoothAdapter bluetoothAdapter;
    /**
     * Read from the adapter in onStart and replaced in onDeviceConnected; null when the adapter
     * has no current device, and then the button stays disabled.
     */
    private IBluetoothDevice bluetoothDevice;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The fragment is the task's listener, so each tick arrives in onTick.
        timeTask = new CurrentTimeTask(this);
        timeTask.execute();
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // The true argument lets AsyncTask interrupt the background thread, so ticks stop after
        // the fragment is destroyed.
        timeTask.cancel(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_device, container, false);

        progressBar = (ProgressBar) view.findViewById(R.id.progress_bar);
        textTime = (TextView) view.findViewById(R.id.text_time);
        textVersion = (TextView) view.findViewById(R.id.text_version);
        fab = (FloatingActionButton) view.findViewById(R.id.fab);

        fab.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View clickedView)
            {
                // This indefinite snackbar goes away when the clock confirms TIME or refuses it.
                snackbar = Snackbar.make(clickedView, "Clock Synchronization...", Snackbar.LENGTH_INDEFINITE);
                snackbar.show();
                // Sends the phone's current time in epoch milliseconds; the button is enabled only
                // in the connected branch of onStart and in onDeviceConnected.
                bluetoothDevice.setTime(Calendar.getInstance().getTimeInMillis());
            }
        });

        return view;
    }

    @Override
    public void onStart()
    {
        super.onStart();

        bluetoothAdapter = Application.getInstance().getBluetoothAdapter();
        // Registered on every start and removed in onStop, so connection callbacks reach this
        // fragment only while it is started.
        bluetoothAdapter.registerBluetoothConnectionListener(this);
        bluetoothDevice = bluetoothAdapter.getCurrentDevice();

        if(bluetoothDevice != null)
        {
            bluetoothDevice.registerCommunicationListener(this);

            // Three states: connecting shows the spinner with the button disabled, connected hides
            // it and shows the version, and anything else hides it and disables the button.
            if(bluetoothDevice.isConnecting())
            {
                progressBar.setVisibility(View.VISIBLE);
                fab.setEnabled(false);
                textVersion.setText(R.string.unknown);
            }
            else
            {
                progressBar.setVisibility(View.GONE);

                if(bluetoothDevice.isConnected())
                {
                    fab.setEnabled(true);
                    // The device version is appended after "1.0", so version 7 gives "Version
                    // 1.07" and version 12 gives "Version 1.012".
                    textVersion.setText(String.format("Version 1.0%d", bluetoothDevice.getVersion()));
                }
                else
                {
                    fab.setEnabled(false);
                    textVersion.setText(R.string.unknown);
                }
            }
        }
        else
        {
            // With no current device the spinner stays visible until onDeviceConnected hides it.
            fab.setEnabled(false);
            progressBar.setVisibility(View.VISIBLE);
            textVersion.setText(R.string.unknown);
        }
    }

    @Override
    public void onStop()
    {
        super.onStop();
        bluetoothAdapter.unregisterBluetoothConnectionListener(this);
        if(bluetoothDevice != null)
            bluetoothDevice.unregisterCommunicationListener(this);
    }

    @Override
    public void onDeviceConnected(final IBluetoothDevice bluetoothDevice)
    {
        // Storing the new device means onStop unregisters the device that is being listened to
        // now.
        this.bluetoothDevice = bluetoothDevice;
        bluetoothDevice.registerCommunicationListener(this);
        fab.setEnabled(true);
        textVersion.setText(String.format("Version 1.0%d", bluetoothDevice.getVersion()));
        progressBar.setVisibility(View.GONE);
    }

    @Override
    public void onDeviceConnectionFail(IBluetoothDevice bluetoothDevice, Throwable throwable)
    {
        progressBar.setVisibility(View.GONE);
        fab.setEnabled(false);
        textVersion.setText(R.string.unknown);
    }

    @Override
    public void onDeviceDisconnected(IBluetoothDevice bluetoothDevice, Throwable throwable)
    {
        // The progress bar is left as it was; only the button and version text change.
        fab.setEnabled(false);
        textVersion.setText(R.string.unknown);
    }

    @Override
    public void onConfigChanged(IBluetoothDevice.Parameter parameter)
    {
        switch (parameter)
        {
            case TIME:
                // A TIME change that no button click started finds no snackbar and is ignored.
                if(snackbar != null)
                {
                    snackbar.dismiss();
                    snackbar = null;
                }
                break;
        }
    }

    @Override
    public void onConfigChangeFailed(IBluetoothDevice.Parameter parameter, Throwable throwable)
    {
        // Reusing onConfigChanged dismisses the pending snackbar before the failure toast is
        // shown.
        onConfigChanged(parameter);
        if (parameter == IBluetoothDevice.Parameter.TIME)
            Toast.makeText(getActivity(), String.format("Failed to change %s", "time"), Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onTick(Date date)
    {
        // The task starts in onCreate, so ticks can arrive before onCreateView has set textTime.
        if(textTime != null)
            textTime.setText(DateFormat.format(TIME_FORMAT, new Date()));
    }
}
