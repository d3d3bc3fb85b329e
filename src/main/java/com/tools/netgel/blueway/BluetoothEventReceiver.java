/*
 * Reacts to system Bluetooth broadcasts for the device list screen by reading and changing that
 * activity's fields directly: its adapter, the paired and available device lists, their list
 * adapters, the progress bar and the scan button. When the adapter turns on or off, the screen
 * switches between its enabled and disabled views. Discovery results are merged into the available
 * list by address, and the end of discovery resets the scan controls. A finished pairing or
 * unpairing rebuilds both lists from the adapter's bonded set and starts a new discovery, and
 * unpairing also drops the stored settings for that device.
 */
package com.tools.netgel.blueway;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.view.View;

import androidx.core.app.ActivityCompat;

import java.util.Set;

/**
 * Must be registered with an activity whose lists, adapters and views already exist, since the
 * branches below use them without null checks.
 */
class BluetoothEventReceiver extends BroadcastReceiver {
    final BluetoothDevicesActivity activity;


    BluetoothEventReceiver(BluetoothDevicesActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        try {

            String action = intent.getAction();

            if (action != null) {
                switch (action) {
                    case BluetoothAdapter.ACTION_STATE_CHANGED:
                        // A missing extra yields ERROR, which matches no case and is ignored, and
                        // the two transitional states do nothing, so only the final ON or OFF
                        // state changes the screen.
                        final int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
                        switch (state) {
                            case BluetoothAdapter.STATE_OFF:
                                activity.showBluetoothDisabled();
                                break;
                            case BluetoothAdapter.STATE_TURNING_OFF:
                                break;
                            case BluetoothAdapter.STATE_ON:
                                // Once the adapter is fully on, the screen shows its enabled view
                                // and profile information is loaded again.
                                activity.showBluetoothEnabled();
                                activity.findBluetoothProfiles();
                                break;
                            case BluetoothAdapter.STATE_TURNING_ON:
                                break;
                        }
                        break;
                    case BluetoothDevice.ACTION_FOUND:
                        BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                        // only list devices that are neither already found nor paired
                        boolean add = true;
                        // Devices are matched by MAC address string rather than by object, so a
                        // device reported several times during one scan is added only once.
                        for (BluetoothDevice d : activity.availableDevices) {
                            if (d.getAddress().equals(device.getAddress())) {
                                add = false;
                                break;
                            }
                        }
                        for (BluetoothDevice d : activity.pairedDevices) {
                            if (d.getAddress().equals(device.getAddress())) {
                                add = false;
                                break;
                            }
                        }
                        if (add) {
                            activity.availableDevices.add(device);
                        }
                        // The list adapter is rebuilt from the whole availableDevices list on
                        // every broadcast, even when nothing was added, so its rows mirror that
                        // list.
                        activity.availableAdapter.clearDevices();
                        activity.availableAdapter.addDevices(activity.availableDevices);
                        activity.availableAdapter.notifyDataSetChanged();
                        break;
                    case BluetoothAdapter.ACTION_DISCOVERY_FINISHED:
                        // When discovery ends, the spinner is hidden and the button goes back to
                        // its scan label, undoing what the bond branches below set when they start
                        // discovery.
                        activity.progressBar.setVisibility(View.INVISIBLE);
                        activity.searchButton.setText(activity.getResources().getString(R.string.scan));
                        break;
                    case BluetoothDevice.ACTION_BOND_STATE_CHANGED:
                        // Integer.MIN_VALUE as the default means a missing extra matches no bond
                        // state; only BONDING to BONDED and BONDED to NONE are handled, so for
                        // example BONDING to NONE after a failed pairing changes nothing.
                        int currentBondState = intent.getIntExtra(BluetoothDevice.EXTRA_BOND_STATE, Integer.MIN_VALUE);
                        int prevState = intent.getIntExtra(BluetoothDevice.EXTRA_PREVIOUS_BOND_STATE, Integer.MIN_VALUE);
                        Set<BluetoothDevice> bondedDevices;
                        // bonding -> bonded
                        if (currentBondState == BluetoothDevice.BOND_BONDED && prevState == BluetoothDevice.BOND_BONDING) {
                            bondedDevices = activity.bluetoothAdapter.getBondedDevices();

                            // Both adapters and both lists are cleared before refilling: the
                            // paired list comes from the adapter's bonded set, while the available
                            // list is left empty so the discovery started below fills it again
                            // through ACTION_FOUND.
                            activity.pairedAdapter.clearDevices();
                            activity.availableAdapter.clearDevices();
                            activity.pairedDevices.clear();
                            activity.availableDevices.clear();
                            activity.pairedDevices.addAll(bondedDevices);
                            activity.pairedAdapter.addDevices(activity.pairedDevices);
                            activity.pairedAdapter.notifyDataSetChanged();
                            activity.availableAdapter.addDevices(activity.availableDevices);
                            activity.availableAdapter.notifyDataSetChanged();
                            // From Android M on, discovery results need a location permission, so
                            // it is requested before scanning; request code 1 is the value the
                            // activity receives in its permission callback.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, 1);
                            }
                            // The progress bar and stop label stay in place until
                            // ACTION_DISCOVERY_FINISHED resets them.
                            activity.bluetoothAdapter.startDiscovery();
                            activity.progressBar.setVisibility(View.VISIBLE);
                            activity.searchButton.setText(activity.getResources().getString(R.string.stop));
                            activity.findBluetoothProfiles();
                            activity.showToast(activity.getResources().getString(R.string.paired));
                        }
                        else
                        // bonded -> none
                        if (currentBondState == BluetoothDevice.BOND_NONE && prevState == BluetoothDevice.BOND_BONDED) {
                            // Unpairing rebuilds the lists the same way, then removes the saved
                            // settings for the device that the broadcast names.
                            bondedDevices = activity.bluetoothAdapter.getBondedDevices();
                            activity.pairedAdapter.clearDevices();
                            activity.availableAdapter.clearDevices();
                            activity.pairedDevices.clear();
                            activity.availableDevices.clear();
                            activity.pairedDevices.addAll(bondedDevices);
                            activity.pairedAdapter.addDevices(activity.pairedDevices);
                            activity.pairedAdapter.notifyDataSetChanged();
                            activity.availableAdapter.addDevices(activity.availableDevices);
                            activity.availableAdapter.notifyDataSetChanged();
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, 1);
                            }
                            activity.bluetoothAdapter.startDiscovery();
                            activity.progressBar.setVisibility(View.VISIBLE);
                            activity.searchButton.setText(activity.getResources().getString(R.string.stop));
                            activity.showToast(activity.getResources().getString(R.string.unpaired));
                            // The device comes from the broadcast extra, and its address keys both
                            // the stored settings for the screen's activity code and the in-memory
                            // device map, so the device is removed from both.
                            BluetoothDevice unpairedDevice = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                            BaseActivity.settings.removeDeviceSettings(activity.deviceSettings.getActivityCode(), unpairedDevice.getAddress());
                            activity.deviceSettings.getDevices().remove(unpairedDevice.getAddress());
                        }
                        break;
                }
            }
        }
        catch (Exception e) {
            // Any exception stops handling of this broadcast at that point and is only printed, so
            // the screen keeps whatever updates were already made.
            e.printStackTrace();
        }
    }
}
