/*
 * Handles a tap on a device row's toggle. For a device that is not paired yet, it asks the adapter
 * to pair it and shows a pairing status. For a paired device that has settings, it switches
 * whether the device is configured for the activity code of the screen's deviceSettings. The
 * change is stored both in the in-memory device map and through BaseActivity.settings, and the row
 * is restyled to match. When the device supports exactly one of the A2DP, headset or health
 * profiles, that profile is switched along with the configured flag; with several, configuring
 * opens the profile chooser.
 */
package com.tools.netgel.blueway;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.content.Intent;
import android.graphics.Typeface;
import android.view.View;

import java.util.ArrayList;

/**
 * Holds the row's view holder and both typefaces, so the row can be restyled in place when tapped.
 */
class PairToggleListener implements View.OnClickListener {
    final BluetoothDevicesActivity.DeviceAdapter adapter;
    final BluetoothDevice device;
    final Typeface boldTypeface;
    final Typeface normalTypeface;
    final BluetoothDevicesActivity.DeviceAdapter.DeviceViewHolder holder;
    final BluetoothDeviceSettings settings;

    PairToggleListener(final BluetoothDevicesActivity.DeviceAdapter adapter, final BluetoothDevice device, final BluetoothDevicesActivity.DeviceAdapter.DeviceViewHolder holder, final BluetoothDeviceSettings settings, final Typeface boldTypeface, final Typeface normalTypeface) {
        this.adapter = adapter;
        this.device = device;
        this.holder = holder;
        this.settings = settings;
        this.boldTypeface = boldTypeface;
        this.normalTypeface = normalTypeface;
    }

    @Override
    public void onClick(final View v) {
        final ArrayList<String> list;
        // adapter.paired tells which list the row belongs to, so a tap on a row of the unpaired
        // list starts pairing.
        if (!adapter.paired) {
            this.adapter.pairDevice(this.device);
            this.holder.addressView.setVisibility(View.VISIBLE);
            // The address line is made visible and reused as a status line.
            this.holder.addressView.setText(this.adapter.activity.getResources().getString(R.string.pairing));
        }
        else {
            // Without settings for the device, a tap on a paired row does nothing.
            if (this.settings != null) {
                if (!this.settings.isConfigured()) {
                    // profiles the device supports
                    list = new ArrayList<>();
                    // Support is checked by address in the shared BaseActivity profile sets, in
                    // the order A2DP, headset, health, and each profile is stored as the string
                    // form of its BluetoothProfile constant.
                    if (BaseActivity.a2dpDevices.contains(this.device.getAddress())) {
                        list.add(String.valueOf(BluetoothProfile.A2DP));
                    }
                    if (BaseActivity.headsetDevices.contains(this.device.getAddress())) {
                        list.add(String.valueOf(BluetoothProfile.HEADSET));
                    }
                    if (BaseActivity.healthDevices.contains(this.device.getAddress())) {
                        list.add(String.valueOf(BluetoothProfile.HEALTH));
                    }
                    // With exactly one supported profile, that profile is switched on
                    // automatically; for example, a device found only in a2dpDevices gets media
                    // audio set to true. The device map must already hold an entry for this
                    // address, or get returns null.
                    if (list.size() == 1) {
                        if (list.contains(String.valueOf(BluetoothProfile.A2DP))) {
                            this.adapter.activity.deviceSettings.getDevices().get(this.device.getAddress()).setMediaAudio(true);
                            BaseActivity.settings.saveMediaAudio(this.adapter.activity.deviceSettings.getActivityCode(), this.device.getAddress(), true);
                        }
                        if (list.contains(String.valueOf(BluetoothProfile.HEADSET))) {
                            this.adapter.activity.deviceSettings.getDevices().get(this.device.getAddress()).setCallAudio(true);
                            BaseActivity.settings.saveCallAudio(this.adapter.activity.deviceSettings.getActivityCode(), this.device.getAddress(), true);
                        }
                        if (list.contains(String.valueOf(BluetoothProfile.HEALTH))) {
                            this.adapter.activity.deviceSettings.getDevices().get(this.device.getAddress()).setHealth(true);
                            BaseActivity.settings.saveHealthProfile(this.adapter.activity.deviceSettings.getActivityCode(), this.device.getAddress(), true);
                        }
                    }
                    // Configured is set even when the list is empty, so a device with no known
                    // profile becomes configured with no profile enabled.
                    this.adapter.activity.deviceSettings.getDevices().get(this.device.getAddress()).setConfigured(true);
                    BaseActivity.settings.saveConfigured(this.adapter.activity.deviceSettings.getActivityCode(), this.device.getAddress(), true);
                    // several profiles: let the user pick them
                    if (list.size() > 1) {
                        // The chooser receives the screen's device settings, this device's
                        // settings, the profile list and the device; the configured flag is
                        // already saved before it opens.
                        Intent intent = new Intent(v.getContext(), BluetoothDeviceProfilesActivity.class);
                        intent.putExtra("activityRecognized", this.adapter.activity.deviceSettings);
                        intent.putExtra("bluetoothDeviceSettings", settings);
                        intent.putStringArrayListExtra("bluetoothProfile", list);
                        intent.putExtra("bluetoothDevice", device);
                        this.adapter.activity.startActivity(intent);
                    }
                    // Configured rows show a bold dark blue name and a configured status line.
                    this.holder.nameView.setTextColor(this.adapter.activity.getResources().getColor(R.color.dark_blue));
                    this.holder.nameView.setTypeface(this.boldTypeface, Typeface.BOLD);
                    this.holder.addressView.setText(this.adapter.activity.getResources().getString(R.string.configured));
                    this.adapter.activity.showToast(this.adapter.activity.getResources().getString(R.string.configured));
                }
                else {
                    // Unconfiguring builds the same profile list; only a single supported profile
                    // is switched off, while with several the profile flags stay as they are and
                    // only configured becomes false.
                    list = new ArrayList<>();
                    if (BaseActivity.a2dpDevices.contains(this.device.getAddress())) {
                        list.add(String.valueOf(BluetoothProfile.A2DP));
                    }
                    if (BaseActivity.headsetDevices.contains(this.device.getAddress())) {
                        list.add(String.valueOf(BluetoothProfile.HEADSET));
                    }
                    if (BaseActivity.healthDevices.contains(this.device.getAddress())) {
                        list.add(String.valueOf(BluetoothProfile.HEALTH));
                    }
                    if (list.size() == 1) {
                        if (list.contains(String.valueOf(BluetoothProfile.A2DP))) {
                            this.adapter.activity.deviceSettings.getDevices().get(this.device.getAddress()).setMediaAudio(false);
                            BaseActivity.settings.saveMediaAudio(this.adapter.activity.deviceSettings.getActivityCode(), this.device.getAddress(), false);
                        }
                        if (list.contains(String.valueOf(BluetoothProfile.HEADSET))) {
                            this.adapter.activity.deviceSettings.getDevices().get(this.device.getAddress()).setCallAudio(false);
                            BaseActivity.settings.saveCallAudio(this.adapter.activity.deviceSettings.getActivityCode(), this.device.getAddress(), false);
                        }
                        if (list.contains(String.valueOf(BluetoothProfile.HEALTH))) {
                            this.adapter.activity.deviceSettings.getDevices().get(this.device.getAddress()).setHealth(false);
                            BaseActivity.settings.saveHealthProfile(this.adapter.activity.deviceSettings.getActivityCode(), this.device.getAddress(), false);
                        }
                    }
                    this.adapter.activity.deviceSettings.getDevices().get(this.device.getAddress()).setConfigured(false);
                    BaseActivity.settings.saveConfigured(this.adapter.activity.deviceSettings.getActivityCode(), this.device.getAddress(), false);
                    // The row goes back to the plain paired look: a normal dark grey name and a
                    // paired status line.
                    this.holder.nameView.setTextColor(this.adapter.activity.getResources().getColor(R.color.dark_grey));
                    this.holder.nameView.setTypeface(this.normalTypeface, Typeface.NORMAL);
                    this.holder.addressView.setText(this.adapter.activity.getResources().getString(R.string.paired));
                    this.adapter.activity.showToast(this.adapter.activity.getResources().getString(R.string.unconfigured));
                }
            }
        }
    }
}
