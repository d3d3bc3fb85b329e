package com.tools.netgel.blueway;

import android.content.DialogInterface;
import android.content.Intent;

// alert dialogue
class ConfirmDialogListener implements DialogInterface.OnClickListener {
    final SettingsActivity activity;

    ConfirmDialogListener(SettingsActivity activity) {
        this.activity = activity;
    }

    // actions the clicking of the yes button of a confirm dialog
    public void onClick(DialogInterface dialog, int which) {

        // store settings
        BaseActivity.settings.setLanguage(activity.selectedLanguage);
        BaseActivity.settings.setInterval(activity.interval);
        BaseActivity.settings.setDisableService(BlueWayService.recognitionDisabled);

        // close dialogue window and settings activity
        dialog.dismiss();
        // The restart broadcast is sent after finish, so the service restarts with the values just
        // saved.
        activity.finish();

        // launch restart of notification service
        Intent i = new Intent(MainActivity.restartAction);
        activity.sendBroadcast(i);
    }


}
