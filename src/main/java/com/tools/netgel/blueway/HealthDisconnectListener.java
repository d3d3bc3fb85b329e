/*
 * Asks the health profile proxy to disconnect one given device and then releases the proxy. The
 * work runs only when the system delivers the proxy to this listener, and only for the HEALTH
 * profile.
 */
package com.tools.netgel.blueway;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHealth;
import android.bluetooth.BluetoothProfile;

import java.lang.reflect.Method;

/**
 *
 * Health Device Disconnect Listener
 *
 * Disconnects Device from the Bluetooth Profile
 *
 */

class HealthDisconnectListener implements BluetoothProfile.ServiceListener {
    final ActivityRecognizedService service;
    final BluetoothDevice device;

    HealthDisconnectListener(ActivityRecognizedService service, BluetoothDevice device) {
        this.service = service;
        this.device = device;
    }

    @Override
    public void onServiceConnected(int profile, BluetoothProfile proxy) {
        if (profile == BluetoothProfile.HEALTH) {
            BluetoothHealth health = (BluetoothHealth) proxy;
            try {
                // The disconnect method is looked up by name and by its BluetoothDevice parameter,
                // then made accessible. A missing method, an access failure or an exception thrown
                // by the call is caught and logged, so the listener never throws.
                Method disconnectHealthMethod = BluetoothHealth.class.getDeclaredMethod("disconnect", BluetoothDevice.class);
                disconnectHealthMethod.setAccessible(true);
                disconnectHealthMethod.invoke(health, device);
            } catch (Exception e) {
                ActivityRecognizedService.DebugLog.writeLog("disconnectHealthProfile", e.toString());
            }
            // Runs after the catch so the proxy is closed on both success and failure.
            BluetoothAdapter.getDefaultAdapter().closeProfileProxy(profile, proxy);
        }
    }

    @Override
    public void onServiceDisconnected(int profile) {
    }
}
