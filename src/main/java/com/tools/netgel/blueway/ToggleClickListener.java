package com.tools.netgel.blueway;

import android.view.View;

// toggle for enabling and disabling individual probability values
class ToggleClickListener implements View.OnClickListener {
    final ActivityFragment item;

    ToggleClickListener(ActivityFragment item) {
        this.item = item;
    }

    // change the state of individual probability toggle
    public void onClick(View view) {
        // flip button icon based on current state
        item.serviceEnabled = !item.serviceEnabled;
        // update current icon
        item.updateActivityView(item.activityResult.getActivityCode(), item.serviceEnabled, item.bluetoothState, item.activityResult.getDevices(), item.probability, item.activityResult.getApp());
        // save in settings object
        BaseActivity.settings.setServiceEnabled(item.activityResult.getActivityCode(), item.serviceEnabled);
    }
}
