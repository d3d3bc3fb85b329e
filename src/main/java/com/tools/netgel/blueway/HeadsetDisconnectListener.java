/*
 * Asks the headset profile proxy to disconnect one given device and then releases the proxy.
 * Because it is a service listener, this happens only when the system delivers the proxy, and only
 * for the HEADSET profile.
 */
package com.tools.netgel.blueway;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;

import java.lang.reflect.Method;

/**
 *
 * Headset Device Disconnect Listener
 *
 * Disconnects Device from the Bluetooth Profile
 *
 */

class HeadsetDisconnectListener implements BluetoothProfile.ServiceListener {
    final ActivityRecognizedService service;
    final BluetoothDevice device;

    HeadsetDisconnectListener(ActivityRecognizedService service, BluetoothDevice device) {
        this.service = service;
        this.device = device;
    }

    @Override
    public void onServiceConnected(int profile, BluetoothProfile proxy) {
        if (profile == BluetoothProfile.HEADSET) {
            BluetoothHeadset headset = (BluetoothHeadset) proxy;
            try {
                // The disconnect method is looked up by name and by its BluetoothDevice parameter,
                // then made accessible. A missing method, an access failure or an exception from
                // the call is caught and logged, so the listener never throws.
                Method disconnectHeadsetMethod = BluetoothHeadset.class.getDeclaredMethod("disconnect", BluetoothDevice.class);
                disconnectHeadsetMethod.setAccessible(true);
                disconnectHeadsetMethod.invoke(headset, device);
            } catch (Exception e) {
                ActivityRecognizedService.DebugLog.writeLog("disconnectHeadsetProfile", e.toString());
            }
            // This runs after the catch so the proxy is closed on both success and failure.
            BluetoothAdapter.getDefaultAdapter().closeProfileProxy(profile, proxy);
        }
    }

    @Override
    public void onServiceDisconnected(int profile) {
    }
}
