/*
 * Lists the launcher apps on the device and highlights the one named in a recognized result.
 * onCreate reads the RecognitionResult from the launching intent, sets up the views and runs
 * AppLoadTask on a private executor. The task gathers and sorts the apps off the main thread, then
 * posts SetAdapterRunnable to fill the list and HideProgressRunnable to hide the progress bar.
 * AppAdapter binds each row, marks the app matching the recognized result in bold dark blue and
 * attaches an AppToggleClickListener; the back arrow is handled by SendResultClickListener.
 */
package com.tools.netgel.blueway;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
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

import androidx.core.content.res.ResourcesCompat;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class AppsActivity extends BaseActivity {
    ListView appListView;
    ProgressBar progressBar;

    /**
     * Read from the intent in onCreate before the load task starts; getView reads its app value
     * for every row, so it must not be null by the time the list is filled.
     */
    public RecognitionResult recognized;

    /**
     * Holds one launcher entry's label, package name and icon as read in getLaunchableApps; it has
     * no setters.
     */
    class AppInfo {
        private String label;
        private String packageName;
        private Drawable icon;

        AppInfo(String label, String packageName, Drawable icon) {
            this.label = label;
            this.packageName = packageName;
            this.icon = icon;
        }

        public Drawable getIcon() {
            return icon;
        }

        public String getLabel() {
            return label;
        }

        String getPackageName() {
            return packageName;
        }
    }

    /**
     * List adapter over the sorted apps; rows are recycled through ViewHolder tags, so every bind
     * resets the styles and the listener instead of trusting what the recycled view held.
     */
    class AppAdapter extends BaseAdapter {
        // owning activity, used by the row listeners
        final AppsActivity activity = AppsActivity.this;

        class ViewHolder {
            LinearLayout container;
            TextView labelView;
            TextView packageView;
            ImageView iconView;
        }

        private Context context;
        private List<AppInfo> apps;
        private int layoutResId;

        AppAdapter(Context context, int layoutResourceId, List<AppInfo> apps) {
            this.context = context;
            this.layoutResId = layoutResourceId;
            this.apps = apps;
        }

        @Override
        public int getCount() {
            return apps.size();
        }

        @Override
        public AppInfo getItem(int i) {
            return apps.get(i);
        }

        @Override
        public long getItemId(int i) {
            // Every row reports id 0, so ids cannot tell rows apart.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;

            // Both fonts are looked up again on each bind.
            Typeface typeFaceNormal = ResourcesCompat.getFont(context, R.font.google_sans_regular);
            Typeface typeFaceBold = ResourcesCompat.getFont(context, R.font.google_sans_medium);
            ViewHolder holder;

            if (view == null) {
                //if it's not recycled, initialize some attributes
                LayoutInflater inflater = ((Activity) context).getLayoutInflater();
                view = inflater.inflate(layoutResId, parent, false);
                holder = new ViewHolder();
                holder.container = view.findViewById(R.id.linearLayout);
                holder.labelView = view.findViewById(R.id.textviewAppName);
                holder.packageView = view.findViewById(R.id.textviewPackageName);
                holder.iconView = view.findViewById(R.id.imageViewApp);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }

            AppInfo app = getItem(position);
            // A new listener is set on each bind so a recycled row acts on the app it now shows,
            // not the one it showed before.
            holder.container.setOnClickListener(new AppToggleClickListener(this, app));
            String pkgName = app.getPackageName();
            String label = app.getLabel();
            Drawable icon = app.getIcon();
            holder.labelView.setText(label);
            holder.packageView.setText(pkgName);
            holder.iconView.setImageDrawable(icon);
            // Plain colour and weight are applied first because a recycled row may still carry the
            // bold highlight of another app.
            holder.labelView.setTextColor(getResources().getColor(R.color.dark_grey));
            holder.labelView.setTypeface(typeFaceNormal, Typeface.NORMAL);
            holder.packageView.setTextColor(getResources().getColor(R.color.dark_grey));
            holder.packageView.setTypeface(typeFaceNormal, Typeface.NORMAL);

            // Only the row whose package name equals the recognized result's app value is
            // highlighted; every other row keeps the plain style just set.
            if (app.getPackageName().equals(recognized.getApp().getValue())) {
                holder.labelView.setTextColor(getResources().getColor(R.color.dark_blue));
                holder.labelView.setTypeface(typeFaceBold, Typeface.BOLD);
                holder.packageView.setTextColor(getResources().getColor(R.color.dark_blue));
                holder.packageView.setTypeface(typeFaceBold, Typeface.BOLD);
            }
            return view;
        }
    }

    /**
     * Collects every activity that answers ACTION_MAIN with CATEGORY_LAUNCHER, so an app with two
     * launcher activities gives two entries with the same label and package. Called on the task's
     * background thread.
     */
    private List<AppsActivity.AppInfo> getLaunchableApps() {
        List<AppInfo> apps = new ArrayList<AppInfo>();
        Intent intent = new Intent(Intent.ACTION_MAIN, null);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        PackageManager packageManager = getPackageManager();
        List<ResolveInfo> infos = packageManager.queryIntentActivities(intent, 0);
        for (ResolveInfo info : infos) {
            Drawable icon = packageManager.getApplicationIcon(info.activityInfo.applicationInfo);
            String label = packageManager.getApplicationLabel(info.activityInfo.applicationInfo).toString();
            String pkgName = info.activityInfo.applicationInfo.packageName;
            apps.add(new AppInfo(label, pkgName, icon));
        }
        return apps;
    }

    /**
     * Loads the apps on the executor's thread and hands all view work to runnables posted to the
     * main thread, which reach the activity through the activity field.
     */
    @SuppressLint("StaticFieldLeak")
    protected class AppLoadTask extends AsyncTask<Void, Void, Void> {
        // owning activity, used by the runnables posted from this task
        final AppsActivity activity = AppsActivity.this;
        Context context;

        AppLoadTask(Context context) {
            this.context = context;
        }

        @Override
        protected Void doInBackground(Void... nothing) {
            List<AppInfo> apps = getLaunchableApps();
            Collections.sort(apps, new AppLabelComparator(this));
            // Posted before doInBackground returns, so on the main queue it comes ahead of the
            // onPostExecute call and the list is filled before the progress bar is hidden.
            runOnUiThread(new SetAdapterRunnable(this, apps));
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // onPostExecute already runs on the main thread, so runOnUiThread runs the runnable at
            // once.
            runOnUiThread(new HideProgressRunnable(this));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_apps);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = this.getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(this.getResources().getColor(R.color.dark_dark_blue));
        }
        setLanguage(BaseActivity.language);
        // The caller must put a RecognitionResult under "activityRecognized"; without it this
        // field stays null.
        this.recognized = (RecognitionResult) this.getIntent().getSerializableExtra("activityRecognized");
        ImageView imageViewApps = findViewById(R.id.appsImageView);
        imageViewApps.setColorFilter(getResources().getColor(R.color.dark_blue));

        progressBar = findViewById(R.id.progressBar);
        progressBar.getIndeterminateDrawable().setColorFilter(getResources().getColor(R.color.dark_blue), PorterDuff.Mode.SRC_IN);

        ImageView imageViewBackArrow = findViewById(R.id.backImageView);
        imageViewBackArrow.setOnClickListener(new SendResultClickListener(AppsActivity.this));

        appListView = findViewById(R.id.bluetoothPairedDeviceListView);
        // Both calls remove the line and the space between rows.
        appListView.setDivider(null);
        appListView.setDividerHeight(0);

        //run task
        AsyncTask<Void, Void, Void> task = new AppLoadTask(AppsActivity.this);
        // A private pool whose queue holds up to 80 waiting tasks, used for this single loading
        // task; it is shut down once the task is queued, so its thread ends with the task.
        LinkedBlockingQueue<Runnable> blockingQueue = new LinkedBlockingQueue<>(80);
        ThreadPoolExecutor executor = new ThreadPoolExecutor(60, 80, 10, TimeUnit.SECONDS, blockingQueue);
        task.executeOnExecutor(executor);
        // shutdown lets the already submitted task run to its end and only refuses further work.
        executor.shutdown();
    }

    /**
     * onDestroy, onActivityResult and onPause only defer to the superclass.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }
}
