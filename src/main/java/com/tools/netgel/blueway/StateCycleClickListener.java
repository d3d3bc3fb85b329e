/*
 * Each click moves the fragment's Bluetooth state one step through a fixed five-state cycle. It
 * then redraws the Bluetooth and app views from the new state and saves the state in settings
 * under the activity's code.
 */
package com.tools.netgel.blueway;

import android.view.View;

// toggle for cycling through the bluetooth state values
class StateCycleClickListener implements View.OnClickListener {
    final ActivityFragment item;

    StateCycleClickListener(ActivityFragment item) {
        this.item = item;
    }

    // assign cyclic values of bluetooth state and force
    public void onClick(View view) {

        // assign cyclic values
        if (item.bluetoothState == DeviceState.Enabled) {
            // The cycle order is Enabled, ConnectedNoForce, ConnectedForce, DisabledNoForce,
            // DisabledForce, then back to Enabled. For example, two clicks from Enabled reach
            // ConnectedForce.
            item.bluetoothState = DeviceState.ConnectedNoForce;
        } else if (item.bluetoothState == DeviceState.ConnectedNoForce) {
            item.bluetoothState = DeviceState.ConnectedForce;
        } else if (item.bluetoothState == DeviceState.ConnectedForce) {
            item.bluetoothState = DeviceState.DisabledNoForce;
        } else if (item.bluetoothState == DeviceState.DisabledNoForce) {
            item.bluetoothState = DeviceState.DisabledForce;
        } else if (item.bluetoothState == DeviceState.DisabledForce) {
            // A state outside these five is left as it is, but the views are still redrawn and the
            // state is still saved.
            item.bluetoothState = DeviceState.Enabled;
        }

        // update view
        item.updateBluetoothAndAppViews(item.serviceEnabled, item.bluetoothState, item.activityResult.getDevices(), item.activityResult.getApp());
        // save in settings object
        BaseActivity.settings.setBluetoothState(item.activityResult.getActivityCode(), item.bluetoothState);

    }
}
