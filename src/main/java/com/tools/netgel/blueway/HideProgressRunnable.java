package com.tools.netgel.blueway;

import android.view.View;

/**
 *
 * Runnable that used for Hiding the progress bar
 *
 */

class HideProgressRunnable implements Runnable {
    final AppsActivity.AppLoadTask task;
    HideProgressRunnable(AppsActivity.AppLoadTask task) {
        this.task = task;
    }

    /**
     * Touches a view, so it must run on the UI thread. INVISIBLE keeps the bar's layout space.
     */
    @Override
    public void run() {
        task.activity.progressBar.setVisibility(View.INVISIBLE);
    }
}
