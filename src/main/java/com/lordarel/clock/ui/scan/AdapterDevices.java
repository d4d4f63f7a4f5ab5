/*
 * Shows a list of scan results as rows with name, MAC address and signal strength, and passes a
 * tapped row's result to the listener given at construction. setList replaces the whole list and
 * redraws every row.
 */
package com.lordarel.clock.ui.scan;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lordarel.clock.R;
import com.lordarel.libfit.IScanResult;

import java.util.ArrayList;
import java.util.List;

class AdapterDevices extends RecyclerView.Adapter<AdapterDevices.ViewHolder> {
    private final OnDeviceSelectListener onDeviceSelectListener;
    /**
     * The list starts empty, so the item count is 0 before the first setList. A list passed to
     * setList is stored as given, not copied.
     */
    private List<? extends IScanResult> devices = new ArrayList<>();

    public AdapterDevices(final OnDeviceSelectListener onDeviceSelectListener) {
        this.onDeviceSelectListener = onDeviceSelectListener;
    }

    public void setList(final List<? extends IScanResult> devices) {
        // devices must not be null, because getItemCount calls size on it.
        this.devices = devices;

        notifyDataSetChanged();
    }

    public interface OnDeviceSelectListener {
        public void onSelectDevice(final IScanResult scanResult);
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public final TextView name;
        public final TextView macAddress;
        public final TextView rssi;

        public ViewHolder(View v) {
            super(v);
            name = (TextView) v.findViewById(R.id.label_name);
            macAddress = (TextView) v.findViewById(R.id.label_mac);
            rssi = (TextView) v.findViewById(R.id.label_rssi);
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_bt_device, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final IScanResult scanResult = devices.get(position);
        holder.macAddress.setText(scanResult.getMacAddress());
        holder.name.setText(scanResult.getName());
        // For example, an RSSI of -67 is shown as "-67 dBm".
        holder.rssi.setText(String.format("%d dBm", scanResult.getRssi()));
        // The listener captures the result bound at this moment, so a recycled row reports
        // whichever item it was last bound to.
        holder.itemView.setOnClickListener((View v) -> {
            onDeviceSelectListener.onSelectDevice(scanResult);
        });
    }

    @Override
    public int getItemCount() {
        return devices.size();
    }
}
