/*
 * Click handler that closes the dialog it was built with; the activity it also holds is not read
 * on click.
 */
package com.tools.netgel.blueway;

import android.app.Dialog;
import android.view.View;

class DismissDialogListener implements View.OnClickListener {
    final MainActivity activity;
    final Dialog dialog;

    DismissDialogListener(MainActivity activity, Dialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        dialog.dismiss();
    }
}
