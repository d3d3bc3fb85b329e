package com.tools.netgel.blueway;

import android.widget.CompoundButton;

// checkbox for enabling / disabling recognition mode
class RecognitionModeListener implements CompoundButton.OnCheckedChangeListener {
    final SettingsActivity activity;

    RecognitionModeListener(SettingsActivity activity) {
        this.activity = activity;
    }

    // checkbox for changing the recognition mode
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
