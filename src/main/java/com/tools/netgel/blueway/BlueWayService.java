/*
 * Runs as a foreground service that applies the stored recognition settings. onCreate creates the
 * notification channels on API 26 and later and goes foreground before any intent is handled;
 * onHandleIntent then reads Settings and, depending on the "call" extra and the auto start
 * setting, calls updateRecognition. That method copies the settings into static fields shared with
 * the widget, registers or removes activity recognition updates aimed at
 * ActivityRecognizedService, and posts the ongoing status notification.
 */
package com.tools.netgel.blueway;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;

import com.google.android.gms.location.ActivityRecognition;
import com.google.android.gms.location.ActivityRecognitionClient;

import java.util.ArrayList;
import java.util.List;

/**
 * Settings values use zero for "on": recognition, the notification and the auto start are active
 * while recognitionDisabled, notificationHidden and autoStartDisabled equal 0.
 */
public class BlueWayService extends IntentService {
    /**
     * Public and static so the widget reads and writes it directly; updateRecognition overwrites
     * it from Settings.
     */
    public static Integer recognitionDisabled = 0;
    /**
     * Seconds between recognition updates, turned into milliseconds by multiplying by 1000, e.g.
     * 10 gives 10,000 ms.
     */
    public static Integer intervalSeconds = 10;
    public static Integer autoStartDisabled = 0;
    public static Integer notificationHidden = 0;
    /**
     * Id of the status notification; the widget cancels this id when it turns recognition off.
     */
    public static int notificationId = 1;
    /**
     * Channel of the low-importance status notification, distinct from channel "11" used for the
     * foreground notification.
     */
    public static String channelId = "1";
    public static String channelName = "BlueWay Notification";
    /**
     * Set from each intent just before updateRecognition reads it; IntentService handles intents
     * one at a time on a single worker thread, so the value always belongs to the current intent.
     */
    private boolean callTriggered;

    public BlueWayService() {
        super("BlueWayService");
    }

    private void updateRecognition(Settings settings) {
        recognitionDisabled = settings.getDisableService();
        intervalSeconds = settings.getInterval();
        notificationHidden = settings.getHideIcon();
        Intent intent = new Intent(this, ActivityRecognizedService.class);
        // Built the same way each time, with the same target and request code 0, so the
        // PendingIntent passed to removeActivityUpdates matches the one registered earlier.
        PendingIntent pendingIntent = PendingIntent.getService(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        ActivityRecognitionClient activityRecognitionClient = ActivityRecognition.getClient(this);
        if (recognitionDisabled == 0) { //recognition enabled
            activityRecognitionClient.requestActivityUpdates(intervalSeconds * 1000, pendingIntent);
            if (notificationHidden == 0) {
                NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                NotificationCompat.Builder builder = new NotificationCompat.Builder(getApplicationContext(), channelId);
                builder.setSmallIcon(R.drawable.blueway_neg);
                builder.setContentTitle(getResources().getString(R.string.app_name));
                builder.setContentText(getResources().getString(R.string.blueway_description));
                Intent blueWayIntent = new Intent(getApplicationContext(), MainActivity.class);
                PendingIntent blueWayPendingIntent = PendingIntent.getActivity(getApplicationContext(), 0, blueWayIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                builder.setContentIntent(blueWayPendingIntent);
                Notification notification = builder.build();
                // The ongoing and no-clear flags keep the notification from being swiped away; it
                // goes only when cancelled by id.
                notification.flags |= Notification.FLAG_ONGOING_EVENT | Notification.FLAG_NO_CLEAR;
                if (notificationManager != null) {
                    notificationManager.notify(notificationId, notification);
                }
            }
            // The "running" toast is shown only when the service was started with the "call" extra
            // set to false, as the widget does. It goes through the main looper, since this worker
            // thread's looper quits once the intent is handled.
            if (!callTriggered) {
                new Handler(Looper.getMainLooper()).post(() -> Toast.makeText(getApplicationContext(), getResources().getString(R.string.blueway_running), Toast.LENGTH_SHORT).show());
            }
        } else {
            // This branch stops the updates but leaves any posted status notification in place.
            activityRecognitionClient.removeActivityUpdates(pendingIntent);
        }
    }

    /**
     * Runs once per service instance, before any intent is handled. A service started with
     * startForegroundService must call startForeground soon after, which this does on every API
     * level.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        Notification notification;
        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel notificationChannel = new NotificationChannel("11", "BlueWay Service", NotificationManager.IMPORTANCE_HIGH);
            notificationChannel.setShowBadge(false);
            NotificationChannel notificationChannelUpdate = new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_LOW);
            notificationChannelUpdate.setShowBadge(false);
            List<NotificationChannel> notificationChannelList = new ArrayList<NotificationChannel>();
            notificationChannelList.add(notificationChannel);
            notificationChannelList.add(notificationChannelUpdate);
            if (notificationManager != null) {
                notificationManager.createNotificationChannels(notificationChannelList);
            }
            Notification.Builder builder = new Notification.Builder(this, "11");
            builder.setSmallIcon(R.drawable.blueway_neg);
            builder.setContentTitle(getResources().getString(R.string.app_name));
            builder.setContentText(getResources().getString(R.string.blueway_running));
            notification = builder.build();
        } else {
            NotificationCompat.Builder builder = new NotificationCompat.Builder(BlueWayService.this, "11");
            builder.setSmallIcon(R.drawable.blueway_neg);
            builder.setContentTitle(getResources().getString(R.string.app_name));
            builder.setContentText(getResources().getString(R.string.blueway_running));
            notification = builder.build();
        }
        // Foreground id 11 differs from notificationId's initial 1, so the foreground and status
        // notifications do not replace each other.
        startForeground(11, notification);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Settings settings = new Settings(this);
        // A missing "call" extra counts as true, so such intents always re-apply the settings; the
        // widget sends false.
        callTriggered = intent.getBooleanExtra("call", true);
        if (callTriggered) {
            updateRecognition(settings);
        } else {
            // When not started by a call, the settings are re-applied only if auto start is not
            // disabled.
            autoStartDisabled = settings.getDisableAutoStart();
            if (autoStartDisabled == 0) {
                updateRecognition(settings);
            }
        }
    }
}
