/*
 * Calls onHandleIntent directly with results built in the test and checks what the service does.
 * It checks the broadcasts, the adapter's enabled state, the started activities and the A2DP
 * connect and disconnect calls. Two shadows support this: RecordingA2dp records those calls, and
 * ProxyPerRequest keeps the preset profile proxies for every request. setUp clears the static
 * lastActivity and the recorded calls before each test, sets up the adapter and its proxies, and
 * creates the service.
 */
package com.tools.netgel.blueway;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.bluetooth.BluetoothA2dp;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;

import com.google.android.gms.location.ActivityRecognitionResult;
import com.google.android.gms.location.DetectedActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothA2dp;
import org.robolectric.shadows.ShadowBluetoothAdapter;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ActivityRecognizedServiceTest.RecordingA2dp.class, ActivityRecognizedServiceTest.ProxyPerRequest.class})
public class ActivityRecognizedServiceTest {
    /**
     * Serves every request with the proxy set, as a phone gives each request a proxy of its own;
     * Robolectric's shadow drops it at the first close.
     */
    @Implements(BluetoothAdapter.class)
    public static class ProxyPerRequest extends ShadowBluetoothAdapter {
        @Implementation
        protected void closeProfileProxy(int profile, BluetoothProfile proxy) {
        }
    }

    /**
     * Records the A2DP connections asked for, which Robolectric's own shadow does not.
     */
    @Implements(BluetoothA2dp.class)
    public static class RecordingA2dp extends ShadowBluetoothA2dp {
        /**
         * The list is static and shared by every shadow instance, so setUp clears it.
         */
        static final List<String> calls = new ArrayList<>();

        @Implementation
        protected boolean connect(BluetoothDevice device) {
            // List.add returns true, so every connect and disconnect reports success.
            return calls.add("connect " + device.getAddress());
        }

        @Implementation
        protected boolean disconnect(BluetoothDevice device) {
            return calls.add("disconnect " + device.getAddress());
        }
    }

    private BluetoothAdapter adapter;
    private Settings settings;
    private ActivityRecognizedService service;

    @Before
    public void setUp() {
        // Without this reset, an activity acted on in an earlier test would suppress the first
        // result here.
        ActivityRecognizedService.lastActivity = null;
        RecordingA2dp.calls.clear();
        shadowOf(TestApp.app()).grantPermissions(Manifest.permission.BLUETOOTH, Manifest.permission.BLUETOOTH_ADMIN);
        adapter = BluetoothAdapter.getDefaultAdapter();
        // The adapter starts off so that enabling it can be observed.
        shadowOf(adapter).setEnabled(false);
        shadowOf(adapter).setProfileProxy(BluetoothProfile.A2DP, Shadow.newInstanceOf(BluetoothA2dp.class));
        shadowOf(adapter).setProfileProxy(BluetoothProfile.HEADSET, Shadow.newInstanceOf(BluetoothHeadset.class));
        settings = new Settings(TestApp.app());
        service = Robolectric.setupService(ActivityRecognizedService.class);
    }

    /**
     * Hands the service a result as Play services would.
     */
    private void recognise(DetectedActivity... activities) {
        // The result goes in the extra that hasResult and extractResult read.
        Intent intent = new Intent().putExtra("com.google.android.location.internal.EXTRA_ACTIVITY_RESULT",
                new ActivityRecognitionResult(Arrays.asList(activities), System.currentTimeMillis(), SystemClock.elapsedRealtime()));
        service.onHandleIntent(intent);
        TestApp.idle();
    }

    private Intent lastRefresh() {
        List<Intent> broadcasts = shadowOf(TestApp.app()).getBroadcastIntents();
        // The newest broadcast must be the refresh, which is sent for every result.
        Intent last = broadcasts.get(broadcasts.size() - 1);
        assertEquals(MainActivity.refreshAction, last.getAction());
        return last;
    }

    @Test
    public void vehicleTurnsBluetoothOnConnectsItsDevicesStartsItsAppAndTellsTheMainScreen() {
        BluetoothDevice car = adapter.getRemoteDevice("00:11:22:33:44:01");
        BluetoothDevice phone = adapter.getRemoteDevice("00:11:22:33:44:02");
        BluetoothDevice unpaired = adapter.getRemoteDevice("00:11:22:33:44:03");
        shadowOf(adapter).setBondedDevices(new HashSet<>(Arrays.asList(car, phone)));
        settings.setServiceEnabled(DetectedActivity.IN_VEHICLE, true);
        settings.setBluetoothState(DetectedActivity.IN_VEHICLE, DeviceState.ConnectedNoForce);
        // Car has media audio on, so A2DP connects. Phone has it off, so A2DP disconnects. Old is
        // not paired, so it gets no calls.
        settings.addDeviceSettings(DetectedActivity.IN_VEHICLE, new BluetoothDeviceSettings(0, "Car", car.getAddress(), true, false, false, true));
        settings.addDeviceSettings(DetectedActivity.IN_VEHICLE, new BluetoothDeviceSettings(0, "Phone", phone.getAddress(), false, true, false, true));
        settings.addDeviceSettings(DetectedActivity.IN_VEHICLE, new BluetoothDeviceSettings(0, "Old", unpaired.getAddress(), true, false, false, true));
        TestApp.installApp("org.example.radio", "Radio");
        settings.saveApp(DetectedActivity.IN_VEHICLE, "org.example.radio");

        // A confidence of 80 passes the default 70 threshold.
        recognise(new DetectedActivity(DetectedActivity.IN_VEHICLE, 80), new DetectedActivity(DetectedActivity.STILL, 20));
        assertTrue(adapter.isEnabled());
        // The calls are compared as a set because the device map has no fixed order.
        assertEquals(new HashSet<>(Arrays.asList("connect " + car.getAddress(), "disconnect " + phone.getAddress())),
                new HashSet<>(RecordingA2dp.calls));
        Intent app = shadowOf(TestApp.app()).getNextStartedActivity();
        assertEquals("org.example.radio", app.getComponent().getPackageName());
        assertTrue((app.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        assertEquals("80", lastRefresh().getStringExtra("prob"));
        assertEquals("Vehicle", lastRefresh().getStringExtra("act"));

        // The same activity again is not acted on a second time.
        recognise(new DetectedActivity(DetectedActivity.IN_VEHICLE, 90));
        assertNull(shadowOf(TestApp.app()).getNextStartedActivity());
        // No new A2DP calls were made, but the refresh below still carries the new confidence.
        assertEquals(2, RecordingA2dp.calls.size());
        assertEquals("90", lastRefresh().getStringExtra("prob"));
    }

    /**
     * A Still result at 90 % with the given state, as if another activity had come between.
     */
    private void stillWith(DeviceState state) {
        settings.setBluetoothState(DetectedActivity.STILL, state);
        // Clearing lastActivity lets each call act on STILL again.
        ActivityRecognizedService.lastActivity = null;
        recognise(new DetectedActivity(DetectedActivity.STILL, 90));
    }

    @Test
    public void eachBluetoothStateActsOnTheAdapter() {
        settings.setServiceEnabled(DetectedActivity.STILL, true);
        stillWith(DeviceState.Enabled);
        assertTrue(adapter.isEnabled());
        // DisabledNoForce leaves it on while a device is connected; DisabledForce turns it off even then.
        shadowOf(adapter).setProfileConnectionState(BluetoothProfile.A2DP, BluetoothProfile.STATE_CONNECTED);
        stillWith(DeviceState.DisabledNoForce);
        assertTrue(adapter.isEnabled());
        stillWith(DeviceState.DisabledForce);
        assertFalse(adapter.isEnabled());
        // With no device connected DisabledNoForce turns it off.
        shadowOf(adapter).setProfileConnectionState(BluetoothProfile.A2DP, BluetoothProfile.STATE_DISCONNECTED);
        // Enabled turns Bluetooth back on so that DisabledNoForce has something to turn off.
        stillWith(DeviceState.Enabled);
        stillWith(DeviceState.DisabledNoForce);
        assertFalse(adapter.isEnabled());
        // ConnectedForce turns it on, then off again when no device connected meanwhile.
        stillWith(DeviceState.ConnectedForce);
        assertTrue(adapter.isEnabled());
        // Advancing the main looper by the wait runs the delayed connection check.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ActivityRecognizedService.CONNECT_WAIT_MILLIS));
        assertFalse(adapter.isEnabled());
    }

    @Test
    public void belowTheThresholdOrForADisabledActivityOnlyTheMainScreenChanges() {
        settings.setServiceEnabled(DetectedActivity.WALKING, true);
        // With a threshold of 75, the refined WALKING at 70 is not acted on.
        settings.setProbability(DetectedActivity.WALKING, 75);
        TestApp.installApp("org.example.steps", "Steps");
        settings.saveApp(DetectedActivity.WALKING, "org.example.steps");
        // Running keeps its default service_enabled of 0, so RUNNING at 95 is not acted on either.
        // The apps are saved so that any wrong launch would show below.
        settings.saveApp(DetectedActivity.RUNNING, "org.example.steps");

        // On foot is taken as the finer walking or running.
        recognise(new DetectedActivity(DetectedActivity.ON_FOOT, 80), new DetectedActivity(DetectedActivity.WALKING, 70),
                new DetectedActivity(DetectedActivity.RUNNING, 10));
        assertEquals("Walking", lastRefresh().getStringExtra("act"));
        // The reported confidence is walking's 70, not on foot's 80.
        assertEquals("70", lastRefresh().getStringExtra("prob"));
        recognise(new DetectedActivity(DetectedActivity.RUNNING, 95));
        assertEquals("Running", lastRefresh().getStringExtra("act"));
        assertFalse(adapter.isEnabled());
        assertNull(shadowOf(TestApp.app()).getNextStartedActivity());
        // The adapter stays off, no app starts and no A2DP calls are made.
        assertEquals(Collections.emptyList(), RecordingA2dp.calls);
    }
}
