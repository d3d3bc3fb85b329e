package com.tools.netgel.blueway;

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
            // finish() does not return early, so a null adapter still reaches the isEnabled call
            // below.
            if (activity.bluetoothAdapter == null) {
                activity.finish();
            }
            if (!activity.bluetoothAdapter.isEnabled()) {
                // The result arrives in onActivityResult under requestEnableCode.
                Intent intent = new Intent("android.bluetooth.adapter.action.REQUEST_ENABLE");
                activity.startActivityForResult(intent, activity.requestEnableCode);
            }
        } else {
            // Turning off goes through MainActivity; the view switches at once, without waiting
            // for a state broadcast.
            MainActivity.setBluetoothEnabled(false, "Activity");
            activity.showBluetoothDisabled();
        }
    }
}
