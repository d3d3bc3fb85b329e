package com.tools.netgel.blueway;

import android.widget.CompoundButton;

// checkbox for enabling / disabling service mode
class ServiceModeListener implements CompoundButton.OnCheckedChangeListener {
    final SettingsActivity activity;

    ServiceModeListener(SettingsActivity activity) {
        this.activity = activity;
    }

    // checkbox for changing between static and service mode
    public void onCheckedChanged(CompoundButton button, boolean isChecked) {

        // set flag based on checkbox state
        int state;
        // The checkbox is stored as 1 or 0, never as a boolean, both in the static field and in
        // settings.
        if (isChecked) {
            state = 1;
        } else {
            state = 0;
        }

        // set flag
        BlueWayService.autoStartDisabled = state;

        // save flag
        BaseActivity.settings.setDisableAutoStart(state);

    }
}
