/*
 * Exercises the native module's APK download against a local HTTP server that serves a
 * 200,000-byte file at /app.apk. Before each case the server starts on a free port and the main
 * activity is built, so the React context and the module exist. The answer helper then pumps the
 * main looper until the JS callback fires. One case checks the success answer, the last progress
 * event and the saved file size. The other checks that an empty URL never answers, that a second
 * download while one runs is refused, and that missing or malformed URLs fail.
 */
package com.norrera.common.module;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.facebook.react.ReactApplication;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.RecordingCallback;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.facebook.react.modules.core.RecordingDeviceEventEmitter;
import com.norrera.MainActivity;
import com.norrera.common.utils.UpdateUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.List;

import server.AppApiServer;

@RunWith(RobolectricTestRunner.class)
public class ApkDownloadTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final AppApiServer server = new AppApiServer();
    private String base;
    private ReactContext ctx;
    private RLMobileModule module;

    @Before
    public void startAppAndServer() throws Exception {
        // start(0) lets the server pick a free port and returns it; base ends with a slash, so
        // paths such as "app.apk" are appended directly.
        base = "http://127.0.0.1:" + server.start(0) + "/";
        server.putFile("/app.apk", new byte[200_000]);
        // The activity is set up before the React context is looked up, so the context and its
        // native modules exist.
        Robolectric.buildActivity(MainActivity.class).setup();
        ctx = ((ReactApplication) app).getReactNativeHost().getReactInstanceManager().getCurrentReactContext();
        module = ctx.getNativeModule(RLMobileModule.class);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * Polls at most 400 times, 10 ms apart (about 4 s), idling the main looper each round so work
     * posted there can reach the callback. The last idle flushes anything posted right after the
     * callback fired; only the first callback argument is returned.
     */
    private static Object answer(RecordingCallback cb) throws Exception {
        for (int i = 0; i < 400 && !cb.isInvoked(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
        return cb.getArgs()[0];
    }

    @Test
    public void apkDownloadReportsProgressThenAnswers() throws Exception {
        RecordingCallback done = new RecordingCallback();
        module.downloadApk(base + "app.apk", done);
        assertEquals(UpdateUtils.SUCCESS, answer(done));
        List<RecordingDeviceEventEmitter.Event> events = ((RecordingDeviceEventEmitter) ctx.getJSModule(
                DeviceEventManagerModule.RCTDeviceEventEmitter.class)).getEvents();
        // The last recorded event is taken as the final progress report; 200,000 in both fields
        // means every served byte arrived.
        WritableMap last = (WritableMap) events.get(events.size() - 1).data;
        assertEquals("androidDownloadProgress", events.get(events.size() - 1).name);
        assertEquals(200_000, last.getInt("receivedBytes"));
        assertEquals(200_000, last.getInt("totalBytes"));
        // The file lands under a fixed name in the app's external files folder, whatever the URL's
        // file name.
        assertEquals(200_000, new File(app.getExternalFilesDir(null), "AppUpdate/ESFileExplorer.apk").length());
    }

    @Test
    public void emptyUrlBusyAndFailedDownloads() throws Exception {
        RecordingCallback empty = new RecordingCallback();
        // The empty URL's callback is checked only at the end: by then every later download has
        // answered, and this one still must not have.
        module.downloadApk("", empty);
        RecordingCallback first = new RecordingCallback(), second = new RecordingCallback();
        module.downloadApk(base + "app.apk", first);
        // The second request arrives while the first is still running and is answered at once with
        // ERROR, with no looper pumping before its arguments are read.
        module.downloadApk(base + "app.apk", second);
        assertEquals(UpdateUtils.ERROR, second.getArgs()[0]);
        assertEquals(UpdateUtils.SUCCESS, answer(first));
        RecordingCallback missing = new RecordingCallback();
        module.downloadApk(base + "none.apk", missing);
        assertEquals(UpdateUtils.ERROR, answer(missing));
        RecordingCallback malformed = new RecordingCallback();
        // A URL with no scheme or host must fail through the callback rather than throw.
        module.downloadApk("apk-server/boom.apk", malformed);
        assertEquals(UpdateUtils.ERROR, answer(malformed));
        assertFalse(empty.isInvoked());
        // After success and both failures the busy flag is cleared again, so a new download could
        // start.
        assertFalse(UpdateUtils.getInstance().isDownLoad());
    }
}
