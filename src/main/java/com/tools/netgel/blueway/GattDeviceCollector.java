/*
 * Adds to BaseActivity.a2dpDevices the addresses of devices that the GATT profile proxy reports in
 * any of the requested connection states. This happens once the proxy reaches this service
 * listener callback.
 */
package com.tools.netgel.blueway;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;

import java.util.List;

/**
 *
 * Collects the addresses of GATT devices in the given connection states
 *
 */

class GattDeviceCollector implements BluetoothProfile.ServiceListener {
    final BaseActivity owner;
    final int[] states;

    GattDeviceCollector(BaseActivity owner, int[] states) {
        this.owner = owner;
        this.states = states;
    }

    @Override
    public void onServiceConnected(int profile, BluetoothProfile proxy) {
        List<BluetoothDevice> devices = proxy.getDevicesMatchingConnectionStates(states);
        for (BluetoothDevice device : devices) {
            // For profiles other than GATT the loop still runs over the returned devices but
            // records nothing.
            if (profile == BluetoothProfile.GATT) {
                BaseActivity.a2dpDevices.add(device.getAddress());
            }
        }
    }

    @Override
    public void onServiceDisconnected(int profile) {
    }
}
