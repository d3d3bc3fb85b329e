/*
 * Shared setup for the Robolectric tests: it starts screens the way the app does, follows started
 * intents into the next screen, and runs or waits for work queued on the main looper. Tests call
 * startMain first, then openSettings, tab or next on the screens it returns. They use waitFor
 * wherever a result is posted back from background work.
 */
package com.tools.netgel.blueway;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.widget.PopupMenu;

import androidx.fragment.app.FragmentTabHost;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowPopupMenu;

import java.util.function.BooleanSupplier;

/**
 * Test helper: starts screens as the app does and waits for their background work.
 */
final class TestApp {
    private TestApp() {
    }

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * The main screen, with the normal Bluetooth permissions that Android grants at install.
     */
    static MainActivity startMain() {
        // Permissions are granted before the activity is built, so any check it makes while being
        // created sees them.
        shadowOf(app()).grantPermissions(Manifest.permission.BLUETOOTH, Manifest.permission.BLUETOOTH_ADMIN);
        // setup takes the activity through create, start and resume, and idle then runs whatever
        // those steps posted.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        return main;
    }

    static ActivityFragment tab(MainActivity main, String tag) {
        FragmentTabHost tabHost = main.findViewById(R.id.tabHost);
        // Idle lets the tab switch add its fragment before the fragment is looked up by the same
        // tag; the cast fails if the tab holds another fragment type.
        tabHost.setCurrentTabByTag(tag);
        idle();
        return (ActivityFragment) main.getSupportFragmentManager().findFragmentByTag(tag);
    }

    /**
     * The settings screen, opened from the main screen's overflow menu.
     */
    static SettingsActivity openSettings(MainActivity main) {
        main.findViewById(R.id.menuImageView).performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        // The settings item is handed straight to the menu's click listener, as a tap on that item
        // would do.
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(R.id.settings));
        return next(main, SettingsActivity.class);
    }

    /**
     * Starts the activity that `from` asked for last, after checking its class.
     */
    static <T extends Activity> T next(Activity from, Class<T> type) {
        // Taking the next started intent also removes it, so each call follows a newer start; the
        // intent is passed on so its extras reach the new screen.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void waitFor(BooleanSupplier done) {
        // Polls for at most five seconds, every 20 ms, and runs main looper work between checks so
        // results posted from background threads get delivered; a timeout or an interrupt fails
        // the test.
        long end = System.currentTimeMillis() + 5000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            idle();
        }
    }

    /**
     * Installs a launchable app on Robolectric's package manager.
     */
    static void installApp(String packageName, CharSequence label) {
        ShadowPackageManager packageManager = shadowOf(app().getPackageManager());
        PackageInfo packageInfo = new PackageInfo();
        packageInfo.packageName = packageName;
        packageInfo.applicationInfo = new ApplicationInfo();
        packageInfo.applicationInfo.packageName = packageName;
        packageInfo.applicationInfo.nonLocalizedLabel = label;
        packageManager.installPackage(packageInfo);
        // The activity named by the package plus ".Main" gets a MAIN and LAUNCHER filter, so
        // launcher queries find the installed app.
        ComponentName component = new ComponentName(packageName, packageName + ".Main");
        packageManager.addActivityIfNotPresent(component);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        packageManager.addIntentFilterForActivity(component, filter);
    }
}
