package com.tools.netgel.blueway;

import android.widget.CompoundButton;

// checkbox for disabling / enabling the auto start
class DisableAutoStartCheckListener implements CompoundButton.OnCheckedChangeListener {
    final SettingsActivity activity;

    /**
     * The new state goes both to BlueWayService's static field and to settings, so it holds now
     * and after a restart.
     */
    DisableAutoStartCheckListener(SettingsActivity activity) {
        this.activity = activity;
    }

    // checkbox for switching the auto start off and on in settings menu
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
