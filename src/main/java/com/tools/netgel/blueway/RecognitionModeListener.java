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
        ActivityRecognizedService.recognitionMode = state;
        // Logging is switched together with recognition mode, so turning the mode on also turns
        // logging on.
        BaseActivity.logFlag = state;

        // save flag
        BaseActivity.settings.setRecognitionMode(Integer.valueOf(state));

    }
}
