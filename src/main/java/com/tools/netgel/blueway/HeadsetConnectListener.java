/*
 * Asks the headset profile proxy to connect one given device and then releases the proxy. Because
 * it is a service listener, this happens only when the system delivers the proxy, and only for the
 * HEADSET profile.
 */
package com.tools.netgel.blueway;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;

import java.lang.reflect.Method;

/**
 *
 * Headset Device Connect Listener
 *
 * Connects Device to the Bluetooth Profile
 *
 */

class HeadsetConnectListener implements BluetoothProfile.ServiceListener {
    final ActivityRecognizedService service;
    final BluetoothDevice device;

    HeadsetConnectListener(ActivityRecognizedService service, BluetoothDevice device) {
        this.service = service;
        this.device = device;
    }

    @Override
    public void onServiceConnected(int profile, BluetoothProfile proxy) {
        if (profile == BluetoothProfile.HEADSET) {
            BluetoothHeadset headset = (BluetoothHeadset) proxy;
            try {
                // The connect method is looked up by name and parameter type and forced
                // accessible. A missing method, an access failure or an exception thrown inside
                // the call lands in the catch and is logged instead of propagating.
                Method connectHeadsetMethod = BluetoothHeadset.class.getDeclaredMethod("connect", BluetoothDevice.class);
                connectHeadsetMethod.setAccessible(true);
                connectHeadsetMethod.invoke(headset, device);
            } catch (Exception e) {
                ActivityRecognizedService.DebugLog.writeLog("connectHeadsetProfile", e.toString());
            }
            // This sits after the try/catch so the proxy is closed whether or not the connect call
            // succeeded.
            BluetoothAdapter.getDefaultAdapter().closeProfileProxy(profile, proxy);
        }
    }

    @Override
    public void onServiceDisconnected(int profile) {
    }
}
