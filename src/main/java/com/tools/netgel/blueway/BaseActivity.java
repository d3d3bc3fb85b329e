/*
 * Base for the app's screens, holding state shared by all of them in static fields: the log
 * switch, per-profile string lists, settings, language and locale. setLanguage and parseLocale
 * turn a tag such as "en-US" into a Locale, and setLanguage also applies it to the resources.
 * Logger appends lines to weekday-named files on external storage, first purging files older than
 * five days. findBluetoothProfiles requests four profile proxies whose collectors are called back
 * later, and UrlCheckTask probes a URL off the main thread before posting OpenWebRunnable or
 * HelpPolicyRunnable depending on the answer.
 */
package com.tools.netgel.blueway;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothProfile;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.widget.Toast;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public abstract class BaseActivity extends androidx.fragment.app.FragmentActivity {
    /**
     * Logging runs only while this is 0; any other value turns writeLog into a no-op.
     */
    public static Integer logFlag = 0;
    /**
     * Static, so these lists are shared by every activity and outlive any single screen.
     */
    protected static List<String> a2dpDevices = new ArrayList<String>();
    protected static List<String> headsetDevices = new ArrayList<String>();
    protected static List<String> healthDevices = new ArrayList<String>();

    public static Settings settings;
    public static String language;
    public static Locale locale;

    /**
     * A tag with exactly one hyphen, such as "en-US", becomes language plus country; any other
     * string, such as "it" or "zh-Hant-TW", becomes a language-only Locale of the whole text. Null
     * does nothing, and errors are printed and logged rather than thrown.
     */
    protected void setLanguage(String newLanguage) {
        if (newLanguage != null) {
            try {
                Resources res = getResources();
                DisplayMetrics dm = res.getDisplayMetrics();
                Configuration conf = res.getConfiguration();
                String[] localeParts = newLanguage.split("-");
                Locale newLocale;
                if (localeParts.length == 2) {
                    newLocale = new Locale(localeParts[0], localeParts[1]);
                } else {
                    newLocale = new Locale(newLanguage);
                }
                conf.locale = newLocale;
                // Changes the shared Resources configuration in place, so strings loaded
                // afterwards use the new locale while views already inflated keep their text.
                res.updateConfiguration(conf, dm);
            } catch (Exception exception) {
                exception.printStackTrace();
                Logger.writeLog("BlueWayActivity.fillLanguage", exception.getMessage());
            }
        }
    }

    /**
     * Same split rule as setLanguage but only builds the Locale, returning null for null input;
     * the parameter and the local shadow the static language and locale fields, which stay
     * untouched.
     */
    protected Locale parseLocale(String language) {
        Locale locale = null;
        if (language != null) {
            String[] localeParts = language.split("-");
            if (localeParts.length == 2) {
                locale = new Locale(localeParts[0], localeParts[1]);
            } else {
                locale = new Locale(language);
            }
        }
        return locale;
    }

    static class Logger {
        /**
         * Deletes files in the folder last modified more than five days before now; a missing
         * folder or a null listing is skipped.
         */
        private static void deleteOldFiles(String directoryName) {
            File directory = new File(directoryName);
            // get all the files from a directory
            if (directory.exists()) {
                File[] files = directory.listFiles();
                // 5*24*60*60*1000 = 432,000,000 ms, which still fits in an int, so the product
                // does not overflow before it is subtracted.
                long purgeTime = System.currentTimeMillis() - (5 * 24 * 60 * 60 * 1000);
                if (files != null) {
                    for (File file : files) {
                        if (file.lastModified() < purgeTime) {
                            // A file that cannot be deleted is reported on stderr and the loop
                            // goes on.
                            if (!file.delete()) {
                                System.err.println("Unable to delete file: " + file);
                            }
                        }
                    }
                }
            }
        }

        /**
         * Appends one line to a file named after the English weekday, e.g. activityLog_Monday.txt.
         * Last week's file for the same day is at least six days old, so the purge that runs first
         * deletes it and each file holds about one day of entries.
         */
        static void writeLog(String method, String inputText) {
            try {
                if (BaseActivity.logFlag == 0) {
                    deleteOldFiles(Environment.getExternalStorageDirectory().getPath() + "/BlueWay/Log");
                    DateFormat sdf = new SimpleDateFormat("EEEE", Locale.ENGLISH);
                    Date date = new Date();
                    File file = new File(Environment.getExternalStorageDirectory().getPath() + "/BlueWay/Log", "activityLog_" + sdf.format(date) + ".txt");
                    boolean result = true;
                    if (!file.exists()) {
                        result = false;
                        // If the Log folder does not exist, createNewFile fails with an
                        // IOException and nothing is written; the folder is not created here.
                        if (file.createNewFile()) {
                            result = true;
                        }
                    }
                    if (result) {
                        // Closed even when the write fails.
                        try (BufferedWriter writer = new BufferedWriter(new FileWriter(file, true))) {
                            // %1s, %2s and %3s are minimum widths, not argument indexes; the
                            // values are longer than that, so they print in order as date,
                            // [method] and text, ended by CRLF.
                            writer.write(String.format("%1s [%2s]:%3s\r\n", new Date(), method, inputText));
                        }
                    }
                }
            } catch (IOException exception) {
                // Only IOException lands here; other exceptions reach the caller.
                exception.printStackTrace();
            }
        }
    }

    protected void showToast(String text) {
        Toast.makeText(getApplicationContext(), text, Toast.LENGTH_SHORT).show();
    }

    /**
     * Each getProfileProxy call returns at once and its collector is called back when the proxy
     * connects, so any results arrive after this method returns; all four collectors share one
     * state array.
     */
    protected void findBluetoothProfiles() {
        try {
            int[] profileState= {BluetoothProfile.STATE_DISCONNECTING, BluetoothProfile.STATE_DISCONNECTED, BluetoothProfile.STATE_CONNECTED, BluetoothProfile.STATE_CONNECTING};

            // On a device without Bluetooth this is null, and the NullPointerException on the next
            // line is caught and logged below.
            BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            bluetoothAdapter.getProfileProxy(getApplicationContext(), new A2dpDeviceCollector(this, profileState), BluetoothProfile.A2DP);
            bluetoothAdapter.getProfileProxy(getApplicationContext(), new HeadsetDeviceCollector(this, profileState), BluetoothProfile.HEADSET);
            bluetoothAdapter.getProfileProxy(getApplicationContext(), new HealthDeviceCollector(this, profileState), BluetoothProfile.HEALTH);
            bluetoothAdapter.getProfileProxy(getApplicationContext(), new GattDeviceCollector(this, profileState), BluetoothProfile.GATT);
        } catch (Exception exception) {
            exception.printStackTrace();
            Logger.writeLog("BlueWayActivity.findBluetoothDeviceProfile", exception.getMessage());
        }
    }

    /**
     * Probes the URL with a HEAD request on a background thread, then posts OpenWebRunnable if it
     * answered or HelpPolicyRunnable otherwise.
     */
    @SuppressLint("StaticFieldLeak")
    protected class UrlCheckTask extends AsyncTask<Void, Void, Void> {
        private String url;
        Boolean helpPage;
        // owning activity, used by the runnables posted from this task
        final BaseActivity activity = BaseActivity.this;

        UrlCheckTask(String url, Boolean helpPage) {
            this.url = url;
            this.helpPage = helpPage;
        }

        /**
         * Any response code other than 404 counts as existing, e.g. 200, 301 or 500; a malformed
         * URL or failed connection throws, is printed, and yields false.
         */
        private boolean urlExists(String url) {
            boolean result = false;
            try {
                HttpURLConnection urlConnection = (HttpURLConnection) new URL(url).openConnection();
                urlConnection.setRequestMethod("HEAD");
                if (urlConnection.getResponseCode() != HttpURLConnection.HTTP_NOT_FOUND) {
                    result = true;
                }
            } catch (Exception exception) {
                exception.printStackTrace();
            }
            return result;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            if (urlExists(url)) {
                runOnUiThread(new OpenWebRunnable(this));
            } else {
                runOnUiThread(new HelpPolicyRunnable(this));
            }
            return null;
        }
    }
}
