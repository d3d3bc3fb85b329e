/*
 * Handles the back button of the profiles screen: it broadcasts the edited settings under
 * refreshAction, limited to this app, so that the device list's SettingsReceiver can merge them,
 * and then it closes the screen.
 */
package com.tools.netgel.blueway;

import android.content.Intent;
import android.view.View;

class ProfilesBackListener implements View.OnClickListener {

    final BluetoothDeviceProfilesActivity activity;

    ProfilesBackListener(BluetoothDeviceProfilesActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        Intent intent = new Intent();
        intent.setAction(BluetoothDevicesActivity.refreshAction);
        intent.setPackage(activity.getPackageName());
        // The object travels as a serialized extra, so the receiver gets a copy and has to merge
        // it into its own map.
        intent.putExtra("bluetoothDeviceSettings", activity.deviceSettings);
        activity.sendBroadcast(intent);
        activity.finish();
    }

}
