/*
 * Drives the scanning bridge of RLMobileModule: toScan(true) launches DefinedActivity, and scans
 * from its RemoteView go back to the JS callback. Each callback receives at most one result. Later
 * scans are dropped until scaning registers a new callback, and toScan(false) finishes the
 * scanner. Without a current activity, toScan starts nothing.
 */
package com.norrera.common.module;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.FrameLayout;

import com.facebook.react.ReactApplication;
import com.facebook.react.bridge.RecordingCallback;
import com.huawei.hms.hmsscankit.RemoteView;
import com.norrera.MainActivity;
import com.norrera.R;
import com.zxing.android.DefinedActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class QrScanTest {

    /**
     * Runs the tasks posted to the main looper, which the module uses for its activity work.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The module exists only after MainActivity setup has started React and created a current
     * context.
     */
    private static RLMobileModule module() {
        return ((ReactApplication) RuntimeEnvironment.getApplication()).getReactNativeHost().getReactInstanceManager()
                .getCurrentReactContext().getNativeModule(RLMobileModule.class);
    }

    @Test
    public void scannedTextReachesCallbackOncePerRequest() {
        Robolectric.buildActivity(MainActivity.class).setup();
        RLMobileModule m = module();
        RecordingCallback first = new RecordingCallback();
        m.toScan(true, first);
        idle();
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(DefinedActivity.class.getName(), started.getComponent().getClassName());
        DefinedActivity scanner = Robolectric.buildActivity(DefinedActivity.class, started).setup().get();
        RemoteView camera = (RemoteView) ((FrameLayout) scanner.findViewById(R.id.rim)).getChildAt(0);

        // The empty scan is skipped and the third one comes after the first callback has been
        // used, so only the second string reaches it.
        camera.deliverScan("");
        camera.deliverScan("https://meet.example/j/123");
        camera.deliverScan("ignored until JS asks again");
        assertEquals("https://meet.example/j/123", first.getArgs()[0]);

        RecordingCallback second = new RecordingCallback();
        m.scaning(second);
        idle();
        camera.deliverScan("456");
        assertEquals("456", second.getArgs()[0]);

        // toScan(false) closes the scanner opened by the first request.
        m.toScan(false, new RecordingCallback());
        idle();
        assertTrue(scanner.isFinishing());
    }

    @Test
    public void scanNeedsCurrentActivity() {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        RLMobileModule m = module();
        // Destroying the main activity leaves the module with no current activity, so the scan
        // request below must start nothing.
        main.pause().stop().destroy();
        m.toScan(true, new RecordingCallback());
        idle();
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }
}
