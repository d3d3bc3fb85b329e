/*
 * Asks the health profile proxy to connect one given device and then releases the proxy. The call
 * happens only when the system delivers the proxy to this listener, and only for the HEALTH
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
 * Health Device Connect Listener
 *
 * Connects Device to the Bluetooth Profile
 *
 */

class HealthConnectListener implements BluetoothProfile.ServiceListener {
    final ActivityRecognizedService service;
    final BluetoothDevice device;

    HealthConnectListener(ActivityRecognizedService service, BluetoothDevice device) {
        this.service = service;
        this.device = device;
    }

    @Override
    public void onServiceConnected(int profile, BluetoothProfile proxy) {
        if (profile == BluetoothProfile.HEALTH) {
            BluetoothHealth health = (BluetoothHealth) proxy;
            try {
                // The connect method is found by name and its BluetoothDevice parameter and forced
                // accessible. A missing method, an access failure or an exception inside the call
                // is caught and logged instead of escaping.
                Method connectHealthMethod = BluetoothHealth.class.getDeclaredMethod("connect", BluetoothDevice.class);
                connectHealthMethod.setAccessible(true);
                connectHealthMethod.invoke(health, device);
            } catch (Exception e) {
                ActivityRecognizedService.DebugLog.writeLog("connectHealthProfile", e.toString());
            }
            // Placed outside the try/catch so the proxy is closed whether or not the connect call
            // worked.
            BluetoothAdapter.getDefaultAdapter().closeProfileProxy(profile, proxy);
        }
    }

    @Override
    public void onServiceDisconnected(int profile) {
    }
}
