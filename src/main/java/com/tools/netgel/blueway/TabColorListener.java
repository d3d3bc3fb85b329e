/*
 * Tab-change handler for the main screen. It tints the selected tab's icon white and every other
 * tab's icon translucent dark blue, then reloads the recognized-activities list from the shared
 * settings into the activity.
 */
package com.tools.netgel.blueway;

import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TabWidget;

import androidx.fragment.app.FragmentTabHost;

class TabColorListener implements TabHost.OnTabChangeListener {
    final MainActivity activity;
    final TabWidget tabWidget;
    final FragmentTabHost tabHost;

    TabColorListener(MainActivity activity, TabWidget tabWidget, FragmentTabHost tabHost) {
        this.activity = activity;
        this.tabWidget = tabWidget;
        this.tabHost = tabHost;
    }

    @Override
    public void onTabChanged(String tag) {
        for (int i = 0; i < tabWidget.getChildCount(); i++) {
            // Each tab indicator must contain a view with android.R.id.icon. With three tabs and
            // tab 1 selected, only index 1 is tinted white.
            ImageView iv = tabWidget.getChildAt(i).findViewById(android.R.id.icon);

            if (i == tabHost.getCurrentTab()) {
                iv.setColorFilter(activity.getResources().getColor(R.color.white));
            } else {
                iv.setColorFilter(activity.getResources().getColor(R.color.dark_blue_transparent));
            }
        }

        // Reloading on every tab change gives the newly shown tab the latest stored list; a null
        // result is only logged and left in the field.
        activity.activitiesRecognized = BaseActivity.settings.getActivitiesRecognized();

        if (activity.activitiesRecognized == null) {
            BaseActivity.Logger.writeLog("MainActivity.OnCreate", "activitiesRecognized is null");
        }
    }
}
