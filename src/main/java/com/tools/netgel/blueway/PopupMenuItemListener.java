package com.tools.netgel.blueway;

import android.content.Intent;
import android.view.MenuItem;
import android.widget.PopupMenu;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Handles the overflow popup: settings opens SettingsActivity, help opens the help page; any other
 * item is still reported as handled.
 */
class PopupMenuItemListener implements PopupMenu.OnMenuItemClickListener {
    final OverflowMenuClickListener owner;

    PopupMenuItemListener(OverflowMenuClickListener owner) {
        this.owner = owner;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        BlockingQueue<Runnable> workQueue;

        switch (item.getItemId()) {
            case R.id.settings:
                Intent intent = new Intent(owner.activity.getBaseContext(), SettingsActivity.class);
                owner.activity.startActivity(intent);
                break;

            case R.id.help:
                // The help page is chosen by the app language, Italian only for exactly "it-IT";
                // every other value gets the English page.
                WebActivity.url = BaseActivity.language.equals("it-IT") ? "https://help.example/it/" : "https://help.example/en/";
                // The URL is stored in a static on WebActivity before the check task starts, so
                // the task and WebActivity read the same address.
                BaseActivity.UrlCheckTask urlCheckTask = owner.activity.new UrlCheckTask(WebActivity.url, true);

                // core pool = 60, max pool = 80, keepAliveTime = 10 sec, max pending tasks in queue = 80
                workQueue = new LinkedBlockingQueue<>(80);
                // A new pool is created for every help click and shut down once the task is
                // queued, so its thread ends with the check.
                ThreadPoolExecutor executor = new ThreadPoolExecutor(60, 80, 10,
                        TimeUnit.SECONDS, workQueue);
                urlCheckTask.executeOnExecutor(executor);
                executor.shutdown();
                break;

        }

        return true;
    }
}
