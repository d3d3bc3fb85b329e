package com.tools.netgel.blueway;

import android.content.DialogInterface;

// alert dialogue
class CancelDialogListener implements DialogInterface.OnClickListener {
    final SettingsActivity activity;

    CancelDialogListener(SettingsActivity activity) {
        this.activity = activity;
    }

    // closes the dialog and the settings activity without storing settings
    public void onClick(DialogInterface dialog, int which) {

        // close dialogue window and settings activity
        dialog.dismiss();
        activity.finish();

    }


}
