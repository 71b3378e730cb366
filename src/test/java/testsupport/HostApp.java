/*
 * Drives the app as its JS does. start launches MainActivity, and context and module reach the
 * React instance and RLMobileModule. waitFor runs the main looper until a condition holds.
 * meetingArgs fetches a signature from the test server and builds the join map; enter joins with
 * it, opens the CustomMeetingActivity the join started and waits for the room state JOINED. enter
 * keeps that screen's controller in a static field, which leave tears down, so leave belongs after
 * each test that called enter.
 */
package testsupport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import cn.dalsano.pelnotec.BMJoinMeeting;
import cn.dalsano.pelnotec.sdk.BMConstants;
import cn.dalsano.pelnotec.sdk.BMRoom;

import com.facebook.react.ReactApplication;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.RecordingCallback;
import com.facebook.react.bridge.WritableNativeMap;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.norrera.MainActivity;
import com.norrera.common.activity.CustomMeetingActivity;
import com.norrera.common.module.RLMobileModule;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The app started as the launcher starts it, driven as its JS bundle drives the native modules. */
public final class HostApp {

    public static MainActivity start() {
        BMJoinMeeting.proxyData = null; // the media proxies of an earlier test's server
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    public static ReactContext context() {
        return ((ReactApplication) RuntimeEnvironment.getApplication()).getReactNativeHost().getReactInstanceManager().getCurrentReactContext();
    }

    public static RLMobileModule module() {
        return context().getNativeModule(RLMobileModule.class);
    }

    /**
     * Each of up to 300 turns advances the main looper by 20 ms and checks the condition, then
     * sleeps 10 ms so background threads can progress. After that the test fails, naming what it
     * waited for.
     */
    public static void waitFor(String what, BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 300; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (done.getAsBoolean()) {
                return;
            }
            Thread.sleep(10);
        }
        fail("timed out: " + what);
    }

    /**
     * Waits until the callback is invoked and returns its first argument as the answer map.
     */
    public static WritableNativeMap answer(RecordingCallback callback) throws InterruptedException {
        waitFor("callback", callback::isInvoked);
        return (WritableNativeMap) callback.getArgs()[0];
    }

    /** What JS passes to joinRoom/createRoom: the user, the servers and the server's signature for the app id. */
    public static WritableNativeMap meetingArgs(String base, String token, String roomId) throws Exception {
        // The expiry is ten minutes ahead, in Unix seconds. The same expiry and nonce "n1" go both
        // into the signature request and into the map.
        String expire = String.valueOf(System.currentTimeMillis() / 1000 + 600);
        Request request = new Request.Builder().url(base + "/api/v3/user/get-saasapi-signature").header("Authorization", "Bearer " + token)
                .post(new FormBody.Builder().add("nonce", "n1").add("expire_time", expire).build()).build();
        // The signature answer holds a "data" object with app_id and signature; execute() runs the
        // request synchronously on the test thread.
        JsonObject data = JsonParser.parseString(new OkHttpClient().newCall(request).execute().body().string())
                .getAsJsonObject().getAsJsonObject("data");
        WritableNativeMap map = new WritableNativeMap();
        map.putString("userId", "u1");
        map.putString("nickName", "Ann");
        map.putString("customToken", token);
        map.putString("serverUrl", base);
        map.putString("url", base);
        map.putString("appId", data.get("app_id").getAsString());
        map.putString("collectionUrl", base + "/collection");
        map.putString("signature", data.get("signature").getAsString());
        map.putString("expireTime", expire);
        map.putString("nonce", "n1");
        map.putString("mode", "meeting");
        map.putBoolean("audioEnable", false);
        map.putBoolean("videoEnable", false);
        map.putBoolean("joinedEnable", true);
        map.putBoolean("isShare", false);
        // With a null roomId the key is left out, not stored as null.
        if (roomId != null) {
            map.putString("roomId", roomId);
        }
        return map;
    }

    /** Joins by number from JS and opens the meeting screen that the join started, once it is in the room. */
    public static ActivityController<CustomMeetingActivity> enter(MainActivity main, WritableNativeMap args) throws Exception {
        RecordingCallback callback = new RecordingCallback();
        module().joinRoom(args, callback);
        // An errorCode of 200 means the join was accepted; any other code fails here, before a
        // started activity is looked for.
        assertEquals(200, answer(callback).getInt("errorCode"));
        // Robolectric records started activities without launching them, so the intent is taken
        // from the shadow and built into a real activity.
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(CustomMeetingActivity.class.getName(), started.getComponent().getClassName());
        // The controller is stored before the wait, so leave can still close the screen if the
        // wait times out.
        meeting = Robolectric.buildActivity(CustomMeetingActivity.class, started).setup();
        waitFor("joined", () -> BMRoom.getInstance().getBMRoomStateVM().getRoomState() == BMConstants.TypeRoomState.JOINED);
        return meeting;
    }

    /**
     * The screen last opened by enter; it is null when none is open.
     */
    private static ActivityController<CustomMeetingActivity> meeting;

    /** Closes the meeting screen that enter opened, if a test left it open: the room and the app's meeting state are process-wide. */
    public static void leave() {
        // A screen that is already destroyed is skipped so it is not destroyed twice. Idling the
        // looper lets work posted by the teardown run before the next test.
        if (meeting != null && !meeting.get().isDestroyed()) {
            meeting.pause().stop().destroy();
            shadowOf(Looper.getMainLooper()).idle();
        }
        meeting = null;
    }
}
