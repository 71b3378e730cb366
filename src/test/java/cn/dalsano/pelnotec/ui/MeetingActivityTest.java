/*
 * Drives the meeting screen end to end under Robolectric against an in-process MeetingServer that
 * each test starts on its own port. open() asks BMMeetingUISDK.createRoom for a meeting from a
 * throwaway host activity and catches the Intent it starts. It then builds MeetingActivity from
 * that Intent and waits until the room state is JOINED and the loading fragment is gone. Peer
 * objects join the same room on engines of their own and record their callbacks as short prefixed
 * strings, which tests poll through await. await alternates between running the main looper and
 * really sleeping, so UI tasks and engine threads both make progress. hostEvents collects what the
 * SDK reports to the listener set in setUp, and tearDown frees the peer engine, the activity if it
 * is still alive, the server and the language setting.
 */
package cn.dalsano.pelnotec.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import cn.dalsano.boomcore.BCConstant.BCUserPermission;
import cn.dalsano.boomcore.BCEventHandler;
import cn.dalsano.boomcore.adapter.BCBoomStream;
import cn.dalsano.boomcore.adapter.boomcore.BoomVloud;
import cn.dalsano.boomcore.model.BCMessageInfo;
import cn.dalsano.boomcore.model.BCUser;
import cn.dalsano.boomcore.model.input.BCConfig;
import cn.dalsano.boomcore.model.input.BCJoinConfig;
import cn.dalsano.boomcore.model.output.BCRoomInfo;
import cn.dalsano.pelnotec.BMJoinMeeting;
import cn.dalsano.pelnotec.BMMeetingStateListener;
import cn.dalsano.pelnotec.BMMeetingUISDK;
import cn.dalsano.pelnotec.R;
import cn.dalsano.pelnotec.RoomConfig;
import cn.dalsano.pelnotec.sdk.BMConstants;
import cn.dalsano.pelnotec.sdk.BMRoom;
import cn.dalsano.pelnotec.sdk.bean.BMUser;
import cn.dalsano.pelnotec.ui.contract.ControllerContract;
import cn.dalsano.pelnotec.ui.fragment.ControllerFragment;
import cn.dalsano.pelnotec.ui.fragment.LoadingFragment;
import cn.dalsano.pelnotec.ui.fragment.UserListFragment;
import cn.dalsano.pelnotec.ui.presenter.MeetingPresenter;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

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

/**
 * The meeting screen as BMMeetingUISDK.createRoom opens it (the local user "u1", Ann, is the
 * host), with a second participant on an engine of its own in the same in-memory room.
 */
@RunWith(RobolectricTestRunner.class)
public class MeetingActivityTest {

    /**
     * Replaced in every setUp and stopped in tearDown, so no meeting survives from one test into
     * the next.
     */
    private MeetingServer server;
    private String base;
    /**
     * Copy-on-write, so the test thread can scan it with contains or a stream while listener
     * callbacks append to it; entries are state names such as "TYPE_JOINED" or "type:value" pairs.
     */
    private final List<String> hostEvents = new CopyOnWriteArrayList<>();
    /**
     * Both set by open(); tearDown uses the controller to destroy the screen when a test has not
     * already done so.
     */
    private ActivityController<MeetingActivity> controller;
    private MeetingActivity activity;
    /**
     * The BMRoom singleton, read after the screen is built; tests query its view models for room
     * state, lock, all-mute and the local user.
     */
    private BMRoom room;
    /**
     * Meeting id taken from the createRoom result; open() overwrites it when a test opens a second
     * meeting.
     */
    private String roomId;
    /**
     * Only this peer's engine is destroyed in tearDown; extra peers made inside a test have to be
     * destroyed there.
     */
    private Peer peer;
    /** Scheduled end (ms) the created meeting gets before the screen joins; 0 = none. */
    private long endsAt;

    /** Another participant (Bob unless named) on its own engine; records what it gets. */
    static class Peer extends BCEventHandler {
        /**
         * Thread-safe because engine callbacks append while await reads; formats are
         * "update:id:name:permission", "stats:lock=..:audioOff=..", "av:stream:audio:video",
         * "msg:from:text" and the like.
         */
        final List<String> events = new CopyOnWriteArrayList<>();
        /**
         * Owned by this peer; tests either destroy it or call leaveRoom to make the participant
         * go.
         */
        final BoomVloud engine;

        Peer(String roomId) {
            this(roomId, "u2", "Bob");
        }

        /**
         * Blocks until onJoinedRoom has fired, so a constructed Peer is already in the room; if
         * the join never completes, await fails the test.
         */
        Peer(String roomId, String userId, String name) {
            BCConfig config = new BCConfig("test", RuntimeEnvironment.getApplication());
            config.setUri("http://127.0.0.1:1");
            engine = BoomVloud.createBoomRTC(config);
            engine.setEventHandler(this);
            engine.joinRoom(new BCJoinConfig("token", roomId, "", new BCUser(userId, name), "{}", "ct", "{}"));
            await("peer joined", () -> events.contains("joined"));
        }

        /**
         * Prefix match over everything received so far, so has("msg:u1:") is true for any message
         * from u1, and has("stats:lock=true") for any stats update with the room locked.
         */
        boolean has(String prefix) {
            return events.stream().anyMatch(e -> e.startsWith(prefix));
        }

        @Override public void onJoinedRoom(String r, BCUser u, BCRoomInfo info) { events.add("joined"); }
        /**
         * The permission enum is appended by its toString, which yields entries such as
         * "update:u2:Bobby:MANAGER" that the tests match on.
         */
        @Override public void onUpdateUser(String r, BCUser u) { events.add("update:" + u.getUserID() + ":" + u.getUserName() + ":" + u.getPermission()); }
        @Override public void onUpdateStats(String r, BCRoomInfo info) { events.add("stats:lock=" + info.isLock() + ":audioOff=" + info.isAudioOff()); }
        @Override public void onEvicted(String r, BCUser u) { events.add("evicted:" + u.getUserID()); }
        @Override public void onRoomClosed(String r) { events.add("closed"); }
        @Override public void onUserLeave(String r, BCUser u) { events.add("left:" + u.getUserID()); }
        @Override public void onMessage(String r, BCMessageInfo m) { events.add("msg:" + m.getUserId() + ":" + m.getMsg()); }
        /**
         * A publish and a later on/off change produce the same "av:id:audio:video" shape, so a
         * check such as "av:u1:false:true" holds whichever callback carried it.
         */
        @Override public void onRemotePublish(String r, ArrayList<BCBoomStream> streams) {
            for (BCBoomStream st : streams) events.add("av:" + st.getStreamID() + ":" + st.isAudioEnable() + ":" + st.isVideoEnable());
        }
        @Override public void onStreamAVStateChange(BCBoomStream st, boolean audio, boolean video) {
            events.add("av:" + st.getStreamID() + ":" + audio + ":" + video);
        }
    }

    /**
     * Each test gets a fresh server and an empty static BMJoinMeeting.proxyData. One front-facing
     * camera is registered at index 0 in the camera shadow, and camera and microphone permissions
     * are granted up front. The listener records every state and every switch-UI call.
     */
    @Before
    public void setUp() throws Exception {
        server = new MeetingServer("app1");
        base = "http://127.0.0.1:" + server.start(0);
        BMJoinMeeting.proxyData = null;
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        org.robolectric.shadows.ShadowCamera.addCameraInfo(0, front);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        BMMeetingUISDK.setMeetingStateListener(new BMMeetingStateListener() {
            @Override public void onMeetingState(TypeMeetingState state) { hostEvents.add(state.name()); }
            @Override public void onSwitchUI(Activity a, TypeSwitchUI type, boolean open) { hostEvents.add(type + ":" + open); }
            @Override public void onSwitchUI(Activity a, TypeSwitchUI type, String data) { hostEvents.add(type + ":" + data); }
        });
    }

    @After
    public void tearDown() {
        // The engine is destroyed before the activity and the server are taken down.
        if (peer != null) peer.engine.destroy();
        // Skipped when a test has already destroyed the screen, as the leave tests do.
        if (controller != null && !activity.isDestroyed()) controller.pause().stop().destroy();
        server.stop();
        // The language is a static SDK setting; resetting it keeps the Chinese labels of one test
        // out of the others.
        BMMeetingUISDK.setLanguage(BMConstants.TypeLanguage.TYPE_SYSTEM);
    }

    /**
     * Each round advances the main looper by 10 ms of Robolectric time, running posted and due
     * delayed UI work, then checks the condition and sleeps 10 ms of real time for network and
     * engine threads. 400 rounds give roughly 4 s of real time before the test fails with the
     * given description. The condition is checked only after an idle, so even an already-true
     * condition costs one looper step.
     */
    static void await(String what, BooleanSupplier cond) {
        for (int i = 0; i < 400; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            if (cond.getAsBoolean()) return;
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // An interrupt during the wait fails the test rather than being swallowed.
                throw new AssertionError(e);
            }
        }
        fail("timed out: " + what);
    }

    /** Creates a meeting through BMMeetingUISDK and opens the screen it starts. */
    private void open() {
        // The host activity exists only as the context createRoom starts from; the next activity
        // it starts is read back from its shadow.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        RoomConfig rc = new RoomConfig();
        rc.setUrl(base);
        rc.setCustomToken("tok-owner");
        rc.setUserId("u1");
        rc.setNickName("Ann");
        rc.setAudioEnable(true);
        rc.setShareUrl(base + "/share?p=");
        rc.setWxShareEnable(true);
        List<String> results = new ArrayList<>();
        // The callback result is stored as "code:id", so a success looks like "200:" followed by
        // the meeting id.
        BMMeetingUISDK.createRoom(host, rc, (code, id, msg) -> results.add(code + ":" + id));
        Intent[] started = new Intent[1];
        // A one-element array lets the lambda hand the started Intent out, since captured locals
        // must be effectively final.
        await("meeting started", () -> (started[0] = shadowOf(host).getNextStartedActivity()) != null);
        assertTrue(results.get(0).startsWith("200:"));
        // Drops the four characters "200:" and keeps the meeting id.
        roomId = results.get(0).substring(4);
        // When a test has set endsAt, the meeting's start is set to now and its end to endsAt on
        // the server, under the server's monitor, before the screen is built.
        if (endsAt > 0) {
            synchronized (server) {
                server.meeting(roomId).startTime = System.currentTimeMillis();
                server.meeting(roomId).endTime = endsAt;
            }
        }
        // setup() takes the activity through create, start and resume with the Intent the SDK
        // produced.
        controller = Robolectric.buildActivity(MeetingActivity.class, started[0]).setup();
        activity = controller.get();
        room = BMRoom.getInstance();
        // Joined alone is not enough; the loading fragment must also be gone before the controls
        // are usable.
        await("screen joined", () -> room.getBMRoomStateVM().getRoomState() == BMConstants.TypeRoomState.JOINED
                && !hasFragment(LoadingFragment.class));
    }

    /**
     * Looks only at the fragments the activity's own support manager holds, not at nested child
     * fragments.
     */
    private boolean hasFragment(Class<?> type) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) return true;
        }
        return false;
    }

    /** The texts of the shown views with this id. */
    private List<String> shownTexts(int id) {
        List<String> out = new ArrayList<>();
        for (TextView v : shown(activity.getWindow().getDecorView(), id)) out.add(v.getText().toString());
        return out;
    }

    /**
     * Depth-first walk from root; matches are returned in view-tree order.
     */
    private static List<TextView> shown(View root, int id) {
        List<TextView> out = new ArrayList<>();
        collect(root, id, out);
        return out;
    }

    /**
     * isShown requires the view and all its ancestors to be visible, so hidden pages and collapsed
     * rows are skipped. Every match is cast to TextView, so an id on a view of another kind
     * throws.
     */
    private static void collect(View v, int id, List<TextView> out) {
        if (v.getId() == id && v.isShown()) out.add((TextView) v);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), id, out);
        }
    }

    /** Taps the shown view with this id and text. */
    private static void tap(View root, int id, String text) {
        for (TextView v : shown(root, id)) {
            if (v.getText().toString().equals(text)) {
                View target = v;
                while (!target.hasOnClickListeners()) target = (View) target.getParent();
                target.performClick();
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError("nothing shows " + text);
    }

    /**
     * Fails if the id is missing from the current layout, then clicks and drains the main looper.
     */
    private void click(int id) {
        View v = activity.findViewById(id);
        assertNotNull(v);
        v.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Idles first so a dialog shown by a posted task counts, then insists that the most recent
     * dialog is showing.
     */
    private static Dialog dialog() {
        shadowOf(Looper.getMainLooper()).idle();
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        return d;
    }

    @Test
    public void createdMeetingOpensWithTheCreatorAsHostAndTheLocalTile() {
        // With the Chinese language set, the mic button's title is checked as a literal Chinese
        // string rather than through a resource.
        BMMeetingUISDK.setLanguage(BMConstants.TypeLanguage.TYPE_CHINA);
        open();
        BMUser local = room.getBMParticipantVM().getLocalBMUser();
        assertEquals("u1", local.getUserId());
        assertEquals(BCUserPermission.MASTER, local.getPermission());
        assertTrue(room.getBMRoomStateVM().isCreate());
        assertTrue(hostEvents.contains("TYPE_JOINED"));
        await("local tile", () -> shownTexts(R.id.tv_item_video_nickname).contains("Ann"));
        // The local user's audio is expected on because open() sets audio enabled in the room
        // config.
        await("mic on", () -> local.getAudioEnable("u1"));
        assertEquals("静音", text(R.id.tv_controller_mic_title));
    }

    @Test
    public void secondParticipantAppearsInVideoWallAndUserListAndGoes() {
        open();
        peer = new Peer(roomId);
        await("peer tile", () -> shownTexts(R.id.tv_item_video_nickname).contains("Bob"));
        // a third one: speaker view, then a page with the grid of everyone
        Peer cid = new Peer(roomId, "u3", "Cid");
        // With three participants the video list has two pages; cid_video_list's child count is
        // used as the page count.
        await("two pages", () -> ((ViewGroup) activity.findViewById(R.id.cid_video_list)).getChildCount() == 2);
        ((androidx.recyclerview.widget.RecyclerView) activity.findViewById(R.id.rlv_video_list)).scrollToPosition(1);
        await("grid", () -> activity.findViewById(R.id.fbl_grid_video) != null
                && shown(activity.findViewById(R.id.fbl_grid_video), R.id.tv_item_video_nickname).size() == 3);
        cid.engine.destroy();
        // Destroying Cid's engine drops the list back to at most one page.
        await("one page", () -> ((ViewGroup) activity.findViewById(R.id.cid_video_list)).getChildCount() <= 1);
        click(R.id.cl_controller_user);
        await("peer listed", () -> shownTexts(R.id.tv_item_userlist_title).size() == 2);
        assertTrue(shownTexts(R.id.tv_item_userlist_title).contains("Bob"));
        // leaveRoom, unlike destroy, is a normal leave; the list should shrink to Ann alone and
        // Bob's tile should go.
        peer.engine.leaveRoom();
        await("peer gone from list", () -> shownTexts(R.id.tv_item_userlist_title).size() == 1);
        await("peer tile gone", () -> !shownTexts(R.id.tv_item_video_nickname).contains("Bob"));
    }

    private void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void controlBarMicCameraSwitchAndSpeaker() {
        open();
        peer = new Peer(roomId);
        BMUser local = room.getBMParticipantVM().getLocalBMUser();
        await("mic on", () -> local.getAudioEnable("u1"));
        // The camera-switch control stays disabled while the local camera is off.
        assertFalse(activity.findViewById(R.id.ccb_controller_camera_switch).isEnabled());
        click(R.id.cl_controller_mic);
        // The peer sees u1's stream with audio false and video false, video being still off at
        // this point.
        await("muted", () -> !local.getAudioEnable("u1") && peer.has("av:u1:false:false"));
        assertEquals(activity.getString(R.string.string_mic_open), text(R.id.tv_controller_mic_title));
        // Lets 1.1 s of looper time pass between two control taps, as userMenu also does before
        // each menu.
        idle(1100);
        click(R.id.cl_controller_camera);
        // After the camera tap the peer sees audio still false and video now true for u1.
        await("camera on", () -> local.getVideoEnable("u1") && peer.has("av:u1:false:true"));
        assertEquals(activity.getString(R.string.string_camera_close), text(R.id.tv_controller_camera_title));
        assertTrue(activity.findViewById(R.id.ccb_controller_camera_switch).isEnabled());
        click(R.id.ccb_controller_camera_switch);
        android.media.AudioManager audio = (android.media.AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        // The speaker control toggles the system speakerphone flag, which the shadow AudioManager
        // reports directly.
        assertFalse(audio.isSpeakerphoneOn());
        click(R.id.ccb_controller_speak);
        assertTrue(audio.isSpeakerphoneOn());
        click(R.id.ccb_controller_speak);
        assertFalse(audio.isSpeakerphoneOn());
    }

    @Test
    public void leaveLeavesAndEndClosesTheMeetingForAll() {
        open();
        peer = new Peer(roomId);
        // the host leaves: the others stay
        click(R.id.tv_controller_leave);
        assertEquals(View.VISIBLE, dialog().findViewById(R.id.cl_exit_release).getVisibility());
        dialog().findViewById(R.id.tv_exit_leave).performClick();
        assertTrue(activity.isFinishing());
        // The test destroys the activity itself so the leave completes; tearDown then skips it.
        controller.pause().stop().destroy();
        await("left", () -> peer.has("left:u1"));
        assertTrue(hostEvents.contains("TYPE_LEAVE"));
        assertFalse(peer.has("closed"));
        // back again, the host ends it
        peer.engine.destroy();
        open();
        peer = new Peer(roomId);
        click(R.id.tv_controller_leave);
        // The end-for-all option closes the room for the peer and finishes the screen.
        dialog().findViewById(R.id.tv_exit_release).performClick();
        await("closed", () -> peer.has("closed") && activity.isFinishing());
    }

    /** Opens the more menu and taps its item with this title. */
    private android.widget.PopupWindow more(int title) {
        click(R.id.cl_controller_more);
        // The popup is fetched from the application shadow as the most recent one shown.
        android.widget.PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        int i = titles(popup).indexOf(activity.getString(title));
        ((ViewGroup) popup.getContentView().findViewById(R.id.ll_popup_more)).getChildAt(i)
                .findViewById(R.id.cl_item_meeting_mote).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return popup;
    }

    /** The item titles of the more menu, one entry per child (spacers give ""). */
    private static List<String> titles(android.widget.PopupWindow popup) {
        List<String> out = new ArrayList<>();
        ViewGroup items = popup.getContentView().findViewById(R.id.ll_popup_more);
        for (int i = 0; i < items.getChildCount(); i++) {
            TextView t = items.getChildAt(i).findViewById(R.id.tv_item_meeting_more_title);
            out.add(t == null ? "" : t.getText().toString());
        }
        return out;
    }

    /**
     * Text of the first item of the primary clip; throws if nothing has been copied.
     */
    private String clip() {
        return ((ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip().getItemAt(0).getText().toString();
    }

    @Test
    public void moreMenuInviteChatLockAndSettings() throws Exception {
        open();
        peer = new Peer(roomId);
        // invite: the share sheet copies the server's share link and hands the WeChat share to the host
        more(R.string.string_boom_invitation);
        Dialog share = dialog();
        assertTrue(((TextView) share.findViewById(R.id.tv_dialog_share_roomid)).getText().toString().contains(roomId));
        share.findViewById(R.id.ll_dialog_share_copy).performClick();
        await("copied", () -> ((ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE)).hasPrimaryClip());
        String link = clip().replaceAll("(?s).*(" + java.util.regex.Pattern.quote(base) + "/share\\?p=\\w+).*", "$1");
        // The server's page behind the link must carry the room id followed by "&".
        assertTrue(fetch(link).contains(roomId + "&"));
        share.findViewById(R.id.ll_dialog_share_wx).performClick();
        await("share handed off", () -> hostEvents.stream().anyMatch(e -> e.startsWith("TYPE_SHARE:") && e.contains("/share?p=")));
        // chat
        more(R.string.string_boom_chat);
        await("chat", () -> hasFragment(cn.dalsano.pelnotec.ui.fragment.ChatFragment.class));
        activity.onBackPressed();
        await("chat closed", () -> !hasFragment(cn.dalsano.pelnotec.ui.fragment.ChatFragment.class));
        // lock and unlock
        android.widget.PopupWindow popup = more(R.string.string_boom_lock_off);
        await("locked", () -> peer.has("stats:lock=true") && titles(popup).contains(activity.getString(R.string.string_boom_lock_on)));
        popup.dismiss();
        // The menu is dismissed right after the unlock tap, so only the room state and the peer's
        // last event show the result.
        more(R.string.string_boom_lock_on).dismiss();
        // The peer's newest event must be the unlocked stats update, not an earlier lock=false
        // one.
        await("unlocked", () -> !room.getBMRoomStateVM().getRoomLockEnable()
                && peer.events.get(peer.events.size() - 1).startsWith("stats:lock=false"));
        // a dismissed menu no longer follows the lock
        assertTrue(titles(popup).contains(activity.getString(R.string.string_boom_lock_on)));
        // settings go to the host app
        more(R.string.string_boom_setting);
        // With a host listener set, the settings item only reports TYPE_SETTING with true to the
        // host.
        assertTrue(hostEvents.contains("TYPE_SETTING:true"));
        // with no host listener the in-meeting settings panel opens; its close removes it
        BMMeetingUISDK.setMeetingStateListener(null);
        more(R.string.string_boom_setting);
        await("settings panel", () -> hasFragment(cn.dalsano.pelnotec.ui.fragment.SettingFragment.class));
        activity.findViewById(R.id.iv_chat_close).performClick();
        await("settings closed", () -> !hasFragment(cn.dalsano.pelnotec.ui.fragment.SettingFragment.class));
    }

    /**
     * Reads the whole response body as UTF-8; try-with-resources closes the stream even when
     * reading fails.
     */
    private static String fetch(String url) throws Exception {
        try (java.io.InputStream in = new java.net.URL(url).openStream()) {
            return new String(in.readAllBytes(), java.nio.charset.StandardCharsets.UTF_8);
        }
    }

    @Test
    public void infoSheetCopiesRoomIdAndLink() throws Exception {
        open();
        click(R.id.iv_controller_info);
        Dialog info = dialog();
        TextView url = info.findViewById(R.id.tv_dialog_minfo_url_title);
        // The link label is filled in later, so the test waits for non-empty text before checking
        // its prefix.
        await("link", () -> url.getText().length() > 0);
        assertTrue(url.getText().toString().startsWith(base + "/share?p="));
        info.findViewById(R.id.iv_dialog_minfo_url_copy).performClick();
        // The copy button puts exactly the shown link on the clipboard, and the server page behind
        // it holds the room id followed by "&".
        assertEquals(url.getText().toString(), clip());
        assertTrue(fetch(clip()).contains(roomId + "&"));
        info.findViewById(R.id.iv_dialog_minfo_roomid_copy).performClick();
        assertEquals(roomId, clip());
    }

    /** Opens the user menu of this user in the list and taps its row with this title. */
    private void userMenu(String name, int row) {
        idle(1100);
        tap(activity.getWindow().getDecorView(), R.id.tv_item_userlist_title, name);
        tap(dialog().getWindow().getDecorView(), R.id.tv_item_dialog_user_menu, activity.getString(row));
    }

    /**
     * "" when no main tile is on screen; otherwise the nickname shown on it.
     */
    private String mainTile() {
        View main = activity.findViewById(R.id.vrv_item_ms_main);
        return main == null ? "" : ((TextView) main.findViewById(R.id.tv_item_video_nickname)).getText().toString();
    }

    @Test
    public void userMenuMicCameraMainRenameManagerAndEvict() {
        open();
        peer = new Peer(roomId);
        click(R.id.cl_controller_user);
        await("listed", () -> shownTexts(R.id.tv_item_userlist_title).contains("Bob"));
        userMenu("Bob", R.string.string_mic_open);
        // A mic request reaches the peer as a message from u1 whose text contains "audio-enable";
        // camera requests carry "video-enable".
        await("mic asked", () -> peer.has("msg:u1:") && peer.events.toString().contains("audio-enable"));
        userMenu("Bob", R.string.string_camera_open);
        await("camera asked", () -> peer.events.toString().contains("video-enable"));
        // Bob is expected on the main tile once his camera has been asked for; switching Ann back
        // uses the swap-main menu row.
        await("Bob on the main tile", () -> mainTile().equals("Bob"));
        userMenu("Ann", R.string.string_swip_main);
        await("Ann on the main tile", () -> mainTile().equals("Ann"));
        userMenu("Bob", R.string.string_change_nickname);
        Dialog rename = dialog();
        ((TextView) rename.findViewById(R.id.et_change_string)).setText("Bobby");
        rename.findViewById(R.id.tv_change_string_ok).performClick();
        // The rename has to reach the peer as an update and also show up in Ann's list.
        await("renamed", () -> peer.has("update:u2:Bobby") && shownTexts(R.id.tv_item_userlist_title).contains("Bobby"));
        userMenu("Bobby", R.string.string_set_manager);
        await("manager", () -> peer.has("update:u2:Bobby:MANAGER"));
        userMenu("Bobby", R.string.string_move_room);
        // Eviction needs the confirm button of the dialog; afterwards the peer is evicted and the
        // list no longer shows Bobby.
        dialog().findViewById(R.id.tv_meeting_tips2_ok).performClick();
        await("evicted", () -> peer.has("evicted:u2") && !shownTexts(R.id.tv_item_userlist_title).contains("Bobby"));
    }

    @Test
    public void muteAllWithConfirmAndHandingOverTheHostRole() {
        open();
        peer = new Peer(roomId);
        click(R.id.cl_controller_user);
        await("listed", () -> shownTexts(R.id.tv_item_userlist_title).contains("Bob"));
        click(R.id.acb_userlist_open_allmic);
        // Mute-all asks for confirmation first; the result is audioOff=true in the peer's stats
        // and in the local room state.
        dialog().findViewById(R.id.tv_meeting_ts_ok).performClick();
        await("all muted", () -> peer.has("stats:lock=false:audioOff=true") && room.getBMRoomStateVM().getAudioOffEnable());
        click(R.id.acb_userlist_close_allmic);
        await("all may speak", () -> !room.getBMRoomStateVM().getAudioOffEnable());
        // the new host asks Ann to unmute; she allows it
        userMenu("Bob", R.string.string_set_master);
        // Handing the host role over is confirmed in a dialog; Ann's permission then drops to
        // OTHER and the all-mic bar is hidden.
        dialog().findViewById(R.id.tv_meeting_tips2_ok).performClick();
        await("Bob hosts", () -> peer.has("update:u2:Bob:MASTER")
                && room.getBMParticipantVM().getLocalBMUser().getPermission() == BCUserPermission.OTHER);
        await("all-mic bar hidden", () -> !activity.findViewById(R.id.cl_userlist_allmic).isShown());
        click(R.id.cl_controller_mic);
        await("muted", () -> !room.getBMParticipantVM().getLocalBMUser().getAudioEnable("u1"));
        // Bob, now host, sends a JSON audio-enable request for u1. Ann's screen must show a prompt
        // with a confirm button, and confirming it turns her mic on.
        peer.engine.sendMessage("u1", "{\"action\":\"audio-enable\",\"userId\":\"u1\",\"enable\":true}");
        await("asked", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.tv_meeting_tips2_ok) != null);
        dialog().findViewById(R.id.tv_meeting_tips2_ok).performClick();
        await("unmuted", () -> room.getBMParticipantVM().getLocalBMUser().getAudioEnable("u1"));
    }

    @Test
    public void chatSendsAndReceives() {
        open();
        peer = new Peer(roomId);
        more(R.string.string_boom_chat);
        await("chat", () -> activity.findViewById(R.id.et_boom_chat) != null);
        ((TextView) activity.findViewById(R.id.et_boom_chat)).setText("hello Bob");
        // A sent line must reach the peer and also appear in Ann's own chat list.
        click(R.id.iv_chat_send);
        await("sent", () -> peer.events.toString().contains("hello Bob")
                && shownTexts(R.id.tv_item_meeting_chat_content).contains("hello Bob"));
        // A "send-talk" action carrying nickName, message and time is shown as a received chat
        // line.
        peer.engine.sendMessage("", "{\"action\":\"send-talk\",\"nickName\":\"Bob\",\"message\":\"hi Ann\",\"time\":" + System.currentTimeMillis() + "}");
        await("received", () -> shownTexts(R.id.tv_item_meeting_chat_content).contains("hi Ann"));
        // Once the chat is closed, an incoming message is expected on the control bar instead.
        activity.onBackPressed();
        peer.engine.sendMessage("", "{\"action\":\"send-talk\",\"nickName\":\"Bob\",\"message\":\"bye\",\"time\":" + System.currentTimeMillis() + "}");
        await("on the control bar", () -> shownTexts(R.id.tv_item_controller_message).toString().contains("bye"));
    }

    @Test
    public void meetingStopAndRejoinedEndTheMeetingWithTheirText() {
        open();
        // Meeting-stop and rejoined messages are shown straight through showMessage. Each puts its
        // own text in the tips dialog, and OK finishes the screen.
        activity.showMessage(BMConstants.MessageCode.MC_ROOM_DETECTION_MEETING_STOP);
        assertEquals(activity.getString(R.string.string_meeting_close),
                ((TextView) dialog().findViewById(R.id.tv_meeting_tips_content)).getText().toString());
        activity.showMessage(BMConstants.MessageCode.MC_USER_REJOINED);
        assertEquals(activity.getString(R.string.string_meeting_error_user_rejoined),
                ((TextView) dialog().findViewById(R.id.tv_meeting_tips_content)).getText().toString());
        dialog().findViewById(R.id.tv_meeting_tips_ok).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void answersAfterTheScreenPartsAreGoneAreDropped() throws Exception {
        // Gives the meeting a one-hour schedule on the server, so a meeting-info answer has times
        // to carry.
        open();
        synchronized (server) {
            server.meeting(roomId).startTime = System.currentTimeMillis();
            server.meeting(roomId).endTime = System.currentTimeMillis() + 3_600_000;
        }
        click(R.id.cl_controller_user);
        await("user list", () -> hasFragment(UserListFragment.class));
        // the prompt and the meeting info are asked for, then the presenters are destroyed
        ControllerContract.Presenter controls = ((ControllerFragment) fragment(ControllerFragment.class)).getPresenter();
        // Requests the prompt and runs the joined step again, then destroys both presenters before
        // their answers come back. The user list then gets a permission change while the screen
        // closes.
        controls.prompt();
        ((MeetingPresenter) activity.mPresenter).onJoinedRoom();
        controls.destroy();
        activity.mPresenter.destroy();
        // the user list gets a permission change as the screen closes
        ((UserListFragment) fragment(UserListFragment.class)).updateLocalPermission(BCUserPermission.MANAGER);
        controller.pause().stop().destroy();
        // Lets the main looper run with real sleeps for a while; the test passes only if no late
        // answer throws against the destroyed screen.
        for (int i = 0; i < 30; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    /**
     * First fragment of the given type in the activity's manager; fails the test if there is none.
     */
    private Fragment fragment(Class<?> type) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) return f;
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    @Test
    public void serverPromptAndTimeLimit() {
        server.setPrompt("Mind the rules");
        // the schedule has whole minutes: the first one at least 605 s ahead
        endsAt = (System.currentTimeMillis() + 605_000 + 59_999) / 60_000 * 60_000;
        open();
        peer = new Peer(roomId);
        await("prompt", () -> {
            android.widget.PopupWindow p = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
            return p != null && p.isShowing() && ((TextView) p.getContentView().findViewById(R.id.tv_meeting_message))
                    .getText().toString().equals("Mind the rules");
        });
        // the room's limit comes from the media server, which asked the business server at the first join
        long left = room.getBMRoomStateVM().getLastTime();
        // Seconds left; the assertion allows for the seconds already spent joining.
        assertTrue("left " + left, left > 600 && left <= 665);
        // more than 10 minutes left: no countdown until the 1 s tick that reaches 10 minutes (ticks lag a little)
        View countdown = activity.findViewById(R.id.cl_duration_time);
        assertEquals(View.GONE, countdown.getVisibility());
        // Advances one second at a time until the countdown appears, bounded by the seconds left.
        for (long s = 0; s < left && countdown.getVisibility() != View.VISIBLE; s++) idle(1000);
        assertTrue(text(R.id.cl_countdown_time).matches(".*(10:00|09:59|09:58)"));
        // Whole minutes of the scheduled meeting, elapsed plus remaining seconds. For example, 5 +
        // 655 = 660 s gives 11, and the tips text must end with 11 followed by the seconds string.
        long minutes = (room.getBMRoomStateVM().getDuration() + left) / 60;
        assertTrue(((TextView) dialog().findViewById(R.id.tv_meeting_tips_content)).getText().toString().endsWith(minutes + activity.getString(R.string.string_meeting_seconds_txt)));
        dialog().findViewById(R.id.tv_meeting_tips_ok).performClick();
        // past the limit the host gets the overtime notice (it confirms itself after 3 s)
        for (int s = 0; s < 700 && !ShadowDialog.getLatestDialog().isShowing(); s++) idle(1000);
        dialog().findViewById(R.id.tv_meeting_tips_ok).performClick();
        await("ended", () -> peer.has("closed") && activity.isFinishing());
    }
}
