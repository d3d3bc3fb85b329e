/*
 * Refreshes the fragment's app label, icon and run text from a recognition result received by the
 * parent receiver. It acts only when the result's activity code matches the fragment's current
 * activityResult code, and then replaces that stored result before reading its app value. With a
 * package name set, the package manager supplies the label and icon, and the label is shown bold
 * in dark blue. With no package set, or when the package cannot be found, a placeholder is shown:
 * the run text is hidden, the no-apps string appears in dark grey with the normal typeface, and
 * the generic apps drawable is used.
 */
package com.tools.netgel.blueway;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.view.View;

// class for updating activity label views
class AppLabelUpdater implements Runnable {
    /**
     * Receiver whose fragment holds the views and the current activityResult that run compares
     * against and overwrites.
     */
    final ActivityFragment.ActivityReceiver parent;
    final RecognitionResult activity;
    final Typeface boldTypeface;
    final Typeface normalTypeface;

    /**
     * Bold comes before normal in this argument list, unlike DeviceLabelUpdater, so callers must
     * pass them in this order; bold is for a resolved app, normal for the placeholder.
     */
    AppLabelUpdater(ActivityFragment.ActivityReceiver parent, RecognitionResult activity, Typeface boldTypeface, Typeface normalTypeface) {
        this.parent = parent;
        this.activity = activity;
        this.boldTypeface = boldTypeface;
        this.normalTypeface = normalTypeface;
    }

    // update activity text and image views
    public void run() {

        // check if the class item corresponding to the received activity is the one being iterated through
        if (parent.fragment.activityResult.getActivityCode().equals(activity.getActivityCode())) {
            // update class item being iterated through
            parent.fragment.activityResult = activity;
            // A null app value skips the package lookup and goes straight to the placeholder
            // branch below.
            if (parent.fragment.activityResult.getApp().getValue() != null) {
                try {
                    final PackageManager pm = parent.fragment.getActivity().getPackageManager();
                    // getApplicationInfo throws NameNotFoundException for a package that is not
                    // installed, which moves control to the catch block.
                    ApplicationInfo info = pm.getApplicationInfo(parent.fragment.activityResult.getApp().getValue(), PackageManager.GET_META_DATA);
                    String appText = pm.getApplicationLabel(info).toString();
                    Drawable appIcon = pm.getApplicationIcon(info);
                    // change text and text formatting
                    parent.fragment.appRunText.setVisibility(View.VISIBLE);
                    parent.fragment.appText.setText(appText);
                    parent.fragment.appText.setTextColor(parent.fragment.getResources().getColor(R.color.dark_blue));
                    parent.fragment.appText.setTypeface(boldTypeface, Typeface.BOLD);
                    // apply image view
                    parent.fragment.appImage.setImageDrawable(appIcon);
                } catch (PackageManager.NameNotFoundException e) {
                    // An uninstalled package shows the no-app placeholder.
                    e.printStackTrace();
                    // These steps repeat the else branch line for line, so both must be changed
                    // together to keep the placeholder look the same.
                    parent.fragment.appRunText.setVisibility(View.GONE);
                    parent.fragment.appText.setText(parent.fragment.getResources().getString(R.string.no_apps));
                    parent.fragment.appText.setTextColor(parent.fragment.getResources().getColor(R.color.dark_grey));
                    parent.fragment.appText.setTypeface(normalTypeface, Typeface.NORMAL);
                    parent.fragment.appImage.setImageDrawable(parent.fragment.getResources().getDrawable(R.drawable.apps));
                }
            }
            else {
                // change text and text formatting
                parent.fragment.appRunText.setVisibility(View.GONE);
                parent.fragment.appText.setText(parent.fragment.getResources().getString(R.string.no_apps));
                parent.fragment.appText.setTextColor(parent.fragment.getResources().getColor(R.color.dark_grey));
                parent.fragment.appText.setTypeface(normalTypeface, Typeface.NORMAL);
                parent.fragment.appImage.setImageDrawable(parent.fragment.getResources().getDrawable(R.drawable.apps));
            }
        }
    }
}
