package com.tools.netgel.blueway;

import android.widget.CompoundButton;

// checkbox for hiding / showing the log
class HideLogCheckListener implements CompoundButton.OnCheckedChangeListener {
    final SettingsActivity activity;

    /**
     * Saving matters: the recognition service rereads hide_log from settings on every result,
     * which would undo a change made only in memory.
     */
    HideLogCheckListener(SettingsActivity activity) {
        this.activity = activity;
    }

    // checkbox for switching the log off and on in settings menu
    public void onCheckedChanged(CompoundButton button, boolean isChecked) {

        // set flag based on checkbox state
        int state;
        // Checked maps to 1 and unchecked to 0.
        if (isChecked) {
            state = 1;
        } else {
            state = 0;
        }

        // set flags
        ActivityRecognizedService.logFlag = state;
        // The service and the screens share the hide-log flag, so checking the box stops both
        // logs.
        BaseActivity.logFlag = state;

        // save flag
        BaseActivity.settings.setHideLog(state);

    }
}
