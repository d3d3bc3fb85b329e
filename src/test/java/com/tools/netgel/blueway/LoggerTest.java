/*
 * Tests the two logging helpers, which write to one weekday file under BlueWay/Log in external
 * storage. Setup creates the directory and names today's file from the English weekday, for
 * example activityLog_Monday.txt. It also sets both static log flags to 0 so that logging is on.
 * The test plants files six and four days old and writes through both loggers. It then checks the
 * written lines, the purge of old files, and that a flag of 1 silences each logger.
 */
package com.tools.netgel.blueway;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class LoggerTest {
    private File directory;
    private File today;

    @Before
    public void setUp() {
        directory = new File(Environment.getExternalStorageDirectory().getPath() + "/BlueWay/Log");
        // mkdirs returns false when the directory already exists, so isDirectory covers a second
        // run.
        assertTrue(directory.mkdirs() || directory.isDirectory());
        today = new File(directory, "activityLog_" + new SimpleDateFormat("EEEE", Locale.ENGLISH).format(new Date()) + ".txt");
        BaseActivity.logFlag = 0;
        ActivityRecognizedService.logFlag = 0;
    }

    private String log() throws Exception {
        // A missing file reads as an empty string; the bytes are decoded as UTF-8.
        return today.exists() ? new String(Files.readAllBytes(today.toPath()), "UTF-8") : "";
    }

    @Test
    public void writesToTheDaysFileUnlessHiddenAndPurgesOldFiles() throws Exception {
        File old = new File(directory, "activityLog_Old.txt");
        File recent = new File(directory, "activityLog_Recent.txt");
        assertTrue(old.createNewFile() && recent.createNewFile());
        // Six days back is 6 × 24 × 60 × 60 × 1000 = 518400000 ms; the long literal keeps the sum
        // in long alongside currentTimeMillis.
        old.setLastModified(System.currentTimeMillis() - 6L * 24 * 60 * 60 * 1000);
        recent.setLastModified(System.currentTimeMillis() - 4L * 24 * 60 * 60 * 1000);

        // These writes are expected to delete the six-day-old file and keep the four-day-old one.
        BaseActivity.Logger.writeLog("Screen.first", "one");
        ActivityRecognizedService.DebugLog.writeLog("Service.second", "two");
        // Each entry is the tag in brackets, a colon, the message and CRLF.
        assertTrue(log().contains("[Screen.first]:one\r\n"));
        assertTrue(log().contains("[Service.second]:two\r\n"));
        assertFalse(old.exists());
        assertTrue(recent.exists());

        BaseActivity.logFlag = 1;
        BaseActivity.Logger.writeLog("Screen.hidden", "three");
        BaseActivity.logFlag = 0;
        ActivityRecognizedService.logFlag = 1;
        ActivityRecognizedService.DebugLog.writeLog("Service.hidden", "four");
        // split drops the trailing empty piece after the last CRLF, so 2 means only the two
        // earlier lines exist and neither hidden write added one.
        assertEquals(2, log().split("\r\n").length);
    }
}
