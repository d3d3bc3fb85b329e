package com.tools.netgel.blueway;

import android.view.View;

import java.util.Map;

// click listener for specific interval settings option
class IntervalItemClickListener implements View.OnClickListener {
    final SettingsActivity.IntervalAdapter parent;
    final Map.Entry<Integer, SettingsActivity.IntervalOption> entry;
    final int position;

    IntervalItemClickListener(SettingsActivity.IntervalAdapter parent, Map.Entry<Integer, SettingsActivity.IntervalOption> entry, int position) {
        this.parent = parent;
        this.entry = entry;
        this.position = position;
    }

    // change selected settings option and close spinner
    public void onClick(View view) {

        // update selected spinner item
        parent.activity.interval = entry.getValue().seconds;
        // position must be this entry's index in the spinner, because the selection is set by
        // index while the interval comes from the entry. Called on the UI thread, runOnUiThread
        // runs the toggle at once, after this selection.
        parent.activity.intervalSpinner.setSelection(position);
        // Closing the dropdown is posted to the UI thread, after the spinner selection has
        // changed.
        parent.activity.runOnUiThread(new IntervalSpinnerClickRunnable(this));

    }
}
