/*
 * Keeps the app's configuration in an SQLite database with three tables. A name/value table holds
 * app-wide settings read with defaults. An activity table, seeded at creation, holds one row per
 * activity type. A device table holds the devices per activity. getActivitiesRecognized rebuilds a
 * fresh map from the activity and device tables on each call, and the service reads it for every
 * result. Activity and device setters only update existing rows, so codes or devices that are not
 * stored are left unchanged.
 */
package com.tools.netgel.blueway;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.google.android.gms.location.DetectedActivity;

import java.util.HashMap;
import java.util.Map;

/**
 * The app's stored settings: app-wide values (0 means off or not set), one row per recognised
 * activity keyed by its DetectedActivity type, and one row per device of an activity.
 */
public class Settings extends SQLiteOpenHelper {
    /**
     * These five types get rows. Other types such as ON_FOOT or TILTING never have a
     * configuration.
     */
    private static final int[] ACTIVITY_CODES = {DetectedActivity.IN_VEHICLE, DetectedActivity.ON_BICYCLE,
            DetectedActivity.STILL, DetectedActivity.WALKING, DetectedActivity.RUNNING};

    public Settings(Context context) {
        super(context, "blueway.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Values are kept as text and parsed by getInteger when read.
        db.execSQL("CREATE TABLE setting (name TEXT PRIMARY KEY, value TEXT)");
        db.execSQL("CREATE TABLE activity (code INTEGER PRIMARY KEY, service_enabled INTEGER, bluetooth_state INTEGER, probability INTEGER, app TEXT)");
        // The key is the pair of activity code and address, so one device can be set differently
        // for each activity.
        db.execSQL("CREATE TABLE device (activity_code INTEGER, address TEXT, name TEXT, media_audio INTEGER, call_audio INTEGER, health INTEGER, configured INTEGER, PRIMARY KEY (activity_code, address))");
        // Every activity starts switched off, turning Bluetooth on, at a 70 % threshold, with no app.
        for (int code : ACTIVITY_CODES) {
            ContentValues values = new ContentValues();
            values.put("code", code);
            values.put("service_enabled", 0);
            values.put("bluetooth_state", DeviceState.Enabled.getCode());
            values.put("probability", 70);
            // The app column is left out, so it starts as null, meaning no app.
            db.insert("activity", null, values);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    private String getValue(String name, String defaultValue) {
        try (Cursor cursor = getReadableDatabase().rawQuery("SELECT value FROM setting WHERE name = ?", new String[]{name})) {
            // A name with no row yields the default, so unset values read as 0 for the flags.
            return cursor.moveToFirst() ? cursor.getString(0) : defaultValue;
        }
    }

    private void setValue(String name, Object value) {
        ContentValues values = new ContentValues();
        values.put("name", name);
        values.put("value", String.valueOf(value));
        // Replacing on conflict makes this an insert-or-overwrite by name.
        getWritableDatabase().insertWithOnConflict("setting", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    private Integer getInteger(String name, int defaultValue) {
        // Integer.valueOf throws NumberFormatException if stored text is not numeric.
        return Integer.valueOf(getValue(name, String.valueOf(defaultValue)));
    }

    public String getLanguage() {
        return getValue("language", "en-GB");
    }

    public void setLanguage(String language) {
        setValue("language", language);
    }

    public Integer getInterval() {
        return getInteger("interval", 10);
    }

    public void setInterval(Integer interval) {
        setValue("interval", interval);
    }

    public Integer getDisableService() {
        return getInteger("disable_service", 0);
    }

    public void setDisableService(Integer disableService) {
        setValue("disable_service", disableService);
    }

    public Integer getDisableAutoStart() {
        return getInteger("disable_auto_start", 0);
    }

    public void setDisableAutoStart(Integer disableAutoStart) {
        setValue("disable_auto_start", disableAutoStart);
    }

    public Integer getEnableSound() {
        return getInteger("enable_sound", 0);
    }

    public void setEnableSound(Integer enableSound) {
        setValue("enable_sound", enableSound);
    }

    public Integer getHideIcon() {
        return getInteger("hide_icon", 0);
    }

    public void setHideIcon(Integer hideIcon) {
        setValue("hide_icon", hideIcon);
    }

    public Integer getHideLog() {
        return getInteger("hide_log", 0);
    }

    public void setHideLog(Integer hideLog) {
        setValue("hide_log", hideLog);
    }

    /**
     * Every recognised activity's configuration with its devices, keyed by DetectedActivity type.
     */
    public Map<Integer, RecognitionResult> getActivitiesRecognized() {
        Map<Integer, RecognitionResult> activities = new HashMap<>();
        SQLiteDatabase db = getReadableDatabase();
        // Each activity starts with an empty device map. A null app becomes NamedValue(null),
        // which the service checks with getValue.
        try (Cursor cursor = db.rawQuery("SELECT code, service_enabled, bluetooth_state, probability, app FROM activity", null)) {
            while (cursor.moveToNext()) {
                int code = cursor.getInt(0);
                activities.put(code, new RecognitionResult(code, cursor.getInt(1), cursor.getInt(2), cursor.getInt(3),
                        new HashMap<String, BluetoothDeviceSettings>(), new NamedValue(cursor.isNull(4) ? null : cursor.getString(4))));
            }
        }
        // name is selected before address to match the BluetoothDeviceSettings constructor order.
        // Devices are keyed by address within their activity.
        try (Cursor cursor = db.rawQuery("SELECT activity_code, name, address, media_audio, call_audio, health, configured FROM device", null)) {
            while (cursor.moveToNext()) {
                RecognitionResult activity = activities.get(cursor.getInt(0));
                // A device row whose activity has no row is dropped.
                if (activity != null) {
                    activity.getDevices().put(cursor.getString(2), new BluetoothDeviceSettings(cursor.getInt(0), cursor.getString(1),
                            cursor.getString(2), cursor.getInt(3) != 0, cursor.getInt(4) != 0, cursor.getInt(5) != 0, cursor.getInt(6) != 0));
                }
            }
        }
        return activities;
    }

    private void updateActivity(Integer activityCode, String column, Object value) {
        ContentValues values = new ContentValues();
        // A null value writes SQL NULL, which lets saveApp clear the app. Numeric text in INTEGER
        // columns is stored as an integer by SQLite's column affinity.
        values.put(column, value == null ? null : String.valueOf(value));
        // If no row has that code, nothing is written.
        getWritableDatabase().update("activity", values, "code = ?", new String[]{String.valueOf(activityCode)});
    }

    public void setServiceEnabled(Integer activityCode, boolean serviceEnabled) {
        updateActivity(activityCode, "service_enabled", serviceEnabled ? 1 : 0);
    }

    public void setBluetoothState(Integer activityCode, DeviceState bluetoothState) {
        updateActivity(activityCode, "bluetooth_state", bluetoothState.getCode());
    }

    public void setProbability(Integer activityCode, Integer probability) {
        updateActivity(activityCode, "probability", probability);
    }

    public void saveApp(Integer activityCode, String packageName) {
        updateActivity(activityCode, "app", packageName);
    }

    /**
     * Stores a device for the activity named by activityCode; a device already stored keeps its
     * flags.
     */
    public void addDeviceSettings(Integer activityCode, BluetoothDeviceSettings device) {
        ContentValues values = new ContentValues();
        values.put("activity_code", activityCode);
        values.put("address", device.getAddress());
        values.put("name", device.getDeviceName());
        values.put("media_audio", device.getMediaAudio() ? 1 : 0);
        values.put("call_audio", device.isCallAudio() ? 1 : 0);
        values.put("health", device.isHealth() ? 1 : 0);
        values.put("configured", device.isConfigured() ? 1 : 0);
        // Ignoring conflicts means a second add of the same activity and address keeps the stored
        // row, including its name.
        getWritableDatabase().insertWithOnConflict("device", null, values, SQLiteDatabase.CONFLICT_IGNORE);
    }

    public void removeDeviceSettings(Integer activityCode, String address) {
        getWritableDatabase().delete("device", "activity_code = ? AND address = ?", new String[]{String.valueOf(activityCode), address});
    }

    private void updateDevice(Integer activityCode, String address, String column, boolean value) {
        ContentValues values = new ContentValues();
        values.put(column, value ? 1 : 0);
        // Booleans are stored as 1 or 0. A pair that is not stored matches no row, so nothing
        // changes.
        getWritableDatabase().update("device", values, "activity_code = ? AND address = ?", new String[]{String.valueOf(activityCode), address});
    }

    public void saveMediaAudio(Integer activityCode, String address, boolean mediaAudio) {
        updateDevice(activityCode, address, "media_audio", mediaAudio);
    }

    public void saveCallAudio(Integer activityCode, String address, boolean callAudio) {
        updateDevice(activityCode, address, "call_audio", callAudio);
    }

    public void saveHealthProfile(Integer activityCode, String address, boolean health) {
        updateDevice(activityCode, address, "health", health);
    }

    public void saveConfigured(Integer activityCode, String address, boolean configured) {
        updateDevice(activityCode, address, "configured", configured);
    }
}
