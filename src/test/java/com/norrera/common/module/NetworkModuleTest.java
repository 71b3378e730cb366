/*
 * Exercises the network module's JS-facing calls against a local HTTP server. Setup starts the
 * server, builds the main activity and, through the storage module, saves the server's base URL
 * and a login record, which the network layer reads for its base address and request headers.
 * Cases send requests the way JS does and pump the main looper until the success or failure
 * callback fires. They cover GET, POST and PUT, failures, uploads, saving images into the gallery
 * from network or cache, cancelling a request group, and the storage-permission path for image
 * downloads.
 */
package com.norrera.common.module;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;

import com.facebook.react.ReactApplication;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.RecordingCallback;
import com.android.volley.NetworkResponse;
import com.norrera.MainActivity;
import com.norrera.common.network.baseservice.BaseService;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import server.AppApiServer;

@RunWith(RobolectricTestRunner.class)
public class NetworkModuleTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final AppApiServer server = new AppApiServer();
    private String base;
    private NetworkModule net;
    private ActivityController<MainActivity> main;

    @Before
    public void startAppAndServer() throws Exception {
        base = "http://127.0.0.1:" + server.start(0) + "/";
        main = Robolectric.buildActivity(MainActivity.class).setup();
        ReactContext ctx = ((ReactApplication) app).getReactNativeHost().getReactInstanceManager().getCurrentReactContext();
        StorageModule storage = ctx.getNativeModule(StorageModule.class);
        // The base URL stored under this key is where every relative API path is sent.
        storage.setValue("kDBuyServerUrlKey", base, new RecordingCallback());
        // The login record feeds the request headers; its sessionId must never show up in the
        // logs.
        storage.setValue("loginUserInfo", "{\"userId\":\"u1\",\"sessionId\":\"s-secret\"}", new RecordingCallback());
        net = ctx.getNativeModule(NetworkModule.class);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * One request as JS issues it: a success callback and a failure callback.
     */
    private interface Call {
        void send(RecordingCallback ok, RecordingCallback failed);
    }

    /** Calls as JS does and runs the main looper until it is answered: "ok:" or "failed:" and the arguments. */
    private static String answer(Call call) throws Exception {
        RecordingCallback ok = new RecordingCallback(), failed = new RecordingCallback();
        call.send(ok, failed);
        // Up to 400 rounds, 10 ms apart (about 4 s), stopping as soon as either callback fires.
        for (int i = 0; i < 400 && !ok.isInvoked() && !failed.isInvoked(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
        // A failure carries two arguments, status code and message body, joined with a space.
        return ok.isInvoked() ? "ok:" + ok.getArgs()[0] : "failed:" + failed.getArgs()[0] + " " + failed.getArgs()[1];
    }

    /**
     * Writes an 8 × 8 PNG into the cache folder for upload and download cases.
     */
    private File image() throws Exception {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        File file = new File(app.getCacheDir(), "icon.png");
        Files.write(file.toPath(), png.toByteArray());
        return file;
    }

    @Test
    public void postPutAndGetWithTheLoginHeaders() throws Exception {
        // Paths with or without a leading slash reach the same endpoint; the GET query comes from
        // the JSON object.
        assertEquals("ok:{\"a\":1}", answer((ok, f) -> net.postService("api/room", "{\"a\":1}", ok, f)));
        assertEquals("ok:{\"a\":2}", answer((ok, f) -> net.putService("/api/room", "{\"a\":2}", ok, f)));
        assertEquals("ok:{\"a\":2}", answer((ok, f) -> net.getService("api/room", "{\"q\":\"x y\"}", ok, f)));
        // The first request's logged headers include the user id but leave out the session id.
        String headers = ShadowLog.getLogsForTag("REQUEST headers >> ").get(0).msg;
        assertTrue(headers.contains("userId=u1"));
        assertFalse(headers.contains("s-secret"));
    }

    @Test
    public void failuresReachJsAsStatusAndMessage() throws Exception {
        // An HTTP error reaches JS as its status code plus the server's JSON body.
        assertEquals("failed:404 {\"message\":\"not found\"}", answer((ok, f) -> net.getService("api/none", "{}", ok, f)));
        // With the server stopped, post, upload and icon change all fail with status 1000 and the
        // same message.
        server.stop();
        String path = image().getPath();
        String noNetwork = "failed:1000 {\"message\":\"没有网络连接\"}";
        assertEquals(noNetwork, answer((ok, f) -> net.postService("api/room", "{}", ok, f)));
        assertEquals(noNetwork, answer((ok, f) -> net.upload("upload", path, ok, f)));
        assertEquals(noNetwork, answer((ok, f) -> net.changeUserIcon("user/icon", path, ok, f)));
    }

    /** Saving into the gallery decodes with ImageDecoder, which needs the native graphics. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void uploadedIconIsDownloadedIntoTheGalleryOnce() throws Exception {
        File icon = image();
        String up = answer((ok, f) -> net.upload("upload", icon.getPath(), ok, f));
        // The server answers an upload with a URL under files/1/ that keeps the original file
        // name.
        assertEquals(base + "files/1/icon.png", new JSONObject(up.substring(3)).getString("url"));
        String changed = answer((ok, f) -> net.changeUserIcon("user/icon", icon.getPath(), ok, f));
        String url = new JSONObject(changed.substring(3)).getString("url");

        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        File camera = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera");
        camera.mkdirs();
        RecordingCallback replaced = new RecordingCallback();
        // The first download is superseded by the newer one, so its callback never fires.
        net.downloadImage(base + "files/1/icon.png", replaced);
        assertEquals("ok:success", answer((ok, f) -> net.downloadImage(url, ok)));   // the newer download replaces it
        assertFalse(replaced.isInvoked());
        assertArrayEquals(Files.readAllBytes(icon.toPath()),
                Files.readAllBytes(new File(app.getExternalCacheDir(), "" + url.hashCode()).toPath()));
        assertEquals(1, camera.list().length);
        server.stop();   // the second time it comes from the cache
        // The server is down, so the second save must come from that cache and adds a second
        // gallery file.
        assertEquals("ok:success", answer((ok, f) -> net.downloadImage(url, ok)));
        assertEquals(2, camera.list().length);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void imageReachesTheGalleryWhenTheUserLeavesTheAppBeforeTheDownloadEnds() throws Exception {
        String path = image().getPath();
        String url = new JSONObject(answer((ok, f) -> net.upload("upload", path, ok, f)).substring(3)).getString("url");
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        File camera = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera");
        camera.mkdirs();
        // The screen is destroyed right after the download starts, yet the image still reaches the
        // gallery and the callback fires.
        assertEquals("ok:success", answer((ok, f) -> {
            net.downloadImage(url, ok);
            main.pause().stop().destroy();
        }));
        assertEquals(1, camera.list().length);
    }

    @Test
    public void cancellingAGroupFailsEachPendingRequestIncludingUploads() throws Exception {
        List<String> heard = new ArrayList<>();
        BaseService.Listener listener = new BaseService.Listener() {
            @Override
            public void onServiceFailed(BaseService bs, NetworkResponse response) {
                heard.add("failed " + response.statusCode);
            }

            @Override
            public void onServiceSuccess(BaseService bs, String result) {
                heard.add("ok");
            }
        };
        BaseService upload = new BaseService(), post = new BaseService();
        // Both requests share group tag 7, so cancelAll(7) reaches the upload as well as the post.
        upload.groupTag = post.groupTag = 7;
        upload.uploadWithApi("upload", new ArrayList<>(Arrays.asList(image().getPath())), listener);
        post.postWithApi("api/room", listener);
        BaseService.cancelAll(7);
        // Each cancelled request reports failure with status 999, and none reports success.
        assertEquals(Arrays.asList("failed 999", "failed 999"), heard);
    }

    @Test
    public void imageDownloadAsksForStorageFirstAndReportsFailure() throws Exception {
        MainActivity activity = MainActivity.instance;
        RecordingCallback denied = new RecordingCallback();
        net.downloadImage(base + "a.png", denied);
        // Without storage permission the download first asks for it with request code 1.
        assertEquals(1, shadowOf(activity).getLastRequestedPermission().requestCode);
        // Once a rationale would be shown, the module opens the app details settings instead, and
        // the callback stays silent.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE, true);
        net.downloadImage(base + "a.png", denied);
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(denied.isInvoked());
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // With permission granted, a missing image is answered through the success callback with
        // the text "failed".
        assertEquals("ok:failed", answer((ok, f) -> net.downloadImage(base + "none.png", ok)));
    }
}
