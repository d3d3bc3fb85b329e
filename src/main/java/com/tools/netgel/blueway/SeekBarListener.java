package com.tools.netgel.blueway;

import android.widget.SeekBar;

// seek bar listener to update probability values
class SeekBarListener implements SeekBar.OnSeekBarChangeListener {
    final ActivityFragment item;

    SeekBarListener(ActivityFragment item) {
        this.item = item;
    }

    // update current probability
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // update the displayed text
        item.probability = progress + 30;
        item.updateProbabilityView(item.serviceEnabled, item.probability);
    }

    /**
     * Nothing to do when a drag starts.
     */
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    // save probability in settings file
    public void onStopTrackingTouch(SeekBar seekBar) {
        // Saves only when the drag ends, so settings are not rewritten for every step of the drag.
        BaseActivity.settings.setProbability(item.activityResult.getActivityCode(), item.probability);
    }
}
