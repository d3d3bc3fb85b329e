/*
 * Opens the Bluetooth devices screen when clicked and passes the fragment's current recognition
 * result as the activityRecognized extra.
 */
package com.tools.netgel.blueway;

import android.content.Intent;
import android.view.View;

// listener for selecting the devices
class OpenDevicesClickListener implements View.OnClickListener {
    final ActivityFragment item;

    OpenDevicesClickListener(ActivityFragment item) {
        this.item = item;
    }

    // start bluetooth devices activity
    public void onClick(View view) {
        Intent i = new Intent(view.getContext(), BluetoothDevicesActivity.class);
        // The result is read at click time, so later updates are included.
        i.putExtra("activityRecognized", item.activityResult);
        item.startActivity(i);
    }
}
