/*
 * Drives the activity tabs of a freshly started MainActivity under Robolectric. The tests check
 * the service toggle, the Bluetooth state cycle and the threshold seek bar, and that these values
 * survive into the next start. They also check that the app and device links start their screens
 * carrying the tab's configuration, and that the tabs unregister their receiver when MainActivity
 * is destroyed.
 */
package com.tools.netgel.blueway;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class ActivityFragmentTest {
    /**
     * Reads the text of a TextView in the tab's view.
     */
    private static String text(ActivityFragment tab, int id) {
        return ((TextView) tab.getView().findViewById(id)).getText().toString();
    }

    @Test
    public void toggleStateCycleAndThresholdAreShownAndKeptForTheNextStart() {
        MainActivity main = TestApp.startMain();
        ActivityFragment vehicle = TestApp.tab(main, "Vehicle");
        assertEquals("Vehicle service disabled", text(vehicle, R.id.onOffTextView));
        // The 70% default comes from the rows seeded in Settings.onCreate.
        assertEquals("70%", text(vehicle, R.id.probabilityTextView));

        vehicle.getView().findViewById(R.id.onOffImageView).performClick();
        assertEquals("Vehicle service enabled", text(vehicle, R.id.onOffTextView));
        // One click moves the state from Enabled to ConnectedNoForce.
        vehicle.getView().findViewById(R.id.bluetoothImageView).performClick();
        assertEquals(main.getString(R.string.bluetooth_connected), text(vehicle, R.id.bluetoothTextView));
        assertEquals(main.getString(R.string.leave_bluetooth_enable), text(vehicle, R.id.bluetoothDetailsTextView));
        SeekBar seekBar = vehicle.getView().findViewById(R.id.probabilitySeekBar);
        seekBar.setProgress(55);
        // setProgress does not call onStopTrackingTouch, so the test calls it to make the tab
        // commit the threshold. Progress 55 is expected to read as 85%, so the shown value is not
        // the raw progress.
        shadowOf(seekBar).getOnSeekBarChangeListener().onStopTrackingTouch(seekBar);
        assertEquals("85%", text(vehicle, R.id.probabilityTextView));

        // The next start shows the stored values; the other activities keep their defaults.
        MainActivity again = TestApp.startMain();
        ActivityFragment stored = TestApp.tab(again, "Vehicle");
        assertEquals("Vehicle service enabled", text(stored, R.id.onOffTextView));
        // bluetoothState is checked directly because both connected states share the same heading
        // text.
        assertEquals(DeviceState.ConnectedNoForce, stored.bluetoothState);
        assertEquals("85%", text(stored, R.id.probabilityTextView));
        ActivityFragment still = TestApp.tab(again, "Still");
        assertEquals("Still service disabled", text(still, R.id.onOffTextView));
        assertEquals(DeviceState.Enabled, still.bluetoothState);
        assertEquals("70%", text(still, R.id.probabilityTextView));
    }

    @Test
    public void stateCycleRunsThroughEveryStateBackToEnabled() {
        ActivityFragment walking = TestApp.tab(TestApp.startMain(), "Walking");
        // Five clicks starting from Enabled run through every state and come back to Enabled.
        DeviceState[] cycle = {DeviceState.ConnectedNoForce, DeviceState.ConnectedForce, DeviceState.DisabledNoForce,
                DeviceState.DisabledForce, DeviceState.Enabled};
        int[] details = {R.string.leave_bluetooth_enable, R.string.disable_bluetooth, R.string.no_force_disconnection,
                R.string.force_disconnection};
        for (int i = 0; i < cycle.length; i++) {
            walking.getView().findViewById(R.id.bluetoothImageView).performClick();
            assertEquals(cycle[i], walking.bluetoothState);
            // Only the first four states have a details string to check. The return to Enabled is
            // checked through the heading after the loop.
            if (i < details.length) {
                assertEquals(walking.getString(details[i]), text(walking, R.id.bluetoothDetailsTextView));
            }
        }
        assertEquals(walking.getString(R.string.bluetooth_enabled), text(walking, R.id.bluetoothTextView));
    }

    @Test
    public void appAndDeviceLinksOpenTheirScreensForTheTabsActivity() {
        MainActivity main = TestApp.startMain();
        ActivityFragment running = TestApp.tab(main, "Running");
        running.getView().findViewById(R.id.appImageView).performClick();
        Intent apps = shadowOf(main).getNextStartedActivity();
        assertEquals(AppsActivity.class.getName(), apps.getComponent().getClassName());
        // 8 is the value of DetectedActivity.RUNNING, the Running tab's activity.
        assertEquals(Integer.valueOf(8), ((RecognitionResult) apps.getSerializableExtra("activityRecognized")).getActivityCode());
        // The app text opens the same screen as the app icon.
        running.getView().findViewById(R.id.appTextView).performClick();
        assertEquals(AppsActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        running.getView().findViewById(R.id.deviceConnectedTextView).performClick();
        Intent devices = shadowOf(main).getNextStartedActivity();
        assertEquals(BluetoothDevicesActivity.class.getName(), devices.getComponent().getClassName());
        assertEquals(Integer.valueOf(8), ((RecognitionResult) devices.getSerializableExtra("activityRecognized")).getActivityCode());
    }

    @Test
    public void theTabsStopListeningWhenTheirScreenIsDestroyed() {
        shadowOf(TestApp.app()).grantPermissions(Manifest.permission.BLUETOOTH, Manifest.permission.BLUETOOTH_ADMIN);
        // A controller is used here so the test can drive the lifecycle through destroy.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        TestApp.tab(main.get(), "Still");
        main.pause().stop().destroy();
        // No receiver for the tabs' refresh action may remain after destroy.
        assertEquals(0, shadowOf(TestApp.app()).getReceiversForIntent(new Intent(ActivityFragment.actionRefreshActivity)).size());
    }
}
