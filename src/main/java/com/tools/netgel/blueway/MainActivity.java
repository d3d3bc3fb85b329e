/*
 * Runs the main screen: it loads the shared settings and language, starts the background service,
 * builds a circular progress display with an activity label and image, and sets up five icon-only
 * tabs, one per movement type. Broadcasts with the refresh action update the display on the UI
 * thread from the probability and activity extras they carry, and the restart action relaunches
 * the app. Static helpers switch the Bluetooth adapter on or off and report whether it is on or
 * has a connected audio or health profile; callers name themselves as Activity or Service to pick
 * a log. The back key must be pressed twice within a few seconds to leave.
 */
package com.tools.netgel.blueway;

import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TabWidget;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.FragmentTabHost;

import java.io.File;
import java.util.Map;

public class MainActivity extends BaseActivity {

    /**
     * Written by ExitTimerThread and read on the UI thread, hence volatile; while it is true, the
     * next back press exits.
     */
    private volatile boolean exitPending = false;
    private Toast toast;

    /**
     * Action strings the inner receiver listens for; senders must use these exact values, and
     * refresh intents carry prob and act extras.
     */
    public static String refreshAction = "com.tools.netgel.blueway.ACTION_REFRESH_MAIN";
    public static String restartAction = "com.tools.netgel.blueway.ACTION_RESTART_APP";


    ArcProgressBar progressBar;
    TextView activityLabel;
    ImageView activityImage;

    /**
     * Loaded from settings in onCreate; it may be null, which is only logged and does not stop
     * setup.
     */
    public Map<Integer, RecognitionResult> activitiesRecognized;
    private ActivityBroadcastReceiver br;


    /**
     * Scales density-independent pixels by the screen density, so for example 5 dp on a density of
     * 2.0 gives 10 px.
     */
    public static float dpToPx(final Context context, final float dp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    /**
     * Shows the tips dialog on every launch until the user picks No, which stores dontshowagain as
     * true in the apptips preferences.
     */
    private void showTipsIfNeeded(final Context context) {
        SharedPreferences prefs = context.getSharedPreferences("apptips", Context.MODE_PRIVATE);
        boolean dontShowAgain = prefs.getBoolean("dontshowagain", false);
        if (dontShowAgain) return;
        SharedPreferences.Editor editor = prefs.edit();
        showTipsDialog(context, editor);
        // The editor holds no change yet at this point; the flag is written later by the No
        // handler through the same editor.
        editor.apply();
    }

    private void showTipsDialog(final Context context, final SharedPreferences.Editor editor) {
        Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_app_tips);
        TextView noTextView = dialog.findViewById(R.id.textViewNo);
        noTextView.setOnClickListener((View v)->{
            dialog.dismiss();
            editor.putBoolean("dontshowagain", true);
            editor.commit();
        });
        TextView remindMeLaterTextView = dialog.findViewById(R.id.textViewReminder);
        // Remind me later only closes the dialog, so the tips appear again on the next launch.
        remindMeLaterTextView.setOnClickListener((View v)->dialog.dismiss());
        dialog.show();
    }

    /**
     * Acts only when the requested state differs from the current one. The caller value picks the
     * log: Activity or Service each have their own log, any other value logs nothing, and a null
     * caller throws once a change is attempted.
     */
    public static void setBluetoothEnabled(final boolean enable, final String caller) {
        final BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter != null) {
            final boolean isEnabled = adapter.isEnabled();
            if (enable && !isEnabled) {
                // The log records the resulting state, so a failed enable request is logged as
                // Bluetooth disabled.
                boolean ok = adapter.enable();
                if (caller.equals("Activity")) {
                    if (!ok) {
                        BaseActivity.Logger.writeLog("MainActivity.setBluetooth enable", "Bluetooth disabled");
                    }
                    else {
                        BaseActivity.Logger.writeLog("MainActivity.setBluetooth enable", "Bluetooth enabled");
                    }
                }
                else
                if (caller.equals("Service")) {
                    if (!ok) {
                        ActivityRecognizedService.DebugLog.writeLog("MainActivity.setBluetooth enable", "Bluetooth disabled");
                    }
                    else {
                        ActivityRecognizedService.DebugLog.writeLog("MainActivity.setBluetooth enable", "Bluetooth enabled");
                    }
                }
            }
            else
            if (!enable && isEnabled) {
                // Mirrors the enable branch: a successful disable logs Bluetooth disabled, and a
                // failed one logs Bluetooth enabled.
                boolean ok = adapter.disable();
                if (caller.equals("Activity")) {
                    if ( ok) {
                        BaseActivity.Logger.writeLog("MainActivity.setBluetooth disable", "Bluetooth disabled");
                    }
                    else {
                        BaseActivity.Logger.writeLog("MainActivity.setBluetooth disable", "Bluetooth enabled");
                    }
                }
                else
                if (caller.equals("Service")) {
                    if (ok) {
                        ActivityRecognizedService.DebugLog.writeLog("MainActivity.setBluetooth disable", "Bluetooth disabled");
                    }
                    else {
                        ActivityRecognizedService.DebugLog.writeLog("MainActivity.setBluetooth disable", "Bluetooth enabled");
                    }
                }
            }
        }
    }

    // true when a headset, A2DP or health profile is connected
    public static boolean isBluetoothConnected() {
        final BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // Short-circuits to false when there is no adapter or it is off, before any profile state
        // is queried.
        return adapter != null && adapter.isEnabled() && (adapter.getProfileConnectionState(BluetoothProfile.HEADSET) == BluetoothProfile.STATE_CONNECTED || adapter.getProfileConnectionState(BluetoothProfile.A2DP) == BluetoothProfile.STATE_CONNECTED || adapter.getProfileConnectionState(BluetoothProfile.HEALTH) == BluetoothProfile.STATE_CONNECTED);
    }

    public static boolean isBluetoothOn() {
        final BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        return adapter != null && adapter.isEnabled();
    }

    /**
     * Finishes this screen and starts the package's launch intent with CLEAR_TOP; if the package
     * has no launch intent, the screen just closes.
     */
    private void restartApp() {
        this.finish();
        final Intent i = this.getBaseContext().getPackageManager().getLaunchIntentForPackage(this.getBaseContext().getPackageName());
        if (i != null) {
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            this.startActivity(i);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Holds the name of the stage reached, so a failure is logged with its place; for example,
        // an error while adding the first tab logs the message plus load Vehicle.
        String step = "";

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main);

        // The status bar color call exists from Lollipop on, so older devices keep the default
        // bar.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = this.getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(this.getResources().getColor(R.color.dark_dark_blue));
        }
        try {
            // This assigns the static field that other classes read as BaseActivity.settings, so
            // it must be set before they use it.
            settings = new Settings(this);

            step = "load activity Recognized object";
            activitiesRecognized = settings.getActivitiesRecognized();
            if (activitiesRecognized == null) {
                Logger.writeLog("MainActivity.OnCreate", "activitiesRecognized is null");
            }

            step = "load app language";
            language = settings.getLanguage();

            step = "load local language";
            locale = parseLocale(language);

            step = "load activity log";
            logFlag = settings.getHideLog();

            setLanguage(language);

            // activity broadcast listener
            IntentFilter filter = new IntentFilter();
            filter.addAction(refreshAction);
            filter.addAction(restartAction);
            br = new ActivityBroadcastReceiver();
            // Unregistered in onDestroy, so the receiver lives for the activity.
            this.registerReceiver(br, filter);

            // Start background service
            Intent service = new Intent(this, BlueWayService.class);
            // The call extra is passed as true for the service; from Oreo on,
            // startForegroundService obliges the service to call startForeground soon after it
            // starts.
            service.putExtra("call", true);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                startForegroundService(service);
            }
            else {
                startService(service);
            }

            step = "create BlueWay folder";
            // Log folder on external storage, created together with any missing parent folders on
            // first run.
            File logDir = new File(Environment.getExternalStorageDirectory().getPath() + "/BlueWay/Log");
            if (!logDir.exists()) {
                logDir.mkdirs();
            }

            step = "load Arc Progress Bar";
            progressBar = findViewById(R.id.mainProgressBar);
            // The arc uses a 5 dp stroke, 26 sp text and a 10 sp suffix, and starts at 0 while the
            // label and image start as unknown.
            progressBar.setStrokeWidth(dpToPx(MainActivity.this, 5));
            progressBar.setProgress(0);
            progressBar.setSuffixTextSize(ArcProgressBar.spToPx(getResources(), 10));
            progressBar.setTextColor(MainActivity.this.getResources().getColor(R.color.white));
            progressBar.setTextSize(ArcProgressBar.spToPx(getResources(), 26));
            activityLabel = findViewById(R.id.activityTextView);
            activityLabel.setText(MainActivity.this.getResources().getString(R.string.unknown));
            activityImage = findViewById(R.id.activityImageView);
            activityImage.setImageResource(R.drawable.unknown);
            TextView probLabel = findViewById(R.id.probabilityTextView);
            probLabel.setText(MainActivity.this.getResources().getString(R.string.probability));


            step = "load TabHost";
            FragmentTabHost mTabHost = findViewById(R.id.tabHost);
            // Tab fragments go into the standard tabcontent container and are managed by the
            // support fragment manager.
            mTabHost.setup(this, getSupportFragmentManager(), android.R.id.tabcontent);

            Bundle args;

            step = "load Vehicle";
            // Each tab shows ActivityFragment with an activityRecognized argument naming its
            // movement type; the tab tag uses the same string, and the indicator shows only an
            // icon.
            args = new Bundle();
            args.putString("activityRecognized", "Vehicle");
            mTabHost.addTab(mTabHost.newTabSpec("Vehicle").setIndicator("", ResourcesCompat.getDrawable(getResources(), R.drawable.vehicle, null)),
                    ActivityFragment.class , args);

            step = "load Still";
            args = new Bundle();
            args.putString("activityRecognized", "Still");
            mTabHost.addTab(mTabHost.newTabSpec("Still").setIndicator("", ResourcesCompat.getDrawable(getResources(), R.drawable.still, null)),
                    ActivityFragment.class , args);

            step = "load Walking";
            args = new Bundle();
            args.putString("activityRecognized", "Walking");
            mTabHost.addTab(mTabHost.newTabSpec("Walking").setIndicator("", ResourcesCompat.getDrawable(getResources(), R.drawable.walking, null)),
                    ActivityFragment.class , args);

            step = "load Running";
            args = new Bundle();
            args.putString("activityRecognized", "Running");
            mTabHost.addTab(mTabHost.newTabSpec("Running").setIndicator("", ResourcesCompat.getDrawable(getResources(), R.drawable.running, null)),
                    ActivityFragment.class , args);

            step = "load Bicycle";
            args = new Bundle();
            args.putString("activityRecognized", "Bicycle");
            mTabHost.addTab(mTabHost.newTabSpec("Bicycle").setIndicator("", ResourcesCompat.getDrawable(getResources(), R.drawable.bike, null)),
                    ActivityFragment.class , args);

            // Sets the initial tab styling: the divider is removed, and later tab changes are
            // handed to TabColorListener.
            final TabWidget tabWidget = mTabHost.getTabWidget();
            tabWidget.setDividerDrawable(null);
            mTabHost.setOnTabChangedListener(new TabColorListener(MainActivity.this, tabWidget, mTabHost));
            for (int i = 0; i < tabWidget.getChildCount(); i++) {
                final View v = tabWidget.getChildAt(i);
                // Weight 1 shares the tab bar width evenly.
                v.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int)dpToPx(this, 38), 1.0f));
                ImageView iv = v.findViewById(android.R.id.icon);
                // The anonymous subclass sets a 5 dp top margin inline on a 30 by 30 dp icon.
                iv.setLayoutParams(new LinearLayout.LayoutParams((int)dpToPx(this, 30), (int)dpToPx(this, 30)){{setMargins(0, (int)dpToPx(MainActivity.this, 5), 0, 0);}});
                // Only the current tab's icon starts white; the other icons are tinted with the
                // transparent dark blue.
                iv.setColorFilter((i != mTabHost.getCurrentTab()) ? MainActivity.this.getResources().getColor(R.color.dark_blue_transparent) : MainActivity.this.getResources().getColor(R.color.white));
                v.setBackgroundColor(this.getResources().getColor(R.color.dark_blue));
            }

            ImageView menuImageView = this.findViewById(R.id.menuImageView);
            menuImageView.setOnClickListener(new OverflowMenuClickListener(this, menuImageView));
            this.findBluetoothProfiles();
            this.findBluetoothProfiles();
            // Reached only if no step above threw, since an exception jumps straight to the catch
            // and skips the tips.
            this.showTipsIfNeeded(this);

        }
        catch (Exception e) {
            e.printStackTrace();
            // Setup stops at the first failure and the screen keeps whatever was already built;
            // the log line names the step that failed.
            Logger.writeLog("MainActivity.OnCreate", e.getMessage() + " : " + step);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // br is still null if onCreate failed before creating it, and then there is nothing to
        // unregister.
        if (br != null) {
            unregisterReceiver(br);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            // The menu key is consumed and does nothing.
            case KeyEvent.KEYCODE_MENU:
                return true;

            case KeyEvent.KEYCODE_BACK:
                // a second back press while the timer runs closes the app
                if (!exitPending) {
                    // On the first press, the warning is shown, the flag is set and the timer that
                    // clears it starts; the event is consumed in both branches.
                    toast = Toast.makeText(this, getResources().getString(R.string.press_again_exit), Toast.LENGTH_LONG);
                    toast.show();
                    exitPending = true;
                    (new ExitTimerThread()).start();

                } else {
                    // A second press inside the window cancels the warning toast before finishing.
                    toast.cancel();
                    finish();
                }
                return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    class ActivityBroadcastReceiver extends BroadcastReceiver {

        // owning activity, used by the runnable it posts
        final MainActivity activity = MainActivity.this;
        @Override
        public void onReceive(final Context context, final Intent intent) {
            try {
                // The two actions are checked separately, and an intent with any other action is
                // ignored.
                if (refreshAction.equals(intent.getAction())) {
                    String prob = intent.getStringExtra("prob");
                    String activity = intent.getStringExtra("act");
                    // The display update runs through ActivityStateRunnable on the UI thread; prob
                    // and act are null if the sender left them out.
                    MainActivity.this.runOnUiThread(new ActivityStateRunnable(this, prob, activity));
                }
                if (restartAction.equals(intent.getAction())) {
                    MainActivity.this.restartApp();
                }
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    // keeps the exit flag set for a few seconds after the first back press
    private class ExitTimerThread extends Thread {
        @Override
        public void run() {
            try {
                // Four passes of one second each (i from 0 to 3) keep exitPending true for about
                // four seconds; an interrupted sleep is printed and the loop goes on.
                for (int i = 0; i <= 3; ++i) {
                    MainActivity.this.exitPending = true;
                    try {
                        Thread.sleep(1000L);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                // After the window ends, the next back press shows the warning again.
                MainActivity.this.exitPending = false;
            } catch (Exception e) {
                e.printStackTrace();
                BaseActivity.Logger.writeLog("MainActivity.Back.run", e.getMessage());
            }
        }
    }
}
