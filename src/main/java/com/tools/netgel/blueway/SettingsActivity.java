/*
 * Settings screen. onCreate loads the stored language, interval and flags into two spinners and
 * five checkboxes, then attaches listeners that receive this activity. Leaving through the Back
 * view or the back key goes through closeOrConfirm, which either finishes or asks to restart when
 * the chosen language or interval differs from the running values, or when changed is set. The
 * other click handlers open the about screen, a privacy page check, the store page and a mail
 * chooser. Both adapters copy a TreeMap keyed by spinner position into an entry list, and each
 * bound row gets its own click listener carrying its entry and position.
 */
package com.tools.netgel.blueway;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class SettingsActivity extends BaseActivity {
    BlueWaySpinner languageSpinner;
    BlueWaySpinner intervalSpinner;
    /**
     * Language code loaded from settings in onCreate; closeOrConfirm compares it with the static
     * language in use.
     */
    String selectedLanguage;
    /**
     * Set back to false once settings are loaded; when true, closeOrConfirm asks for a restart
     * even if language and interval both match.
     */
    Boolean changed = false;
    /**
     * Interval in seconds, replaced in onCreate by the stored value. A stored value outside 5, 10,
     * 15, 20 and 30 is kept here even though the spinner then shows 15 seconds.
     */
    Integer interval = 10;

    private void closeOrConfirm() {
        // Finishes directly only when everything agrees. For example, language "en-US" with
        // selectedLanguage "en-US", intervalSeconds 10 with interval 10, and changed false
        // finishes the activity. Any mismatch in either pair, or changed true, shows the restart
        // dialog instead.
        if (!(language.equals(selectedLanguage) && BlueWayService.intervalSeconds.equals(interval)) || changed)
            showRestartDialog();
        else
            this.finish();
    }

    private void showRestartDialog() {
        try {
            // Show alert dialog
            AlertDialog.Builder dialog = new AlertDialog.Builder(this);
            // A TextView is used as the title so its size, color, padding and gravity can be set,
            // which a plain title string would not allow.
            TextView title = new TextView(this);
            title.setText(R.string.restart_app_message);
            title.setTextSize(14);
            title.setTextColor(getResources().getColor(R.color.white));
            title.setPadding(70, 70, 70, 0);
            title.setGravity(Gravity.FILL);
            dialog.setCustomTitle(title);

            // Restart button
            dialog.setPositiveButton(R.string.restart, new ConfirmDialogListener(this));
            // Cancel button
            dialog.setNegativeButton(android.R.string.cancel, new CancelDialogListener(this));

            // ConfirmDialogListener and CancelDialogListener, set as the button handlers above,
            // each get this activity, so what restart and cancel do is decided there.
            AlertDialog alertDialog = dialog.create();
            // getWindow can be null, so the background is recolored only when a window exists.
            if (alertDialog.getWindow() != null)
                alertDialog.getWindow().setBackgroundDrawableResource(R.color.dark_blue);
            alertDialog.show();

            // Button colors are set after show because an AlertDialog's buttons are only available
            // once it has been shown; the null checks cover getButton returning nothing.
            Button cancelButton = alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE);
            if (cancelButton != null)
                cancelButton.setTextColor(getResources().getColor(R.color.white));

            Button yesButton = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
            if (yesButton != null)
                yesButton.setTextColor(getResources().getColor(R.color.white));
        } catch (Exception e) {
            // Any failure while building or showing the dialog is printed and logged, not
            // rethrown, so the activity stays open with no dialog.
            e.printStackTrace();
            Logger.writeLog("SettingsActivity.showAlertDialogRestartApplication", e.getMessage());
        }
    }

    public void AboutActivity(View view) { startActivity(new Intent(this.getBaseContext(), AboutActivity.class)); }

    public void Back(View view) { closeOrConfirm(); }

    public void PrivacyPolicy(View view) {
        // The target goes into the static WebActivity.url before the check starts; the help menu
        // item writes the same field. This path passes false to UrlCheckTask, where the help path
        // passes true.
        WebActivity.url = "https://privacy.example/";

        UrlCheckTask urlCheckTask = new UrlCheckTask(WebActivity.url, false);

        // core pool = 60, max pool = 80, keepAliveTime = 10 sec, max pending tasks in queue = 80
        BlockingQueue<Runnable> workQueue = new LinkedBlockingQueue<>(80);
        // With 60 core threads, the pool starts a thread for this single task instead of queueing
        // it.
        ThreadPoolExecutor executor = new ThreadPoolExecutor(60, 80, 10,
                TimeUnit.SECONDS, workQueue);
        urlCheckTask.executeOnExecutor(executor);
        // Shut down once the task is queued, so the pool's thread ends with the check.
        executor.shutdown();
    }

    public void RateApp(View view) {
        try {
            // Tries the store app's market: scheme first. If no app handles it, this falls back to
            // the store's web page, and if that also has no handler, a toast is shown instead of
            // an exception escaping.
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + this.getPackageName())));
        } catch (android.content.ActivityNotFoundException anfe) {
            try {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + this.getPackageName())));
            } catch (android.content.ActivityNotFoundException anfe1) {
                showToast("You don't have any app that can open this link");
            }
        }
    }

    public void SendMail(View view) {
        // ACTION_SENDTO with a mailto URI limits the choice to apps that handle mail; the chooser
        // is titled with the send_mail string.
        Intent mailIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts(
                "mailto", "support@example.com", null));
        startActivity(Intent.createChooser(mailIntent, getResources().getString(R.string.send_mail)));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);

        // setStatusBarColor exists only from Lollipop on; older versions keep the default status
        // bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(R.color.dark_dark_blue));
        }

        setLanguage(language);

        LinearLayout linearLayoutLanguage = findViewById(R.id.linearLayoutLanguage);
        linearLayoutLanguage.setBackgroundResource(R.drawable.click_selector);

        LinearLayout linearLayoutAbout = findViewById(R.id.linearLayoutAbout);
        linearLayoutAbout.setBackgroundResource(R.drawable.click_selector);

        LinearLayout linearLayoutRate = findViewById(R.id.linearLayoutRate);
        linearLayoutRate.setBackgroundResource(R.drawable.click_selector);

        LinearLayout linearLayoutPrivacyPolicy = findViewById(R.id.linearLayoutPrivacyPolicy);
        linearLayoutPrivacyPolicy.setBackgroundResource(R.drawable.click_selector);

        LinearLayout linearLayoutMail = findViewById(R.id.linearLayoutMail);
        linearLayoutMail.setBackgroundResource(R.drawable.click_selector);

        CheckBox checkBoxDisableAutoStart = findViewById(R.id.checkBoxDisableAutoStart);
        CheckBox checkBoxDisableService = findViewById(R.id.checkBoxDisableService);
        CheckBox checkBoxEnableSound = findViewById(R.id.checkBoxEnableSound);
        CheckBox checkBoxHideIcon = findViewById(R.id.checkBoxHideIcon);
        CheckBox checkBoxHideLog = findViewById(R.id.checkBoxHideLog);
        TextView textViewInterval = findViewById(R.id.textViewInterval);
        TextView textViewIntervalDetails = findViewById(R.id.textViewIntervalDetails);
        intervalSpinner = findViewById(R.id.spinnerInterval);

        // The keys are spinner positions 0 to 9. A TreeMap iterates in key order, so the adapter's
        // entry list lines up with the positions used by the switch below.
        Map<Integer, LanguageOption> languageMap = new TreeMap<>();
        languageMap.put(0, new LanguageOption(R.drawable.flag_de_de, "de-DE", getResources().getString(R.string.german)));
        languageMap.put(1, new LanguageOption(R.drawable.flag_el_gr, "el-GR", getResources().getString(R.string.greek)));
        languageMap.put(2, new LanguageOption(R.drawable.flag_en_gb, "en-GB", getResources().getString(R.string.english_gb)));
        languageMap.put(3, new LanguageOption(R.drawable.flag_en_us, "en-US", getResources().getString(R.string.english_us)));
        languageMap.put(4, new LanguageOption(R.drawable.flag_es_es, "es-ES", getResources().getString(R.string.spanish)));
        languageMap.put(5, new LanguageOption(R.drawable.flag_fr_fr, "fr-FR", getResources().getString(R.string.french)));
        languageMap.put(6, new LanguageOption(R.drawable.flag_it_it, "it-IT", getResources().getString(R.string.italian)));
        languageMap.put(7, new LanguageOption(R.drawable.flag_pl_pl, "pl-PL", getResources().getString(R.string.polish)));
        languageMap.put(8, new LanguageOption(R.drawable.flag_ru_ru, "ru-RU", getResources().getString(R.string.russian)));
        languageMap.put(9, new LanguageOption(R.drawable.flag_tr_tr, "tr-TR", getResources().getString(R.string.turkish)));
        LanguageAdapter languageAdapter = new LanguageAdapter(this, R.layout.language_item, languageMap);

        languageSpinner = findViewById(R.id.spinnerLanguage);
        languageSpinner.setAdapter(languageAdapter);
        languageSpinner.getBackground().setColorFilter(getResources().getColor(R.color.dark_grey), PorterDuff.Mode.SRC_ATOP);

        // The constructor already copied all ten entries. Clearing before addItems keeps the list
        // at ten rows instead of twenty.
        languageAdapter.clearItems();
        languageAdapter.addItems(languageMap);
        languageAdapter.notifyDataSetChanged();

        selectedLanguage = settings.getLanguage();

        // Maps the stored language code to its spinner position. A code not in the list selects
        // position 2 (en-GB), while selectedLanguage keeps the stored code, so closeOrConfirm
        // still compares that code.
        switch (selectedLanguage) {
            case "de-DE":
                languageSpinner.setSelection(0);
                break;

            case "el-GR":
                languageSpinner.setSelection(1);
                break;

            case "en-GB":
                languageSpinner.setSelection(2);
                break;

            case "en-US":
                languageSpinner.setSelection(3);
                break;

            case "es-ES":
                languageSpinner.setSelection(4);
                break;

            case "fr-FR":
                languageSpinner.setSelection(5);
                break;

            case "it-IT":
                languageSpinner.setSelection(6);
                break;

            case "pl-PL":
                languageSpinner.setSelection(7);
                break;

            case "ru-RU":
                languageSpinner.setSelection(8);
                break;

            case "tr-TR":
                languageSpinner.setSelection(9);
                break;

            default:
                languageSpinner.setSelection(2);
                break;
        }

        // Keys 0 to 4 are the spinner positions for 5, 10, 15, 20 and 30 seconds, in that order.
        Map<Integer, IntervalOption> intervalMap = new TreeMap<>();
        intervalMap.put(0, new IntervalOption(5, getResources().getString(R.string.five_seconds)));
        intervalMap.put(1, new IntervalOption(10, getResources().getString(R.string.ten_seconds)));
        intervalMap.put(2, new IntervalOption(15, getResources().getString(R.string.fifteen_seconds)));
        intervalMap.put(3, new IntervalOption(20, getResources().getString(R.string.twenty_seconds)));
        intervalMap.put(4, new IntervalOption(30, getResources().getString(R.string.thirty_seconds)));
        IntervalAdapter intervalAdapter = new IntervalAdapter(this, R.layout.interval_item, intervalMap);

        intervalSpinner.setAdapter(intervalAdapter);
        // Same refill as the language adapter: five rows, not ten.
        intervalAdapter.clearItems();
        intervalAdapter.addItems(intervalMap);
        intervalAdapter.notifyDataSetChanged();

        interval = BaseActivity.settings.getInterval();

        // A stored interval of 25 matches no case, so position 2 (15 seconds) is selected and
        // interval stays 25.
        switch (interval) {
            case 5:
                intervalSpinner.setSelection(0);
                break;

            case 10:
                intervalSpinner.setSelection(1);
                break;

            case 15:
                intervalSpinner.setSelection(2);
                break;

            case 20:
                intervalSpinner.setSelection(3);
                break;

            case 30:
                intervalSpinner.setSelection(4);
                break;

            default:
                intervalSpinner.setSelection(2);
                break;
        }

        BlueWayService.recognitionDisabled = BaseActivity.settings.getDisableService();
        // Cleared after loading, so restoring stored values alone never triggers the restart
        // prompt.
        changed = false;

        // A value of 0 means recognition is on: the interval label, details and spinner are dark
        // grey and the spinner is enabled. Any other value turns them light grey and disables the
        // spinner.
        if (BlueWayService.recognitionDisabled == 0) {
            checkBoxDisableService.setChecked(false);
            textViewInterval.setTextColor(getResources().getColor(R.color.dark_grey));
            textViewIntervalDetails.setTextColor(getResources().getColor(R.color.dark_grey));
            intervalSpinner.setEnabled(true);
            intervalSpinner.getBackground().setColorFilter(getResources().getColor(R.color.dark_grey), PorterDuff.Mode.SRC_ATOP);
        } else {
            checkBoxDisableService.setChecked(true);
            textViewInterval.setTextColor(getResources().getColor(R.color.light_grey));
            textViewIntervalDetails.setTextColor(getResources().getColor(R.color.light_grey));
            intervalSpinner.setEnabled(false);
            intervalSpinner.getBackground().setColorFilter(getResources().getColor(R.color.light_grey), PorterDuff.Mode.SRC_ATOP);
        }

        // Enable OnCheckedChangeListener
        checkBoxDisableService.setOnCheckedChangeListener(new DisableServiceCheckListener(this, textViewInterval, textViewIntervalDetails, intervalAdapter, intervalMap));

        BlueWayService.autoStartDisabled = BaseActivity.settings.getDisableAutoStart();
        changed = false;
        // Each checkbox, including the disable-service one, is set from its stored flag before its
        // listener is attached, so restoring state fires no listener. A nonzero flag shows as
        // checked.
        checkBoxDisableAutoStart.setChecked(!(BlueWayService.autoStartDisabled == 0));
        checkBoxDisableAutoStart.setOnCheckedChangeListener(new DisableAutoStartCheckListener(this));

        ActivityRecognizedService.soundEnabled = settings.getEnableSound();
        checkBoxEnableSound.setChecked(!(ActivityRecognizedService.soundEnabled == 0));
        checkBoxEnableSound.setOnCheckedChangeListener(new EnableSoundCheckListener(this));

        ActivityRecognizedService.notificationHidden = settings.getHideIcon();
        checkBoxHideIcon.setChecked(!(ActivityRecognizedService.notificationHidden == 0));
        checkBoxHideIcon.setOnCheckedChangeListener(new HideIconCheckListener(this));

        // The hide-log value goes to BaseActivity.logFlag and is copied to
        // ActivityRecognizedService.logFlag, so both hold the same value.
        logFlag = settings.getHideLog();
        ActivityRecognizedService.logFlag = BaseActivity.logFlag;
        checkBoxHideLog.setChecked(!(BaseActivity.logFlag == 0));
        checkBoxHideLog.setOnCheckedChangeListener(new HideLogCheckListener(this));
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes the key: the menu key does nothing here, and back goes through
        // closeOrConfirm instead of the default finish.
        switch(keyCode) {
            case KeyEvent.KEYCODE_MENU:
                return true;

            case KeyEvent.KEYCODE_BACK:
                closeOrConfirm();
                return true;

            default:
                return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * Pairs an interval in seconds with its localized label for one spinner row.
     */
    class IntervalOption {
        Integer seconds;
        String label;

        IntervalOption(Integer seconds, String label) {
            this.seconds = seconds;
            this.label = label;
        }
    }

    class IntervalAdapter extends BaseAdapter {
        // owning activity, used by the row listeners
        final SettingsActivity activity = SettingsActivity.this;
        private Context context;
        private int layoutResourceId;
        private ArrayList<Map.Entry<Integer, IntervalOption>> categoryMapList;

        /**
         * Entries are copied in the map's iteration order, which for the TreeMap passed from
         * onCreate is ascending position.
         */
        IntervalAdapter(Context context, int layoutResourceId, Map<Integer, IntervalOption> map) {
            this.context = context;
            this.layoutResourceId = layoutResourceId;
            categoryMapList = new ArrayList<>();
            categoryMapList.addAll(map.entrySet());
        }

        // Invokes the Spinner's protected onDetachedFromWindow through reflection
        void detachSpinner(Spinner spinner) {
            // Reflection failures, such as the method not being found, are printed and swallowed,
            // so the call returns normally either way.
            try {
                Method m = Spinner.class.getDeclaredMethod("onDetachedFromWindow");
                m.setAccessible(true);
                m.invoke(spinner);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        void clearItems() {
            categoryMapList.clear();
        }

        void addItems(Map<Integer, IntervalOption> map) {
            categoryMapList.addAll(map.entrySet());
        }

        class IntervalViewHolder {
            TextView title;
            TextView position;
            LinearLayout row;
        }

        @Override
        public int getCount() {
            return categoryMapList.size();
        }

        @Override
        public Map.Entry<Integer, IntervalOption> getItem(int position) {
            // A position outside 0 to getCount() - 1 throws IndexOutOfBoundsException.
            return categoryMapList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0, so ids do not tell rows apart.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            IntervalViewHolder  holder;
            View v = convertView;

            // A row is inflated only when no recycled view is offered. Its child views are looked
            // up once and stored as the tag, and a recycled view reuses that tag, so convertView
            // must come from this adapter's layout.
            if (v == null) {
                LayoutInflater inflater = ((Activity) context).getLayoutInflater();
                v = inflater.inflate(layoutResourceId, parent, false);

                holder = new IntervalViewHolder();

                holder.title = v.findViewById(R.id.textViewInterval);
                holder.position = v.findViewById(R.id.textViewIntervalPosition);
                holder.row = v.findViewById(R.id.linearLayoutInterval);

                v.setTag(holder);
            } else {
                holder = (IntervalViewHolder) v.getTag();
            }

            Map.Entry<Integer, IntervalOption> category = getItem(position);
            holder.title.setText((category.getValue()).label);

            // The color is read each time a row is bound, so rows bound after recognitionDisabled
            // changes show the new shade.
            if (BlueWayService.recognitionDisabled == 0)
                holder.title.setTextColor(getResources().getColor(R.color.dark_grey));
            else
                holder.title.setTextColor(getResources().getColor(R.color.light_grey));

            // Holds the index as text; for example, the 20-second row gets "3".
            holder.position.setText(String.valueOf(position));
            // A new listener is made on every bind with this adapter, the entry and its position,
            // so a recycled row reports the entry it now shows.
            holder.row.setOnClickListener(new IntervalItemClickListener(this, category, position));

            return v;
        }
    }

    /**
     * One language choice: flag drawable, locale code such as "it-IT", and localized display name.
     */
    class LanguageOption {
        int flagResId;
        String code;
        String name;

        LanguageOption(int flagResId, String code, String name) {
            this.flagResId = flagResId;
            this.code = code;
            this.name = name;
        }
    }

    /**
     * Language spinner adapter with the same entry list, refill and view-holder pattern as
     * IntervalAdapter; rows also show a flag and the language code.
     */
    class LanguageAdapter extends BaseAdapter {
        // owning activity, used by the row listeners
        final SettingsActivity activity = SettingsActivity.this;
        private Context context;
        private int layoutResourceId;
        private ArrayList<Map.Entry<Integer, LanguageOption>> categoryMapList;

        LanguageAdapter(Context context, int layoutResourceId, Map<Integer, LanguageOption> map) {
            this.context = context;
            this.layoutResourceId = layoutResourceId;
            categoryMapList = new ArrayList<>();
            categoryMapList.addAll(map.entrySet());
        }

        // Invokes the Spinner's protected onDetachedFromWindow through reflection
        void detachSpinner(Spinner spinner) {
            // As in IntervalAdapter, reflection failures are printed and swallowed.
            try {
                Method m = Spinner.class.getDeclaredMethod("onDetachedFromWindow");
                m.setAccessible(true);
                m.invoke(spinner);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        void clearItems() {
            categoryMapList.clear();
        }

        void addItems(Map<Integer, LanguageOption> map) {
            categoryMapList.addAll(map.entrySet());
        }

        class LanguageViewHolder {
            ImageView flag;
            TextView name;
            TextView code;
            TextView position;
            LinearLayout row;
        }

        @Override
        public int getCount() {
            return categoryMapList.size();
        }

        @Override
        public Map.Entry<Integer, LanguageOption> getItem(int position) {
            return categoryMapList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            LanguageViewHolder  holder;
            View v = convertView;

            // Child views are looked up only for a newly inflated row; a recycled row reuses its
            // stored holder.
            if (v == null) {
                LayoutInflater inflater = ((Activity) context).getLayoutInflater();
                v = inflater.inflate(layoutResourceId, parent, false);

                holder = new LanguageViewHolder();

                holder.flag = v.findViewById(R.id.imageViewCountry);
                holder.name = v.findViewById(R.id.textViewLanguageName);
                holder.code = v.findViewById(R.id.textViewLanguageCode);
                holder.position = v.findViewById(R.id.textViewLanguagePosition);
                holder.row = v.findViewById(R.id.linearLayoutLanguage);

                v.setTag(holder);
            } else {
                holder = (LanguageViewHolder) v.getTag();
            }

            Map.Entry<Integer, LanguageOption> category = getItem(position);
            holder.flag.setImageResource(category.getValue().flagResId);
            holder.name.setText((category.getValue()).name);
            holder.code.setText((category.getValue()).code);
            holder.position.setText(String.valueOf(position));
            // Each bind attaches a fresh listener carrying the entry and position this row now
            // shows.
            holder.row.setOnClickListener(new LanguageItemClickListener(this, category, position));

            return v;
        }
    }

}
