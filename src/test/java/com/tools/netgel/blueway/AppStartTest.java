/*
 * Checks that launching reaches the main screen with every recognition tab bound. The splash
 * activity is set up, the main looper is run for the splash delay, and the activity it started is
 * built as MainActivity. Each of the five tags is then selected on the tab host, and the looper is
 * idled so the fragment transaction runs. The fragment found under that tag is checked for a
 * recognition entry and for its disabled-service caption.
 */
package com.tools.netgel.blueway;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.fragment.app.FragmentTabHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    @Test
    public void launcherLeadsToMainActivityWithFiveBoundTabs() {
        // Grants the two Bluetooth permissions Android gives at install, before either activity is
        // created.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH, Manifest.permission.BLUETOOTH_ADMIN);
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        // The clock moves by exactly the splash delay, so a start posted for that delay has run
        // before the next started intent is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(SplashActivity.SPLASH_MILLIS));
        Intent next = shadowOf(splash.get()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // The intent recorded from the splash is passed on, so MainActivity receives whatever the
        // splash put in it.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        FragmentTabHost tabHost = main.findViewById(R.id.tabHost);
        for (String tag : new String[]{"Vehicle", "Still", "Walking", "Running", "Bicycle"}) {
            tabHost.setCurrentTabByTag(tag);
            // Tab switches commit their fragment through the main looper, so without idling the
            // fragment for the tab just chosen may not be found yet.
            shadowOf(Looper.getMainLooper()).idle();
            ActivityFragment fragment = (ActivityFragment) main.getSupportFragmentManager().findFragmentByTag(tabHost.getCurrentTabTag());
            assertNotNull(fragment.activityResult);
            TextView onOff = fragment.getView().findViewById(R.id.onOffTextView);
            // The expected caption is the tag plus " service disabled"; for example, Walking gives
            // "Walking service disabled".
            assertEquals(tag + " service disabled", onOff.getText().toString());
        }
    }
}
