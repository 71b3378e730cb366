/*
 * Tests the native image view that JS places with params. Before each test, a local file server
 * and MainActivity start and the test subscribes itself to the default EventBus to record each
 * download event's URL. show() builds a view through the manager, sets its params JSON and adds it
 * to the activity. runFor() drives the main looper until the given views show a bitmap. One test
 * checks a single download shared by two views, the cached file and display after the server
 * stops; the other checks that a failed load is retried when the params are set again.
 */
package com.norrera.common.NativeViews;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.facebook.react.ReactApplication;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ThemedReactContext;
import com.norrera.MainActivity;
import com.norrera.R;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import server.AppApiServer;

@RunWith(RobolectricTestRunner.class)
public class TTImageViewTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final AppApiServer server = new AppApiServer();
    private final List<String> downloaded = new ArrayList<>();
    private final TTImageViewManager manager = new TTImageViewManager();
    private String base;
    /**
     * An 8 x 8 PNG encoded in setup, served as the image and compared byte for byte with the cache
     * file.
     */
    private byte[] png;

    @Subscribe
    public void onDownload(TTImageDownloadEvent event) {
        // Runs for each TTImageDownloadEvent while the test is registered, so this list is the
        // test's record of downloads.
        downloaded.add(event.imageUrl);
    }

    @Before
    public void startAppAndServer() throws Exception {
        base = "http://127.0.0.1:" + server.start(0) + "/";
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        png = out.toByteArray();
        // MainActivity must be set up before show(), which needs the current React context and
        // MainActivity.instance.
        Robolectric.buildActivity(MainActivity.class).setup();
        EventBus.getDefault().register(this);
    }

    @After
    public void stop() {
        // Unregistering keeps a finished test instance from receiving later tests' events.
        EventBus.getDefault().unregister(this);
        server.stop();
    }

    /** A view as React Native makes it for <RCTTTImageViewAndroid params=...>, placed on the screen. */
    private TTImageView show(String url) {
        ReactApplicationContext ctx = (ReactApplicationContext) ((ReactApplication) app).getReactNativeHost()
                .getReactInstanceManager().getCurrentReactContext();
        TTImageView view = manager.createViewInstance(new ThemedReactContext(ctx, MainActivity.instance));
        // The params are a JSON string with a single imageUrl key, in the form JS passes.
        manager.setParams(view, "{\"imageUrl\":\"" + url + "\"}");
        MainActivity.instance.addContentView(view, new ViewGroup.LayoutParams(40, 40));
        return view;
    }

    private static boolean shows(TTImageView view) {
        // A view counts as showing only when its inner ImageView holds a BitmapDrawable.
        return ((ImageView) view.findViewById(R.id.tt_image_view)).getDrawable() instanceof BitmapDrawable;
    }

    private static void runFor(int millis, TTImageView... views) throws Exception {
        // Each round advances the main looper 10 ms and sleeps 10 ms so that background loading
        // can finish, so 4000 allows up to 400 rounds.
        for (int i = 0; i < millis / 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(10);
            // With no views given, all stays false and the loop runs the full time, which the
            // failed-download test relies on.
            boolean all = views.length > 0;
            for (TTImageView view : views) {
                all &= shows(view);
            }
            if (all) {
                return;
            }
        }
    }

    @Test
    public void imageIsDownloadedOnceCachedAndShownInEveryView() throws Exception {
        server.putFile("/a.png", png);
        String url = base + "a.png";
        TTImageView first = show(url), second = show(url);
        runFor(4000, first, second);
        assertTrue(shows(first) && shows(second));
        // Two views of the same URL must produce exactly one download event.
        assertEquals(List.of(url), downloaded);
        // The cache file is named by the URL's hashCode in the external cache directory and must
        // hold exactly the served bytes.
        assertArrayEquals(png, Files.readAllBytes(new File(app.getExternalCacheDir(), "" + url.hashCode()).toPath()));

        // With the server stopped, a third view can get the image only from the cache, and the
        // download count stays at one.
        server.stop();
        TTImageView third = show(url);
        runFor(4000, third);
        assertTrue(shows(third));
        assertEquals(1, downloaded.size());
    }

    @Test
    public void failedDownloadIsTriedAgainWithTheNextParams() throws Exception {
        String url = base + "late.png";
        TTImageView view = show(url);
        // Nothing is served at this path yet, so a second passes without a picture.
        runFor(1000);
        assertFalse(shows(view));
        server.putFile("/late.png", png);
        // The same params are set again after the file exists. Across the failure and the retry,
        // exactly one download event is recorded.
        manager.setParams(view, "{\"imageUrl\":\"" + url + "\"}");
        runFor(4000, view);
        assertTrue(shows(view));
        assertEquals(List.of(url), downloaded);
    }
}
