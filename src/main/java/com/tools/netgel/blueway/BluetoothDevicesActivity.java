/*
 * Lists paired and discovered devices for one recognized activity, backed by a RecognitionResult
 * of per-address settings taken from the launching intent. showBluetoothEnabled matches that map
 * against the adapter's bonded devices, refills the paired list and starts discovery.
 * BluetoothEventReceiver handles system bluetooth events, and SettingsReceiver merges edits that
 * the profiles screen broadcasts back. Both receivers are registered in onCreate and unregistered
 * in onDestroy, and discovery is cancelled on pause. The adapters and the listener classes read
 * and change this activity's package fields directly, so those fields are shared state.
 */
package com.tools.netgel.blueway;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class BluetoothDevicesActivity extends BaseActivity {

    /**
     * Comes from BluetoothAdapter.getDefaultAdapter(), which returns null on hardware without
     * bluetooth; onPause and BluetoothEnableListener check for null.
     */
    BluetoothAdapter bluetoothAdapter;
    /**
     * Source lists for the two adapters. Each adapter keeps its own copy, so after one of these
     * lists changes, the matching adapter must be cleared, refilled with addDevices and notified.
     */
    ArrayList<BluetoothDevice> availableDevices, pairedDevices;
    DeviceAdapter pairedAdapter, availableAdapter;
    private TextView enableText;
    private LinearLayout enableLayout;
    private ImageView powerImage;
    ProgressBar progressBar;
    /**
     * Passed to startActivityForResult by BluetoothEnableListener and matched in onActivityResult.
     */
    int requestEnableCode = 99;
    TextView searchButton;
    BluetoothDevice selectedDevice;
    /**
     * Settings map keyed by device address, together with the activity code. It is received in
     * onCreate, and the rows, SettingsReceiver and the back listener all read or change it.
     */
    public RecognitionResult deviceSettings;
    /**
     * The same action is sent by ProfilesBackListener and handled by SettingsReceiver.
     */
    public static String refreshAction = "com.tools.netgel.blueway.ACTION_REFRESH_BLUETOOTH_DEVICES";
    /**
     * Created when the field is initialized and registered in onCreate with the bluetooth event
     * filter.
     */
    private BroadcastReceiver bluetoothReceiver = new BluetoothEventReceiver(BluetoothDevicesActivity.this);
    private SettingsReceiver refreshSettingsReceiver;

    /**
     * Switches to the off icon, shows the enable prompt and hides the lists layout; it does not
     * stop discovery.
     */
    final void showBluetoothDisabled() {
        powerImage.setImageResource(R.drawable.power_off);
        enableText.setVisibility(View.VISIBLE);
        enableLayout.setVisibility(View.GONE);
    }

    final void showBluetoothEnabled() {
        powerImage.setImageResource(R.drawable.power_on);
        enableText.setVisibility(View.GONE);
        enableLayout.setVisibility(View.VISIBLE);
        // The bonded set is read once and used both for the cleanup below and to refill the paired
        // list.
        Set<BluetoothDevice> pairedDevicesList = bluetoothAdapter.getBondedDevices();
        List<String> pairedDeviceAddresses = new ArrayList<>();
        for (BluetoothDevice bondedDevice : pairedDevicesList) {
            pairedDeviceAddresses.add(bondedDevice.getAddress());
        }
        // drop stored settings of devices that are no longer paired
        ArrayList<BluetoothDeviceSettings> removedDevices = new ArrayList<>();
        // For example, with stored addresses A and B and only A still bonded, B's settings go into
        // removedDevices.
        for (BluetoothDeviceSettings deviceSetting : deviceSettings.getDevices().values()) {
            if (!pairedDeviceAddresses.contains(deviceSetting.getAddress()))
                removedDevices.add(deviceSetting);
        }
        // Entries are removed in this second loop because removing from the map while iterating
        // its values view would throw ConcurrentModificationException.
        for (BluetoothDeviceSettings deviceSetting : removedDevices) {
            // Cleaned from storage and from deviceSettings' map, so a device paired again gets
            // new settings stored.
            BaseActivity.settings.removeDeviceSettings(deviceSetting.getActivityCode(), deviceSetting.getAddress());
            deviceSettings.getDevices().remove(deviceSetting.getAddress());
        }
        // Both adapters and both source lists are emptied so that devices from an earlier scan do
        // not linger; only the paired list is refilled here.
        pairedAdapter.clearDevices();
        availableAdapter.clearDevices();
        pairedDevices.clear();
        availableDevices.clear();
        // The adapter copies pairedDevices through addDevices. Redrawing then creates settings for
        // any bonded address missing from the map.
        pairedDevices.addAll(pairedDevicesList);
        pairedAdapter.addDevices(pairedDevices);
        pairedAdapter.notifyDataSetChanged();
        // From Marshmallow on, discovery results need location permission. The request does not
        // wait for an answer, so discovery starts at once; request code 1 is not handled in this
        // class.
        if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M)
            ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.ACCESS_COARSE_LOCATION}, 1);
        bluetoothAdapter.startDiscovery();
        progressBar.setVisibility(View.VISIBLE);
        // While scanning the button reads stop, which matches the isDiscovering check in
        // ScanToggleListener.
        searchButton.setText(getResources().getString(R.string.stop));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result but a cancel, including RESULT_OK, counts as enabled; a cancel leaves the off
        // view.
        if (requestCode == requestEnableCode && resultCode != Activity.RESULT_CANCELED)
            showBluetoothEnabled();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bluetooth_devices);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = this.getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(R.color.dark_dark_blue));
        }
        setLanguage(language);
        refreshSettingsReceiver = new SettingsReceiver();
        IntentFilter intentSettingsFilter = new IntentFilter();
        intentSettingsFilter.addAction(refreshAction);
        // Not exported, so only this app's broadcasts reach it; it is unregistered in onDestroy.
        ContextCompat.registerReceiver(this, refreshSettingsReceiver, intentSettingsFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
        // Must be read before the adapters are set up and before showBluetoothEnabled runs, since
        // both of them use it.
        deviceSettings = (RecognitionResult) getIntent().getSerializableExtra("activityRecognized");
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        pairedDevices = new ArrayList<>();
        availableDevices = new ArrayList<>();
        progressBar = findViewById(R.id.progressBar);
        // Tints the spinner's indeterminate drawable with dark_blue.
        progressBar.getIndeterminateDrawable().setColorFilter(getResources().getColor(R.color.dark_blue), PorterDuff.Mode.SRC_IN);
        ImageView back = findViewById(R.id.backImageView);
        back.setOnClickListener(new DevicesBackListener(this));
        powerImage = findViewById(R.id.enableBluetoothImageView);
        enableText = findViewById(R.id.textViewEnableBluetooth);
        enableLayout = findViewById(R.id.linearLayout);
        searchButton = findViewById(R.id.textViewSearch);
        searchButton.setOnClickListener(new ScanToggleListener(this));
        ListView pairedDevicesListView = findViewById(R.id.bluetoothPairedDeviceListView);
        pairedDevicesListView.setDivider(null);
        pairedDevicesListView.setDividerHeight(0);
        // true makes rows look up or create stored settings and show the settings icon; the
        // available list passes false.
        pairedAdapter = new DeviceAdapter(this, R.layout.bluetooth_device_item, pairedDevices, true);
        pairedDevicesListView.setAdapter(pairedAdapter);
        ListView availableDevicesListView = findViewById(R.id.bluetoothAvailableDeviceListView);
        availableDevicesListView.setDivider(null);
        availableDevicesListView.setDividerHeight(0);
        availableAdapter = new DeviceAdapter(this, R.layout.bluetooth_device_item, availableDevices, false);
        availableDevicesListView.setAdapter(availableAdapter);
        // The starting view follows MainActivity.isBluetoothOn() rather than the adapter's own
        // isEnabled().
        if (!MainActivity.isBluetoothOn()) {
            showBluetoothDisabled();
        } else {
            showBluetoothEnabled();
        }
        powerImage.setOnClickListener(new BluetoothEnableListener(this));
        // State changes, found devices, the end of discovery and bond changes all go to the one
        // BluetoothEventReceiver.
        IntentFilter filter = new IntentFilter();
        filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        filter.addAction(BluetoothDevice.ACTION_FOUND);
        filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
        filter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
        registerReceiver(bluetoothReceiver, filter);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver(bluetoothReceiver);
        unregisterReceiver(refreshSettingsReceiver);
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (bluetoothAdapter != null) {
            // Stops any running scan when the screen leaves the foreground.
            bluetoothAdapter.cancelDiscovery();
        }
    }

    /**
     * Serves both lists; paired decides whether rows are tied to stored settings and show the
     * settings icon.
     */
    class DeviceAdapter extends BaseAdapter {

        // owning activity, used by the row listeners
        final BluetoothDevicesActivity activity = BluetoothDevicesActivity.this;
        private Context context;
        private ArrayList<BluetoothDevice> devices;
        private int layoutResId;
        boolean paired;

        /**
         * Copies the given list; later changes go through clearDevices and addDevices.
         */
        DeviceAdapter(Context context, int layoutResId, ArrayList<BluetoothDevice> devices, boolean paired) {
            this.context = context;
            this.layoutResId = layoutResId;
            this.devices = new ArrayList<>();
            this.devices.addAll(devices);
            this.paired = paired;
        }

        // createBond is invoked through reflection
        void pairDevice(BluetoothDevice device) {
            try {
                // Like unpairDevice, createBond is looked up with no parameters and any failure is
                // only printed; bond progress is reported through ACTION_BOND_STATE_CHANGED, which
                // this activity listens for.
                device.getClass().getMethod("createBond", (Class[]) null).invoke(device, (Object[]) null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        void clearDevices() {
            this.devices.clear();
        }

        void addDevices(ArrayList<BluetoothDevice> devices) {
            this.devices.addAll(devices);
        }

        @Override
        public int getCount() {
            return this.devices.size();
        }

        @Override
        public BluetoothDevice getItem(int i) {
            return this.devices.get(i);
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            DeviceViewHolder holder;
            View row = view;
            if (row == null) {
                LayoutInflater inflater = ((Activity) context).getLayoutInflater();
                row = inflater.inflate(layoutResId, parent, false);
                holder = new DeviceViewHolder();
                holder.iconLayout = row.findViewById(R.id.linearLayoutBluetooth);
                holder.nameView = row.findViewById(R.id.textviewBluetoothDeviceName);
                holder.addressView = row.findViewById(R.id.textviewPairDeviceAddress);
                holder.settingsIcon = row.findViewById(R.id.imageViewSettings);
                row.setTag(holder);
            } else {
                holder = (DeviceViewHolder) row.getTag();
            }
            BluetoothDevice bd = getItem(position);
            // bds stays null for discovered rows, and the listeners below receive that null.
            BluetoothDeviceSettings bds = null;
            if (paired) {
                // A default with every flag false is built first. It is used only when the map has
                // no entry for this address, in which case it is put in the map and persisted, so
                // a newly paired device gets its settings the first time its row is drawn.
                bds = new BluetoothDeviceSettings(deviceSettings.getActivityCode(), bd.getName(), bd.getAddress(), false, false, false, false);
                // When address A is already in the map, its stored object is reused, so flags
                // merged by SettingsReceiver show up on the next redraw.
                if (deviceSettings.getDevices().containsKey(bd.getAddress()))
                    bds = deviceSettings.getDevices().get(bd.getAddress());
                else {
                    deviceSettings.getDevices().put(bd.getAddress(), bds);
                    BaseActivity.settings.addDeviceSettings(deviceSettings.getActivityCode(), bds);
                }
            }
            // Both fonts are loaded on every bind; they are used for styling below and also passed
            // to the pair listener.
            Typeface googleSansRegular = ResourcesCompat.getFont(context, R.font.google_sans_regular);
            Typeface googleSansMedium = ResourcesCompat.getFont(context, R.font.google_sans_medium);
            // The listeners are replaced on each bind so that a recycled row acts on the device it
            // now shows.
            holder.iconLayout.setOnClickListener(new PairToggleListener(this, bd, holder, bds, googleSansMedium, googleSansRegular));
            holder.nameView.setText(bd.getName());
            // A device without a name shows its address instead.
            if (bd.getName() == null)
                holder.nameView.setText(bd.getAddress());
            holder.settingsIcon.setOnClickListener(new ProfileSettingsClickListener(this, bd, bds));
            if (!paired) {
                // INVISIBLE hides the icon but keeps its space in the row layout.
                holder.settingsIcon.setVisibility(View.INVISIBLE);
            } else {
                // A paired row first shows the paired label; configured settings replace it with
                // the configured label and a bold, dark blue name.
                holder.addressView.setText(getResources().getString(R.string.paired));
                holder.settingsIcon.setVisibility(View.VISIBLE);
                if (bds != null) {
                    if (bds.isConfigured()) {
                        holder.nameView.setTextColor(getResources().getColor(R.color.dark_blue));
                        holder.nameView.setTypeface(googleSansMedium, Typeface.BOLD);
                        holder.addressView.setText(getResources().getString(R.string.configured));
                    } else {
                        // Unconfigured rows reset the color and typeface explicitly, because a
                        // recycled row may have been styled as configured.
                        holder.nameView.setTextColor(getResources().getColor(R.color.dark_grey));
                        holder.nameView.setTypeface(googleSansRegular, Typeface.NORMAL);
                    }
                }
            }
            return row;
        }

        class DeviceViewHolder {
            LinearLayout iconLayout;
            TextView nameView;
            TextView addressView;
            ImageView settingsIcon;
        }
    }

    /**
     * Copies the four flags from a settings object sent by the profiles screen onto the matching
     * entry in deviceSettings.
     */
    private class SettingsReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // If an exception is thrown, for example when the extra is missing or the address is
            // not in the map, it is printed and the map stays as it was.
            try {
                String action = intent.getAction();
                if (action != null) {
                    if (action.equals(refreshAction)) {
                        BluetoothDeviceSettings receivedDeviceSettings = (BluetoothDeviceSettings) intent.getSerializableExtra("bluetoothDeviceSettings");
                        // The flags are copied onto the existing object instead of replacing the
                        // map entry, so rows that already hold that object show the change when
                        // redrawn.
                        deviceSettings.getDevices().get(receivedDeviceSettings.getAddress()).setMediaAudio(receivedDeviceSettings.getMediaAudio());
                        deviceSettings.getDevices().get(receivedDeviceSettings.getAddress()).setCallAudio(receivedDeviceSettings.isCallAudio());
                        deviceSettings.getDevices().get(receivedDeviceSettings.getAddress()).setHealth(receivedDeviceSettings.isHealth());
                        deviceSettings.getDevices().get(receivedDeviceSettings.getAddress()).setConfigured(receivedDeviceSettings.isConfigured());
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
