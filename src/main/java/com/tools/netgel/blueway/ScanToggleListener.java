/*
 * Handles the search button on the device list: it starts or stops discovery depending on whether
 * the adapter is discovering, and keeps the spinner and the button label in step with that state.
 */
package com.tools.netgel.blueway;

import android.os.Build;
import android.view.View;

import androidx.core.app.ActivityCompat;

class ScanToggleListener implements View.OnClickListener {

    final BluetoothDevicesActivity activity;

    ScanToggleListener(BluetoothDevicesActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        if (!activity.bluetoothAdapter.isDiscovering()) {
            // The source list and the adapter's own copy are both cleared and the view is
            // notified, so the previous results disappear before the new scan begins.
            activity.availableDevices.clear();
            activity.availableAdapter.clearDevices();
            activity.availableAdapter.notifyDataSetChanged();
            // The same permission request as in showBluetoothEnabled; discovery starts without
            // waiting for the answer.
            if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M)
                ActivityCompat.requestPermissions(activity,
                        new String[]{android.Manifest.permission.ACCESS_COARSE_LOCATION}, 1);
            activity.bluetoothAdapter.startDiscovery();
            activity.progressBar.setVisibility(View.VISIBLE);
            activity.searchButton.setText(activity.getResources().getString(R.string.stop));
        } else {
            // Stopping hides the spinner with INVISIBLE and sets the label back to scan.
            activity.bluetoothAdapter.cancelDiscovery();
            activity.progressBar.setVisibility(View.INVISIBLE);
            activity.searchButton.setText(activity.getResources().getString(R.string.scan));
        }
    }
}
