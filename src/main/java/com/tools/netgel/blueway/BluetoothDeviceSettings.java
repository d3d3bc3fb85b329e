/*
 * Serializable value holding one device's settings for one activity code: the device's address and
 * name, and four flags for media audio, call audio, health and whether it is configured. It moves
 * between screens as an intent extra, and callers change it through package-private setters.
 */
package com.tools.netgel.blueway;

import java.io.Serializable;

public class BluetoothDeviceSettings implements Serializable {

    /**
     * Only package code can construct it. The seven values are passed in field order, and a newly
     * seen paired device is created with every flag false.
     */
    BluetoothDeviceSettings(Integer activityCode, String deviceName, String address, boolean mediaAudio, boolean callAudio, boolean health, boolean configured) {
        this.activityCode = activityCode;
        this.deviceName = deviceName;
        this.address = address;
        this.mediaAudio = mediaAudio;
        this.callAudio = callAudio;
        this.health = health;
        this.configured = configured;
    }

    /**
     * A boxed Integer that may be null; the storage calls in other classes pass it along
     * unchanged.
     */
    private Integer activityCode;
    /**
     * address is the key under which the object is stored in the owning map and in storage.
     */
    private String deviceName, address;

    void setMediaAudio(boolean mediaAudio) {
        this.mediaAudio = mediaAudio;
    }

    boolean getMediaAudio() {
        return this.mediaAudio;
    }

    Integer getActivityCode() {
        return this.activityCode;
    }

    void setConfigured(boolean configured) {
        this.configured = configured;
    }

    String getAddress() {
        return this.address;
    }

    void setCallAudio(boolean callAudio) {
        this.callAudio = callAudio;
    }

    void setHealth(boolean health) {
        this.health = health;
    }

    boolean isConfigured() {
        return this.configured;
    }

    boolean isCallAudio() {
        return this.callAudio;
    }

    boolean isHealth() {
        return this.health;
    }

    /**
     * configured decides whether the device list shows the name in bold dark blue with the
     * configured label.
     */
    private boolean mediaAudio, callAudio, health, configured;

    public String getDeviceName() {
        return this.deviceName;
    }
}
