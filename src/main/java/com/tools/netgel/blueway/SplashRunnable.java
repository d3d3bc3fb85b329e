/*
 * Opens MainActivity from the splash screen, then finishes the splash activity, so pressing back
 * does not return to it.
 */
package com.tools.netgel.blueway;

import android.content.Intent;

class SplashRunnable implements Runnable {
    final SplashActivity activity;

    SplashRunnable(SplashActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        Intent mainIntent = new Intent(activity, MainActivity.class);
        activity.startActivity(mainIntent);
        activity.finish();
    }
}
