/*
 * Runs BMMeetingUISDK.joinRoom against a local MeetingServer and checks the code, room id and
 * message its callback reports, and, for a good join, the MeetingActivity intent and its
 * BMMeetingConfig. Each test gets a fresh server on the port start returns and a Robolectric host
 * activity. tearDown stops the server and resets the SDK language, which is static and changed by
 * one test. A last test checks that setMeetingSetting stores flags through SPUtil and reports them
 * to the BoomCoreAPI listener.
 */
package cn.dalsano.pelnotec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import cn.dalsano.pelnotec.sdk.BMConstants;
import cn.dalsano.pelnotec.sdk.BMMeetingConfig;
import cn.dalsano.pelnotec.sdk.BoomCoreAPI;
import cn.dalsano.pelnotec.ui.MeetingActivity;
import cn.dalsano.pelnotec.util.SPUtil;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import server.MeetingServer;

/**
 * Joining by number through BMMeetingUISDK against the meeting server stand-in, and the SDK's
 * setting and language switches.
 */
@RunWith(RobolectricTestRunner.class)
public class BMMeetingUISDKTest {

    private MeetingServer server;
    private String base;
    private Activity host;

    @Before
    public void setUp() throws Exception {
        server = new MeetingServer("app1");
        // The port returned by start builds the base URL every RoomConfig uses.
        base = "http://127.0.0.1:" + server.start(0);
        // Static state of BMJoinMeeting is cleared so nothing carries over from an earlier test.
        BMJoinMeeting.proxyData = null;
        host = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        server.stop();
        // setLanguage is static, so leaving English or Chinese set would change the messages of
        // later tests.
        BMMeetingUISDK.setLanguage(BMConstants.TypeLanguage.TYPE_SYSTEM);
    }

    private RoomConfig config(String roomId, String token, String userId) {
        // A complete request; tests blank or replace one field to reach a specific check.
        RoomConfig rc = new RoomConfig();
        rc.setUrl(base);
        rc.setCustomToken(token);
        rc.setUserId(userId);
        rc.setNickName("Ann");
        rc.setRoomId(roomId);
        return rc;
    }

    /** "code:roomId:message" of the one answer joinRoom gives. */
    private String join(RoomConfig rc) throws Exception {
        List<String> results = new ArrayList<>();
        // Each answer is recorded as code:roomId:message, e.g. "200:123456:" for a good join,
        // whose message is empty.
        BMMeetingUISDK.joinRoom(host, rc, (code, roomId, msg) -> results.add(code + ":" + roomId + ":" + msg));
        // Up to 300 rounds of 10 ms looper time plus a 10 ms sleep, about 3 s of real time at
        // most, stopping at the first answer; any later answers are ignored.
        for (int i = 0; i < 300 && results.isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(10);
        }
        if (results.isEmpty()) fail("no answer");
        return results.get(0);
    }

    private int code(RoomConfig rc) throws Exception {
        // Only the first field is read, so colons inside the message do not matter.
        return Integer.parseInt(join(rc).split(":")[0]);
    }

    @Test
    public void joinChecksInputBeforeAskingTheServer() throws Exception {
        // An empty custom token is reported with the same URL error code as a missing URL.
        assertEquals(BMSDKErrorCode.ERROR_URL, code(config("123456", "", "u1")));
        RoomConfig noUrl = config("123456", "tok", "u1");
        noUrl.setUrl(null);
        assertEquals(BMSDKErrorCode.ERROR_URL, code(noUrl));
        assertEquals(BMSDKErrorCode.ERROR_USER_INFO, code(config("123456", "tok", "")));
        RoomConfig noName = config("123456", "tok", "u1");
        noName.setNickName("");
        assertEquals(BMSDKErrorCode.ERROR_USER_INFO, code(noName));
        assertEquals(BMSDKErrorCode.ERROR_ROOM_INFO, code(config("", "tok", "u1")));
        // None of the refused joins may have started an activity.
        assertNull(shadowOf(host).getNextStartedActivity());
    }

    @Test
    public void joinReportsWhatTheServerAnswers() throws Exception {
        // Three meetings, all owned by tok-owner: a seven-digit one with password pw, a six-digit
        // projection channel, and a seven-digit one without password that nobody has opened.
        server.addMeeting("1234567", "pw", "tok-owner");
        server.addMeeting("222222", null, "tok-owner").channel = true;
        server.addMeeting("3333333", null, "tok-owner");
        // a number the server does not know, long (password check) or short (checkid)
        assertEquals(BMSDKErrorCode.ERROR_MEETING_NOT, code(config("7654321", "tok", "u2")));
        assertEquals(BMSDKErrorCode.ERROR_MEETING_NOT, code(config("999999", "tok", "u2")));
        // the owner opens the meeting; a guest without or with a wrong password is refused
        assertEquals("200:1234567:", join(withPassword(config("1234567", "tok-owner", "u1"), "pw")));
        // With the owner inside, a guest without a password is asked for one, while a wrong
        // password gets a different code.
        assertEquals(BMSDKErrorCode.ERROR_ENTER_PASSWORD, code(config("1234567", "tok", "u2")));
        assertEquals(BMSDKErrorCode.ERROR_PASSWORD, code(withPassword(config("1234567", "tok", "u2"), "nope")));
        // the owner is in already
        assertEquals(BMSDKErrorCode.ERROR_USER_JOINED, code(withPassword(config("1234567", "tok-owner", "u1"), "pw")));
        // a projection channel takes only a screen share
        assertEquals(BMSDKErrorCode.ERROR_MEETING_NOT_ENTER_CHANNEL, code(config("222222", "tok", "u2")));
        // not started yet: the host is not there
        assertEquals(BMSDKErrorCode.ERROR_MEETING_NOT, code(config("3333333", "tok", "u2")));
        // the message follows the SDK language
        BMMeetingUISDK.setLanguage(BMConstants.TypeLanguage.TYPE_ENGLISH);
        assertTrue(join(config("7654321", "tok", "u2")).endsWith("Conference number error, please re-enter"));
        BMMeetingUISDK.setLanguage(BMConstants.TypeLanguage.TYPE_CHINA);
        assertTrue(join(config("7654321", "tok", "u2")).endsWith("会议号错误，请重新输入"));
    }

    private static RoomConfig withPassword(RoomConfig rc, String password) {
        rc.setPassword(password);
        return rc;
    }

    @Test
    public void goodJoinOpensTheMeetingScreenWithTheMeetingConfig() throws Exception {
        server.addMeeting("123456", null, "tok-owner");
        RoomConfig rc = config("123456", "tok-owner", "u1");
        rc.setAudioEnable(true);
        assertEquals("200:123456:", join(rc));
        Intent started = shadowOf(host).getNextStartedActivity();
        // Matching by assignability accepts MeetingActivity or any subclass as the started
        // component.
        assertTrue(MeetingActivity.class.isAssignableFrom(Class.forName(started.getComponent().getClassName())));
        BMMeetingConfig cfg = (BMMeetingConfig) started.getSerializableExtra("meetingConfig");
        // Both the host URL and the media URL come from the one room URL.
        assertEquals(base, cfg.getHostUrl());
        assertEquals(base, cfg.getMediaUrl());
        assertEquals("123456", cfg.getRoomId());
        assertEquals("u1", cfg.getUserId());
        // Joining by number binds the meeting to a room, as BMRoomTest's enter does for meetings
        // it does not create.
        assertEquals("room", cfg.getBinded());
        assertTrue(cfg.isAudioEnable());
        // Only audio was requested, so video stays off.
        assertFalse(cfg.isVideoEnable());
        assertEquals(2, cfg.getVideoInfos().size());
        // The proxy info is passed on as JSON text containing a signal key.
        assertTrue(cfg.getProxiesInfo().contains("\"signal\""));
    }

    @Test
    public void meetingSettingIsSavedAndHeard() {
        List<String> heard = new ArrayList<>();
        BoomCoreAPI.getInstance().setIBMMeetingSettingListener((type, open) -> heard.add(type + ":" + open));
        BMMeetingUISDK.setMeetingSetting(host, BMConstants.TypeMeetingSetting.TYPE_VIDEO_MIR, false);
        BMMeetingUISDK.setMeetingSetting(host, BMConstants.TypeMeetingSetting.TYPE_NOTICE, false);
        // The call without a context is not reported: heard holds only the two calls made with
        // host.
        BMMeetingUISDK.setMeetingSetting(null, BMConstants.TypeMeetingSetting.TYPE_NOTICE, true);
        // Reading with default true shows that false was stored under each key.
        assertFalse(SPUtil.getBoolean(host, "type_videomir", true));
        assertFalse(SPUtil.getBoolean(host, "type_notive", true));
        assertEquals("[TYPE_VIDEO_MIR:false, TYPE_NOTICE:false]", heard.toString());
        // Cleared because the BoomCoreAPI singleton outlives the test.
        BoomCoreAPI.getInstance().setIBMMeetingSettingListener(null);
    }
}
