/*
 * Handles each activity recognition result in three steps. First it picks the most probable
 * activity, turning on foot into walking or running when it can, and broadcasts that activity's
 * name and confidence to the main screen. Then it reads the settings. If that activity's row is
 * switched on, meets its confidence threshold and is not the activity acted on last, it applies
 * the configured Bluetooth state, asks for profile proxies that connect or disconnect the
 * configured paired devices, launches the configured app and can play a sound. lastActivity,
 * soundEnabled and logFlag are static, so they persist between results.
 */
package com.tools.netgel.blueway;

import android.app.IntentService;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.content.Intent;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.location.ActivityRecognitionResult;
import com.google.android.gms.location.DetectedActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Receives each activity recognition result from Play services, tells the main screen, and applies
 * the recognised activity's configuration: Bluetooth state, device profiles and app.
 */
public class ActivityRecognizedService extends IntentService {
    /**
     * Nonzero plays the default notification sound after each action.
     */
    public static Integer soundEnabled = 0;
    public static Integer notificationHidden = 0;
    /**
     * Zero means the service writes its log; any other value keeps it silent.
     */
    public static Integer logFlag = 0;
    /**
     * The activity type acted on last, so the same activity is not acted on at every interval.
     */
    static Integer lastActivity = null;
    /**
     * Time the connection attempts get before ConnectedForce checks for a connected device.
     */
    static final long CONNECT_WAIT_MILLIS = 30000;

    /**
     * The name passed to IntentService names the worker thread on which onHandleIntent runs.
     */
    public ActivityRecognizedService() {
        super("ActivityRecognizedService");
    }

    /**
     * The service's log: the screens' log files, silent while the service's hide-log flag is set.
     */
    static class DebugLog {
        static void writeLog(String method, String inputText) {
            // logFlag is reloaded from the hide_log setting on each handled result, so a change in
            // the settings takes effect from the next result on.
            if (logFlag == 0) {
                BaseActivity.Logger.writeLog(method, inputText);
            }
        }
    }

    /**
     * The names ActivityStateRunnable shows.
     */
    static String activityName(int type) {
        // Any other type falls to "Unknown", including ON_FOOT when no walking or running entry
        // replaced it.
        switch (type) {
            case DetectedActivity.IN_VEHICLE:
                return "Vehicle";
            case DetectedActivity.ON_BICYCLE:
                return "Bicycle";
            case DetectedActivity.WALKING:
                return "Walking";
            case DetectedActivity.RUNNING:
                return "Running";
            case DetectedActivity.STILL:
                return "Still";
            case DetectedActivity.TILTING:
                return "Tilting";
            default:
                return "Unknown";
        }
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // An intent without a result returns before the broadcast, so the main screen is not
        // updated for it.
        if (intent == null || !ActivityRecognitionResult.hasResult(intent)) {
            return;
        }
        ActivityRecognitionResult result = ActivityRecognitionResult.extractResult(intent);
        DetectedActivity detected = result.getMostProbableActivity();
        // On foot is configured as its finer kinds, walking or running.
        if (detected.getType() == DetectedActivity.ON_FOOT) {
            // The first walking or running entry always replaces ON_FOOT, and a later one replaces
            // it only with higher confidence. For example, ON_FOOT 80, WALKING 70, RUNNING 10
            // picks WALKING at 70. With neither kind present the type stays ON_FOOT, which has no
            // activity row and is ignored below.
            for (DetectedActivity activity : result.getProbableActivities()) {
                if ((activity.getType() == DetectedActivity.WALKING || activity.getType() == DetectedActivity.RUNNING)
                        && (detected.getType() == DetectedActivity.ON_FOOT || activity.getConfidence() > detected.getConfidence())) {
                    detected = activity;
                }
            }
        }
        int type = detected.getType();
        // The confidence is the chosen entry's own value, so the example above reports 70 and not
        // 80.
        int confidence = detected.getConfidence();

        // The broadcast goes out before any check, so the main screen follows every result, even
        // one below the threshold or for a disabled activity. setPackage limits delivery to this
        // app's receivers.
        Intent refresh = new Intent(MainActivity.refreshAction);
        refresh.setPackage(getPackageName());
        refresh.putExtra("prob", String.valueOf(confidence));
        refresh.putExtra("act", activityName(type));
        sendBroadcast(refresh);

        Settings settings = new Settings(this);
        soundEnabled = settings.getEnableSound();
        logFlag = settings.getHideLog();
        // This is null for a type without a stored row, such as TILTING or an unrefined ON_FOOT.
        RecognitionResult configuration = settings.getActivitiesRecognized().get(type);
        // The threshold is inclusive: a probability of 70 accepts a confidence of 70. A result
        // skipped here leaves lastActivity unchanged, so vehicle, then a low-confidence still,
        // then vehicle again does not act a second time.
        if (configuration == null || configuration.getServiceEnabled() == 0
                || confidence < configuration.getProbability() || Integer.valueOf(type).equals(lastActivity)) {
            return;
        }
        // This is set before acting, so a repeat of the same type is skipped even if the Bluetooth
        // or app steps fail.
        lastActivity = type;

        DeviceState state = DeviceState.fromCode(configuration.getBluetoothState());
        if (state == DeviceState.Enabled) {
            MainActivity.setBluetoothEnabled(true, "Service");
        } else if (state == DeviceState.ConnectedNoForce || state == DeviceState.ConnectedForce) {
            MainActivity.setBluetoothEnabled(true, "Service");
            connectDevices(configuration);
            if (state == DeviceState.ConnectedForce) {
                // The check is posted to the main looper because the IntentService's own thread is
                // stopped once the work queue is empty. After CONNECT_WAIT_MILLIS it turns
                // Bluetooth off if no device has connected.
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (!MainActivity.isBluetoothConnected()) {
                            MainActivity.setBluetoothEnabled(false, "Service");
                        }
                    }
                }, CONNECT_WAIT_MILLIS);
            }
        } else if (state == DeviceState.DisabledNoForce) {
            // NoForce leaves Bluetooth on while a device is connected. DisabledForce below turns
            // it off regardless.
            if (!MainActivity.isBluetoothConnected()) {
                MainActivity.setBluetoothEnabled(false, "Service");
            }
        } else if (state == DeviceState.DisabledForce) {
            MainActivity.setBluetoothEnabled(false, "Service");
        }

        // This is null when no app is stored, because the app column starts empty.
        String packageName = configuration.getApp().getValue();
        if (packageName != null) {
            // getLaunchIntentForPackage returns null for a package that is not installed or has no
            // launcher activity, and then nothing starts.
            Intent launch = getPackageManager().getLaunchIntentForPackage(packageName);
            if (launch != null) {
                // Starting an activity from a service context needs a new task.
                launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(launch);
            }
        }
        if (soundEnabled != 0) {
            // getRingtone can return null when no notification sound can be loaded.
            Ringtone ringtone = RingtoneManager.getRingtone(this, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
            if (ringtone != null) {
                ringtone.play();
            }
        }
        DebugLog.writeLog("ActivityRecognizedService.onHandleIntent", activityName(type) + " " + confidence + "%: " + state
                + (packageName != null ? ", " + packageName : ""));
    }

    /**
     * Connects each paired device configured for the activity on the profiles whose flag is set,
     * and disconnects it from the others.
     */
    private void connectDevices(RecognitionResult configuration) {
        // There is no adapter on hardware without Bluetooth, and then no device is touched.
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null) {
            return;
        }
        // Bonded addresses are collected so that stored devices which are no longer paired are
        // skipped.
        List<String> paired = new ArrayList<>();
        for (BluetoothDevice device : adapter.getBondedDevices()) {
            paired.add(device.getAddress());
        }
        for (BluetoothDeviceSettings deviceSettings : configuration.getDevices().values()) {
            if (!deviceSettings.isConfigured() || !paired.contains(deviceSettings.getAddress())) {
                continue;
            }
            BluetoothDevice device = adapter.getRemoteDevice(deviceSettings.getAddress());
            // Each configured paired device gets one proxy request per profile: A2DP, headset and
            // health. Its flag picks a connect or a disconnect listener, so a device is set on all
            // three profiles. For example, media audio on connects A2DP and media audio off
            // disconnects it. The proxies arrive later through the listeners, not during this
            // call.
            adapter.getProfileProxy(getApplicationContext(), deviceSettings.getMediaAudio()
                    ? new A2dpConnectListener(this, device) : new A2dpDisconnectListener(this, device), BluetoothProfile.A2DP);
            adapter.getProfileProxy(getApplicationContext(), deviceSettings.isCallAudio()
                    ? new HeadsetConnectListener(this, device) : new HeadsetDisconnectListener(this, device), BluetoothProfile.HEADSET);
            adapter.getProfileProxy(getApplicationContext(), deviceSettings.isHealth()
                    ? new HealthConnectListener(this, device) : new HealthDisconnectListener(this, device), BluetoothProfile.HEALTH);
        }
    }
}
