/*
 * On a tap, broadcasts the screen's recognized activity with the refresh action and closes the
 * screen.
 */
package com.tools.netgel.blueway;

import android.content.Intent;
import android.view.View;

/**
 *
 * Broadcasts the recognized activity from AppsActivity and closes it
 *
 */

class SendResultClickListener implements View.OnClickListener {
    SendResultClickListener(AppsActivity activity) {
        this.activity = activity;
    }

    final AppsActivity activity;

    @Override
    public void onClick(View view) {
        Intent intent = new Intent();
        intent.setAction(ActivityFragment.actionRefreshAppActivity);
        // Restricting the intent to this app's own package keeps the broadcast to receivers inside
        // this app.
        intent.setPackage(activity.getPackageName());
        intent.putExtra("activityRecognized", activity.recognized);
        activity.sendBroadcast(intent);
        // Finishing comes after sending, so the broadcast goes out before the screen closes.
        activity.finish();
    }
}
