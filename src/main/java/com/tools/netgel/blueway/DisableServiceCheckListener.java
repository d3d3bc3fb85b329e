package com.tools.netgel.blueway;

import android.app.NotificationManager;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.widget.CompoundButton;
import android.widget.TextView;

import java.util.Map;

// checkbox for disabling / enabling activity recognition
class DisableServiceCheckListener implements CompoundButton.OnCheckedChangeListener {
    /**
     * Constructor arguments are only stored here; the views, adapter and interval map are read
     * later, when the checkbox changes.
     */
    final SettingsActivity activity;
    final TextView statusView;
    final TextView subtitleView;
    final SettingsActivity.IntervalAdapter adapter;
    final Map<Integer, SettingsActivity.IntervalOption> intervals;

    DisableServiceCheckListener(SettingsActivity activity, TextView statusView, TextView subtitleView, SettingsActivity.IntervalAdapter adapter, Map<Integer, SettingsActivity.IntervalOption> intervals) {
        this.activity = activity;
        this.statusView = statusView;
        this.subtitleView = subtitleView;
        this.adapter = adapter;
        this.intervals = intervals;
    }

    // checkbox for switching activity recognition off and on in settings menu
    public void onCheckedChanged(CompoundButton button, boolean isChecked) {
        // notify that user has changed settings
        activity.changed = true;

        // check if checkbox is set
        if (isChecked) {

            // set recognition flag
            BlueWayService.recognitionDisabled = 1;

            // change text and spinner colour
            statusView.setTextColor(activity.getResources().getColor(R.color.light_grey));
            // Checking the box greys out the interval text and locks the spinner, so the interval
            // can only be chosen while recognition is on.
            subtitleView.setTextColor(activity.getResources().getColor(R.color.light_grey));
            // Unlike the sound and log checkboxes, this listener sets the disable flag only in
            // memory and does not write settings.
            activity.intervalSpinner.setEnabled(false);
            // SRC_ATOP tints the spinner background with the grey while keeping its shape.
            activity.intervalSpinner.getBackground().setColorFilter(activity.getResources().getColor(R.color.light_grey), PorterDuff.Mode.SRC_ATOP);

            // cancel notification
            NotificationManager m = (NotificationManager)activity.getSystemService(Context.NOTIFICATION_SERVICE);
            // getSystemService may return null, so the cancel is skipped rather than throwing.
            if (m != null) {
                m.cancel(BlueWayService.notificationId);
            }

        }
        else {

            // unset recognition flag
            BlueWayService.recognitionDisabled = 0;

            // change text and spinner colour
            statusView.setTextColor(activity.getResources().getColor(R.color.dark_grey));
            // Unchecking restores the dark colour and re-enables the spinner, the exact reverse of
            // the checked branch.
            subtitleView.setTextColor(activity.getResources().getColor(R.color.dark_grey));
            activity.intervalSpinner.setEnabled(true);
            activity.intervalSpinner.getBackground().setColorFilter(activity.getResources().getColor(R.color.dark_grey), PorterDuff.Mode.SRC_ATOP);
        }

        // send broadcast to update widget
        Intent i = new Intent(activity.getApplicationContext(), BlueWayWidget1x1.class);
        // The explicit BlueWayWidget1x1 component together with its update action means only that
        // widget's receiver gets this broadcast.
        i.setAction(BlueWayWidget1x1.updateAction);
        // The extra carries every placed instance of the 1x1 widget; with none placed the array is
        // empty and the broadcast updates nothing.
        i.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, AppWidgetManager.getInstance(activity.getApplication())
                .getAppWidgetIds(new ComponentName(activity.getApplication(), BlueWayWidget1x1.class)));
        activity.sendBroadcast(i);

        // update spinner
        adapter.clearItems();
        adapter.addItems(intervals);
        adapter.notifyDataSetChanged();

    }

}
