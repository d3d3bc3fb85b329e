/*
 * Shows one recognized activity (vehicle, bicycle, running, walking or still) as a page of the
 * host MainActivity, with controls for its settings. onCreateView picks this page's
 * RecognitionResult from the host's activitiesRecognized map and copies its service flag,
 * Bluetooth state and probability into fields. It then binds the views and click listeners and
 * draws everything through updateActivityView, which hands off to updateBluetoothAndAppViews and
 * updateProbabilityView. A receiver registered in onCreate and unregistered in onDestroy hears the
 * two refresh actions and posts updater runnables to the UI thread. The update methods rely on
 * onCreateView having bound the views first.
 */
package com.tools.netgel.blueway;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;

import com.google.android.gms.location.DetectedActivity;

import java.util.Map;

public class ActivityFragment extends Fragment {

    /**
     * Broadcast action names the receiver filters on; senders must use these exact strings, and
     * the not-exported registration lets only this app's own broadcasts through.
     */
    static String actionRefreshActivity = "com.tools.netgel.blueway.ACTION_REFRESH_ACTIVITY";
    static String actionRefreshAppActivity = "com.tools.netgel.blueway.ACTION_REFRESH_APP_ACTIVITY";
    private ImageView onOffImage;
    private TextView onOffText;
    private ImageView bluetoothImage;
    private TextView bluetoothText;
    private TextView bluetoothDetailsText;
    /**
     * Package-visible, unlike the private views, so other classes of this package that hold the
     * fragment can reach these four.
     */
    TextView deviceConnectedText;
    ImageView appImage;
    TextView appText;
    TextView appRunText;
    private TextView probabilityText;
    private SeekBar probabilitySeekBar;
    private TextView activityText;

    /**
     * Result for this page, looked up in onCreateView; it stays null when the page name is unknown
     * or the map has no entry, and then no view is bound.
     */
    RecognitionResult activityResult = null;
    /**
     * Copies of activityResult's values, set in onCreateView and passed to the update methods;
     * package-visible like the views above.
     */
    boolean serviceEnabled;
    DeviceState bluetoothState;
    Integer probability;

    /**
     * Recolours the seek bar's three track layers and its thumb.
     */
    private void changeSeekbarColor(SeekBar seekBar, int progressColor, int secondaryColor, int backgroundColor) {
        try {
            PorterDuff.Mode mode = PorterDuff.Mode.SRC_ATOP;

            // getCurrent gives the drawable for the seek bar's current state; the cast expects a
            // layer list with the standard progress, secondary progress and background layer ids.
            LayerDrawable progressDrawable = (LayerDrawable) seekBar.getProgressDrawable().getCurrent();
            Drawable progress = progressDrawable.findDrawableByLayerId(android.R.id.progress);
            Drawable secondaryProgress = progressDrawable.findDrawableByLayerId(android.R.id.secondaryProgress);
            Drawable background = progressDrawable.findDrawableByLayerId(android.R.id.background);
            Drawable progressThumb = seekBar.getThumb();

            // SRC_ATOP keeps each layer's shape and alpha and replaces only its colour; the thumb
            // takes the same colour as the progress.
            progress.setColorFilter(progressColor, mode);
            secondaryProgress.setColorFilter(secondaryColor, mode);
            background.setColorFilter(backgroundColor, mode);
            progressThumb.setColorFilter(progressColor, mode);

            progressDrawable.setDrawableByLayerId(android.R.id.progress, progress);
            progressDrawable.setDrawableByLayerId(android.R.id.secondaryProgress, secondaryProgress);
            progressDrawable.setDrawableByLayerId(android.R.id.background, background);

        } catch (Exception ex) {
            // Any failure, such as a drawable that is not a layer list or a missing layer, is
            // caught and logged, and the seek bar keeps its old colours.
            ex.printStackTrace();
            BaseActivity.Logger.writeLog("ActivityFragment.changeSeekbarColor", ex.getMessage());
        }
    }

    /**
     * Receives the two refresh broadcasts and passes their RecognitionResult to an updater run on
     * the host activity's UI thread.
     */
    class ActivityReceiver extends BroadcastReceiver {
        // owning fragment, used by the updaters it posts
        final ActivityFragment fragment = ActivityFragment.this;

        private ActivityReceiver() {
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // Both fonts are loaded on every broadcast, before the action is checked.
            try {
                Typeface tfGoogleSansRegular;
                Typeface tfGoogleSansMedium;
                tfGoogleSansRegular = ResourcesCompat.getFont(context, R.font.google_sans_regular);
                tfGoogleSansMedium = ResourcesCompat.getFont(context, R.font.google_sans_medium);

                // Both actions carry the RecognitionResult under the extra "activityRecognized";
                // this one posts a DeviceLabelUpdater, which is given this receiver.
                if (actionRefreshActivity.equals(intent.getAction())) {
                    final RecognitionResult activity = (RecognitionResult) intent.getSerializableExtra("activityRecognized");
                    // Once the fragment is detached there is no activity to run on, so nothing is
                    // posted.
                    if (getActivity() != null) {
                        getActivity().runOnUiThread(new DeviceLabelUpdater(this, activity, tfGoogleSansRegular, tfGoogleSansMedium));
                    }
                }

                if (actionRefreshAppActivity.equals(intent.getAction())) {
                    RecognitionResult activity = (RecognitionResult) intent.getSerializableExtra("activityRecognized");
                    if (getActivity() != null) {
                        // The two updaters take the fonts in opposite order: regular then medium
                        // above, medium then regular here.
                        getActivity().runOnUiThread(new AppLabelUpdater(this, activity, tfGoogleSansMedium, tfGoogleSansRegular));
                    }
                }

            } catch (Exception ex) {
                // A failure such as a missing font or an extra of another type is only printed,
                // and the broadcast is dropped.
                ex.printStackTrace();
            }
        }
    }

    /**
     * Created and registered in onCreate; onDestroy unregisters this same instance.
     */
    private ActivityReceiver activityReceiver;

    /**
     * The receiver is registered on the host activity, not the fragment, and is unregistered when
     * the fragment is destroyed.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        activityReceiver = new ActivityReceiver();

        IntentFilter filter = new IntentFilter();
        filter.addAction(actionRefreshActivity);
        filter.addAction(actionRefreshAppActivity);

        // ContextCompat applies the not-exported flag on the platform versions that support it;
        // registration is skipped when the fragment has no activity yet.
        if (getActivity() != null) {
            ContextCompat.registerReceiver(getActivity(), activityReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
        }
    }

    @Override
    public void onDestroy() {
        // Unregistering here rather than when the view is destroyed keeps the receiver for the
        // whole fragment lifetime, matching its registration in onCreate.
        super.onDestroy();
        if (getActivity() != null) {
            getActivity().unregisterReceiver(activityReceiver);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflated without attaching; the container attaches the returned view itself.
        View rootView = inflater.inflate(R.layout.activity_fragment, container, false);

        // The page name arrives as the "activityRecognized" argument; with no arguments or no such
        // key the bare layout is returned with nothing bound.
        Bundle bundle = getArguments();
        if (bundle != null) {
            String activityRecognized = bundle.getString("activityRecognized");

            if (activityRecognized != null) {
                // The map lives on the host activity, so a detached fragment returns the bare
                // layout.
                if (getActivity() == null) {
                    return rootView;
                }

                // Position is the page index, and it is then translated to the DetectedActivity
                // type that keys the map.
                int position;
                // For example "Bicycle" gives position 1, which the next switch turns into
                // DetectedActivity.ON_BICYCLE; an unknown name gives -1, matches no case there and
                // leaves activityResult as it was.
                switch (activityRecognized) {
                    case "Running":
                        position = 2;
                        break;
                    case "Vehicle":
                        position = 0;
                        break;
                    case "Bicycle":
                        position = 1;
                        break;
                    case "Walking":
                        position = 3;
                        break;
                    case "Still":
                        position = 4;
                        break;
                    default:
                        position = -1;
                        break;
                }

                // The map is keyed by the detected activity type
                switch (position) {
                    case 0:
                        // The cast requires the host to be MainActivity; any other host throws
                        // ClassCastException.
                        activityResult = ((MainActivity) getActivity()).activitiesRecognized.get(DetectedActivity.IN_VEHICLE);
                        break;
                    case 1:
                        activityResult = ((MainActivity) getActivity()).activitiesRecognized.get(DetectedActivity.ON_BICYCLE);
                        break;
                    case 2:
                        activityResult = ((MainActivity) getActivity()).activitiesRecognized.get(DetectedActivity.RUNNING);
                        break;
                    case 3:
                        activityResult = ((MainActivity) getActivity()).activitiesRecognized.get(DetectedActivity.WALKING);
                        break;
                    case 4:
                        activityResult = ((MainActivity) getActivity()).activitiesRecognized.get(DetectedActivity.STILL);
                        break;
                }

                // Views are found and listeners attached only when a result exists; otherwise
                // every view field stays null and the layout is shown unfilled.
                if (activityResult != null) {
                    onOffImage = rootView.findViewById(R.id.onOffImageView);
                    onOffText = rootView.findViewById(R.id.onOffTextView);
                    bluetoothImage = rootView.findViewById(R.id.bluetoothImageView);
                    bluetoothText = rootView.findViewById(R.id.bluetoothTextView);
                    bluetoothDetailsText = rootView.findViewById(R.id.bluetoothDetailsTextView);
                    appImage = rootView.findViewById(R.id.appImageView);
                    appText = rootView.findViewById(R.id.appTextView);
                    appRunText = rootView.findViewById(R.id.appRunTextView);
                    probabilityText = rootView.findViewById(R.id.probabilityTextView);
                    probabilitySeekBar = rootView.findViewById(R.id.probabilitySeekBar);
                    activityText = rootView.findViewById(R.id.activityTextView);
                    deviceConnectedText = rootView.findViewById(R.id.deviceConnectedTextView);
                    // Lets a list of device names longer than the view scroll inside it.
                    deviceConnectedText.setMovementMethod(new ScrollingMovementMethod());
                    deviceConnectedText.setOnClickListener(new OpenDevicesClickListener(this));

                    // Stored as an integer flag: 0 means disabled and any other value enabled.
                    serviceEnabled = activityResult.getServiceEnabled() != 0;
                    // The integer code is turned into a DeviceState, which chooses the Bluetooth
                    // branch in updateBluetoothAndAppViews.
                    bluetoothState = DeviceState.fromCode(activityResult.getBluetoothState());
                    probability = activityResult.getProbability();

                    // Each listener is given this fragment, through which it can reach the cached
                    // fields and the update methods.
                    onOffImage.setOnClickListener(new ToggleClickListener(this));
                    bluetoothImage.setOnClickListener(new StateCycleClickListener(this));
                    appImage.setOnClickListener(new OpenAppsClickListener(this));
                    appText.setOnClickListener(new OpenAppsButtonListener(this));

                    probabilitySeekBar.setOnSeekBarChangeListener(new SeekBarListener(this));

                    // Draws the first state from the cached values; the device map and app come
                    // straight from the result.
                    updateActivityView(activityResult.getActivityCode(), serviceEnabled, bluetoothState,
                            activityResult.getDevices(), probability, activityResult.getApp());
                }
            }
        }

        return rootView;
    }

    /**
     * Writes the on/off row, then hands the Bluetooth, app and probability rows to the other two
     * update methods; the views must already be bound by onCreateView.
     */
    final void updateActivityView(Integer activityCode, boolean serviceEnabled, DeviceState bluetoothState,
                                  Map<String, BluetoothDeviceSettings> devices, Integer probability, NamedValue app) {

        String activityName = null;

        // activityCode is a DetectedActivity constant, not the page position used in onCreateView;
        // for example DetectedActivity.WALKING picks the walking string.
        switch (activityCode) {
            case DetectedActivity.IN_VEHICLE:
                activityName = getResources().getString(R.string.vehicle);
                break;
            case DetectedActivity.ON_BICYCLE:
                activityName = getResources().getString(R.string.bicycle);
                break;
            case DetectedActivity.WALKING:
                activityName = getResources().getString(R.string.walking);
                break;
            case DetectedActivity.STILL:
                activityName = getResources().getString(R.string.still);
                break;
            case DetectedActivity.RUNNING:
                activityName = getResources().getString(R.string.running);
                break;
        }

        // The label is the activity name and the enabled or disabled text, joined by one space.
        if (!serviceEnabled) {
            onOffImage.setImageResource(R.drawable.power_off);
            onOffText.setText(String.format("%s %s", activityName, this.getResources().getString(R.string.service_disabled)));
        } else {
            onOffImage.setImageResource(R.drawable.power_on);
            onOffText.setText(String.format("%s %s", activityName, this.getResources().getString(R.string.service_enabled)));
        }

        updateBluetoothAndAppViews(serviceEnabled, bluetoothState, devices, app);
        updateProbabilityView(serviceEnabled, probability);
    }

    /**
     * Shows the probability both as text and as seek bar position, and greys the row out when the
     * service is off.
     */
    final void updateProbabilityView(boolean serviceEnabled, Integer probability) {

        // %% prints a literal percent sign, so 70 shows as "70%", and the seek bar then sits at 70
        // minus 30, progress 40.
        probabilityText.setText(String.format("%s%%", String.valueOf(probability)));
        // The seek bar starts at a probability of 30%
        probabilitySeekBar.setProgress(probability - 30);
        activityText.setText(this.getResources().getString(R.string.actualize_configuration));

        // With the service off the seek bar is disabled and its text, track and thumb all turn
        // light grey; with it on, progress and thumb are dark blue on a light grey track.
        if (!serviceEnabled) {
            probabilitySeekBar.setEnabled(false);
            probabilityText.setTextColor(this.getResources().getColor(R.color.light_grey));
            changeSeekbarColor(probabilitySeekBar, this.getResources().getColor(R.color.light_grey), this.getResources().getColor(R.color.light_grey), this.getResources().getColor(R.color.light_grey));
            activityText.setTextColor(this.getResources().getColor(R.color.light_grey));
        } else {
            probabilitySeekBar.setEnabled(true);
            probabilityText.setTextColor(this.getResources().getColor(R.color.dark_grey));
            changeSeekbarColor(probabilitySeekBar, this.getResources().getColor(R.color.dark_blue), this.getResources().getColor(R.color.light_grey), this.getResources().getColor(R.color.light_grey));
            activityText.setTextColor(this.getResources().getColor(R.color.dark_grey));
        }
    }

    /**
     * Fills the Bluetooth row for the given DeviceState and the app row for the given app, dimming
     * both when the service is off.
     */
    void updateBluetoothAndAppViews(boolean serviceEnabled, DeviceState bluetoothState, Map<String, BluetoothDeviceSettings> devices, NamedValue app) {
        // The fonts stay null when the fragment is detached; each setTypeface below is then
        // skipped and the view keeps its current font.
        Typeface tfGoogleSansRegular = null, tfGoogleSansMedium = null;

        if (getActivity() != null) {
            tfGoogleSansRegular = ResourcesCompat.getFont(getActivity(), R.font.google_sans_regular);
            tfGoogleSansMedium = ResourcesCompat.getFont(getActivity(), R.font.google_sans_medium);
        }

        // Each DeviceState sets its own image, title, detail text and visibilities, and a state
        // matching none of these branches leaves the Bluetooth views as they were; Enabled hides
        // both the detail text and the device list.
        if (bluetoothState == DeviceState.Enabled) {
            bluetoothImage.setImageResource(R.drawable.bluetooth_enabled);
            bluetoothText.setText(this.getResources().getString(R.string.bluetooth_enabled));
            bluetoothDetailsText.setVisibility(View.INVISIBLE);
            deviceConnectedText.setVisibility(View.INVISIBLE);

            if (serviceEnabled) {
                bluetoothImage.setEnabled(true);
                bluetoothImage.setColorFilter(this.getResources().getColor(R.color.dark_blue));
                bluetoothText.setTextColor(this.getResources().getColor(R.color.dark_grey));
            } else {
                bluetoothImage.setEnabled(false);
                bluetoothImage.setColorFilter(this.getResources().getColor(R.color.light_grey));
                bluetoothText.setTextColor(this.getResources().getColor(R.color.light_grey));
            }
        } else if (bluetoothState == DeviceState.DisabledForce) {
            // The two Disabled states differ only in their detail text and in the icon colour used
            // when the service is on.
            bluetoothImage.setImageResource(R.drawable.bluetooth_disabled);
            bluetoothText.setText(this.getResources().getString(R.string.bluetooth_disabled));
            bluetoothDetailsText.setVisibility(View.VISIBLE);
            deviceConnectedText.setVisibility(View.INVISIBLE);
            bluetoothDetailsText.setText(this.getResources().getString(R.string.force_disconnection));
            if (tfGoogleSansRegular != null) {
                bluetoothDetailsText.setTypeface(tfGoogleSansRegular, Typeface.NORMAL);
            }
            // With the service on, the Force states tint the icon dark grey while Enabled and the
            // NoForce states use dark blue; with it off every state disables the icon and uses
            // light grey.
            if (serviceEnabled) {
                bluetoothImage.setEnabled(true);
                bluetoothImage.setColorFilter(this.getResources().getColor(R.color.dark_grey));
                bluetoothText.setTextColor(this.getResources().getColor(R.color.dark_grey));
                bluetoothDetailsText.setTextColor(this.getResources().getColor(R.color.dark_grey));
            } else {
                bluetoothImage.setEnabled(false);
                bluetoothImage.setColorFilter(this.getResources().getColor(R.color.light_grey));
                bluetoothText.setTextColor(this.getResources().getColor(R.color.light_grey));
                bluetoothDetailsText.setTextColor(this.getResources().getColor(R.color.light_grey));
            }
        } else if (bluetoothState == DeviceState.DisabledNoForce) {
            bluetoothImage.setImageResource(R.drawable.bluetooth_disabled);
            bluetoothText.setText(this.getResources().getString(R.string.bluetooth_disabled));
            bluetoothDetailsText.setVisibility(View.VISIBLE);
            deviceConnectedText.setVisibility(View.INVISIBLE);
            bluetoothDetailsText.setText(this.getResources().getString(R.string.no_force_disconnection));
            if (tfGoogleSansRegular != null) {
                bluetoothDetailsText.setTypeface(tfGoogleSansRegular, Typeface.NORMAL);
            }
            if (serviceEnabled) {
                bluetoothImage.setEnabled(true);
                bluetoothImage.setColorFilter(this.getResources().getColor(R.color.dark_blue));
                bluetoothText.setTextColor(this.getResources().getColor(R.color.dark_grey));
                bluetoothDetailsText.setTextColor(this.getResources().getColor(R.color.dark_grey));
            } else {
                bluetoothImage.setEnabled(false);
                bluetoothImage.setColorFilter(this.getResources().getColor(R.color.light_grey));
                bluetoothText.setTextColor(this.getResources().getColor(R.color.light_grey));
                bluetoothDetailsText.setTextColor(this.getResources().getColor(R.color.light_grey));
            }
        } else if (bluetoothState == DeviceState.ConnectedForce) {
            // The Connected states show both the detail text and the device list.
            bluetoothImage.setImageResource(R.drawable.bluetooth_connected);
            bluetoothText.setText(this.getResources().getString(R.string.bluetooth_connected));
            bluetoothDetailsText.setVisibility(View.VISIBLE);
            deviceConnectedText.setVisibility(View.VISIBLE);
            bluetoothDetailsText.setText(this.getResources().getString(R.string.disable_bluetooth));
            if (tfGoogleSansRegular != null) {
                bluetoothDetailsText.setTypeface(tfGoogleSansRegular, Typeface.NORMAL);
            }

            // Joins only the names of configured devices, one per line, in the map's iteration
            // order, and count keeps a line break from coming before the first name; for example
            // configured A, unconfigured B and configured C give A and C on two lines.
            StringBuilder stringBuilder = new StringBuilder();
            if (devices != null) {
                int count = 0;
                for (BluetoothDeviceSettings deviceSettings : devices.values()) {
                    if (deviceSettings.isConfigured()) {
                        if (count != 0) {
                            stringBuilder.append("\n");
                        }
                        stringBuilder.append(deviceSettings.getDeviceName());
                        count++;
                    }
                }
            }

            if (!serviceEnabled) {
                bluetoothImage.setEnabled(false);
                bluetoothImage.setColorFilter(this.getResources().getColor(R.color.light_grey));
                bluetoothText.setTextColor(this.getResources().getColor(R.color.light_grey));
                deviceConnectedText.setTextColor(this.getResources().getColor(R.color.light_grey));
                bluetoothDetailsText.setTextColor(this.getResources().getColor(R.color.light_grey));
                // An empty list means no device is configured, so the choose-device prompt is
                // shown instead, in the regular font.
                if (!stringBuilder.toString().equals("")) {
                    deviceConnectedText.setText(stringBuilder.toString());
                    if (tfGoogleSansMedium != null) {
                        deviceConnectedText.setTypeface(tfGoogleSansMedium, Typeface.BOLD);
                    }
                } else {
                    deviceConnectedText.setText(this.getResources().getString(R.string.choose_device));
                    if (tfGoogleSansRegular != null) {
                        deviceConnectedText.setTypeface(tfGoogleSansRegular, Typeface.NORMAL);
                    }
                }
            } else {
                bluetoothImage.setEnabled(true);
                bluetoothImage.setColorFilter(this.getResources().getColor(R.color.dark_grey));
                bluetoothText.setTextColor(this.getResources().getColor(R.color.dark_grey));
                deviceConnectedText.setTextColor(this.getResources().getColor(R.color.dark_grey));
                bluetoothDetailsText.setTextColor(this.getResources().getColor(R.color.dark_grey));
                if (!stringBuilder.toString().equals("")) {
                    deviceConnectedText.setText(stringBuilder.toString());
                    // With the service on, a device list is dark blue and bold and the prompt
                    // light grey, overriding the dark grey set just above in both cases.
                    deviceConnectedText.setTextColor(this.getResources().getColor(R.color.dark_blue));
                    if (tfGoogleSansMedium != null) {
                        deviceConnectedText.setTypeface(tfGoogleSansMedium, Typeface.BOLD);
                    }
                } else {
                    deviceConnectedText.setText(this.getResources().getString(R.string.choose_device));
                    deviceConnectedText.setTextColor(this.getResources().getColor(R.color.light_grey));
                    if (tfGoogleSansRegular != null) {
                        deviceConnectedText.setTypeface(tfGoogleSansRegular, Typeface.NORMAL);
                    }
                }
            }
        } else if (bluetoothState == DeviceState.ConnectedNoForce) {
            bluetoothImage.setImageResource(R.drawable.bluetooth_connected);
            bluetoothText.setText(this.getResources().getString(R.string.bluetooth_connected));
            bluetoothDetailsText.setVisibility(View.VISIBLE);
            deviceConnectedText.setVisibility(View.VISIBLE);
            bluetoothDetailsText.setText(this.getResources().getString(R.string.leave_bluetooth_enable));
            if (tfGoogleSansRegular != null) {
                bluetoothDetailsText.setTypeface(tfGoogleSansRegular, Typeface.NORMAL);
            }

            // Same device list as in the ConnectedForce branch; only the detail text and the dark
            // blue icon differ.
            StringBuilder stringBuilder = new StringBuilder();
            if (devices != null) {
                int count = 0;
                for (BluetoothDeviceSettings deviceSettings : devices.values()) {
                    if (deviceSettings.isConfigured()) {
                        if (count != 0) {
                            stringBuilder.append("\n");
                        }
                        stringBuilder.append(deviceSettings.getDeviceName());
                        count++;
                    }
                }
            }

            if (!serviceEnabled) {
                bluetoothImage.setEnabled(false);
                bluetoothImage.setColorFilter(this.getResources().getColor(R.color.light_grey));
                bluetoothText.setTextColor(this.getResources().getColor(R.color.light_grey));
                deviceConnectedText.setTextColor(this.getResources().getColor(R.color.light_grey));
                bluetoothDetailsText.setTextColor(this.getResources().getColor(R.color.light_grey));
                if (!stringBuilder.toString().equals("")) {
                    deviceConnectedText.setText(stringBuilder.toString());
                    if (tfGoogleSansMedium != null) {
                        deviceConnectedText.setTypeface(tfGoogleSansMedium, Typeface.BOLD);
                    }
                } else {
                    deviceConnectedText.setText(this.getResources().getString(R.string.choose_device));
                    if (tfGoogleSansRegular != null) {
                        deviceConnectedText.setTypeface(tfGoogleSansRegular, Typeface.NORMAL);
                    }
                }
            } else {
                bluetoothImage.setEnabled(true);
                bluetoothImage.setColorFilter(this.getResources().getColor(R.color.dark_blue));
                bluetoothText.setTextColor(this.getResources().getColor(R.color.dark_grey));
                deviceConnectedText.setTextColor(this.getResources().getColor(R.color.dark_grey));
                bluetoothDetailsText.setTextColor(this.getResources().getColor(R.color.dark_grey));
                if (!stringBuilder.toString().equals("")) {
                    deviceConnectedText.setText(stringBuilder.toString());
                    deviceConnectedText.setTextColor(this.getResources().getColor(R.color.dark_blue));
                    if (tfGoogleSansMedium != null) {
                        deviceConnectedText.setTypeface(tfGoogleSansMedium, Typeface.BOLD);
                    }
                } else {
                    deviceConnectedText.setText(this.getResources().getString(R.string.choose_device));
                    deviceConnectedText.setTextColor(this.getResources().getColor(R.color.light_grey));
                    if (tfGoogleSansRegular != null) {
                        deviceConnectedText.setTypeface(tfGoogleSansRegular, Typeface.NORMAL);
                    }
                }
            }
        }

        // app.getValue() holds a package name, which the package manager turns into the label and
        // icon shown in the app row.
        if (app.getValue() != null) {
            try {
                PackageManager pm = getActivity().getPackageManager();
                ApplicationInfo ai = pm.getApplicationInfo(app.getValue(), PackageManager.GET_META_DATA);
                String applicationName = pm.getApplicationLabel(ai).toString();
                Drawable applicationIcon = pm.getApplicationIcon(ai);

                appRunText.setVisibility(View.VISIBLE);
                appText.setText(applicationName);
                if (tfGoogleSansMedium != null) {
                    appText.setTypeface(tfGoogleSansMedium, Typeface.BOLD);
                }
                appImage.setImageDrawable(applicationIcon);

            } catch (PackageManager.NameNotFoundException e) {
                // An uninstalled package shows the no-app placeholder.
                e.printStackTrace();
                appRunText.setVisibility(View.GONE);
                appText.setText(this.getResources().getString(R.string.no_apps));
                appImage.setImageDrawable(this.getResources().getDrawable(R.drawable.apps));
            }
        } else {
            // With no app chosen, the run text is removed from the layout (GONE, not INVISIBLE)
            // and the placeholder icon and text are shown.
            appRunText.setVisibility(View.GONE);
            appText.setText(this.getResources().getString(R.string.no_apps));
            if (tfGoogleSansRegular != null) {
                appText.setTypeface(tfGoogleSansRegular, Typeface.NORMAL);
            }
            appImage.setImageDrawable(this.getResources().getDrawable(R.drawable.apps));
        }

        // With the service off the app icon is disabled and tinted, with white_less_transparent
        // when an app is chosen and light_grey for the placeholder.
        if (!serviceEnabled) {
            appImage.setEnabled(false);
            if (app.getValue() != null) {
                appImage.setColorFilter(this.getResources().getColor(R.color.white_less_transparent));
            } else {
                appImage.setColorFilter(this.getResources().getColor(R.color.light_grey));
            }
            appRunText.setTextColor(this.getResources().getColor(R.color.light_grey));
            appText.setTextColor(this.getResources().getColor(R.color.light_grey));
        } else {
            appImage.setEnabled(true);
            // With the service on the tint is cleared so the app's own icon colours show, and a
            // chosen app's name is dark blue.
            appImage.clearColorFilter();
            appRunText.setTextColor(this.getResources().getColor(R.color.dark_grey));
            if (app.getValue() != null) {
                appText.setTextColor(this.getResources().getColor(R.color.dark_blue));
            } else {
                appText.setTextColor(this.getResources().getColor(R.color.dark_grey));
            }
        }
    }
}
