/*
 * Backs a list view of Bluetooth devices, showing each one's name and address in a row inflated
 * from a shared layout. Rows are read from the vector in the devices field. clearDevices,
 * addDevice and setDevices change or replace that vector, then call notifyDataSetChanged so the
 * list redraws. Devices are told apart by hardware address, so addDevice skips one whose address
 * is already listed.
 */
package com.wellarix.thermometer.adapter;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.wellarix.thermometer.R;

import java.util.Vector;

public class DeviceListAdapter extends BaseAdapter {

    private Vector<BluetoothDevice> devices;
    private Context context;

    /**
     * The vector is stored as given, so clearDevices and addDevice also change the caller's
     * vector.
     */
    public DeviceListAdapter(Context context, Vector<BluetoothDevice> devices) {
        this.devices = devices;
        this.context = context;
    }

    public void clearDevices() {
        devices.clear();
        notifyDataSetChanged();
    }

    public BluetoothDevice getDevice(int position) {
        return devices.get(position);
    }

    @Override
    public int getCount() {
        return devices.size();
    }

    @Override
    public Object getItem(int position) {
        return devices.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (devices.size() > 0) {
            BluetoothDevice device = devices.get(position);
            DeviceViewHolder viewHolder;
            // A null convertView means there is no row to recycle, so one is inflated and its two
            // text views are kept in a holder set as the tag; reused rows then skip findViewById.
            if (convertView == null) {
                LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(R.layout.listview_item, parent, false);
                viewHolder = new DeviceViewHolder();
                viewHolder.addressView = (TextView) convertView.findViewById(R.id.txv2);
                viewHolder.nameView = (TextView) convertView.findViewById(R.id.txv1);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (DeviceViewHolder) convertView.getTag();
            }
            viewHolder.addressView.setText(device.getAddress());
            viewHolder.nameView.setText(device.getName());
        }
        return convertView;
    }

    /**
     * Compares addresses rather than object identity, so a second BluetoothDevice object for the
     * same hardware counts as already present.
     */
    private boolean containsDevice(BluetoothDevice device) {
        String address = device.getAddress();
        for (int i = 0; i < devices.size(); i++) {
            if (devices.get(i).getAddress().equals(address)) {
                return true;
            }
        }
        return false;
    }

    public void setDevices(Vector<BluetoothDevice> list) {
        // Vector.clone gives a new vector holding the same device references, so later changes to
        // the passed list do not reach the adapter.
        this.devices = (Vector<BluetoothDevice>) list.clone();
        notifyDataSetChanged();
    }

    public void addDevice(BluetoothDevice device) {
        if (!containsDevice(device)) {
            devices.add(device);
            notifyDataSetChanged();
        }
    }

    class DeviceViewHolder {
        TextView nameView;
        TextView addressView;
    }
}
