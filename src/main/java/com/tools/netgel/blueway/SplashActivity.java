package com.tools.netgel.blueway;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

/**
 * The launcher: shows the app's name and icon, then SplashRunnable opens the main screen.
 */
public class SplashActivity extends Activity {
    /**
     * The tests idle the main looper for exactly this long before they look for the main screen.
     */
    static final long SPLASH_MILLIS = 1500;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        // Posted on the main looper, so SplashRunnable runs on the UI thread once the delay has
        // passed.
        new Handler(Looper.getMainLooper()).postDelayed(new SplashRunnable(this), SPLASH_MILLIS);
    }
}
