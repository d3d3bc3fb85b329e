/*
 * Drives the app picker from a tab. Two apps are installed, and the Bicycle tab's app image opens
 * AppsActivity. The test waits until the picker's list is filled and its loader thread has ended.
 * It then checks the label order and taps the Maps row three times against stored settings.
 * Finally it goes back and checks the refresh broadcast, the tab's caption and what a new main
 * screen shows.
 */
package com.tools.netgel.blueway;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AppsActivityTest {
    /**
     * Counts live threads named with the "pool-" prefix that Executors thread pools use by
     * default. Compared with a count taken before the picker opens, it tells when the background
     * loader has finished.
     */
    private static long poolThreads() {
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t.getName().startsWith("pool-")).count();
    }

    @Test
    public void tappingAnAppChoosesItTappingAgainClearsItAndBackShowsItOnTheTab() {
        TestApp.installApp("org.example.radio", "Radio");
        // A label with a style span, as some apps have.
        SpannableString styled = new SpannableString("Maps");
        // The bold span covers all four characters, so the label is a Spanned rather than a
        // String; getLabel is still expected to give plain "Maps".
        styled.setSpan(new StyleSpan(Typeface.BOLD), 0, 4, 0);
        TestApp.installApp("org.example.maps", styled);
        MainActivity main = TestApp.startMain();
        ActivityFragment bicycle = TestApp.tab(main, "Bicycle");
        // The baseline is taken before the click, so only threads the picker starts are awaited.
        long pools = poolThreads();
        bicycle.getView().findViewById(R.id.appImageView).performClick();
        AppsActivity apps = TestApp.next(main, AppsActivity.class);
        TestApp.waitFor(() -> apps.appListView.getAdapter() != null);
        // The loading thread ends once the list is in.
        TestApp.waitFor(() -> poolThreads() <= pools);
        ListAdapter adapter = apps.appListView.getAdapter();
        assertEquals(View.INVISIBLE, apps.progressBar.getVisibility());

        // The launchable apps, sorted by label.
        int maps = -1;
        // Starts at 1 so each label is compared with the one before it. The order checked is
        // String.compareTo, which is case-sensitive.
        for (int i = 1; i < adapter.getCount(); i++) {
            String previous = ((AppsActivity.AppInfo) adapter.getItem(i - 1)).getLabel();
            String label = ((AppsActivity.AppInfo) adapter.getItem(i)).getLabel();
            assertEquals(true, previous.compareTo(label) <= 0);
            if (label.equals("Maps")) {
                maps = i;
            }
        }
        // The Maps row is built straight from the adapter, so its click listeners are the ones
        // exercised.
        View row = adapter.getView(maps, null, apps.appListView);
        row.findViewById(R.id.linearLayout).performClick();
        // Index 1 of the stored recognitions is the one this test expects the Bicycle tab to edit.
        assertEquals("org.example.maps", apps.recognized.getApp().getValue());
        assertEquals("org.example.maps", new Settings(apps).getActivitiesRecognized().get(1).getApp().getValue());
        // A second tap on the chosen app clears it, leaving a null package.
        row.findViewById(R.id.linearLayout).performClick();
        assertNull(new Settings(apps).getActivitiesRecognized().get(1).getApp().getValue());
        // A third tap chooses Maps again, so going back has an app to hand to the tab.
        row.findViewById(R.id.linearLayout).performClick();

        apps.findViewById(R.id.backImageView).performClick();
        TestApp.idle();
        List<Intent> broadcasts = shadowOf(TestApp.app()).getBroadcastIntents();
        // The last broadcast is checked, so it must be the one the back tap sent; it is addressed
        // to this app's own package.
        Intent result = broadcasts.get(broadcasts.size() - 1);
        assertEquals(ActivityFragment.actionRefreshAppActivity, result.getAction());
        assertEquals(apps.getPackageName(), result.getPackage());
        assertEquals("Maps", ((TextView) bicycle.getView().findViewById(R.id.appTextView)).getText().toString());
        assertEquals(View.VISIBLE, bicycle.getView().findViewById(R.id.appRunTextView).getVisibility());
        // A new main screen shows Maps too, so the choice is read back from storage, not only from
        // the open fragment.
        ActivityFragment next = TestApp.tab(TestApp.startMain(), "Bicycle");
        assertEquals("Maps", ((TextView) next.getView().findViewById(R.id.appTextView)).getText().toString());
    }
}
