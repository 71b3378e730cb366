/*
 * Tests ScreenActivity, the screen-share mode, against an in-process MeetingServer. In the first
 * test, meeting "444444" is marked as a channel, and a VloudScreenClient stands in for the big
 * screen: it joins the channel and records video arrival, video removal and the sharer leaving in
 * tv. Ann then joins with share set, the SDK starts ScreenActivity, and the test answers its
 * capture request, toggles the mic and exits through the leave dialog. The second test opens the
 * screen from a bare config and checks that closing it reports only a leave to the host.
 */
package cn.dalsano.pelnotec.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import cn.dalsano.pelnotec.BMJoinMeeting;
import cn.dalsano.pelnotec.BMMeetingStateListener;
import cn.dalsano.pelnotec.BMMeetingUISDK;
import cn.dalsano.pelnotec.R;
import cn.dalsano.pelnotec.RoomConfig;
import cn.dalsano.pelnotec.sdk.BMMeetingConfig;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.dalsano.webrtc.sdk.bean.VloudStreamConfig;
import org.dalsano.webrtc.sdk.screen.VloudScreenClient;
import org.dalsano.webrtc.sdk.screen.VloudScreenClientImp;
import org.dalsano.webrtc.sdk.screen.VloudScreenClientObserver;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import server.MeetingServer;

/**
 * Screen-share mode: a projection code joined with share set opens ScreenActivity, which shares
 * the screen into the channel where the big screen ("tv") waits.
 */
@RunWith(RobolectricTestRunner.class)
public class ScreenActivityTest {

    /**
     * JUnit builds a new instance for each test, so each test has its own server; each test starts
     * it itself and tearDown stops it.
     */
    private final MeetingServer server = new MeetingServer("app1");
    /**
     * What the big-screen client saw, as "video", "no video" and "left"; copy-on-write because
     * observer callbacks append while await reads.
     */
    private final List<String> tv = new CopyOnWriteArrayList<>();
    private final List<String> hostEvents = new CopyOnWriteArrayList<>();

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void sharesTheScreenIntoTheChannelTogglesMicAndExits() throws Exception {
        String base = "http://127.0.0.1:" + server.start(0);
        // The meeting is registered on the server as a channel, which is the kind the screen
        // client joins.
        server.addMeeting("444444", null, "tok-owner").channel = true;
        BMJoinMeeting.proxyData = null;
        // Only the microphone permission is granted here.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        BMMeetingUISDK.setMeetingStateListener(new BMMeetingStateListener() {
            @Override public void onMeetingState(TypeMeetingState state) { hostEvents.add(state.name()); }
            @Override public void onSwitchUI(Activity a, TypeSwitchUI type, boolean open) { }
            @Override public void onSwitchUI(Activity a, TypeSwitchUI type, String data) { }
        });
        VloudScreenClient screen = VloudScreenClient.create(RuntimeEnvironment.getApplication());
        // Only three callbacks are recorded; the channel and ICE callbacks are ignored.
        screen.registerObserver(new VloudScreenClientObserver() {
            @Override public void onVideoTrackAdded() { tv.add("video"); }
            @Override public void onVideoTrackRemoved() { tv.add("no video"); }
            @Override public void onRemoteLeave() { tv.add("left"); }
            @Override public void onFailed(int code, String msg) { }
            @Override public void OnChannelConnected() { }
            @Override public void OnChannelConnectFailed(int code, String reason) { }
            @Override public void OnChannelDisconnected(boolean initiative) { }
            @Override public void OnChannelReconnectComplete(boolean connected) { }
            @Override public void OnChannelReconnectFailed() { }
            @Override public void OnIceConnectionChanged(VloudScreenClientImp.IceConnectionState state) { }
        });
        // The big screen joins through the server's /proxies path before Ann, so it is waiting
        // when her share starts.
        screen.joinChannel(base + "/proxies", "444444", "t", VloudStreamConfig.Builder.create().getConfig(), 8000);

        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        RoomConfig rc = new RoomConfig();
        rc.setUrl(base);
        rc.setCustomToken("tok");
        rc.setUserId("u1");
        rc.setNickName("Ann");
        rc.setRoomId("444444");
        rc.setAudioEnable(true);
        rc.setShare(true);
        List<Integer> codes = new ArrayList<>();
        // joinRoom with share set must report exactly one result, code 200, and start
        // ScreenActivity rather than the meeting screen.
        BMMeetingUISDK.joinRoom(host, rc, (code, id, msg) -> codes.add(code));
        Intent[] started = new Intent[1];
        // Reuses the polling helper of MeetingActivityTest.
        MeetingActivityTest.await("screen started", () -> (started[0] = shadowOf(host).getNextStartedActivity()) != null);
        assertEquals("[200]", codes.toString());
        assertEquals(ScreenActivity.class.getName(), started[0].getComponent().getClassName());

        ActivityController<ScreenActivity> controller = Robolectric.buildActivity(ScreenActivity.class, started[0]).setup();
        ScreenActivity activity = controller.get();
        ShadowActivity shadow = shadowOf(activity);
        ShadowActivity.IntentForResult[] ask = new ShadowActivity.IntentForResult[1];
        // The activity asks for capture through startActivityForResult with request code 801, read
        // from its shadow.
        MeetingActivityTest.await("capture asked", () -> (ask[0] = shadow.getNextStartedActivityForResult()) != null);
        assertEquals(801, ask[0].requestCode);
        assertTrue(hostEvents.contains("TYPE_JOINED"));
        // the system hands back the capture grant
        shadow.receiveResult(ask[0].intent, Activity.RESULT_OK, new Intent());
        MeetingActivityTest.await("shared", () -> tv.contains("video"));

        TextView micTitle = activity.findViewById(R.id.tv_share_mic_title);
        assertEquals(activity.getString(R.string.string_meeting_share_mic_open), micTitle.getText().toString());
        activity.findViewById(R.id.iv_share_mic).performClick();
        // The mic starts open and one tap flips its title to the closed text.
        MeetingActivityTest.await("mic off", () -> micTitle.getText().toString().equals(activity.getString(R.string.string_meeting_share_mic_close)));

        activity.findViewById(R.id.iv_share_exit).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Exit opens a dialog whose leave button finishes the activity; destroying it then makes
        // the big screen see the video go and the sharer leave.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_exit_leave).performClick();
        assertTrue(activity.isFinishing());
        controller.pause().stop().destroy();
        MeetingActivityTest.await("left", () -> tv.contains("no video") && tv.contains("left"));
        assertTrue(hostEvents.contains("TYPE_LEAVE"));
        // The big-screen client leaves the channel itself, since tearDown stops only the server.
        screen.leaveChannel();
    }

    @Test
    public void configWithoutMediaUrlClosesWithoutLeavingAnything() throws Exception {
        // Only the host URL and user id are set; no room or media details are given.
        BMMeetingConfig config = new BMMeetingConfig();
        config.setHostUrl("http://127.0.0.1:" + server.start(0));
        config.setUserId("u1");
        BMMeetingUISDK.setMeetingStateListener(new BMMeetingStateListener() {
            @Override public void onMeetingState(TypeMeetingState state) { hostEvents.add(state.name()); }
            @Override public void onSwitchUI(Activity a, TypeSwitchUI type, boolean open) { }
            @Override public void onSwitchUI(Activity a, TypeSwitchUI type, String data) { }
        });
        // The config travels to the activity as the "meetingConfig" extra.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ScreenActivity.class).putExtra("meetingConfig", config);
        ActivityController<ScreenActivity> controller = Robolectric.buildActivity(ScreenActivity.class, intent).setup();
        // Finishing before any join must still give the host exactly one event, TYPE_LEAVE, once
        // the activity is destroyed.
        controller.get().finish();
        controller.pause().stop().destroy();
        assertEquals("[TYPE_LEAVE]", hostEvents.toString());
    }
}
