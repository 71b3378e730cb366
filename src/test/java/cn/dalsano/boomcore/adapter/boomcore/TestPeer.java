/*
 * Gives a test one more meeting participant: a BoomVloud engine made from a fixed test config with
 * this object as its event handler, whose callbacks each append one colon-separated string to
 * events. A test drives the peer through engine, then blocks in await until an expected string is
 * present or a condition holds. create must run before join, since join calls the engine and waits
 * for onJoinedRoom to set roomInfo.
 */
package cn.dalsano.boomcore.adapter.boomcore;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.hardware.Camera;
import android.os.Looper;

import cn.dalsano.boomcore.BCEventHandler;
import cn.dalsano.boomcore.adapter.BCBoomStream;
import cn.dalsano.boomcore.model.BCMessageInfo;
import cn.dalsano.boomcore.model.BCUser;
import cn.dalsano.boomcore.model.input.BCConfig;
import cn.dalsano.boomcore.model.input.BCJoinConfig;
import cn.dalsano.boomcore.model.output.BCRoomInfo;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;

/**
 * A meeting participant on its own engine (BoomVloud + the in-memory Vloud client) that records
 * the events it gets as short strings.
 */
public class TestPeer extends BCEventHandler {

    /**
     * Appended to by the callbacks while await scans it; entries are matched as whole strings such
     * as "user:c:OTHER:false".
     */
    public final List<String> events = new CopyOnWriteArrayList<>();
    /**
     * Set only in onJoinedRoom; join polls it for non-null, and volatile makes that write visible
     * across threads.
     */
    public volatile BCRoomInfo roomInfo;
    public BoomVloud engine;

    public static BCConfig config() {
        BCConfig config = new BCConfig("test", RuntimeEnvironment.getApplication());
        config.setUri("http://127.0.0.1:1");
        return config;
    }

    /**
     * A second engine, as BoomCoreAPI makes one.
     */
    public static TestPeer create() {
        // The handler is attached before any join so the room's first callbacks are recorded.
        TestPeer peer = new TestPeer();
        peer.engine = BoomVloud.createBoomRTC(config());
        peer.engine.setEventHandler(peer);
        return peer;
    }

    /**
     * The device's camera, which publishing a camera stream opens.
     */
    public static void addFrontCamera() {
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        ShadowCamera.addCameraInfo(0, front);
    }

    public TestPeer join(String roomId, String userId, String name, boolean create) {
        // Only room, user id, name and the create flag vary; in BMRoomTest the peer that creates
        // the room becomes MASTER.
        BCJoinConfig config = new BCJoinConfig("token", roomId, "", new BCUser(userId, name), "{}", "ct", "{}");
        config.setCreate(create);
        engine.joinRoom(config);
        // Returns this so a test can create, join and keep the peer in one expression.
        await(() -> roomInfo != null);
        return this;
    }

    public void await(String event) {
        // Exact match on a whole entry, so "av:a:false:true" does not satisfy a wait for
        // "av:a:false:false".
        await(() -> events.contains(event));
    }

    /**
     * Polls until cond holds (10 s at most), running the main looper and moving the clock on so that
     * delayed posts of the background loopers come due.
     */
    public static void await(BooleanSupplier cond) {
        // The 10 s limit is wall-clock time, counted apart from the simulated looper clock.
        long end = System.currentTimeMillis() + 10000;
        while (!cond.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            try {
                // The 5 ms real sleep lets work on other threads progress between looper steps;
                // fail throws, which ends the loop.
                Thread.sleep(5);
            } catch (InterruptedException e) {
                // Rethrown as an AssertionError so the helper declares no checked exception.
                throw new AssertionError(e);
            }
        }
        // Runs whatever is already due once the condition holds, so posts made by the same
        // callback are handled before the test checks state.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Override
    public void onJoinedRoom(String roomId, BCUser localUser, BCRoomInfo info) {
        events.add("joined:" + localUser.getUserID() + ":" + localUser.getPermission());
        roomInfo = info;
    }

    @Override
    public void onUserJoined(String roomId, ArrayList<BCUser> users, boolean fromUserList) {
        for (BCUser user : users) {
            // fromUserList is true for users found on joining and false for live arrivals, one
            // entry per user.
            events.add("user:" + user.getUserID() + ":" + user.getPermission() + ":" + fromUserList);
        }
    }

    @Override
    public void onUserLeave(String roomId, BCUser user) {
        events.add("left:" + user.getUserID());
    }

    @Override
    public void onUpdateUser(String roomId, BCUser user) {
        events.add("update:" + user.getUserID() + ":" + user.getUserName() + ":" + user.getPermission());
    }

    @Override
    public void onUpdateStats(String roomId, BCRoomInfo info) {
        events.add("stats:audioOff=" + info.isAudioOff() + ":lock=" + info.isLock());
    }

    @Override
    public void onError(int code, String msg) {
        events.add("error:" + code);
    }

    @Override
    public void onRemotePublish(String roomId, ArrayList<BCBoomStream> streams) {
        for (BCBoomStream s : streams) {
            // Flags are read from the stream when published, e.g. "publish:a:true:true" for a
            // camera with audio and video.
            events.add("publish:" + s.getStreamID() + ":" + s.isAudioEnable() + ":" + s.isVideoEnable());
        }
    }

    @Override
    public void onRemoteUnpublish(String roomId, BCBoomStream stream) {
        events.add("unpublish:" + stream.getStreamID());
    }

    @Override
    public void onStreamAVStateChange(BCBoomStream stream, boolean audioEnable, boolean videoEnable) {
        events.add("av:" + stream.getStreamID() + ":" + audioEnable + ":" + videoEnable);
    }

    @Override
    public void onLocalPublish(String roomId, BCBoomStream stream) {
        events.add("localPublish:" + stream.getStreamID());
    }

    @Override
    public void onLocalUnPublish(String roomId, BCBoomStream stream) {
        events.add("localUnpublish:" + stream.getStreamID());
    }

    @Override
    public void onEvicted(String roomId, BCUser user) {
        events.add("evicted:" + user.getUserID());
    }

    @Override
    public void onRoomClosed(String roomId) {
        events.add("closed");
    }

    @Override
    public void onMessage(String roomId, BCMessageInfo message) {
        events.add("msg:" + message.getUserId() + ":" + message.getMsg());
    }
}
