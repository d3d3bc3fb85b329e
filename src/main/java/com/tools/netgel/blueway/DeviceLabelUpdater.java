package com.tools.netgel.blueway;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.graphics.Typeface;

import java.util.ArrayList;
import java.util.Map;
import java.util.Set;

// class for updating activity label views
class DeviceLabelUpdater implements Runnable {
    final ActivityFragment.ActivityReceiver parent;
    final RecognitionResult activity;
    final Typeface normalTypeface;
    final Typeface boldTypeface;

    DeviceLabelUpdater(ActivityFragment.ActivityReceiver parent, RecognitionResult activity, Typeface normalTypeface, Typeface boldTypeface) {
        this.parent = parent;
        this.activity = activity;
        this.normalTypeface = normalTypeface;
        this.boldTypeface = boldTypeface;
    }

    // update activity text and image views
    public void run() {

        // check if the class item corresponding to the received activity is the one being iterated through
        if (parent.fragment.activityResult.getActivityCode().equals(activity.getActivityCode())) {
            // update class item being iterated through
            parent.fragment.activityResult = activity;
            // sub function for updating the text mapping the device address to its name
            // create a string builder object to hold the address to device name mapping
            StringBuilder deviceMap = new StringBuilder();
            // get the devices (addresses and configuration settings)
            Map<String, BluetoothDeviceSettings> deviceSettings = activity.getDevices();
            // make sure that the devices setting worked
            if (deviceSettings != null) {
                // get bonded devices
                Set<BluetoothDevice> pairedDevices = BluetoothAdapter.getDefaultAdapter().getBondedDevices();
                // create an array list to store the device addresses
                ArrayList<String> addresses = new ArrayList<String>();
                // iterate through bonded devices
                for (BluetoothDevice d : pairedDevices) {
                    // add the current devices address
                    addresses.add(d.getAddress());
                }
                // iterate through list of device addresses and names
                int nDevices = 0;
                // A newline goes before every name except the first, so two devices give "A\nB"
                // with no trailing break.
                for (BluetoothDeviceSettings deviceSetting : activity.getDevices().values()) {
                    // check if current device setting is configured and device is bonded
                    if (deviceSetting.isConfigured() && addresses.contains(deviceSetting.getAddress())) {
                        // check if this is not the first line
                        if (nDevices != 0) {
                            deviceMap.append("\n");
                        }
                        // append the device name to the string builder
                        deviceMap.append(deviceSetting.getDeviceName());
                        // update the number of devices counter
                        nDevices += 1;
                    }
                }
            }

            // check if no devices added
            if (deviceMap.toString().equals("")) {
                // change text and text formatting
                parent.fragment.deviceConnectedText.setText(parent.fragment.getResources().getString(R.string.choose_device));
                parent.fragment.deviceConnectedText.setTextColor(parent.fragment.getResources().getColor(R.color.light_grey));
                parent.fragment.deviceConnectedText.setTypeface(normalTypeface, Typeface.NORMAL);
            }
            else {
                // change text and text formatting
                parent.fragment.deviceConnectedText.setText(deviceMap.toString());
                parent.fragment.deviceConnectedText.setTextColor(parent.fragment.getResources().getColor(R.color.dark_blue));
                parent.fragment.deviceConnectedText.setTypeface(boldTypeface, Typeface.BOLD);
            }
        }
    }
}
