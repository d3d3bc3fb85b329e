/*
 * Handles a tap on one app row by mapping that app to the currently recognized activity, or by
 * clearing the mapping if it is already that app. The in-memory value and the stored setting
 * change together, a toast reports the outcome and the list is redrawn.
 */
package com.tools.netgel.blueway;

import android.view.View;

/**
 *
 * Sets Application mapping against a particular recognized activity
 *
 */

class AppToggleClickListener implements View.OnClickListener {
    final AppsActivity.AppAdapter adapter;
    final AppsActivity.AppInfo app;

    AppToggleClickListener(AppsActivity.AppAdapter adapter, AppsActivity.AppInfo app) {
        this.adapter = adapter;
        this.app = app;
    }

    @Override
    public void onClick(View v) {
        // Toggle the application configured for the recognized activity
        if (app.getPackageName().equals(adapter.activity.recognized.getApp().getValue())) {
            adapter.activity.recognized.getApp().setValue(null);
            BaseActivity.settings.saveApp(adapter.activity.recognized.getActivityCode(), null);
            adapter.activity.showToast(app.getLabel() + " " + adapter.activity.getResources().getString(R.string.unconfigured_app));
        } else {
            adapter.activity.recognized.getApp().setValue(app.getPackageName());
            BaseActivity.settings.saveApp(adapter.activity.recognized.getActivityCode(), app.getPackageName());
            adapter.activity.showToast(app.getLabel() + " " + adapter.activity.getResources().getString(R.string.configured_app));
        }
        // Redraws the rows so they reflect the new mapping.
        adapter.notifyDataSetChanged();
    }
}
