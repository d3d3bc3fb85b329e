package com.tools.netgel.blueway;

import android.view.View;

import java.util.Map;

// click listener for specific language settings option
class LanguageItemClickListener implements View.OnClickListener {
    final SettingsActivity.LanguageAdapter parent;
    final Map.Entry<Integer, SettingsActivity.LanguageOption> entry;
    final int position;

    LanguageItemClickListener(SettingsActivity.LanguageAdapter parent, Map.Entry<Integer, SettingsActivity.LanguageOption> entry, int position) {
        this.parent = parent;
        this.entry = entry;
        this.position = position;
    }

    // change selected settings option and close spinner
    public void onClick(View view) {

        // update selected spinner item
        parent.activity.selectedLanguage = entry.getValue().code;
        // position must be this entry's index in the spinner, because the selection is set by
        // index while the code comes from the entry. On the UI thread, runOnUiThread runs the
        // toggle at once.
        parent.activity.languageSpinner.setSelection(position);
        // The dropdown is toggled on the UI thread after the selection is set.
        parent.activity.runOnUiThread(new LanguageSpinnerClickRunnable(this));

    }
}
