/*
 * Fills the about screen: after the layout is set, the status bar is tinted dark blue on API 21
 * and later, the version line joins a localized label with a fixed version number, and the build
 * line formats a fixed timestamp as day, full month name and year.
 */
package com.tools.netgel.blueway;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;

public class AboutActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = this.getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(this.getResources().getColor(R.color.dark_dark_blue));
        }
        TextView textViewVersion = findViewById(R.id.textViewVersion);
        textViewVersion.setText(getResources().getString(R.string.version) + " 4.0.0.1");
        TextView textViewBuilt = findViewById(R.id.textViewBuild);
        Date date = new Date(1564754212830L);
        // Uses the locale kept in BaseActivity.locale, so it must be set before this screen opens;
        // SimpleDateFormat rejects a null locale.
        SimpleDateFormat fmt = new SimpleDateFormat("d MMMM y", BaseActivity.locale);
        textViewBuilt.setText(getResources().getString(R.string.build) + " " + fmt.format(date));
    }
}
