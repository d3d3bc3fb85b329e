package com.tools.netgel.blueway;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.widget.CompoundButton;

import androidx.core.app.NotificationCompat;

// checkbox for hiding / showing the notification icon
class HideIconCheckListener implements CompoundButton.OnCheckedChangeListener {
    final SettingsActivity activity;

    /**
     * Hiding only cancels the notification; showing rebuilds and posts it here, with the same text
     * and icon each time.
     */
    HideIconCheckListener(SettingsActivity activity) {
        this.activity = activity;
    }

    // checkbox for showing or hiding notification
    public void onCheckedChanged(CompoundButton button, boolean isChecked) {
        // check if checkbox is set
        if (isChecked) {

            // set notification flag
            ActivityRecognizedService.notificationHidden = 1;
            // save in settings object
            BaseActivity.settings.setHideIcon(1);
            // cancel notification
            NotificationManager m = (NotificationManager)activity.getSystemService(Context.NOTIFICATION_SERVICE);
            // getSystemService may return null, so the cancel is guarded.
            if (m != null) {
                m.cancel(BlueWayService.notificationId);
            }

        }
        else {

            // unset notification flag
            ActivityRecognizedService.notificationHidden = 0;
            // save in settings object
            BaseActivity.settings.setHideIcon(0);
            // get notification manager
            NotificationManager notificationManager = (NotificationManager)activity.getSystemService(Context.NOTIFICATION_SERVICE);
            // create notification builder
            NotificationCompat.Builder builder = new NotificationCompat.Builder(activity.getApplicationContext(), BlueWayService.channelId);
            // set icon
            builder.setSmallIcon(R.drawable.blueway_neg);
            // set title and text message
            builder.setContentTitle(activity.getResources().getString(R.string.app_name));
            // The builder uses BlueWayService.channelId, and on Android 8 and later a notification
            // on a channel that does not exist is not shown.
            builder.setContentText(activity.getResources().getString(R.string.blueway_description));
            // set notification to forward to main activity when user clicks on it
            Intent mainIntent = new Intent(activity.getApplicationContext(), MainActivity.class);
            // Request code 0 with FLAG_UPDATE_CURRENT reuses one pending intent and replaces its
            // extras each time it is built.
            PendingIntent p = PendingIntent.getActivity(activity.getApplicationContext(), 0, mainIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            // When notificationManager is null, the flag and setting still change but nothing is
            // posted.
            builder.setContentIntent(p);
            // create notification from builder and add flags so it persists and cannot be cleared
            Notification notification = builder.build();
            // ONGOING_EVENT and NO_CLEAR are added to any flags already set by the builder, so the
            // notification stays until cancelled by code.
            notification.flags = notification.flags | Notification.FLAG_ONGOING_EVENT | Notification.FLAG_NO_CLEAR;
            // display notification to the user
            if (notificationManager != null) {
                // The same notificationId as the cancel call is used, so this post replaces the
                // earlier notification instead of adding a second one.
                notificationManager.notify(BlueWayService.notificationId, notification);
            }

        }
    }

}
