/*
 * Handles the back button of the device list: while bluetooth is on it broadcasts the settings
 * map, possibly edited, to the activity refresh action, and then it closes the screen.
 */
package com.tools.netgel.blueway;

import android.content.Intent;
import android.view.View;

class DevicesBackListener implements View.OnClickListener {

    final BluetoothDevicesActivity activity;

    DevicesBackListener(BluetoothDevicesActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        // With bluetooth off, nothing is sent back before the screen closes.
        if (MainActivity.isBluetoothOn()) {
            Intent broadcastIntent = new Intent();
            broadcastIntent.setAction(ActivityFragment.actionRefreshActivity);
            // setPackage limits delivery to receivers in this app.
            broadcastIntent.setPackage(activity.getPackageName());
            broadcastIntent.putExtra("activityRecognized", activity.deviceSettings);
            activity.sendBroadcast(broadcastIntent);
        }
        activity.finish();
    }
}
