// Stand-in for the Vloud client SDK's screen-share channel client (native core). Channels are kept in memory per process by room id: a client sees the video another client of its channel publishes, and its leaving. No media flows.
package org.dalsano.webrtc.sdk.screen;

import com.baijiayun.VideoCapturer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;

import org.dalsano.webrtc.sdk.bean.VloudStreamConfig;

public class VloudScreenClientImp extends VloudScreenClient {

    public enum IceConnectionState {
        Failed,
        Disconnected,
    }

    /**
     * Channel members by room id. Every channel operation holds this lock.
     */
    private static final Map<String, List<VloudScreenClientImp>> CHANNELS = new HashMap<>();

    private final ExecutorService callbackThread = Executors.newSingleThreadExecutor(runnable -> {
        Thread thread = new Thread(runnable, "VloudScreenClient-callbacks");
        thread.setDaemon(true);
        return thread;
    });
    private volatile VloudScreenClientObserver observer;

    // Guarded by CHANNELS.
    private String channelId;
    private boolean publishingVideo;
    private boolean audioEnable;
    private VideoCapturer capturer;

    VloudScreenClientImp() {
    }

    private void post(Runnable callback) {
        try {
            callbackThread.execute(callback);
        } catch (RejectedExecutionException e) {
            // left: callbacks are dropped
        }
    }

    private void notifyObserver(ObserverCall call) {
        post(() -> {
            VloudScreenClientObserver current = observer;
            if (current != null) {
                call.run(current);
            }
        });
    }

    private interface ObserverCall {
        void run(VloudScreenClientObserver observer);
    }

    @Override
    public void registerObserver(VloudScreenClientObserver observer) {
        this.observer = observer;
    }

    /**
     * Connects at once; video already published in the channel is announced to the joiner.
     */
    @Override
    public void joinChannel(String url, String roomId, String token, VloudStreamConfig config, int timeoutMs) {
        synchronized (CHANNELS) {
            if (channelId != null) {
                leaveLocked();
            }
            List<VloudScreenClientImp> members = CHANNELS.get(roomId);
            if (members == null) {
                members = new ArrayList<>();
                CHANNELS.put(roomId, members);
            }
            members.add(this);
            channelId = roomId;
            notifyObserver(VloudScreenClientObserver::OnChannelConnected);
            for (VloudScreenClientImp member : members) {
                if (member != this && member.publishingVideo) {
                    notifyObserver(VloudScreenClientObserver::onVideoTrackAdded);
                }
            }
        }
    }

    @Override
    public void leaveChannel() {
        synchronized (CHANNELS) {
            if (channelId != null) {
                leaveLocked();
            }
        }
        callbackThread.shutdown();
    }

    private void leaveLocked() {
        unPublishLocked();
        List<VloudScreenClientImp> members = CHANNELS.get(channelId);
        members.remove(this);
        for (VloudScreenClientImp member : members) {
            member.notifyObserver(VloudScreenClientObserver::onRemoteLeave);
        }
        if (members.isEmpty()) {
            CHANNELS.remove(channelId);
        }
        channelId = null;
    }

    /**
     * The other members of the channel get onVideoTrackAdded when the config has video.
     */
    @Override
    public void publish(VloudStreamConfig config, VideoCapturer capturer) {
        synchronized (CHANNELS) {
            if (channelId == null || publishingVideo) {
                return;
            }
            this.capturer = capturer;
            audioEnable = config.getAudioEnable();
            publishingVideo = config.getHasVideo();
            if (publishingVideo) {
                for (VloudScreenClientImp member : CHANNELS.get(channelId)) {
                    if (member != this) {
                        member.notifyObserver(VloudScreenClientObserver::onVideoTrackAdded);
                    }
                }
            }
        }
    }

    @Override
    public void unPublish() {
        synchronized (CHANNELS) {
            unPublishLocked();
        }
    }

    private void unPublishLocked() {
        capturer = null;
        if (channelId == null || !publishingVideo) {
            return;
        }
        publishingVideo = false;
        for (VloudScreenClientImp member : CHANNELS.get(channelId)) {
            if (member != this) {
                member.notifyObserver(VloudScreenClientObserver::onVideoTrackRemoved);
            }
        }
    }

    /**
     * Turns the published audio on or off; no audio is sent here.
     */
    @Override
    public void publishAudioEnable(boolean enable) {
        synchronized (CHANNELS) {
            audioEnable = enable;
        }
    }
}
