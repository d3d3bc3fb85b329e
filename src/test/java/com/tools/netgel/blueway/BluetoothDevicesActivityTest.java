/*
 * Tests the paired-device screen and the profiles screen opened from it, on a shadow Bluetooth
 * adapter. Before each test the shared device sets on BaseActivity are emptied. The adapter is
 * then given a car known only to the A2DP proxy and a headset known to both the A2DP and headset
 * proxies. Each test opens the device screen from a tab's connected-device text and finds rows by
 * device name through the list adapters. It taps those rows or sends the system Bluetooth
 * broadcasts by hand. It then checks toasts, list counts, the power image, and the per-activity
 * device settings read back through a new Settings. The tab used decides which stored recognition
 * entry is edited, so each assertion uses the index tied to that tab.
 */
package com.tools.netgel.blueway;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothA2dp;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class BluetoothDevicesActivityTest {
    /**
     * The default adapter, switched on in pairDevices; tests change its enabled flag and its
     * bonded set.
     */
    private BluetoothAdapter adapter;
    /**
     * Paired car, listed only on the A2DP proxy and disconnected there, so it offers media audio
     * alone.
     */
    private BluetoothDevice car;
    /**
     * Paired headset, connected on both the A2DP and headset proxies, so it offers media and call
     * audio.
     */
    private BluetoothDevice headset;

    /**
     * A paired car with media audio only and a paired headset with media and call audio.
     */
    @Before
    public void pairDevices() {
        // These static sets outlive a single test, so they are emptied first; otherwise an address
        // added in one test, such as the scale's, would carry into the next.
        BaseActivity.a2dpDevices.clear();
        BaseActivity.headsetDevices.clear();
        BaseActivity.healthDevices.clear();
        adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        car = device("00:11:22:33:44:01", "Car");
        headset = device("00:11:22:33:44:02", "Headset");
        shadowOf(adapter).setBondedDevices(new HashSet<>(Arrays.asList(car, headset)));
        // Shadow.newInstanceOf builds a profile proxy without a real connection. setProfileProxy
        // makes the adapter hand that proxy out for A2DP, and later for HEADSET.
        BluetoothA2dp a2dp = Shadow.newInstanceOf(BluetoothA2dp.class);
        shadowOf(a2dp).addDevice(car, BluetoothProfile.STATE_DISCONNECTED);
        shadowOf(a2dp).addDevice(headset, BluetoothProfile.STATE_CONNECTED);
        shadowOf(adapter).setProfileProxy(BluetoothProfile.A2DP, a2dp);
        BluetoothHeadset headsetProfile = Shadow.newInstanceOf(BluetoothHeadset.class);
        shadowOf(headsetProfile).addDevice(headset, BluetoothProfile.STATE_CONNECTED);
        shadowOf(adapter).setProfileProxy(BluetoothProfile.HEADSET, headsetProfile);
    }

    /**
     * getRemoteDevice gives the adapter's device for the address; the shadow name is the text the
     * rows display.
     */
    private BluetoothDevice device(String address, String name) {
        BluetoothDevice device = adapter.getRemoteDevice(address);
        shadowOf(device).setName(name);
        return device;
    }

    /**
     * Builds each row view afresh from the adapter and matches the name TextView. If no row has
     * that name it throws AssertionError, which fails the test with the name in the message.
     */
    private static View row(Activity activity, int listId, String name) {
        ListView list = activity.findViewById(listId);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (name.equals(((TextView) row.findViewById(R.id.textviewBluetoothDeviceName)).getText().toString())) {
                return row;
            }
        }
        throw new AssertionError(name + " not listed");
    }

    /**
     * Returns the resource id the power image's drawable was created from; for example,
     * R.drawable.power_on while Bluetooth is enabled.
     */
    private static int powerImage(Activity activity) {
        return shadowOf(((ImageView) activity.findViewById(R.id.enableBluetoothImageView)).getDrawable()).getCreatedFromResId();
    }

    private static int count(Activity activity, int listId) {
        return ((ListView) activity.findViewById(listId)).getAdapter().getCount();
    }

    /**
     * Opens the device screen from the given tab, which fixes which recognition entry it edits.
     */
    private BluetoothDevicesActivity openDevices(MainActivity main, String tab) {
        TestApp.tab(main, tab).getView().findViewById(R.id.deviceConnectedTextView).performClick();
        return TestApp.next(main, BluetoothDevicesActivity.class);
    }

    /**
     * Idles after sending so the screen's receivers have run before the caller asserts.
     */
    private static void send(Activity activity, Intent intent) {
        activity.sendBroadcast(intent);
        TestApp.idle();
    }

    @Test
    public void tappingPairedDevicesConfiguresThemAndBackShowsThemOnTheTab() {
        MainActivity main = TestApp.startMain();
        ActivityFragment vehicle = TestApp.tab(main, "Vehicle");
        BluetoothDevicesActivity devices = openDevices(main, "Vehicle");
        // Two rows appear, one for each device in the bonded set.
        assertEquals(2, count(devices, R.id.bluetoothPairedDeviceListView));

        // The car has one profile: tapping switches it on; tapping again switches it off.
        View carRow = row(devices, R.id.bluetoothPairedDeviceListView, "Car");
        // A device with a single profile is configured on it straight away, here media audio, and
        // the configured toast appears.
        carRow.findViewById(R.id.linearLayoutBluetooth).performClick();
        assertEquals(devices.getString(R.string.configured), ShadowToast.getTextOfLatestToast());
        // Index 0 is the entry the Vehicle tab edits, and devices are keyed by address.
        BluetoothDeviceSettings stored = new Settings(devices).getActivitiesRecognized().get(0).getDevices().get(car.getAddress());
        assertTrue(stored.isConfigured() && stored.getMediaAudio() && !stored.isCallAudio());
        carRow.findViewById(R.id.linearLayoutBluetooth).performClick();
        stored = new Settings(devices).getActivitiesRecognized().get(0).getDevices().get(car.getAddress());
        assertFalse(stored.isConfigured() || stored.getMediaAudio());

        // The headset has two: tapping configures it and opens the profiles screen to pick them.
        row(devices, R.id.bluetoothPairedDeviceListView, "Headset").findViewById(R.id.linearLayoutBluetooth).performClick();
        // A device with more than one profile opens the profiles screen instead. The
        // bluetoothProfile extra lists its profile ids as strings, here BluetoothProfile.A2DP (2)
        // then HEADSET (1).
        Intent profiles = shadowOf(devices).getNextStartedActivity();
        assertEquals(BluetoothDeviceProfilesActivity.class.getName(), profiles.getComponent().getClassName());
        assertEquals(Arrays.asList("2", "1"), profiles.getStringArrayListExtra("bluetoothProfile"));

        devices.findViewById(R.id.backImageView).performClick();
        TestApp.idle();
        // Back finishes the screen, and the Vehicle tab then names the headset, the only device
        // still configured.
        assertTrue(devices.isFinishing());
        assertEquals("Headset", ((TextView) vehicle.getView().findViewById(R.id.deviceConnectedTextView)).getText().toString());
        // The other activities are kept apart.
        assertTrue(new Settings(devices).getActivitiesRecognized().get(3).getDevices().isEmpty());
    }

    @Test
    public void aHealthOnlyDeviceIsConfiguredOnItsHealthProfile() {
        // A third bonded device that neither proxy knows. Its address goes into healthDevices
        // after the main screen is up and before the device screen opens.
        BluetoothDevice scale = device("00:11:22:33:44:04", "Scale");
        shadowOf(adapter).setBondedDevices(new HashSet<>(Arrays.asList(car, headset, scale)));
        MainActivity main = TestApp.startMain();
        BaseActivity.healthDevices.add(scale.getAddress());
        BluetoothDevicesActivity devices = openDevices(main, "Bicycle");
        View scaleRow = row(devices, R.id.bluetoothPairedDeviceListView, "Scale");
        scaleRow.findViewById(R.id.linearLayoutBluetooth).performClick();
        // deviceSettings is the screen's in-memory copy; it is checked alongside the stored copy
        // at index 1, the Bicycle entry.
        BluetoothDeviceSettings shown = devices.deviceSettings.getDevices().get(scale.getAddress());
        assertTrue(shown.isConfigured() && shown.isHealth() && !shown.isCallAudio());
        assertTrue(new Settings(devices).getActivitiesRecognized().get(1).getDevices().get(scale.getAddress()).isHealth());
        scaleRow.findViewById(R.id.linearLayoutBluetooth).performClick();
        // The second tap clears both flags on the same object read earlier, so the screen edits
        // that instance in place.
        assertFalse(shown.isConfigured() || shown.isHealth());
    }

    @Test
    public void powerImageTurnsBluetoothOffAndAsksToTurnItOn() {
        BluetoothDevicesActivity devices = openDevices(TestApp.startMain(), "Still");
        assertEquals(R.drawable.power_on, powerImage(devices));
        // With Bluetooth on, a tap turns the adapter off directly, swaps to power_off and shows
        // the enable prompt.
        devices.findViewById(R.id.enableBluetoothImageView).performClick();
        assertFalse(adapter.isEnabled());
        assertEquals(R.drawable.power_off, powerImage(devices));
        assertEquals(View.VISIBLE, devices.findViewById(R.id.textViewEnableBluetooth).getVisibility());

        devices.findViewById(R.id.enableBluetoothImageView).performClick();
        // With Bluetooth off, a tap asks through ACTION_REQUEST_ENABLE instead. The adapter is
        // switched on by hand before RESULT_OK is delivered, standing in for the user's consent.
        Intent request = shadowOf(devices).getNextStartedActivityForResult().intent;
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, request.getAction());
        shadowOf(adapter).setEnabled(true);
        shadowOf(devices).receiveResult(request, Activity.RESULT_OK, null);
        assertEquals(R.drawable.power_on, powerImage(devices));
        assertEquals(View.GONE, devices.findViewById(R.id.textViewEnableBluetooth).getVisibility());
    }

    @Test
    public void withoutBluetoothThePowerImageClosesTheScreen() {
        MainActivity main = TestApp.startMain();
        // Bluetooth is made unsupported only after the main screen is up, so the device screen is
        // the one built without it.
        ShadowBluetoothAdapter.setIsBluetoothSupported(false);
        TestApp.tab(main, "Still").getView().findViewById(R.id.deviceConnectedTextView).performClick();
        // Kept as a controller so the finished screen can be taken through pause, stop and destroy
        // at the end.
        ActivityController<BluetoothDevicesActivity> devices = Robolectric.buildActivity(BluetoothDevicesActivity.class,
                shadowOf(main).getNextStartedActivity()).setup();
        devices.get().findViewById(R.id.enableBluetoothImageView).performClick();
        assertTrue(devices.get().isFinishing());
        devices.pause().stop().destroy();
    }

    @Test
    public void scanListsFoundDevicesOnceAndPairingMovesThemToThePairedList() {
        BluetoothDevicesActivity devices = openDevices(TestApp.startMain(), "Running");
        // Right after opening, the button reads Stop; after the discovery-finished broadcast below
        // it reads Scan.
        assertEquals(devices.getString(R.string.stop), devices.searchButton.getText().toString());
        BluetoothDevice speaker = device("00:11:22:33:44:03", "Speaker");
        // The speaker is found twice and the already paired car once. The available list must end
        // with one row, so repeats and bonded devices are not listed.
        for (BluetoothDevice found : new BluetoothDevice[]{speaker, speaker, car}) {
            send(devices, new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, found));
        }
        assertEquals(1, count(devices, R.id.bluetoothAvailableDeviceListView));
        View speakerRow = row(devices, R.id.bluetoothAvailableDeviceListView, "Speaker");
        speakerRow.findViewById(R.id.linearLayoutBluetooth).performClick();
        // Tapping an available row starts pairing and puts the pairing text where the address was.
        assertEquals(devices.getString(R.string.pairing),
                ((TextView) speakerRow.findViewById(R.id.textviewPairDeviceAddress)).getText().toString());

        // The bonded set is updated before the BOND_BONDED broadcast. Then the paired list grows
        // to 3, the speaker leaves the available list and the paired toast shows.
        shadowOf(adapter).setBondedDevices(new HashSet<>(Arrays.asList(car, headset, speaker)));
        send(devices, new Intent(BluetoothDevice.ACTION_BOND_STATE_CHANGED).putExtra(BluetoothDevice.EXTRA_DEVICE, speaker)
                .putExtra(BluetoothDevice.EXTRA_BOND_STATE, BluetoothDevice.BOND_BONDED)
                .putExtra(BluetoothDevice.EXTRA_PREVIOUS_BOND_STATE, BluetoothDevice.BOND_BONDING));
        assertEquals(3, count(devices, R.id.bluetoothPairedDeviceListView));
        assertEquals(0, count(devices, R.id.bluetoothAvailableDeviceListView));
        assertEquals(devices.getString(R.string.paired), ShadowToast.getTextOfLatestToast());

        // Discovery is cancelled on the adapter and the finish broadcast is sent by hand. After
        // that, the button toggles discovery on, then off again.
        adapter.cancelDiscovery();
        send(devices, new Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
        assertEquals(devices.getString(R.string.scan), devices.searchButton.getText().toString());
        devices.searchButton.performClick();
        assertTrue(adapter.isDiscovering());
        devices.searchButton.performClick();
        assertFalse(adapter.isDiscovering());
        assertEquals(devices.getString(R.string.scan), devices.searchButton.getText().toString());
    }

    @Test
    public void profilesScreenSavesFlagsHandsThemBackAndUnpairRemovesTheDevice() {
        BluetoothDevicesActivity devices = openDevices(TestApp.startMain(), "Walking");
        // The settings icon on a paired row opens the profiles screen for that device; from the
        // Walking tab the entry edited is index 7.
        row(devices, R.id.bluetoothPairedDeviceListView, "Headset").findViewById(R.id.imageViewSettings).performClick();
        BluetoothDeviceProfilesActivity profiles = TestApp.next(devices, BluetoothDeviceProfilesActivity.class);
        assertEquals("Headset", ((TextView) profiles.findViewById(R.id.textViewApp)).getText().toString());
        ListView list = profiles.findViewById(R.id.bluetoothDeviceProfilesListView);
        assertEquals(2, list.getAdapter().getCount());
        // The headset's profiles list has exactly two rows, and row 1 is call audio.
        View callAudio = list.getAdapter().getView(1, null, list);
        assertEquals(profiles.getString(R.string.call_audio),
                ((TextView) callAudio.findViewById(R.id.textviewProfileName)).getText().toString());
        CheckBox check = callAudio.findViewById(R.id.checkBoxProfile);
        // Checking the box writes to storage at once, before the profiles screen is left.
        check.performClick();
        assertTrue(new Settings(profiles).getActivitiesRecognized().get(7).getDevices().get(headset.getAddress()).isCallAudio());

        // Back hands the edited flags to the device screen, whose in-memory settings then show
        // call audio as well.
        profiles.findViewById(R.id.backImageView).performClick();
        TestApp.idle();
        Map<String, BluetoothDeviceSettings> edited = devices.deviceSettings.getDevices();
        assertTrue(edited.get(headset.getAddress()).isCallAudio());

        row(devices, R.id.bluetoothPairedDeviceListView, "Headset").findViewById(R.id.imageViewSettings).performClick();
        profiles = TestApp.next(devices, BluetoothDeviceProfilesActivity.class);
        // The car is unpaired elsewhere while the headset's profiles are open: only its settings go.
        shadowOf(adapter).setBondedDevices(new HashSet<>(Arrays.asList(headset)));
        // A BOND_NONE broadcast for the car, sent while the profiles screen is open, deletes only
        // the car's stored settings; the headset keeps its call-audio flag.
        unpaired(devices, car);
        Map<String, BluetoothDeviceSettings> stored = new Settings(devices).getActivitiesRecognized().get(7).getDevices();
        assertNull(stored.get(car.getAddress()));
        assertTrue(stored.get(headset.getAddress()).isCallAudio());

        // Unpair finishes the profiles screen. The bonded set is then emptied and the unpair
        // broadcast sent by hand, which empties the paired list and drops the headset's stored
        // settings.
        profiles.findViewById(R.id.bluetoothUnpairDeviceTextView).performClick();
        assertTrue(profiles.isFinishing());
        shadowOf(adapter).setBondedDevices(new HashSet<>());
        unpaired(devices, headset);
        assertEquals(0, count(devices, R.id.bluetoothPairedDeviceListView));
        assertNull(new Settings(devices).getActivitiesRecognized().get(7).getDevices().get(headset.getAddress()));
    }

    /**
     * Sends the bond change from BOND_BONDED to BOND_NONE that marks a device as unpaired.
     */
    private static void unpaired(BluetoothDevicesActivity devices, BluetoothDevice device) {
        send(devices, new Intent(BluetoothDevice.ACTION_BOND_STATE_CHANGED).putExtra(BluetoothDevice.EXTRA_DEVICE, device)
                .putExtra(BluetoothDevice.EXTRA_BOND_STATE, BluetoothDevice.BOND_NONE)
                .putExtra(BluetoothDevice.EXTRA_PREVIOUS_BOND_STATE, BluetoothDevice.BOND_BONDED));
    }
}
