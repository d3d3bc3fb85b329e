/*
 * Handles the power icon on the device list: when bluetooth is off it asks the system to enable
 * it, and when it is on it turns it off through MainActivity and shows the off view.
 */
package com.tools.netgel.blueway;

import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.view.View;

class BluetoothEnableListener implements View.OnClickListener {

    final BluetoothDevicesActivity activity;

    BluetoothEnableListener(BluetoothDevicesActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        if (!MainActivity.isBluetoothOn()) {
            // Without an adapter the screen closes; there is nothing to turn on.
            if (activity.bluetoothAdapter == null) {
                activity.finish();
                return;
            }
            // The system enable dialog opens only when the adapter really is disabled; its answer
            // arrives in onActivityResult under requestEnableCode.
            if (!activity.bluetoothAdapter.isEnabled()) {
                Intent intent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                activity.startActivityForResult(intent, activity.requestEnableCode);
            }
        } else {
            MainActivity.setBluetoothEnabled(false, "Activity");
            // The off view is shown at once, without waiting for a state change event.
            activity.showBluetoothDisabled();
        }
    }
}
