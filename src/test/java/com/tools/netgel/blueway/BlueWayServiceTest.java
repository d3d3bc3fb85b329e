/*
 * Tests the background service and the 1x1 widget against stored settings. Each service check
 * writes settings and runs onHandleIntent with the "call" extra through the start helper. It then
 * idles the main looper and reads the posted notification, the static fields the service sets, or
 * the latest toast. The widget test installs a shadow that makes provider-wide updates reach every
 * widget of that provider. It taps the widget image through a broadcast and through a real click,
 * following the drawable and the stored disable flag as they switch. Settings and notifications
 * carry over between the steps of one test, so the order of writes matters.
 */
package com.tools.netgel.blueway;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RemoteViews;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = BlueWayServiceTest.ProviderWidgets.class)
public class BlueWayServiceTest {
    /**
     * Updates every widget of a provider, as the phone does; Robolectric's shadow leaves this out.
     */
    @Implements(AppWidgetManager.class)
    public static class ProviderWidgets extends ShadowAppWidgetManager {
        @Implementation
        protected void updateAppWidget(ComponentName provider, RemoteViews views) {
            updateAppWidget(getAppWidgetIds(provider), views);
        }
    }

    /**
     * The shadow of this manager records posted notifications by id; cancelAll between steps
     * clears what an earlier start posted.
     */
    private final NotificationManager notifications = TestApp.app().getSystemService(NotificationManager.class);

    /**
     * Calls onHandleIntent directly on a service Robolectric has set up, then idles the looper so
     * posted toasts and notifications exist before the caller asserts. The call argument becomes
     * the intent's "call" extra; a widget tap sends false.
     */
    private BlueWayService start(boolean call) {
        BlueWayService service = Robolectric.setupService(BlueWayService.class);
        service.onHandleIntent(new Intent(TestApp.app(), BlueWayService.class).putExtra("call", call));
        TestApp.idle();
        return service;
    }

    /**
     * With FLAG_NO_CREATE this returns an existing matching PendingIntent for
     * ActivityRecognizedService with request code 0, or null if none exists.
     */
    private static PendingIntent recognitionUpdates() {
        return PendingIntent.getService(TestApp.app(), 0, new Intent(TestApp.app(), ActivityRecognizedService.class), PendingIntent.FLAG_NO_CREATE);
    }

    @Test
    public void asksForUpdatesAtTheStoredIntervalAndPostsItsNotificationUnlessHidden() {
        Settings settings = new Settings(TestApp.app());
        settings.setInterval(20);
        start(true);
        // The stored interval of 20 is what the service reads into its static field.
        assertEquals(Integer.valueOf(20), BlueWayService.intervalSeconds);
        assertNotNull(recognitionUpdates());
        assertNotNull(shadowOf(notifications).getNotification(BlueWayService.notificationId));

        notifications.cancelAll();
        // A hide-icon flag of 1 makes the same start post nothing under notificationId.
        settings.setHideIcon(1);
        start(true);
        assertNull(shadowOf(notifications).getNotification(BlueWayService.notificationId));
    }

    @Test
    public void recognitionOffPostsNothingAndAWidgetStartObeysAutostart() {
        Settings settings = new Settings(TestApp.app());
        // With the service disabled (1), start(true) sets recognitionDisabled to 1 and posts no
        // notification.
        settings.setDisableService(1);
        start(true);
        assertEquals(Integer.valueOf(1), BlueWayService.recognitionDisabled);
        assertNull(shadowOf(notifications).getNotification(BlueWayService.notificationId));

        settings.setDisableService(0);
        // start(false) is the widget-style start. With autostart disabled it posts nothing; once
        // autostart is enabled again it posts the notification and shows the running toast.
        settings.setDisableAutoStart(1);
        start(false);
        assertNull(shadowOf(notifications).getNotification(BlueWayService.notificationId));
        settings.setDisableAutoStart(0);
        start(false);
        assertNotNull(shadowOf(notifications).getNotification(BlueWayService.notificationId));
        assertEquals(TestApp.app().getString(R.string.blueway_running), ShadowToast.getTextOfLatestToast());
    }

    private static int widgetImage(ShadowAppWidgetManager widgets, int id) {
        ImageView image = widgets.getViewFor(id).findViewById(R.id.appwidget_image);
        return shadowOf(image.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void widgetTapSwitchesRecognitionAndUpdatesRedrawIt() {
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(TestApp.app()));
        // Each update replaces the widget's views, as the home screen does.
        widgets.setAlwaysRecreateViewsDuringUpdate(true);
        int id = widgets.createWidget(BlueWayWidget1x1.class, R.layout.blueway_widget_1x1);
        // A new widget shows the blueway image, the drawable that goes with an enabled service.
        assertEquals(R.drawable.blueway, widgetImage(widgets, id));

        // A broadcast with imageClickAction switches disableService from 0 to 1 and swaps the
        // image to blueway_widget. It also shows the disabled toast and starts BlueWayService with
        // "call" set to false.
        Intent tap = new Intent(TestApp.app(), BlueWayWidget1x1.class).setAction(BlueWayWidget1x1.imageClickAction);
        TestApp.app().sendBroadcast(tap);
        TestApp.idle();
        assertEquals(Integer.valueOf(1), new Settings(TestApp.app()).getDisableService());
        assertEquals(R.drawable.blueway_widget, widgetImage(widgets, id));
        assertEquals(TestApp.app().getString(R.string.blueway_disabled), ShadowToast.getTextOfLatestToast());
        Intent service = shadowOf(TestApp.app()).getNextStartedService();
        assertEquals(BlueWayService.class.getName(), service.getComponent().getClassName());
        assertEquals(false, service.getBooleanExtra("call", true));
        // performClick returns true only when a click listener ran, so the redrawn views still
        // carry the tap handler. This second tap switches the flag back to 0 and the image back to
        // blueway.
        assertTrue(widgets.getViewFor(id).findViewById(R.id.appwidget_image).performClick());
        TestApp.idle();
        assertEquals(Integer.valueOf(0), new Settings(TestApp.app()).getDisableService());
        assertEquals(R.drawable.blueway, widgetImage(widgets, id));

        // Disabling the service in the settings sends the update that redraws the widget.
        TestApp.startMain();
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        ((CheckBox) settings.findViewById(R.id.checkBoxDisableService)).setChecked(true);
        TestApp.idle();
        // Checking the box alone redraws the widget to the disabled image, and the redrawn image
        // keeps its click listener.
        assertEquals(R.drawable.blueway_widget, widgetImage(widgets, id));
        assertTrue(widgets.getViewFor(id).findViewById(R.id.appwidget_image).hasOnClickListeners());
    }
}
