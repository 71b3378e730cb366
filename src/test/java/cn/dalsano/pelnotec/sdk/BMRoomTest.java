/*
 * Exercises BMRoom end to end, with the local user "a" (Ann) entering through BMRoom and the other
 * users as TestPeer instances on their own engines in the same room. Results are seen from two
 * sides: what BMRoom tells its IViewUpdateListener, recorded in shown as a MessageCode name or
 * "name:text", and what each peer's events record. Tests advance by waiting on those strings or on
 * view-model state through TestPeer.await. Each test instance takes a fresh room id, and tearDown
 * releases BMRoom and every peer engine.
 */
package cn.dalsano.pelnotec.sdk;

import static cn.dalsano.boomcore.adapter.boomcore.TestPeer.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import cn.dalsano.boomcore.BCConstant;
import cn.dalsano.boomcore.BCConstant.BCUserPermission;
import cn.dalsano.boomcore.adapter.BCUpdateUserInfo;
import cn.dalsano.boomcore.adapter.boomcore.TestPeer;
import cn.dalsano.boomcore.model.input.BCPublishConfig;
import cn.dalsano.boomcore.model.input.BCSendAudioConfig;
import cn.dalsano.boomcore.model.input.BCSendVideoConfig;
import cn.dalsano.pelnotec.sdk.bean.BMMessageInfo;
import cn.dalsano.pelnotec.sdk.bean.BMStreamModel;
import cn.dalsano.pelnotec.sdk.bean.BMUser;
import cn.dalsano.pelnotec.ui.base.IViewUpdateListener;
import cn.dalsano.pelnotec.ui.bean.BMUserDiff;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The meeting as the program runs it: BMRoom → BoomCoreAPI → BoomVloud → the in-memory Vloud
 * client, with the other participants on engines of their own.
 */
@RunWith(RobolectricTestRunner.class)
public class BMRoomTest {

    /**
     * Static so that each test, which runs on its own instance, draws a new room id, e.g. room-1
     * then room-2.
     */
    private static final AtomicInteger ROOM_NUMBER = new AtomicInteger();

    private final String roomId = "room-" + ROOM_NUMBER.incrementAndGet();
    /**
     * Written by listener callbacks while await polls it, hence copy-on-write.
     */
    private final List<String> shown = new CopyOnWriteArrayList<>();
    private final List<TestPeer> peers = new ArrayList<>();
    private BMRoom room;

    private final IViewUpdateListener listener = new IViewUpdateListener() {
        @Override
        public void onJoinedRoom() {
            shown.add("joined");
        }

        @Override
        public void onLeaveRoom() {
            shown.add("left");
        }

        @Override
        public void showMessage(BMConstants.MessageCode code) {
            shown.add(code.name());
        }

        @Override
        public void showMessage(BMConstants.MessageCode code, String msg) {
            shown.add(code.name() + ":" + msg);
        }

        // Page changes and orientation play no part in these tests.
        @Override
        public void setVideoPage(int pos) {
        }

        @Override
        public BMConstants.TypeScreenOrientation getOrientation() {
            return null;
        }
    };

    @Before
    public void setUp() {
        // Publishing a camera stream opens the device camera, so a front camera is registered
        // before each test.
        TestPeer.addFrontCamera();
    }

    @After
    public void tearDown() {
        // Null when a test has already released the room itself.
        if (room != null) {
            room.unInit();
        }
        for (TestPeer peer : peers) {
            peer.engine.destroy();
        }
    }

    /**
     * Local user "a" (Ann) enters through BMRoom; create as BMCreateMeeting does, else as
     * BMJoinMeeting (number bound to a room).
     */
    private void enter(boolean create) {
        BMMeetingConfig config = new BMMeetingConfig();
        config.setRoomId(roomId);
        config.setUserId("a");
        config.setNickName("Ann");
        config.setMediaToken("token");
        config.setCustomToken("ct");
        // A single video layer of 640 by 360.
        config.addVideoInfo(new BMMeetingConfig.VideoInfo(640, 360, 800));
        // A created meeting stays unbound; a joined one is bound to a room, as a join by number
        // is.
        if (!create) {
            config.setBinded("room");
        }
        room = new BMRoom(listener);
        room.init(TestPeer.config(), config);
        // Does not wait: join waits for the joined notice, while a refused entry is checked by its
        // error message.
        room.joinRoom();
    }

    private void join(boolean create) {
        enter(create);
        await(() -> shown.contains("joined"));
    }

    private TestPeer peer(String userId, String name, boolean create) {
        TestPeer peer = TestPeer.create();
        // Kept so tearDown can destroy each peer's engine.
        peers.add(peer);
        return peer.join(roomId, userId, name, create);
    }

    private BMUser user(String userId) {
        // Lookups give null once a user or stream is gone, which several tests assert.
        return room.getBMParticipantVM().getUser(userId);
    }

    private BMStreamModel model(String streamId) {
        return room.getBMStreamModelVM().getModel(streamId);
    }

    private static void publishCamera(TestPeer peer, String streamId) {
        // Audio and video are enabled both on the publish config and in the send configs; no
        // callback is passed.
        BCPublishConfig config = new BCPublishConfig();
        config.setAudioEnable(true);
        config.setVideoEnable(true);
        config.setAudio(new BCSendAudioConfig(true));
        config.setVideo(new BCSendVideoConfig(true));
        peer.engine.publish(streamId, config, null);
    }

    /**
     * Either permission or name may be null, which changes only the other field.
     */
    private static BCUpdateUserInfo update(String userId, BCUserPermission permission, String name) {
        BCUpdateUserInfo info = new BCUpdateUserInfo(userId);
        info.setPermission(permission);
        info.setNickName(name);
        return info;
    }

    @Test
    public void engineCreatedAndRoomJoinedAsHost() {
        join(true);
        BMRoomStateVM state = room.getBMRoomStateVM();
        // The creator becomes master, so the master id is the local id and the local permission is
        // MASTER.
        assertEquals(BMConstants.TypeRoomState.JOINED, state.getRoomState());
        assertEquals(roomId, state.getRoomId());
        assertEquals("a", state.getMasterId());
        assertTrue(state.isCreate());
        assertEquals(BCUserPermission.MASTER, room.getBMParticipantVM().getLocalBMUser().getPermission());
        // The local stream model is keyed by the user id "a".
        assertNotNull(model("a"));
    }

    @Test
    public void participantsAndTheirStreamsComeAndGo() {
        // Bob opens the room and publishes before Ann arrives.
        TestPeer bob = peer("b", "Bob", true);
        publishCamera(bob, "b");
        bob.await("localPublish:b");
        join(false);
        // the stream already out is subscribed to and shown on Bob's tile
        await(() -> model("b") != null && model("b").getStreamState() == BCConstant.BCStreamState.STREAM_ADDED);
        assertTrue(model("b").getAudioEnable() && model("b").getVideoEnable());
        // Ann finds Bob in the existing user list, so only a live arrival such as Carl produces
        // MC_USER_JOIN.
        assertFalse("already there: no join notice", shown.contains("MC_USER_JOIN:Bob"));

        TestPeer carl = peer("c", "Carl", false);
        await(() -> shown.contains("MC_USER_JOIN:Carl"));
        assertNotNull(user("c"));
        assertNotNull(model("c"));

        bob.engine.leaveRoom();
        carl.engine.leaveRoom();
        await(() -> shown.contains("MC_USER_LEAVE:Bob") && shown.contains("MC_USER_LEAVE:Carl"));
        assertNull(model("b"));
        assertNull(model("c"));
        // Only Ann remains once both peers leave and their stream models are removed.
        assertEquals(1, room.getBMParticipantVM().getUserCount());
    }

    @Test
    public void cameraPublishAndMuteReachTheOtherSide() {
        join(true);
        TestPeer bob = peer("b", "Bob", false);
        await(() -> user("b") != null);

        // Publishes stream "a" with audio and video; each later switch reaches Bob as an av entry
        // with both flags, e.g. muting audio gives av:a:false:true.
        room.initPublish(true, true);
        bob.await("publish:a:true:true");
        room.setAudioEnable(false, false, false);
        bob.await("av:a:false:true");
        room.setVideoEnable(false, false);
        bob.await("av:a:false:false");
        room.setAudioEnable(true, false, false);
        bob.await("av:a:true:false");

        publishCamera(bob, "b");
        await(() -> model("b").getAudioEnable() && model("b").getVideoEnable());
        bob.engine.muteStreamVideo("b", true);
        await(() -> !model("b").getVideoEnable());
        bob.engine.unpublish("b");
        // Unpublishing keeps Bob's model but with audio off, so model("b") is still non-null here.
        await(() -> !model("b").getAudioEnable());
        assertTrue(bob.events.contains("localUnpublish:b"));
    }

    @Test
    public void chatMessagesReachTheOtherSide() {
        join(true);
        TestPeer bob = peer("b", "Bob", false);
        room.sendChatMessage("hello");
        // The chat text travels as JSON inside the message, so only its message field is checked.
        await(() -> bob.events.stream().anyMatch(e -> e.startsWith("msg:a:") && e.contains("\"message\":\"hello\"")));

        // An empty target sends to the whole room; the send-talk action makes Ann list it as a
        // remote chat line.
        bob.engine.sendMessage("", "{\"action\":\"send-talk\",\"nickName\":\"Bob\",\"message\":\"hi\",\"time\":1}");
        await(() -> room.getBMRoomStateVM().getChatMessageList().stream().anyMatch(m -> "hi".equals(m.getMessage())));
        List<String> chat = new ArrayList<>();
        for (BMMessageInfo m : room.getBMRoomStateVM().getChatMessageList()) {
            // Entries without text are skipped so only the two chat lines are compared, local
            // before remote.
            if (m.getMessage() != null) {
                chat.add(m.getTypeMessage() + ":" + m.getNickName() + ":" + m.getMessage());
            }
        }
        assertEquals(List.of(BMMessageInfo.TYPE_LOCAL + ":Ann:hello", BMMessageInfo.TYPE_REMOTE + ":Bob:hi"), chat);
    }

    @Test
    public void hostActionsReachTheParticipant() {
        TestPeer bob = peer("b", "Bob", true);
        join(false);
        // Bob created the room, so Ann arrives as OTHER.
        bob.await("user:a:OTHER:false");
        BMUser local = room.getBMParticipantVM().getLocalBMUser();

        // A null permission changes only the name, which Ann hears as a local name change.
        bob.engine.updateUserInfo(update("a", null, "Anna"));
        await(() -> shown.contains("MC_USER_NAME_LOCAL_CHANGE:Anna"));
        assertEquals("Anna", local.getNickName());

        bob.engine.setAudioOff(true, false);
        await(() -> shown.contains("MC_ERROR_MASTER_OPEN_MIC"));
        // After the host's audio-off, Ann's own attempt to open the microphone returns false.
        assertFalse("muted by the host", room.setAudioEnable(true, false, false));

        bob.engine.setLockEnable(true);
        await(() -> room.getBMRoomStateVM().getRoomLockEnable());

        bob.engine.updateUserInfo(update("a", BCUserPermission.MANAGER, null));
        await(() -> local.getPermission() == BCUserPermission.MANAGER);
        bob.engine.updateUserInfo(update("a", BCUserPermission.MASTER, null));
        // Handing MASTER to Ann demotes Bob to OTHER, announced as MC_ROOM_MASTER_CHANGE_LOCAL
        // with Bob's name.
        await(() -> local.getPermission() == BCUserPermission.MASTER && user("b").getPermission() == BCUserPermission.OTHER);
        assertTrue(shown.contains("MC_ROOM_MASTER_CHANGE_LOCAL:Bob"));

        // As master now, Ann may evict Bob, who then disappears from her list.
        room.evictedUser("b");
        bob.await("evicted:b");
        await(() -> shown.contains("MC_REMOTE_EVICT:Bob"));
        assertNull(user("b"));
    }

    @Test
    public void leaveAndDestroy() {
        join(true);
        TestPeer bob = peer("b", "Bob", false);
        room.leaveRoom();
        bob.await("left:a");
        assertEquals(BMConstants.TypeRoomState.LEAVE, room.getBMRoomStateVM().getRoomState());
        room.unInit();
        // unInit drops the singleton and releases the engine, so createCanvas returns null.
        assertTrue(BMRoom.getInstance() != room);
        assertNull("engine released", BoomCoreAPI.getInstance().createCanvas(RuntimeEnvironment.getApplication()));
        // Cleared so tearDown does not call unInit a second time.
        room = null;
    }

    @Test
    public void managerGrantAndRevokeReorderTheUserList() {
        TestPeer bob = peer("b", "Bob", true);
        // Joining in the order b, d, c makes the move of c visible when it is promoted.
        peer("d", "Dan", false);
        peer("c", "Cid", false);
        join(false);
        bob.await("user:c:OTHER:false");
        await(() -> user("c") != null);
        List<String> order = new CopyOnWriteArrayList<>();
        // Each emission rebuilds order as id:permission in list order.
        room.getBMParticipantVM().getBMUserObservable().subscribe(list -> {
            order.clear();
            for (BMUserDiff diff : list) {
                order.add(diff.getDiff() + ":" + diff.getPermission());
            }
        });

        bob.engine.updateUserInfo(update("c", BCUserPermission.MANAGER, null));
        // As manager, c sorts ahead of d; once demoted it moves after d, to the end.
        await(() -> order.equals(List.of("a:OTHER", "b:MASTER", "c:MANAGER", "d:OTHER")));
        bob.engine.updateUserInfo(update("c", BCUserPermission.OTHER, null));
        await(() -> order.equals(List.of("a:OTHER", "b:MASTER", "d:OTHER", "c:OTHER")));
        assertTrue(shown.contains("MC_ROOM_OTHER_CHANGE_REMOTE:Cid"));
        assertEquals("Cid", user("c").getNickName());
    }

    @Test
    public void lateJoinerGetsTheChatHistoryOnly() {
        TestPeer bob = peer("b", "Bob", true);
        // Sent before Ann is in the room: a microphone request aimed at her and one chat message.
        bob.engine.sendMessage("", "{\"action\":\"audio-enable\",\"userId\":\"a\",\"enable\":false}");
        bob.engine.sendMessage("", "{\"action\":\"send-talk\",\"nickName\":\"Bob\",\"message\":\"earlier\"}");
        bob.engine.setLockEnable(false);
        // Ann enters only after Bob has seen the stats of his lock call.
        bob.await("stats:audioOff=false:lock=false");
        join(false);
        await(() -> room.getBMRoomStateVM().getChatMessageList().size() == 2);
        List<BMMessageInfo> chat = room.getBMRoomStateVM().getChatMessageList();
        // The history arrives as a time marker followed by the earlier message, and the old
        // microphone request is not applied.
        assertEquals(BMMessageInfo.TYPE_TIME, chat.get(0).getTypeMessage());
        assertEquals("earlier", chat.get(1).getMessage());
        assertFalse(shown.contains("MC_ERROR_REMOTE_AUDIO_CLOSE"));
    }

    @Test
    public void lockedRoomAndEvictionRefuseTheJoin() {
        TestPeer bob = peer("b", "Bob", true);
        bob.engine.setLockEnable(true);
        bob.await("stats:audioOff=false:lock=true");
        // Enters without waiting for joined, since the locked room refuses Ann.
        enter(false);
        await(() -> shown.contains("MC_ERROR_MEETING_LOCK"));
        // Released before the second attempt, for which join builds a new BMRoom.
        room.unInit();

        bob.engine.setLockEnable(false);
        bob.await("stats:audioOff=false:lock=false");
        join(false);
        bob.engine.evictUser("a");
        await(() -> shown.contains("MC_LOCAL_EVICT"));
        // Rejoining through the same BMRoom after the eviction is refused.
        room.joinRoom();
        await(() -> shown.contains("MC_ERROR_REMOVE_MEETING"));
    }

    @Test
    public void onlyTheHostMayCloseAParticipantsMicrophone() {
        TestPeer bob = peer("b", "Bob", true);
        TestPeer cid = peer("c", "Cid", false);
        join(false);
        // Ann publishes audio only, so once her audio is closed Bob sees av:a:false:false.
        room.initPublish(true, false);
        bob.await("publish:a:true:false");
        String close = "{\"action\":\"audio-enable\",\"userId\":\"a\",\"enable\":false}";
        // Cid, a plain participant, sends the close request to the whole room; Bob's copy shows it
        // went out.
        cid.engine.sendMessage("", close);
        bob.await("msg:c:" + close);
        // a chat message of Bob's comes to Ann after Cid's request
        bob.engine.sendMessage("", "{\"action\":\"send-talk\",\"nickName\":\"Bob\",\"message\":\"next\"}");
        await(() -> room.getBMRoomStateVM().getChatMessageList().stream().anyMatch(m -> "next".equals(m.getMessage())));
        assertFalse("not from a participant", shown.contains("MC_ERROR_REMOTE_AUDIO_CLOSE"));
        // The same request from Bob, the host, sent straight to Ann, closes her microphone.
        bob.engine.sendMessage("a", close);
        bob.await("av:a:false:false");
        await(() -> shown.contains("MC_ERROR_REMOTE_AUDIO_CLOSE"));
    }
}
