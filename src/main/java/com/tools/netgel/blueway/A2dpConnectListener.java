package com.tools.netgel.blueway;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothA2dp;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;

import java.lang.reflect.Method;

/**
 * Once the A2DP proxy is bound, asks it to connect the given device. Other profiles are ignored.
 */
class A2dpConnectListener implements BluetoothProfile.ServiceListener {
    final ActivityRecognizedService service;
    final BluetoothDevice device;

    A2dpConnectListener(ActivityRecognizedService service,BluetoothDevice device) {
        this.service = service;
        this.device = device;
    }

    @Override
    public void onServiceConnected(int profile, BluetoothProfile proxy) {
        if (profile == BluetoothProfile.A2DP) {
            BluetoothA2dp a2dp = (BluetoothA2dp) proxy;
            try {
                // connect is a hidden API, so it is invoked through reflection
                @SuppressLint("PrivateApi") Method method = BluetoothA2dp.class.getDeclaredMethod("connect", BluetoothDevice.class);
                method.setAccessible(true);
                method.invoke(a2dp, device);
            } catch (Exception e) {
                // A reflection or invocation failure is logged with its exception; the device
                // stays unconnected.
                ActivityRecognizedService.DebugLog.writeLog("connectA2DPProfile", e.toString());
            }
            // Each request binds a proxy of its own, so it is closed once used.
            BluetoothAdapter.getDefaultAdapter().closeProfileProxy(profile, proxy);
        }
    }

    @Override
    public void onServiceDisconnected(int profile) {
    }
}
