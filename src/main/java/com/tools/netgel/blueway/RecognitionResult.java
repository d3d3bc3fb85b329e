/*
 * Holds one activity's settings as a serializable value: its DetectedActivity code, an integer
 * service flag (0 is off), an integer Bluetooth state code, a probability, device settings keyed
 * by string, and the chosen app. ActivityFragment reads it both from MainActivity's map and from
 * broadcast extras.
 */
package com.tools.netgel.blueway;

import java.io.Serializable;
import java.util.Map;

public class RecognitionResult implements Serializable {
    private Integer activityCode;
    private Integer serviceEnabled;
    private Integer bluetoothState;
    private Map<String, BluetoothDeviceSettings> devices;
    private Integer probability;
    private NamedValue app;

    /**
     * The constructor takes probability before devices, unlike the field order, so callers must
     * pass them in that order.
     */
    RecognitionResult(Integer activityCode, Integer serviceEnabled, Integer bluetoothState, Integer probability, Map<String, BluetoothDeviceSettings> devices, NamedValue app) {
        this.activityCode = activityCode;
        this.serviceEnabled = serviceEnabled;
        this.bluetoothState = bluetoothState;
        this.devices = devices;
        this.probability = probability;
        this.app = app;
    }

    Integer getServiceEnabled() {
        return this.serviceEnabled;
    }

    NamedValue getApp() {
        return app;
    }

    Map<String, BluetoothDeviceSettings> getDevices() {
        return this.devices;
    }

    Integer getBluetoothState() {
        return this.bluetoothState;
    }

    public Integer getActivityCode() {
        return this.activityCode;
    }

    public Integer getProbability() {
        return this.probability;
    }
}
