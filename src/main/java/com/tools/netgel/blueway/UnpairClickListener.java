/*
 * Handles the unpair action on the profiles screen: it unbonds the device when one was received,
 * then closes the screen in either case.
 */
package com.tools.netgel.blueway;

import android.view.View;

class UnpairClickListener implements View.OnClickListener {

    final BluetoothDeviceProfilesActivity activity;

    UnpairClickListener(BluetoothDeviceProfilesActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        if (activity.device != null) {
            activity.unpairDevice(activity.device);
        }
        // Unlike the back button, this path sends no refresh broadcast.
        activity.finish();
    }
}
