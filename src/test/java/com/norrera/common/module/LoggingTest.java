/*
 * Checks the module's two logging paths and the listing of log files. iConsoleLog writes to logcat
 * under the BMLogCat tag, and when file writing is on, a background writer appends it to a dated
 * log file. loganLog appends JSON records to per-day files under files/logan. getLogFile lists
 * only the dated log files in the BMLogCat folder as path and fileName pairs. Further cases cover
 * empty lines, a missing folder, and an upload attempt with no upload address.
 */
package com.norrera.common.module;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import cn.dalsano.logcat.BMLogCat;
import cn.dalsano.pelnotec.opensdk.PelnoTec;
import cn.dalsano.pelnotec.util.log.LogFileWriterThread;

import com.facebook.react.ReactApplication;
import com.facebook.react.bridge.RecordingCallback;
import com.facebook.react.bridge.RecordingPromise;
import com.facebook.react.bridge.WritableNativeArray;
import com.norrera.MainActivity;
import com.norrera.MainApplication;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class LoggingTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Folder where loganLog keeps one file per day.
     */
    private final File loganDir = new File(app.getFilesDir(), "logan");
    private RLMobileModule module;

    @Before
    public void startApp() {
        Robolectric.buildActivity(MainActivity.class).setup();
        module = ((ReactApplication) app).getReactNativeHost().getReactInstanceManager()
                .getCurrentReactContext().getNativeModule(RLMobileModule.class);
    }

    /**
     * True only when some BMLogCat entry has exactly this message, so prefixes and partial matches
     * do not count.
     */
    private static boolean logged(String msg) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("BMLogCat")) {
            if (item.msg.equals(msg)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the listed files as a list of maps with "path" and "fileName" keys.
     */
    private List<Object> logFiles() {
        RecordingCallback cb = new RecordingCallback();
        module.getLogFile(cb);
        return ((WritableNativeArray) cb.getArgs()[0]).toArrayList();
    }

    @Test
    public void linesReachTheConsoleAndTheLoganFileAndLogFilesAreListed() throws Exception {
        module.iConsoleLog("console line");
        assertTrue(logged("console line"));
        module.loganLog(3, "logan line");
        // One logged line creates exactly one day file.
        File[] days = loganDir.listFiles();
        assertEquals(1, days.length);
        String text = new String(Files.readAllBytes(days[0].toPath()), StandardCharsets.UTF_8);
        // Each record stores the text under "c" and the level under "f", here 3.
        assertTrue(text.contains("\"c\":\"logan line\",\"f\":3"));

        File dir = new File(BMLogCat.getFilePath());
        File log = new File(dir, "log_2030-01-02.txt");
        Files.write(log.toPath(), "x".getBytes());
        // A key file and a directory named like a text file sit beside the dated log, yet only the
        // regular log_ file is listed.
        Files.write(new File(dir, "SoftKey2021Client01.dk").toPath(), "k".getBytes());
        new File(dir, "old.txt").mkdir();
        Map<String, Object> entry = new HashMap<>();
        entry.put("path", log.getAbsolutePath());
        entry.put("fileName", "log_2030-01-02.txt");
        assertEquals(List.of(entry), logFiles());
    }

    @Test
    public void withFileWritingOnTheWriterFillsTheListedDayFile() throws Exception {
        // File writing is switched on and the SDK reinitialized so the writer thread picks up the
        // setting.
        PelnoTec.getOpenSdkConfig().setLogWriteFile(true);
        MainApplication.reinitializeSDK();
        module.iConsoleLog("file line");
        File day = new File(BMLogCat.getFilePath(), "log_" + new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date()) + ".txt");
        // Waits up to 1000 × 10 ms = 10 s, enough to cover the writer's 5 s queue check.
        for (int i = 0; i < 1000 && !day.exists(); i++) {
            Thread.sleep(10); // the writer looks at its queue every 5 s
        }
        // Stopping the writer before reading ensures the line is flushed and no further writes
        // race the read.
        LogFileWriterThread.getInstance().unInit();
        // Each written line ends with " : D " plus the message, D being the level of console
        // lines.
        assertTrue(new String(Files.readAllBytes(day.toPath()), StandardCharsets.UTF_8).endsWith(" : D file line\n"));
        Map<String, Object> entry = new HashMap<>();
        entry.put("path", day.getAbsolutePath());
        entry.put("fileName", day.getName());
        assertEquals(List.of(entry), logFiles());
    }

    @Test
    public void emptyLinesAreSkippedAndAMissingLogFolderListsNothing() {
        module.iConsoleLog("");
        module.loganLog(1, "");
        assertFalse(logged(""));
        // An empty logan line creates no day file, or at least leaves the folder empty.
        assertFalse(loganDir.exists() && loganDir.list().length > 0);
        // With the folder deleted, the listing answers an empty array rather than failing.
        new File(BMLogCat.getFilePath()).delete();
        assertEquals(List.of(), logFiles());
    }

    @Test
    public void uploadWithoutAnUploadAddressIsOnlyLogged() {
        // A stored user token and a logged line give the upload something to send.
        module.saveUserToken("{\"user_id\":\"7\"}");
        module.loganLog(1, "to upload");
        RecordingPromise promise = new RecordingPromise();
        module.loganUpload(promise);
        // With no upload address the promise is neither resolved nor rejected with a message: it
        // keeps code "200" and an empty message, and only a log line is written.
        assertFalse(promise.isResolved());
        assertEquals("200", promise.getCode());
        assertEquals("", promise.getMessage());
        assertTrue(logged("LoganUtil.updateFile : no upload url"));
    }
}
