/*
 * Posted by UrlCheckTask when its URL answered; opens WebActivity from the task's owning activity
 * without passing the URL along.
 */
package com.tools.netgel.blueway;

import android.content.Intent;

class OpenWebRunnable implements Runnable {
    final BaseActivity.UrlCheckTask task;

    OpenWebRunnable(BaseActivity.UrlCheckTask urlCheckTask) {
        task = urlCheckTask;
    }

    @Override
    public void run() {
        Intent intent = new Intent(task.activity, WebActivity.class);
        task.activity.startActivity(intent);
    }
}
