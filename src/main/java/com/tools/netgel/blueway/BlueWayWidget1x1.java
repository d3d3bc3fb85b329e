/*
 * Home-screen widget that toggles recognition. Its image shows the enabled or disabled drawable
 * according to BlueWayService.recognitionDisabled, and tapping it sends imageClickAction back to
 * this provider. onReceive then flips the stored setting, cancels the status notification when
 * disabling, starts BlueWayService with "call" false and redraws every instance; updateAction only
 * redraws from the in-memory flag.
 */
package com.tools.netgel.blueway;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.widget.RemoteViews;
import android.widget.Toast;

public class BlueWayWidget1x1 extends AppWidgetProvider {
    /**
     * Action of the broadcast this provider sends to itself when its image is tapped.
     */
    public static String imageClickAction = "com.tools.netgel.blueway.WIDGET_IMAGE_CLICK";
    /**
     * Action that redraws every instance from the static flag without reading Settings.
     */
    public static String updateAction = "com.tools.netgel.blueway.WIDGET_UPDATE";

    /**
     * Rebuilds each listed widget, re-reading Settings so the static flag and the image match the
     * stored value.
     */
    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        for (int appWidgetId : appWidgetIds) {
            RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.blueway_widget_1x1);
            Intent imageClickIntent = new Intent(context, BlueWayWidget1x1.class);
            imageClickIntent.setAction(imageClickAction);
            Settings settings = new Settings(context);
            BlueWayService.recognitionDisabled = settings.getDisableService();
            if (BlueWayService.recognitionDisabled == 0) {
                remoteViews.setImageViewResource(R.id.appwidget_image, R.drawable.blueway);
            } else {
                remoteViews.setImageViewResource(R.id.appwidget_image, R.drawable.blueway_widget);
            }
            // Request code and intent are the same for every instance, so all widgets share one
            // PendingIntent and a tap on any of them sends the same broadcast.
            remoteViews.setOnClickPendingIntent(R.id.appwidget_image, PendingIntent.getBroadcast(context, 0, imageClickIntent, 0));
            appWidgetManager.updateAppWidget(appWidgetId, remoteViews);
        }
    }

    /**
     * Handles the two custom actions, then passes every intent, these included, to the superclass,
     * which dispatches standard widget broadcasts such as updates to onUpdate.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        Settings settings = new Settings(context);
        if (imageClickAction.equals(intent.getAction())) {
            RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.blueway_widget_1x1);
            BlueWayService.recognitionDisabled = settings.getDisableService();
            // Only 0 counts as enabled: 0 becomes 1, and any other stored value, e.g. 1 or 2,
            // becomes 0.
            if (BlueWayService.recognitionDisabled == 0) {
                BlueWayService.recognitionDisabled = 1; //disable
                settings.setDisableService(BlueWayService.recognitionDisabled);
                remoteViews.setImageViewResource(R.id.appwidget_image, R.drawable.blueway_widget);
                NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                if (notificationManager != null) {
                    // Removes the status notification the service posted under notificationId; the
                    // service itself leaves it in place when recognition is switched off.
                    notificationManager.cancel(BlueWayService.notificationId);
                }
                Toast.makeText(context, context.getResources().getString(R.string.blueway_disabled), Toast.LENGTH_SHORT).show();
            } else { //disabled
                BlueWayService.recognitionDisabled = 0; //enable
                settings.setDisableService(BlueWayService.recognitionDisabled);
                remoteViews.setImageViewResource(R.id.appwidget_image, R.drawable.blueway);
                Toast.makeText(context, context.getResources().getString(R.string.blueway_enabled), Toast.LENGTH_SHORT).show();
            }
            // Started after the new value is saved so the service reads it; with "call" false it
            // applies the setting only while auto start is not disabled.
            Intent service = new Intent(context, BlueWayService.class);
            service.putExtra("call", false);
            // From API 26 a background app must use startForegroundService, and the service's
            // onCreate then calls startForeground.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                context.startForegroundService(service);
            } else {
                context.startService(service);
            }
            // A full update replaces the views, so the click has to be set again.
            remoteViews.setOnClickPendingIntent(R.id.appwidget_image, PendingIntent.getBroadcast(context, 0, new Intent(context, BlueWayWidget1x1.class).setAction(imageClickAction), 0));
            ComponentName componentName = new ComponentName(context, BlueWayWidget1x1.class);
            // Updating by component applies the same views to every instance of this widget.
            AppWidgetManager.getInstance(context).updateAppWidget(componentName, remoteViews);
        }
        if (updateAction.equals(intent.getAction())) {
            RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.blueway_widget_1x1);
            // Reads only the in-memory flag; in a fresh process it still holds its initial 0, so
            // the enabled image shows until Settings are read again.
            if (BlueWayService.recognitionDisabled == 0) {
                remoteViews.setImageViewResource(R.id.appwidget_image, R.drawable.blueway);
            } else {
                remoteViews.setImageViewResource(R.id.appwidget_image, R.drawable.blueway_widget);
            }
            // A full update replaces the views, so the click has to be set again.
            remoteViews.setOnClickPendingIntent(R.id.appwidget_image, PendingIntent.getBroadcast(context, 0, new Intent(context, BlueWayWidget1x1.class).setAction(imageClickAction), 0));
            ComponentName componentName = new ComponentName(context, BlueWayWidget1x1.class);
            AppWidgetManager.getInstance(context).updateAppWidget(componentName, remoteViews);
        }
        super.onReceive(context, intent);
    }
}
