/*
 * Robolectric tests that drive BoomVloud engines through TestPeer, which creates and joins an
 * engine and records its callbacks as strings in events. Each test asserts on those strings: error
 * codes from bad join configs and a missing media address, empty streams for an unknown user,
 * paging of a 40-user list counted from log lines, unpublish of a known and an unknown id, and a
 * master change that reaches a peer after the old master has left. Every peer made through peer()
 * is kept, so tearDown destroys its engine.
 */
package cn.dalsano.boomcore.adapter.boomcore;

import static org.junit.Assert.assertEquals;

import cn.dalsano.boomcore.BCConstant;
import cn.dalsano.boomcore.adapter.BCUpdateUserInfo;
import cn.dalsano.boomcore.model.BCUser;
import cn.dalsano.boomcore.model.input.BCConfig;
import cn.dalsano.boomcore.model.input.BCJoinConfig;
import cn.dalsano.boomcore.model.input.BCPublishConfig;
import cn.dalsano.boomcore.model.input.BCSendAudioConfig;
import cn.dalsano.boomcore.model.input.BCSendVideoConfig;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import org.dalsano.webrtc.sdk.VloudClient;
import org.dalsano.webrtc.sdk.VloudClientObserver;
import org.dalsano.webrtc.sdk.bean.JoinConfig;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/**
 * Rules of the engine the meeting rests on: the setup and join checks, the paged user list, user
 * streams and unpublish.
 */
@RunWith(RobolectricTestRunner.class)
public class BoomVloudTest {

    /**
     * Every peer whose engine must be destroyed after the test.
     */
    private final List<TestPeer> peers = new ArrayList<>();

    @After
    public void tearDown() {
        // Runs after each test, passed or failed, so no engine outlives its test.
        for (TestPeer peer : peers) {
            peer.engine.destroy();
        }
    }

    private TestPeer peer() {
        TestPeer peer = TestPeer.create();
        peers.add(peer);
        return peer;
    }

    @Test
    public void joinConfigChecksReportTheirCodes() {
        TestPeer peer = peer();
        // Each config has one bad field: a null user, a user with a null id, a user with a null
        // nick name, and then a null first argument. The four joins must report 3006, 3007, 3008
        // and 3004 in that order.
        peer.engine.joinRoom(new BCJoinConfig("t", "room-checks", "", null, "{}", "", ""));
        peer.engine.joinRoom(new BCJoinConfig("t", "room-checks", "", new BCUser(null, "Ann"), "{}", "", ""));
        peer.engine.joinRoom(new BCJoinConfig("t", "room-checks", "", new BCUser("u1", null), "{}", "", ""));
        peer.engine.joinRoom(new BCJoinConfig(null, "room-checks", "", new BCUser("u1", "Ann"), "{}", "", ""));
        assertEquals(List.of("error:3006", "error:3007", "error:3008", "error:3004"), peer.events);
    }

    @Test
    public void engineWithoutMediaAddressReports3003() {
        // Built by hand instead of through create(), because this config has no media address; the
        // 3003 error is already recorded by the time setEventHandler returns.
        TestPeer peer = new TestPeer();
        peer.engine = BoomVloud.createBoomRTC(new BCConfig("test", RuntimeEnvironment.getApplication()));
        peers.add(peer);
        peer.engine.setEventHandler(peer);
        assertEquals(List.of("error:3003"), peer.events);
    }

    @Test
    public void streamsOfAUserNotInTheRoomAreEmptyAndReport3022() {
        TestPeer peer = peer().join("room-streams", "u1", "Ann", true);
        // An unknown user gives an empty list, and 3022 is the last event.
        assertEquals(List.of(), peer.engine.getUserStreams("nobody"));
        assertEquals("error:3022", peer.events.get(peer.events.size() - 1));
    }

    @Test
    public void userListOfFortyIsFetchedInExactlyTwoPagesOfTwenty() {
        List<VloudClient> others = new ArrayList<>();
        // Forty other clients join the same room directly through VloudClient, so the engine under
        // test joins a room of forty others.
        for (int i = 0; i < 40; i++) {
            VloudClient client = VloudClient.create("http://127.0.0.1:1", new VloudClientObserver());
            client.joinRoom(new JoinConfig.Builder().setRoomId("room-pages").setUserId("u" + i).setNickName("U" + i).create(), "t");
            others.add(client);
        }
        try {
            TestPeer peer = peer().join("room-pages", "me", "Me", false);
            // Waits until all forty of the events ending in ":true" have arrived.
            TestPeer.await(() -> peer.events.stream().filter(e -> e.endsWith(":true")).count() == 40);
            // a round trip through the engine and the client: every page asked for has come by then
            peer.engine.setLockEnable(false);
            // The stats event for the lock change marks the end of that round trip.
            peer.await("stats:audioOff=false:lock=false");
            // Each fetched page of the user list logs one onUserList line under BC-BoomVloud, so
            // forty users at twenty a page must give exactly 2.
            long pages = ShadowLog.getLogsForTag("BC-BoomVloud").stream().filter(l -> l.msg.startsWith("onUserList")).count();
            assertEquals(2, pages);
        } finally {
            // Destroyed in finally, so the forty clients are cleaned up even when an assertion
            // fails.
            for (VloudClient client : others) {
                VloudClient.destroy(client);
            }
        }
    }

    @Test
    public void unpublishDropsTheStreamAndAnUnknownIdReports3010() {
        // A front camera is added first, because the publish sends video.
        TestPeer.addFrontCamera();
        TestPeer peer = peer().join("room-unpublish", "u1", "Ann", true);
        BCPublishConfig config = new BCPublishConfig();
        config.setAudio(new BCSendAudioConfig(true));
        config.setVideo(new BCSendVideoConfig(true));
        peer.engine.publish("u1", config, null);
        peer.await("localPublish:u1");
        peer.engine.unpublish("u1");
        // The first unpublish reports localUnpublish:u1. The second finds nothing under u1 and
        // reports 3010, and these must be the last two events.
        peer.engine.unpublish("u1");
        assertEquals(List.of("localUnpublish:u1", "error:3010"), peer.events.subList(peer.events.size() - 2, peer.events.size()));
    }

    @Test
    public void aMasterChangeWhoseOldMasterHasLeftIsStillHandled() throws InterruptedException {
        TestPeer ann = peer().join("room-master", "a", "Ann", true);
        TestPeer bob = peer().join("room-master", "b", "Bob", false);
        ann.await("user:b:OTHER:false");
        CountDownLatch busy = new CountDownLatch(1);
        // Blocks Bob's executor on the latch, so Bob's engine cannot handle the master change
        // until Ann has left.
        bob.engine.executor.execute(() -> {
            try {
                busy.await();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        });
        BCUpdateUserInfo toBob = new BCUpdateUserInfo("b");
        toBob.setPermission(BCConstant.BCUserPermission.MASTER);
        ann.engine.updateUserInfo(toBob);
        // Ann sees the update before she leaves, which shows the change was sent.
        ann.await("update:b:Bob:MASTER");
        // Ann leaves before Bob's engine gets round to the master change
        ann.engine.leaveRoom();
        // Frees Bob's executor, so the queued master change is now handled in a room Ann has
        // already left.
        busy.countDown();
        // Bob must still receive Ann's change to OTHER as well as her leave.
        bob.await("update:a:Ann:OTHER");
        bob.await("left:a");
    }
}
