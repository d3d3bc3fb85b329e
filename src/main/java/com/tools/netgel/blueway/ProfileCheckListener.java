/*
 * Handles a click on one profile check box: it writes the box's new state into the profiles
 * activity's settings object and into persistent storage for the matching profile.
 */
package com.tools.netgel.blueway;

import android.bluetooth.BluetoothProfile;
import android.view.View;

class ProfileCheckListener implements View.OnClickListener {

    /**
     * The adapter is kept for its activity field, which holds the settings being edited.
     */
    final BluetoothDeviceProfilesActivity.ProfileAdapter adapter;
    final Integer profile;
    /**
     * The row this listener was made for. Its check box is read at click time, after the click has
     * already toggled it.
     */
    final BluetoothDeviceProfilesActivity.ProfileAdapter.ProfileViewHolder holder;

    ProfileCheckListener(BluetoothDeviceProfilesActivity.ProfileAdapter adapter, Integer profile, BluetoothDeviceProfilesActivity.ProfileAdapter.ProfileViewHolder holder) {
        this.adapter = adapter;
        this.profile = profile;
        this.holder = holder;
    }

    @Override
    public void onClick(View view) {
        // Codes match ProfileAdapter rows; each updates the in-memory settings and persists the
        // same flag keyed by activity code and address.
        switch (profile) {
            case BluetoothProfile.HEADSET:
                // For example, checking the box on a profile 1 row sets callAudio to true in
                // memory and saves true for that activity code and address; the back button then
                // carries the flag to the device list.
                adapter.activity.deviceSettings.setCallAudio(holder.checkBox.isChecked());
                BaseActivity.settings.saveCallAudio(adapter.activity.deviceSettings.getActivityCode(), adapter.activity.deviceSettings.getAddress(), holder.checkBox.isChecked());
                break;
            case BluetoothProfile.A2DP:
                adapter.activity.deviceSettings.setMediaAudio(holder.checkBox.isChecked());
                BaseActivity.settings.saveMediaAudio(adapter.activity.deviceSettings.getActivityCode(), adapter.activity.deviceSettings.getAddress(), holder.checkBox.isChecked());
                break;
            // Any other profile number matches no case, so the click changes neither memory nor
            // storage.
            case BluetoothProfile.HEALTH:
                adapter.activity.deviceSettings.setHealth(holder.checkBox.isChecked());
                BaseActivity.settings.saveHealthProfile(adapter.activity.deviceSettings.getActivityCode(), adapter.activity.deviceSettings.getAddress(), holder.checkBox.isChecked());
                break;
        }
    }

}
