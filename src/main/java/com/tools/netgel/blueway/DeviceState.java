/*
 * Maps each device state to a fixed integer code from 0 to 5 and back, so states can be stored and
 * read as plain ints.
 */
package com.tools.netgel.blueway;

import java.util.HashMap;
import java.util.Map;

public enum DeviceState {

    DisabledNoForce(0),
    Enabled(1),
    ConnectedNoForce(2),
    DisabledForce(3),
    ConnectedForce(4),
    Unknown(5);

    private int code;
    private DeviceState(int c) { code = c; }

    private static Map<Integer, DeviceState> codeMap = new HashMap<>();

    static {
        for (DeviceState deviceState : DeviceState.values()) {
            codeMap.put(deviceState.code, deviceState);
        }
    }

    /**
     * Returns null for a code that has no state.
     */
    public static DeviceState fromCode(int code) { return codeMap.get(code); }

    public int getCode() { return code; }
}
