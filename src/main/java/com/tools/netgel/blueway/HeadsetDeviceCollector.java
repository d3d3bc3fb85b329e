/*
 * Records in the shared BaseActivity.headsetDevices collection the addresses of devices that the
 * headset profile proxy reports in any of the given connection states. This happens once the proxy
 * is delivered to this listener.
 */
package com.tools.netgel.blueway;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;

import java.util.List;

/**
 *
 * Collects the addresses of headset devices in the given connection states
 *
 */

class HeadsetDeviceCollector implements BluetoothProfile.ServiceListener {
    final BaseActivity owner;
    final int[] states;

    HeadsetDeviceCollector(BaseActivity owner, int[] states) {
        this.owner = owner;
        this.states = states;
    }

    @Override
    public void onServiceConnected(int profile, BluetoothProfile proxy) {
        List<BluetoothDevice> devices = proxy.getDevicesMatchingConnectionStates(states);
        for (BluetoothDevice device : devices) {
            // Other profiles add nothing, although the returned device list is still iterated.
            if (profile == BluetoothProfile.HEADSET) {
                BaseActivity.headsetDevices.add(device.getAddress());
            }
        }
    }

    @Override
    public void onServiceDisconnected(int profile) {
    }
}
