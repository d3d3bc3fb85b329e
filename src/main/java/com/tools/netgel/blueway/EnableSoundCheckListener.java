package com.tools.netgel.blueway;

import android.widget.CompoundButton;

// checkbox for enabling / disabling the sound
class EnableSoundCheckListener implements CompoundButton.OnCheckedChangeListener {
    final SettingsActivity activity;

    /**
     * Saving matters: the recognition service rereads enable_sound from settings on every result,
     * so a change made only in memory would be overwritten.
     */
    EnableSoundCheckListener(SettingsActivity activity) {
        this.activity = activity;
    }

    // checkbox for switching the sound on and off in settings menu
    public void onCheckedChanged(CompoundButton button, boolean isChecked) {

        // set flag based on checkbox state
        int state;
        // Checked maps to 1 and unchecked to 0; this integer is what the service field and the
        // settings store both hold.
        if (isChecked) {
            state = 1;
        } else {
            state = 0;
        }

        // set flag
        ActivityRecognizedService.soundEnabled = state;

        // save flag
        BaseActivity.settings.setEnableSound(state);

    }
}
