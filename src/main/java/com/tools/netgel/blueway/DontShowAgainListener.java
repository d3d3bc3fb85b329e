/*
 * Click handler for a dialog's opt-out button: it stores the "dontshowagain" preference as true
 * and then closes the dialog.
 */
package com.tools.netgel.blueway;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.view.View;

class DontShowAgainListener implements View.OnClickListener {
    final MainActivity activity;
    final SharedPreferences.Editor editor;
    final Dialog dialog;

    DontShowAgainListener(MainActivity activity, SharedPreferences.Editor editor, Dialog dialog) {
        this.activity = activity;
        this.editor = editor;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        // A null editor skips the write, but the dialog still closes; commit writes synchronously
        // on the calling thread.
        if (editor != null) {
            editor.putBoolean("dontshowagain", true);
            editor.commit();
        }

        // Close dialog
        dialog.dismiss();
    }
}
