/*
 * Lets the user choose which profiles apply to one paired device, and unpair it. onCreate reads
 * three intent extras: the device's BluetoothDeviceSettings, the profile numbers as strings, and
 * the BluetoothDevice. It then wires the back and unpair listeners and fills the list through
 * ProfileAdapter. Each row's check box gets a ProfileCheckListener that writes into this
 * activity's deviceSettings field and into persistent storage, so deviceSettings must be set
 * before any row is drawn. ProfilesBackListener later sends that same object back in a refresh
 * broadcast.
 */
package com.tools.netgel.blueway;

import android.app.Activity;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows one paired device's profile toggles; edits go to deviceSettings and persistent storage,
 * and are broadcast back to the device list on exit.
 */
public class BluetoothDeviceProfilesActivity extends BaseActivity {

    // removeBond is a hidden API, so it is invoked through reflection
    void unpairDevice(BluetoothDevice device) {
        // getMethod with a null parameter array finds the no-argument removeBond. Any reflection
        // failure, or any exception it throws, is printed and otherwise ignored, so the caller
        // gets no sign of whether unpairing started.
        try {
            device.getClass().getMethod("removeBond", (Class[]) null).invoke(device, (Object[]) null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Received from the intent in onCreate. The profile check listeners change it in place and the
     * back listener broadcasts it, so while this screen is open every edit lands in this one
     * object.
     */
    BluetoothDeviceSettings deviceSettings;
    /**
     * Null when the intent has no extras or no device under that key; the name label and the
     * unpair listener both check for null.
     */
    BluetoothDevice device;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bluetooth_device_profiles);
        // setStatusBarColor exists from Lollipop on; older versions keep the default bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = this.getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(R.color.dark_dark_blue));
        }
        setLanguage(language);
        Intent received = getIntent();
        deviceSettings = (BluetoothDeviceSettings) received.getSerializableExtra("bluetoothDeviceSettings");
        // Profile numbers arrive as decimal strings and ProfileAdapter parses each one with
        // Integer.valueOf, so a non-numeric entry throws when its row is drawn. A missing extra
        // gives null, which the adapter's addAll rejects with a NullPointerException.
        ArrayList<String> profiles = received.getStringArrayListExtra("bluetoothProfile");
        // Extras are checked before the device is read; the two reads above need no such check
        // because the Intent getters return null when the extra is absent.
        if (this.getIntent().getExtras() != null)
            device = this.getIntent().getExtras().getParcelable("bluetoothDevice");
        ImageView back = findViewById(R.id.backImageView);
        back.setOnClickListener(new ProfilesBackListener(this));
        TextView unpair = findViewById(R.id.bluetoothUnpairDeviceTextView);
        unpair.setOnClickListener(new UnpairClickListener(this));
        TextView deviceName = findViewById(R.id.textViewApp);
        // Without a device, the title keeps whatever text the layout gives it.
        if (device != null) {
            deviceName.setText(device.getName());
        }
        ListView devicesListView = findViewById(R.id.bluetoothDeviceProfilesListView);
        // Together these two calls remove the separator lines between rows.
        devicesListView.setDivider(null);
        devicesListView.setDividerHeight(0);
        ProfileAdapter profileAdapter = new ProfileAdapter(this, R.layout.bluetooth_device_profile_item, profiles);
        devicesListView.setAdapter(profileAdapter);
    }

    /**
     * One row per profile number; headset, A2DP and health map to call audio, media audio and
     * health.
     */
    class ProfileAdapter extends BaseAdapter {

        // lets the check box listener reach the enclosing activity
        final BluetoothDeviceProfilesActivity activity = BluetoothDeviceProfilesActivity.this;
        private Context context;
        private List<String> profiles;
        private int layoutResId;

        /**
         * Copies the incoming list, so later changes to the caller's list do not reach the
         * adapter.
         */
        ProfileAdapter(Context context, int layoutResId, ArrayList<String> profiles) {
            this.context = context;
            this.layoutResId = layoutResId;
            this.profiles = new ArrayList<>();
            this.profiles.addAll(profiles);
        }

        @Override
        public int getCount() {
            return this.profiles.size();
        }

        @Override
        public String getItem(int i) {
            return this.profiles.get(i);
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            ProfileViewHolder holder;
            View row = view;
            // Only a new row is inflated and has its four child views looked up; a recycled row
            // takes its holder back from the tag, which avoids repeated findViewById calls.
            if (row == null) {
                LayoutInflater inflater = ((Activity) context).getLayoutInflater();
                row = inflater.inflate(layoutResId, parent, false);
                holder = new ProfileViewHolder();
                holder.icon = row.findViewById(R.id.imageViewProfile);
                holder.nameView = row.findViewById(R.id.textviewProfileName);
                holder.descriptionView = row.findViewById(R.id.textviewProfileDescription);
                holder.checkBox = row.findViewById(R.id.checkBoxProfile);
                row.setTag(holder);
            } else
                holder = (ProfileViewHolder) row.getTag();
            // Rows with other profiles keep whatever a recycled row last showed.
            Integer profile = Integer.valueOf(getItem(position));
            // The switch unboxes the parsed number. For example, the entry "1" parses to 1, which
            // is BluetoothProfile.HEADSET, so the row shows call audio with its box set from
            // isCallAudio().
            switch (profile) {
                case BluetoothProfile.HEADSET:
                    holder.icon.setImageResource(R.drawable.headset);
                    holder.nameView.setText(getResources().getString(R.string.call_audio));
                    holder.descriptionView.setText(getResources().getString(R.string.call_audio_details));
                    // The box state is read from deviceSettings on every bind, so a recycled row
                    // shows the current flag and not the one it showed before.
                    holder.checkBox.setChecked(deviceSettings.isCallAudio());
                    break;
                case BluetoothProfile.A2DP:
                    holder.icon.setImageResource(R.drawable.a2dp);
                    holder.nameView.setText(getResources().getString(R.string.media_audio));
                    holder.descriptionView.setText(getResources().getString(R.string.media_audio_details));
                    holder.checkBox.setChecked(deviceSettings.getMediaAudio());
                    break;
                case BluetoothProfile.HEALTH:
                    holder.icon.setImageResource(R.drawable.health);
                    holder.nameView.setText(getResources().getString(R.string.health));
                    holder.descriptionView.setText(getResources().getString(R.string.health_details));
                    holder.checkBox.setChecked(deviceSettings.isHealth());
                    break;
            }
            // A new listener replaces the old one on every bind, so a recycled check box reports
            // the profile of the row it now shows.
            holder.checkBox.setOnClickListener(new ProfileCheckListener(this, profile, holder));
            return row;
        }

        /**
         * Caches one row's child views; it is stored in the row's tag and passed to the check
         * listener, which reads the box from it.
         */
        class ProfileViewHolder {
            ImageView icon;
            TextView nameView;
            TextView descriptionView;
            CheckBox checkBox;
        }
    }
}
