/*
 * Covers the meeting calls that JS makes on RLMobileModule, against a local MeetingServer. These
 * are joining and creating rooms, error answers, settings stored through SPUtil and in the
 * before-meeting config, and the screens the module opens. setUp starts the server, the host app
 * and the module. tearDown leaves the meeting, stops the server and resets the SDK language to the
 * system one, so each test starts from the system language. Results are read from callbacks
 * through HostApp.answer, from shadows and from the recording device-event emitter.
 */
package com.norrera.common.module;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.dalsano.pelnotec.BMMeetingUISDK;
import cn.dalsano.pelnotec.opensdk.PelnoTec;
import cn.dalsano.pelnotec.opensdk.http.SDKErrorCode;
import cn.dalsano.pelnotec.sdk.BMConstants;
import cn.dalsano.pelnotec.util.SPUtil;

import com.facebook.react.bridge.RecordingCallback;
import com.facebook.react.bridge.WritableNativeMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.facebook.react.modules.core.RecordingDeviceEventEmitter;
import com.norrera.MainActivity;
import com.norrera.common.activity.CustomMeetingActivity;
import com.norrera.common.widget.EditTextDialog;
import com.norrera.controller.ControllerActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import server.MeetingServer;
import testsupport.HostApp;

@RunWith(RobolectricTestRunner.class)
public class RLMobileModuleMeetingTest {

    private MeetingServer server;
    private String base;
    private MainActivity main;
    private RLMobileModule module;

    @Before
    public void setUp() throws Exception {
        server = new MeetingServer("app-1");
        base = "http://127.0.0.1:" + server.start(0);
        main = HostApp.start();
        module = HostApp.module();
    }

    @After
    public void tearDown() {
        HostApp.leave();
        server.stop();
        BMMeetingUISDK.setLanguage(BMConstants.TypeLanguage.TYPE_SYSTEM);
    }

    @Test
    public void joinRoomOpensTheMeetingAndJsSeesItUntilRoomEnd() throws Exception {
        server.addMeeting("12345678", null, "owner-token");
        server.setPrompt("Mind the rules");
        // Settings are changed before joining, and the checks after the join show that the meeting
        // kept them.
        module.updateMeetingSetting("setVideoMir", false);
        module.updateMeetingSetting("setHorizontalSubVideo", true);
        assertFalse(module.isInMeeting());
        ActivityController<CustomMeetingActivity> meeting = HostApp.enter(main, HostApp.meetingArgs(base, "owner-token", "12345678"));
        // isInMeeting turns true asynchronously, so it is polled.
        HostApp.waitFor("in meeting", module::isInMeeting);
        // the settings chosen before the join stay, and the joiner gets the server's prompt
        assertFalse(SPUtil.getBoolean(main, "type_videomir", true));
        assertTrue(SPUtil.getBoolean(main, "type_horizontalSubVideo", false));
        HostApp.waitFor("prompt", () -> {
            PopupWindow p = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
            // R here is the SDK's resource class, because the prompt layout comes from the SDK.
            return p != null && p.isShowing() && ((TextView) p.getContentView().findViewById(cn.dalsano.pelnotec.R.id.tv_meeting_message))
                    .getText().toString().equals("Mind the rules");
        });
        // getRoomInfo returns a JSON string matched by substring, so the exact serialization
        // ("key":value without spaces) must hold.
        assertTrue(module.getRoomInfo().contains("\"roomId\":\"12345678\""));
        assertTrue(module.getRoomInfo().contains("\"isInMeeting\":true"));

        // Back opens the SDK's exit dialog, and tv_exit_leave chooses to leave.
        meeting.get().onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowDialog.getLatestDialog().findViewById(cn.dalsano.pelnotec.R.id.tv_exit_leave).performClick();
        assertTrue(meeting.get().isFinishing());
        // The activity is taken through to destroy; then the RoomEnd event to JS is awaited, and
        // isInMeeting must read false.
        meeting.pause().stop().destroy();
        RecordingDeviceEventEmitter emitter = (RecordingDeviceEventEmitter) HostApp.context()
                .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class);
        HostApp.waitFor("RoomEnd", () -> emitter.getLastEvent("RoomEnd") != null);
        assertFalse(module.isInMeeting());
    }

    @Test
    public void createRoomOpensTheMeetingScreenWithTheNewNumber() throws Exception {
        RecordingCallback callback = new RecordingCallback();
        // A null room number asks the server to create a room.
        module.createRoom(HostApp.meetingArgs(base, "owner-token", null), callback);
        WritableNativeMap answer = HostApp.answer(callback);
        assertEquals(200, answer.getInt("errorCode"));
        // The created room gets a six-digit number, unlike the eight-digit numbers used for joins
        // here.
        assertTrue(answer.getString("roomNumber").matches("\\d{6}"));
        HostApp.waitFor("meeting screen", () -> shadowOf(main).peekNextStartedActivity() != null);
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(CustomMeetingActivity.class.getName(), started.getComponent().getClassName());
    }

    @Test
    public void errorsReachTheCallbackInTheChosenLanguage() throws Exception {
        RecordingCallback noRoom = new RecordingCallback();
        // Joining without a number answers ROOM_NULL with an empty roomNumber.
        module.joinRoom(HostApp.meetingArgs(base, "owner-token", null), noRoom);
        WritableNativeMap answer = HostApp.answer(noRoom);
        assertEquals(SDKErrorCode.ROOM_NULL.getCode(), answer.getInt("errorCode"));
        assertEquals("", answer.getString("roomNumber"));

        // After switching to English, error messages come in English: the unknown number 87654321
        // is expected to give 40007 with the English text.
        module.switchLanguage("en");
        RecordingCallback unknown = new RecordingCallback();
        module.joinRoom(HostApp.meetingArgs(base, "owner-token", "87654321"), unknown);
        answer = HostApp.answer(unknown);
        assertEquals(40007, answer.getInt("errorCode"));
        assertEquals("Conference number error, please re-enter", answer.getString("errorMsg"));

        WritableNativeMap forged = HostApp.meetingArgs(base, "owner-token", null);
        // A signature of 0 makes the server refuse creation with 401, and no meeting screen is
        // started.
        forged.putString("signature", "0");
        RecordingCallback refused = new RecordingCallback();
        module.createRoom(forged, refused);
        answer = HostApp.answer(refused);
        assertEquals(401, answer.getInt("errorCode"));
        assertEquals("signature error", answer.getString("errorMsg"));
        assertEquals(null, shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void settingsFromJsReachTheSdkAndTheBeforeMeetingConfig() {
        module.updateMeetingSetting("setNotice", false);
        module.updateMeetingSetting("setVideoMir", true);
        // Integer settings go through their own call.
        module.updateMeetingSettingInt("screenShareMode", 1);
        // setNotice false is stored under type_notive and also clears isUserStatsNotice in the
        // SDK's before-meeting config.
        assertFalse(SPUtil.getBoolean(main, "type_notive", true));
        assertTrue(SPUtil.getBoolean(main, "type_videomir", false));
        assertFalse(PelnoTec.getBeforeMeetingConfig().isUserStatsNotice());

        // The config round-trips as JSON text: editing it and setting it back updates the SDK, and
        // windowLayoutMode maps to getGridMode, so changing 0 to 1 gives grid mode 1.
        String config = module.getBeforeMeetingConfig().replace("\"userStatsNotice\":false", "\"userStatsNotice\":true")
                .replace("\"windowLayoutMode\":0", "\"windowLayoutMode\":1");
        module.setBeforeMeetingConfig(config);
        assertTrue(PelnoTec.getBeforeMeetingConfig().isUserStatsNotice());
        assertEquals(1, PelnoTec.getBeforeMeetingConfig().getGridMode());
        assertTrue(module.getBeforeMeetingConfig().contains("\"windowLayoutMode\":1"));

        RecordingCallback enhance = new RecordingCallback(), isInit = new RecordingCallback();
        module.initializeEnhance(enhance);
        // In this environment the enhance init answers with code 400, and after
        // unInitializeEnhance, isInitializeEnhance reports false.
        assertEquals(400, ((WritableNativeMap) enhance.getArgs()[0]).getInt("code"));
        module.unInitializeEnhance();
        module.isInitializeEnhance(isInit);
        assertEquals(false, isInit.getArgs()[0]);
    }

    @Test
    public void startNativeMeetingShowsTheNumberDialog() {
        // An empty map is enough to show the EditTextDialog for number entry.
        module.startNativeMeeting(new WritableNativeMap());
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof EditTextDialog);
        assertTrue(dialog.isShowing());
    }

    @Test
    public void toControllerOpensTheControllerWithTheParamAndToBoomClosesIt() {
        WritableNativeMap param = new WritableNativeMap();
        param.putString("k", "v");
        // The map travels in the intent and appears as the nested bundle param in the properties
        // of the controller's React root view.
        module.toController(param);
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull(started);
        assertEquals(ControllerActivity.class.getName(), started.getComponent().getClassName());
        ControllerActivity controller = Robolectric.buildActivity(ControllerActivity.class, started).setup().get();
        assertEquals("v", controller.getReactRootView().getAppProperties().getBundle("param").getString("k"));
        // toBoom finishes the controller opened above.
        module.toBoom();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(controller.isFinishing());
    }
}
