/*
 * Opens the profile chooser for a device row. It passes the screen's device settings, this
 * device's settings, the device and the list of profiles the device supports, built from the
 * shared BaseActivity address sets in A2DP, headset, health order.
 */
package com.tools.netgel.blueway;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.content.Intent;
import android.view.View;

import java.util.ArrayList;

class ProfileSettingsClickListener implements View.OnClickListener {
    final BluetoothDevicesActivity.DeviceAdapter adapter;
    final BluetoothDevice device;
    final BluetoothDeviceSettings settings;

    ProfileSettingsClickListener(final BluetoothDevicesActivity.DeviceAdapter adapter, final BluetoothDevice device, final BluetoothDeviceSettings settings) {
        this.adapter = adapter;
        this.device = device;
        this.settings = settings;
    }

    @Override
    public void onClick(final View v) {
        // Stored on the activity as the device whose profiles are open.
        this.adapter.activity.selectedDevice = this.device;
        final ArrayList<String> list = new ArrayList<>();
        if (BaseActivity.a2dpDevices.contains(this.device.getAddress())) {
            list.add(String.valueOf(BluetoothProfile.A2DP));
        }
        if (BaseActivity.headsetDevices.contains(this.device.getAddress())) {
            list.add(String.valueOf(BluetoothProfile.HEADSET));
        }
        if (BaseActivity.healthDevices.contains(this.device.getAddress())) {
            list.add(String.valueOf(BluetoothProfile.HEALTH));
        }
        // Unlike the pair toggle, the chooser opens for any number of profiles, including an empty
        // list, and nothing is saved here.
        final Intent intent = new Intent(v.getContext(), BluetoothDeviceProfilesActivity.class);
        intent.putExtra("activityRecognized", this.adapter.activity.deviceSettings);
        intent.putExtra("bluetoothDeviceSettings", settings);
        intent.putStringArrayListExtra("bluetoothProfile", list);
        intent.putExtra("bluetoothDevice", device);
        this.adapter.activity.startActivity(intent);
    }
}
