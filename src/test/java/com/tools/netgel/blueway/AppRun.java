package com.tools.netgel.blueway;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.gms.location.ActivityRecognitionResult;
import com.google.android.gms.location.DetectedActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.time.Duration;
import java.util.Collections;

/**
 * The app's start on Robolectric, the Android host here (README): launches the manifest's launcher
 * as Android does, follows the splash to the main screen, prints its texts and saves a screenshot
 * to target/blueway-main.png, then hands the recognition service a result as Play services would
 * and shows the screen again (target/blueway-recognised.png). Run by `mvn test -Dtest=AppRun`,
 * not by the test suite.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w400dp-h760dp")
public class AppRun {
    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Normal permissions, which Android grants at install.
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH, Manifest.permission.BLUETOOTH_ADMIN);
        // The manifest's launcher intent, so the splash starts as Android would start it.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
        // Runs the splash's delayed post, which asks to start the main screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(SplashActivity.SPLASH_MILLIS));
        // Robolectric does not start the next activity itself. It is built from the intent the
        // splash sent.
        Activity main = Robolectric.buildActivity(MainActivity.class, shadowOf(splash).getNextStartedActivity()).setup().get();
        // Lets the tabs finish work posted during setup before the texts and screenshot are taken.
        shadowOf(Looper.getMainLooper()).idle();
        show(main, "target/blueway-main.png");

        // A recognition result as Play services would hand it: in a vehicle, at 80 %.
        Intent result = new Intent(app, ActivityRecognizedService.class).putExtra("com.google.android.location.internal.EXTRA_ACTIVITY_RESULT",
                new ActivityRecognitionResult(Collections.singletonList(new DetectedActivity(DetectedActivity.IN_VEHICLE, 80)),
                        System.currentTimeMillis(), SystemClock.elapsedRealtime()));
        // Only created, not started. onHandleIntent is called directly with the same intent.
        Robolectric.buildService(ActivityRecognizedService.class, result).create().get().onHandleIntent(result);
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("-- after a Vehicle result at 80 %:");
        show(main, "target/blueway-recognised.png");
    }

    /**
     * The root must be laid out: Bitmap.createBitmap throws on a zero width or height.
     */
    private static void show(Activity activity, String file) throws Exception {
        View root = activity.getWindow().getDecorView();
        printTexts(root);
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The target directory must already exist, because FileOutputStream does not create it.
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + file);
    }

    private static void printTexts(View view) {
        // Prints only shown, non-empty texts. A hidden or empty TextView is not a ViewGroup, so it
        // prints nothing.
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
