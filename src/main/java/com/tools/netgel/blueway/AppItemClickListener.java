package com.tools.netgel.blueway;

import android.view.View;

import java.util.Map;

// click listener for specific language settings option
class AppItemClickListener implements View.OnClickListener {
    final SettingsActivity.LanguageAdapter parent;
    final Map.Entry entry;
    final int position;

    AppItemClickListener(SettingsActivity.LanguageAdapter parent, Map.Entry entry, int position) {
        this.parent = parent;
        this.entry = entry;
        this.position = position;
    }

    // change selected settings option and close spinner
    public void onClick(View view) {

        // update selected spinner item
        parent.activity.language2 = ((SettingsActivity.LanguageOption)entry.getValue()).code;
        parent.activity.languageSpinner.setSelection(position);
        // The dropdown is toggled on the UI thread after the selection is set.
        parent.activity.runOnUiThread(new SpinnerClickRunnable(this));

    }
}
