/*
 * Drives the main screen through Robolectric. It checks the tips dialog, the double back press
 * exit, the service start, the overflow menu, the refresh broadcast and the help page check. Each
 * test starts a fresh MainActivity through TestApp, which grants permissions and runs posted work
 * first. Tests that depend on a background check poll with TestApp.waitFor until the expected
 * toast or started activity shows up.
 */
package com.tools.netgel.blueway;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.PopupMenu;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.net.InetSocketAddress;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Test
    public void tipsReminderOnlyClosesWhileNoStopsThemForGood() {
        TestApp.startMain();
        Dialog tips = ShadowDialog.getLatestDialog();
        // Closing with the reminder only hides this dialog, so the next start must show a new one.
        tips.findViewById(R.id.textViewReminder).performClick();
        assertFalse(tips.isShowing());
        TestApp.startMain();
        Dialog again = ShadowDialog.getLatestDialog();
        assertTrue(again != tips && again.isShowing());
        // Answering no must stop the tips for good, so the count of shown dialogs taken after this
        // click must not grow on the next start.
        again.findViewById(R.id.textViewNo).performClick();
        int shown = ShadowDialog.getShownDialogs().size();
        TestApp.startMain();
        assertEquals(shown, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void backOnceWarnsAndBackTwiceExits() throws Exception {
        MainActivity main = TestApp.startMain();
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(main.getString(R.string.press_again_exit), ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        // Puts a gap between the two presses; the test relies on 300 ms still counting as the
        // second press rather than a new first one.
        Thread.sleep(300);
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(main.isFinishing());
    }

    @Test
    public void startsTheServiceAndOverflowMenuOpensSettings() {
        MainActivity main = TestApp.startMain();
        Intent service = shadowOf(main).getNextStartedService();
        assertEquals(BlueWayService.class.getName(), service.getComponent().getClassName());
        assertTrue(service.getBooleanExtra("call", false));

        // openSettings asserts that the started activity is SettingsActivity, so this call is the
        // menu check.
        TestApp.openSettings(main);
    }

    @Test
    public void refreshBroadcastShowsTheRecognisedActivity() {
        MainActivity main = TestApp.startMain();
        // The probability travels as the string "80" and must end up as progress 80, so
        // MainActivity parses it; idle delivers the broadcast on the main looper.
        main.sendBroadcast(new Intent(MainActivity.refreshAction).putExtra("prob", "80").putExtra("act", "Vehicle"));
        TestApp.idle();
        assertEquals(80, main.progressBar.getProgress());
        assertEquals("Vehicle", main.activityLabel.getText().toString());
        // Checks that the image was created from the vehicle drawable resource, not just that some
        // image is set.
        assertEquals(R.drawable.vehicle, shadowOf(main.activityImage.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void helpOpensTheWebPageWhenTheCheckFindsItAndToastsOtherwise() throws Exception {
        MainActivity main = TestApp.startMain();
        // Help checks its page (no such page is reachable here) and says there is no help.
        main.findViewById(R.id.menuImageView).performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(R.id.help));
        assertEquals("https://help.example/en/", WebActivity.url);
        TestApp.waitFor(() -> main.getString(R.string.no_help_available).equals(ShadowToast.getTextOfLatestToast()));

        // Port 0 lets the system pick a free port; the handler answers 200 for the root path and
        // 404 for any other, and -1 means no response body.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            exchange.sendResponseHeaders(exchange.getRequestURI().getPath().equals("/") ? 200 : 404, -1);
            exchange.close();
        });
        server.start();
        try {
            String base = "http://127.0.0.1:" + server.getAddress().getPort();
            // A 404 with the flag false ends in the privacy policy toast and no started page.
            main.new UrlCheckTask(base + "/missing", false).execute();
            TestApp.waitFor(() -> main.getString(R.string.no_privacy_policy_available).equals(ShadowToast.getTextOfLatestToast()));
            // WebActivity loads its static url field, so that field is pointed at the reachable
            // root before the check that opens the page.
            WebActivity.url = base + "/";
            main.new UrlCheckTask(WebActivity.url, true).execute();
            TestApp.waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
            WebActivity web = TestApp.next(main, WebActivity.class);
            // The WebView is taken as the first child of the content view.
            WebView page = (WebView) ((ViewGroup) web.findViewById(android.R.id.content)).getChildAt(0);
            assertEquals(base + "/", shadowOf(page).getLastLoadedUrl());
        } finally {
            // Stopping the server in finally frees the port even when an assertion fails.
            server.stop(0);
        }
    }
}
