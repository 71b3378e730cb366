/*
 * Walks the app's start end to end and prints each answer rather than asserting it. Local meeting
 * and API servers start on free ports and MainActivity comes up under Robolectric. Native module
 * methods are then called as JS would call them, with answers collected through RecordingCallback:
 * the user is signed in, the API URL is stored, notes are posted and fetched, a signature is
 * fetched over OkHttp and a room is joined. The started meeting activity is built and polled until
 * the module reports being in the meeting. Only the opened activity's class is asserted, and both
 * servers are stopped in finally.
 */
package com.norrera;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.facebook.react.ReactApplication;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.RecordingCallback;
import com.facebook.react.bridge.WritableNativeMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.facebook.react.modules.core.RecordingDeviceEventEmitter;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.norrera.common.activity.CustomMeetingActivity;
import com.norrera.common.module.NetworkModule;
import com.norrera.common.module.RLMobileModule;
import com.norrera.common.module.StorageModule;

import java.time.Duration;
import java.util.Arrays;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import server.AppApiServer;
import server.MeetingServer;

/**
 * The app's start: the two servers on 127.0.0.1, MainApplication and MainActivity under Robolectric, then the host's
 * part done as the JS bundle does it. Run: mvn -o -q test -Dtest=StartExample
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {

    @Test
    public void start() throws Exception {
        MeetingServer meetings = new MeetingServer("demo-app");
        AppApiServer api = new AppApiServer();
        // start(0) picks a free port and returns it. The meeting URL has no trailing slash, while
        // the API URL ends in one.
        String meetingUrl = "http://127.0.0.1:" + meetings.start(0);
        String apiUrl = "http://127.0.0.1:" + api.start(0) + "/";
        // The room has to exist on the meeting server, with the token the user carries, before
        // joinRoom runs.
        meetings.addMeeting("12345678", null, "demo-token");
        try {
            MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get(); // MainApplication starts first
            System.out.println("screen: " + main.getClass().getSimpleName() + " showing JS component " + main.getReactRootView().getJSModuleName());
            ReactContext js = ((ReactApplication) main.getApplication()).getReactNativeHost().getReactInstanceManager().getCurrentReactContext();
            RLMobileModule mobile = js.getNativeModule(RLMobileModule.class);

            mobile.saveUserToken("{\"user_id\":\"u1\",\"token\":\"demo-token\"}");
            System.out.println("getUserData -> " + mobile.getUserData());
            // The API base URL is stored before the NetworkModule calls below, which pass only the
            // relative path api/notes.
            print("StorageModule.setValue(kDBuyServerUrlKey)", call(cb -> js.getNativeModule(StorageModule.class).setValue("kDBuyServerUrlKey", apiUrl, cb)));
            NetworkModule network = js.getNativeModule(NetworkModule.class);
            // The same callback is passed as both the success and the failure callback, so
            // whichever one fires ends the wait in call().
            print("NetworkModule.postService(api/notes)", call(cb -> network.postService("api/notes", "{\"text\":\"hello\"}", cb, cb)));
            print("NetworkModule.getService(api/notes)", call(cb -> network.getService("api/notes", "{}", cb, cb)));

            // The app id signature comes from the meeting server, as JS fetches it for the signed-in user.
            String expire = String.valueOf(System.currentTimeMillis() / 1000 + 600);
            Request signing = new Request.Builder().url(meetingUrl + "/api/v3/user/get-saasapi-signature").header("Authorization", "Bearer demo-token")
                    .post(new FormBody.Builder().add("nonce", "n1").add("expire_time", expire).build()).build();
            // The response body is parsed as JSON, and the signature field of its data object goes
            // into the join map.
            JsonObject signature = JsonParser.parseString(new OkHttpClient().newCall(signing).execute().body().string()).getAsJsonObject().getAsJsonObject("data");
            WritableNativeMap join = new WritableNativeMap();
            // The nonce and expire time used for signing go in unchanged, and appId matches the id
            // the meeting server was created with.
            for (String[] kv : new String[][] {{"userId", "u1"}, {"nickName", "Ann"}, {"customToken", "demo-token"}, {"serverUrl", meetingUrl},
                    {"url", meetingUrl}, {"appId", "demo-app"}, {"collectionUrl", meetingUrl + "/collection"}, {"nonce", "n1"},
                    {"expireTime", expire}, {"signature", signature.get("signature").getAsString()}, {"mode", "meeting"}, {"roomId", "12345678"}}) {
                join.putString(kv[0], kv[1]);
            }
            // Only joinedEnable is true. Audio, video and sharing are all off.
            for (String key : new String[] {"audioEnable", "videoEnable", "joinedEnable", "isShare"}) {
                join.putBoolean(key, key.equals("joinedEnable"));
            }
            print("RLMobileModule.joinRoom(12345678)", call(cb -> mobile.joinRoom(join, cb)));
            // Robolectric records the activity that joinRoom starts without launching it, so the
            // test takes that intent and builds the activity itself.
            Intent opened = shadowOf(main).getNextStartedActivity();
            System.out.println("screen: " + opened.getComponent().getShortClassName() + " opens");
            ActivityController<CustomMeetingActivity> meeting = Robolectric.buildActivity(CustomMeetingActivity.class, opened).setup();
            // Polls at most 300 times. Each round advances the main looper 10 ms and sleeps 10 ms
            // of real time so that network threads can answer, which caps the wait at about three
            // seconds.
            for (int i = 0; i < 300 && !mobile.isInMeeting(); i++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
                Thread.sleep(10);
            }
            System.out.println("isInMeeting -> " + mobile.isInMeeting() + ", getRoomInfo -> " + mobile.getRoomInfo());
            // Tearing the meeting activity down stands in for the user leaving, and isInMeeting is
            // printed again afterwards.
            meeting.pause().stop().destroy(); // the user leaves the meeting
            System.out.println("isInMeeting -> " + mobile.isInMeeting());
            // Every event the recording emitter captured during the run is printed.
            for (RecordingDeviceEventEmitter.Event e : ((RecordingDeviceEventEmitter) js.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)).getEvents()) {
                System.out.println("event " + e.name + ": " + e.data);
            }
            assertEquals(CustomMeetingActivity.class.getName(), opened.getComponent().getClassName());
        } finally {
            api.stop();
            meetings.stop();
        }
    }

    /**
     * Lets a lambda that throws checked exceptions make a native call.
     */
    interface JsCall {
        void run(RecordingCallback callback) throws Exception;
    }

    /** Calls a native method as JS does and waits for its answer (the main looper runs the UI queue meanwhile). */
    private static Object[] call(JsCall jsCall) throws Exception {
        // Each call gets a fresh callback, so isInvoked reflects only this call's answer.
        RecordingCallback callback = new RecordingCallback();
        jsCall.run(callback);
        // Waits up to 500 rounds of 10 ms looper time plus a 10 ms sleep, about five seconds. If
        // nothing arrives the loop simply ends, and print reports null args as "no answer".
        for (int i = 0; i < 500 && !callback.isInvoked(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(10);
        }
        return callback.getArgs();
    }

    private static void print(String what, Object[] answer) {
        // deepToString prints the contents of nested arrays inside an answer.
        System.out.println(what + " -> " + (answer == null ? "no answer" : Arrays.deepToString(answer)));
    }
}
