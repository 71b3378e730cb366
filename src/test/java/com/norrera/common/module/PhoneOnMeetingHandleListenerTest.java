/*
 * Exercises the handler that the SDK config returns for meeting-to-app hand-offs, either by
 * driving a real CustomMeetingActivity or by calling the handler directly, against a local
 * MeetingServer. setUp starts the server on a free port and then the host app. tearDown leaves the
 * meeting before stopping the server, so the meeting screen never outlives its backend. Results
 * are read through Robolectric shadows (started intents, the latest dialog or popup window) and
 * through the server's recorded invites. Network replies arrive off the main thread, so checks
 * that depend on them poll with HostApp.waitFor instead of asserting at once.
 */
package com.norrera.common.module;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import cn.dalsano.pelnotec.opensdk.PelnoTec;
import cn.dalsano.pelnotec.opensdk.room.listener.OnMeetingHandleListener;
import cn.dalsano.pelnotec.opensdk.room.listener.OnMeetingHandleListener.TypeInvokeMethod;
import cn.dalsano.pelnotec.opensdk.room.listener.OnMeetingHandleListener.TypeSwitchUI;
import cn.dalsano.pelnotec.sdk.BMConstants;
import cn.dalsano.pelnotec.ui.fragment.ControllerFragment;

import com.dianping.logan.Logan;
import com.http.BoomBusHttpUtils;
import com.facebook.react.ReactRootView;
import com.facebook.react.bridge.RecordingCallback;
import com.facebook.react.bridge.WritableNativeMap;
import com.norrera.MainActivity;
import com.norrera.R;
import com.norrera.common.activity.CustomMeetingActivity;
import com.norrera.common.activity.SettingActivity;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import server.MeetingServer;
import testsupport.HostApp;

/** The meeting's hand-offs to the app, through the handler that MainApplication registers. */
@RunWith(RobolectricTestRunner.class)
public class PhoneOnMeetingHandleListenerTest {

    private MeetingServer server;
    private String base;
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        server = new MeetingServer("app-1");
        // Port 0 lets the system pick a free port, and start returns the port actually bound, so
        // base is only known after this call.
        base = "http://127.0.0.1:" + server.start(0);
        main = HostApp.start();
    }

    @After
    public void tearDown() {
        // Leaving first lets the meeting screen close while the server can still answer its
        // requests.
        HostApp.leave();
        server.stop();
    }

    /**
     * The listener is read from the SDK config on every call rather than cached, so each call
     * reaches whatever handler is registered at that moment.
     */
    private static OnMeetingHandleListener handler() {
        return PelnoTec.getOpenSdkConfig().getOnMeetingHandleListener();
    }

    @Test
    public void meetingSettingsOpenTheAppsSettingScreen() throws Exception {
        server.addMeeting("12345678", null, "owner-token");
        ActivityController<CustomMeetingActivity> meeting = HostApp.enter(main, HostApp.meetingArgs(base, "owner-token", "12345678"));
        // Toggling the setting control on the meeting screen hands control to the app's handler,
        // and the started activity is then polled for rather than assumed to be recorded already.
        meeting.get().updateUIState(BMConstants.TypeControllerUI.TYPE_CONTROLLER_UI_SETTING, BMConstants.UICheckState.TRUE);
        // peek leaves the intent queued, so getNextStartedActivity below still returns it.
        HostApp.waitFor("settings", () -> shadowOf(meeting.get()).peekNextStartedActivity() != null);
        Intent started = shadowOf(meeting.get()).getNextStartedActivity();
        assertEquals(SettingActivity.class.getName(), started.getComponent().getClassName());
        // A default of true is passed, so the assertion only holds if the extra is really present
        // and false.
        assertFalse(started.getBooleanExtra("orientation", true));
    }

    @Test
    public void weChatShareOfTheMeetingOpensTheAppsShareDialogWithTheMeeting() throws Exception {
        // The meeting gets a password and a title as well as its number, so each of the share
        // dialog's three text fields can be matched against a distinct value.
        server.addMeeting("12345678", "4321", "owner-token").title = "Weekly";
        WritableNativeMap args = HostApp.meetingArgs(base, "owner-token", "12345678");
        args.putString("password", "4321");
        // This flag is passed as false with the join arguments, and the ll_wx check below expects
        // that row to be visible.
        args.putBoolean("hideMeetingCallInRoom", false);
        ActivityController<CustomMeetingActivity> meeting = HostApp.enter(main, args);
        // The invitation toggle is sent to every ControllerFragment on the meeting screen; other
        // fragment types in the manager are skipped.
        for (Fragment f : meeting.get().getSupportFragmentManager().getFragments()) {
            if (f instanceof ControllerFragment) {
                ((ControllerFragment) f).updateUIState(BMConstants.TypeControllerUI.TYPE_CONTROLLER_UI_INVITATION, BMConstants.UICheckState.TRUE);
            }
        }
        // The SDK's own share sheet appears first, and its WeChat entry is what hands the share to
        // the app.
        HostApp.waitFor("meeting's share sheet", () -> ShadowDialog.getLatestDialog() != null);
        Dialog meetingSheet = ShadowDialog.getLatestDialog();
        meetingSheet.findViewById(R.id.ll_dialog_share_wx).performClick();
        // Waiting for the latest dialog to differ from the sheet, rather than for any dialog,
        // tells the app's dialog apart from the sheet that is already showing.
        HostApp.waitFor("app's share dialog", () -> ShadowDialog.getLatestDialog() != meetingSheet);
        Dialog appDialog = ShadowDialog.getLatestDialog();
        assertTrue(appDialog.isShowing());
        assertTrue(text(appDialog, R.id.tv_dialog_share_roomid).contains("12345678"));
        assertTrue(text(appDialog, R.id.tv_dialog_share_pwd).contains("4321"));
        assertTrue(text(appDialog, R.id.tv_dialog_share_title).contains("Weekly"));
        assertEquals(View.VISIBLE, appDialog.findViewById(R.id.ll_wx).getVisibility());
        // The address-book invite loads a React view into flMeetingExtend. Idling the main looper
        // runs the posted work before that root view is inspected.
        appDialog.findViewById(R.id.llAddressInvit).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ReactRootView book = (ReactRootView) meeting.get().getSupportFragmentManager().findFragmentById(R.id.flMeetingExtend).getView();
        assertEquals("12345678", book.getAppProperties().getString("roomId"));
        assertFalse(appDialog.isShowing());
    }

    /**
     * Assumes the view with this id exists and is a TextView; a wrong id throws instead of failing
     * an assertion.
     */
    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    @Test
    public void promptShowsTheServersTipUntilJsClosesTheWarning() throws Exception {
        server.addMeeting("12345678", null, "owner-token");
        server.setPrompt("Mind the meeting rules");
        // A join with the guest token comes before the prompt; its answer is awaited but not
        // checked.
        RecordingCallback notStarted = new RecordingCallback();
        HostApp.module().joinRoom(HostApp.meetingArgs(base, "guest-token", "12345678"), notStarted);
        HostApp.answer(notStarted);
        Application app = RuntimeEnvironment.getApplication();

        // The user id u1 is passed through, and TYPE_PROMPT makes the handler show the server's
        // tip in a popup window.
        handler().onSwitchUI(main, TypeSwitchUI.TYPE_PROMPT, "u1", null);
        HostApp.waitFor("popup", () -> shadowOf(app).getLatestPopupWindow() != null);
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        assertEquals("Mind the meeting rules", ((TextView) popup.getContentView().findViewById(R.id.tv_meeting_message)).getText().toString());

        // Dismissing the popup is followed by reporting the warning closed for the same user id
        // through the module, and only then is the prompt asked for again.
        popup.dismiss();
        HostApp.module().isWarningClose(true, "u1");
        handler().onSwitchUI(main, TypeSwitchUI.TYPE_PROMPT, "u1", null); // closed: no request, no popup
        // The same popup instance is still the latest one, which shows that no new popup window
        // was created after the close.
        assertEquals(popup, shadowOf(app).getLatestPopupWindow());
    }

    @Test
    public void callOneUserAndCallAllInviteThemOnTheServer() throws Exception {
        MeetingServer.Meeting m = server.addMeeting("12345678", null, "owner-token");
        RecordingCallback joined = new RecordingCallback();
        HostApp.module().joinRoom(HostApp.meetingArgs(base, "owner-token", "12345678"), joined);
        assertEquals(200, HostApp.answer(joined).getInt("errorCode"));

        // CALL_USER takes one JSON object and CALL_USER_ALL takes a JSON array; together they
        // invite users 7, 8 and 9, so three invites are expected.
        handler().onInvokeMethod(main, TypeInvokeMethod.CALL_USER, "{\"userId\":\"7\",\"roomId\":\"12345678\"}", null);
        handler().onInvokeMethod(main, TypeInvokeMethod.CALL_USER_ALL,
                "[{\"userId\":\"8\",\"roomId\":\"12345678\"},{\"userId\":\"9\",\"roomId\":\"12345678\"}]", null);
        HostApp.waitFor("invites", () -> {
            // The server records invites on its own threads, so reads of the invited list lock on
            // the server object.
            synchronized (server) {
                return m.invited.size() == 3;
            }
        });
        synchronized (server) {
            assertTrue(m.invited.containsAll(Arrays.asList("7", "8", "9")));
        }
    }

    @Test
    public void roomLookupAnsweredWithoutTheRoomSendsNoInviteAndDoesNotCrash() throws Exception {
        AtomicInteger asked = new AtomicInteger();
        // Port 0 picks a free port, and a backlog of 0 means the system default.
        HttpServer noRoom = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        noRoom.createContext("/", ex -> {
            // The reply has code 200 but no room data, so the lookup succeeds at the HTTP level
            // yet finds no room.
            byte[] body = "{\"code\":200,\"msg\":\"ok\"}".getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(200, body.length);
            ex.getResponseBody().write(body);
            ex.close();
            // The counter rises only after the exchange is closed, so a count of 1 means the reply
            // was fully sent.
            asked.incrementAndGet();
        });
        noRoom.start();
        try {
            // Points the app's HTTP helper at this server, so the lookup from getRoomInfo lands
            // here.
            BoomBusHttpUtils.init("http://127.0.0.1:" + noRoom.getAddress().getPort());
            PhoneOnMeetingHandleListener.getRoomInfo("7", "12345678");
            HostApp.waitFor("room lookup", () -> asked.get() == 1);
            // 25 rounds of 20 ms looper time plus 10 ms of real sleep (500 ms of looper time in
            // all) let the reply come back and any follow-up main-thread work run, so a second
            // request or a crash would be seen before the asserts.
            for (int i = 0; i < 25; i++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
                Thread.sleep(10);
            }
        } finally {
            noRoom.stop(0);
        }
        // Exactly one request means that no invite request followed the empty lookup.
        assertEquals(1, asked.get());
        // No entries under the crash handler's log tag means that no uncaught exception was
        // reported.
        assertTrue(ShadowLog.getLogsForTag("******CrashHandler").isEmpty());
    }

    @Test
    public void logUploadWritesTheBufferedLinesToTheDayFile() throws Exception {
        // The line is logged before UPDATE_FILE, so finding it on disk shows that the handler
        // wrote the buffered lines out.
        Logan.w("before the upload", 1);
        handler().onInvokeMethod(main, TypeInvokeMethod.UPDATE_FILE, "u1", null);
        // Exactly one file is expected under files/logan, the one for the current day.
        File[] days = new File(main.getFilesDir(), "logan").listFiles();
        assertEquals(1, days.length);
        assertTrue(new String(Files.readAllBytes(days[0].toPath())).contains("before the upload"));
    }
}
