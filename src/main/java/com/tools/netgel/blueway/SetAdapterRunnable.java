/*
 * Builds the app list adapter from a finished list of apps and attaches it to the activity's list
 * view.
 */
package com.tools.netgel.blueway;

import java.util.List;

/**
 *
 * Runnable that sets the adapter when application load is completed
 *
 */

class SetAdapterRunnable implements Runnable {
    final AppsActivity.AppLoadTask task;
    final List<AppsActivity.AppInfo> list;

    SetAdapterRunnable(AppsActivity.AppLoadTask task, List<AppsActivity.AppInfo> list) {
        this.task = task;
        this.list = list;
    }

    @Override
    public void run() {
        // AppAdapter is an inner class of AppsActivity, so it is created through task.activity and
        // bound to that instance, using the app_item row layout.
        AppsActivity.AppAdapter adapter = task.activity.new AppAdapter(task.context, R.layout.app_item, list);
        task.activity.appListView.setAdapter(adapter);
    }
}
