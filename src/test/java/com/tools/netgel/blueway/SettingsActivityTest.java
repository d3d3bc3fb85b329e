/*
 * Checks the settings screen opened from the main screen's overflow menu. It covers check boxes
 * that save and apply at once, and a language, interval and service change that asks to restart.
 * It also covers the cancel path and the about, rate, mail and privacy policy rows. Saved values
 * are read back through a new Settings object on the main activity, and reopening the screens
 * shows that they persist across starts.
 */
package com.tools.netgel.blueway;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {
    /**
     * setChecked fires the box's change listener as a tap would, and that listener is what saves
     * and applies the setting.
     */
    private static void check(SettingsActivity settings, int id) {
        ((CheckBox) settings.findViewById(id)).setChecked(true);
    }

    private static boolean isChecked(SettingsActivity settings, int id) {
        return ((CheckBox) settings.findViewById(id)).isChecked();
    }

    @Test
    public void checkBoxesAreSavedAndShownAgain() {
        MainActivity main = TestApp.startMain();
        SettingsActivity settings = TestApp.openSettings(main);
        NotificationManager notifications = (NotificationManager) settings.getSystemService(NotificationManager.class);
        check(settings, R.id.checkBoxDisableAutoStart);
        check(settings, R.id.checkBoxEnableSound);
        check(settings, R.id.checkBoxHideLog);
        check(settings, R.id.checkBoxHideIcon);
        // With hide icon checked, no notification is posted; unchecking it posts one and checking
        // it again removes it, so the icon follows the box at once.
        assertEquals(0, shadowOf(notifications).size());
        ((CheckBox) settings.findViewById(R.id.checkBoxHideIcon)).setChecked(false);
        assertEquals(1, shadowOf(notifications).size());
        check(settings, R.id.checkBoxHideIcon);
        assertEquals(0, shadowOf(notifications).size());
        // Checking hide log sets the shared BaseActivity.logFlag to 1 straight away.
        assertEquals(Integer.valueOf(1), BaseActivity.logFlag);
        // These take effect at once: leaving asks for no restart.
        settings.Back(null);
        assertTrue(settings.isFinishing());

        // A new Settings on the main activity reads the stored values, so this proves they were
        // written and not just held by the screen.
        Settings stored = new Settings(main);
        assertEquals(Integer.valueOf(1), stored.getDisableAutoStart());
        assertEquals(Integer.valueOf(1), stored.getEnableSound());
        assertEquals(Integer.valueOf(1), stored.getHideIcon());
        assertEquals(Integer.valueOf(1), stored.getHideLog());
        SettingsActivity again = TestApp.openSettings(TestApp.startMain());
        assertTrue(isChecked(again, R.id.checkBoxDisableAutoStart) && isChecked(again, R.id.checkBoxEnableSound)
                && isChecked(again, R.id.checkBoxHideIcon) && isChecked(again, R.id.checkBoxHideLog));
        // Disable service was left alone and must stay unchecked, which shows the reload does not
        // tick every box.
        assertFalse(isChecked(again, R.id.checkBoxDisableService));
    }

    @Test
    public void restartSavesLanguageIntervalAndDisabledServiceThenRestartsTheApp() {
        MainActivity main = TestApp.startMain();
        SettingsActivity settings = TestApp.openSettings(main);
        SettingsActivity.LanguageAdapter languages = (SettingsActivity.LanguageAdapter) settings.languageSpinner.getAdapter();
        // Clicking the row layout of adapter item 6 is what selects a language, and item 6 maps to
        // the code it-IT; idle runs the work the click posts before the selection is read.
        languages.getView(6, null, settings.languageSpinner).findViewById(R.id.linearLayoutLanguage).performClick();
        TestApp.idle();
        assertEquals("it-IT", settings.selectedLanguage);
        assertEquals(6, settings.languageSpinner.getSelectedItemPosition());
        SettingsActivity.IntervalAdapter intervals = (SettingsActivity.IntervalAdapter) settings.intervalSpinner.getAdapter();
        // Interval item 3 maps to the value 20 in the same way.
        intervals.getView(3, null, settings.intervalSpinner).findViewById(R.id.linearLayoutInterval).performClick();
        TestApp.idle();
        assertEquals(Integer.valueOf(20), settings.interval);
        check(settings, R.id.checkBoxDisableService);
        // Disabling the service greys out the interval choice.
        assertFalse(settings.intervalSpinner.isEnabled());

        settings.Back(null);
        // Unlike the check boxes, these changes make Back show an alert, and its positive button
        // saves them and restarts the app.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestApp.idle();
        assertTrue(settings.isFinishing());
        Settings stored = new Settings(main);
        assertEquals("it-IT", stored.getLanguage());
        assertEquals(Integer.valueOf(20), stored.getInterval());
        assertEquals(Integer.valueOf(1), stored.getDisableService());
        // Restarting finishes the main screen too and starts SplashActivity from it.
        assertTrue(main.isFinishing());
        Intent restart = shadowOf(main).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), restart.getComponent().getClassName());

        // The restarted app speaks the chosen language.
        MainActivity restarted = TestApp.startMain();
        // The unknown activity and probability labels now come from the Italian resources, so the
        // stored language is applied on a new start.
        assertEquals("Sconosciuta", restarted.activityLabel.getText().toString());
        assertEquals("Probabilità", ((TextView) restarted.findViewById(R.id.probabilityTextView)).getText().toString());
        // The Vehicle tab's on/off text reflects both the Italian wording and the disabled
        // service.
        ActivityFragment vehicle = TestApp.tab(restarted, "Vehicle");
        assertEquals("Veicolo servizio disattivato",
                ((TextView) vehicle.getView().findViewById(R.id.onOffTextView)).getText().toString());
    }

    @Test
    public void cancelLeavesTheChangesUnsaved() {
        MainActivity main = TestApp.startMain();
        SettingsActivity settings = TestApp.openSettings(main);
        check(settings, R.id.checkBoxDisableService);
        // Back is sent with no event object, so this path in onKeyDown works without one.
        settings.onKeyDown(android.view.KeyEvent.KEYCODE_BACK, null);
        // The negative button closes the screen without saving: disable service stays 0 and the
        // main screen keeps running.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        TestApp.idle();
        assertTrue(settings.isFinishing());
        assertEquals(Integer.valueOf(0), new Settings(main).getDisableService());
        assertFalse(main.isFinishing());
    }

    @Test
    public void aboutRatePrivacyPolicyAndMailRows() {
        SettingsActivity settings = TestApp.openSettings(TestApp.startMain());
        settings.findViewById(R.id.linearLayoutAbout).performClick();
        // About opens AboutActivity, and its version and build text are checked as shown.
        AboutActivity about = TestApp.next(settings, AboutActivity.class);
        assertEquals("Version 4.0.0.1", ((TextView) about.findViewById(R.id.textViewVersion)).getText().toString());
        assertEquals("Build 2 August 2019", ((TextView) about.findViewById(R.id.textViewBuild)).getText().toString());

        settings.findViewById(R.id.linearLayoutRate).performClick();
        // Rate starts a view of the store details link for this package.
        assertEquals("market://details?id=com.tools.netgel.blueway", shadowOf(settings).getNextStartedActivity().getDataString());

        settings.findViewById(R.id.linearLayoutMail).performClick();
        // Mail goes through a chooser, and the wrapped intent's data carries the support address
        // as its scheme specific part.
        Intent chooser = shadowOf(settings).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("support@example.com", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getData().getSchemeSpecificPart());

        // The privacy policy page is checked first; none is reachable here.
        settings.findViewById(R.id.linearLayoutPrivacyPolicy).performClick();
        assertEquals("https://privacy.example/", WebActivity.url);
        TestApp.waitFor(() -> settings.getString(R.string.no_privacy_policy_available).equals(ShadowToast.getTextOfLatestToast()));
        // No activity may start when the page check fails.
        assertNull(shadowOf(settings).getNextStartedActivity());
    }
}
