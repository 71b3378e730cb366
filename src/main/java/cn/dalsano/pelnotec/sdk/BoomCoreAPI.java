/*
 * Holds one process-wide real-time engine and the host app's two listeners behind a lazily built
 * singleton. create and destory replace or clear the engine under the class's lock. Every other
 * engine method reads the volatile field once into a local and forwards to it without locking, so
 * a call from any thread reaches either the current engine or nothing. create must run before
 * joinRoom, publish and the rest have any effect. The listeners are plain fields that other SDK
 * code reads back through the getters.
 */
package cn.dalsano.pelnotec.sdk;

import android.content.Context;
import android.content.Intent;

import cn.dalsano.boomcore.BCCanvas;
import cn.dalsano.boomcore.BCConstant;
import cn.dalsano.boomcore.BCEventHandler;
import cn.dalsano.boomcore.adapter.ARTC;
import cn.dalsano.boomcore.adapter.BCBoomConstants;
import cn.dalsano.boomcore.adapter.BCBoomStream;
import cn.dalsano.boomcore.adapter.BCUpdateUserInfo;
import cn.dalsano.boomcore.adapter.boomcore.BoomVloud;
import cn.dalsano.boomcore.model.input.BCConfig;
import cn.dalsano.boomcore.model.input.BCJoinConfig;
import cn.dalsano.boomcore.model.input.BCPublishConfig;
import cn.dalsano.boomcore.model.input.BCSubscribeConfig;
import cn.dalsano.pelnotec.BMMeetingStateListener;
import cn.dalsano.pelnotec.util.log.LogCat;

/**
 * The meeting SDK's single real-time engine (BoomVloud behind ARTC) and the listeners the host app
 * registers. Engine calls made before create, or after destory, are dropped (createCanvas then
 * returns null).
 */
public class BoomCoreAPI {

    private static final String TAG = "BM-BoomCoreAPI";

    /**
     * Volatile so that a thread passing the unlocked check in getInstance sees a fully constructed
     * object, which double-checked locking needs.
     */
    private static volatile BoomCoreAPI sInstance;

    /**
     * Written only inside the synchronized create and destory; volatile lets the unsynchronized
     * engine methods see the latest value without taking the lock.
     */
    private volatile ARTC mARTC;
    /**
     * Neither listener is volatile or guarded; a setter stores the reference as given, and setting
     * null leaves the getter returning null.
     */
    private BMMeetingStateListener mBMMeetingStateListener;
    private IBMMeetingSettingListener mIBMMeetingSettingListener;

    private BoomCoreAPI() {
    }

    public static BoomCoreAPI getInstance() {
        // The outer check skips the lock once the instance exists; the inner check stops two
        // threads that both saw null from each constructing one.
        if (sInstance == null) {
            synchronized (BoomCoreAPI.class) {
                if (sInstance == null) {
                    sInstance = new BoomCoreAPI();
                }
            }
        }
        return sInstance;
    }

    public BMMeetingStateListener getBMMeetingStateListener() {
        return mBMMeetingStateListener;
    }

    public void setBMMeetingStateListener(BMMeetingStateListener listener) {
        mBMMeetingStateListener = listener;
    }

    public IBMMeetingSettingListener getIBMMeetingSettingListener() {
        return mIBMMeetingSettingListener;
    }

    /**
     * The room in progress registers here to apply BMMeetingUISDK.setMeetingSetting at once.
     */
    public void setIBMMeetingSettingListener(IBMMeetingSettingListener listener) {
        mIBMMeetingSettingListener = listener;
    }

    /**
     * Creates the engine for config and sends its events to eventHandler. An engine left from an
     * earlier create is destroyed first.
     */
    public synchronized void create(BCConfig config, BCEventHandler eventHandler) {
        LogCat.debug(TAG + " : create : " + config.getUri());
        // Only one engine is kept: the previous one is destroyed before its replacement is stored,
        // and because destory holds the same lock the two cannot interleave.
        if (mARTC != null) {
            mARTC.destroy();
        }
        ARTC artc = BoomVloud.createBoomRTC(config);
        // The handler is attached before the engine is stored in mARTC, so no other thread can
        // reach this engine while it still lacks a handler.
        artc.setEventHandler(eventHandler);
        mARTC = artc;
    }

    /**
     * Releases the engine. [sic: the callers' spelling]
     */
    public synchronized void destory() {
        LogCat.debug(TAG + " : destory");
        if (mARTC != null) {
            mARTC.destroy();
            // Clearing the field sends every later call through its null branch until the next
            // create.
            mARTC = null;
        }
    }

    public void joinRoom(BCJoinConfig joinConfig) {
        // Reading mARTC once into a local keeps the null check and the call on the same engine
        // object even if destory clears the field in between; each engine method below follows the
        // same pattern.
        ARTC artc = mARTC;
        if (artc != null) {
            artc.joinRoom(joinConfig);
        }
    }

    public void leaveRoom() {
        ARTC artc = mARTC;
        if (artc != null) {
            artc.leaveRoom();
        }
    }

    /**
     * Publishes camera and microphone; the stream is announced by onLocalPublish.
     */
    public BCBoomStream publish(String streamId, BCPublishConfig config, BCCanvas canvas) {
        ARTC artc = mARTC;
        // Without an engine the caller gets null instead of a stream, so the result must be
        // null-checked.
        if (artc == null) {
            return null;
        }
        return artc.publish(streamId, config, canvas);
    }

    public BCBoomStream publishScreen(String streamId, BCPublishConfig config, Intent data) {
        ARTC artc = mARTC;
        if (artc == null) {
            return null;
        }
        return artc.publishScreen(streamId, config, data);
    }

    public void unPublish(String streamId) {
        ARTC artc = mARTC;
        if (artc != null) {
            artc.unpublish(streamId);
        }
    }

    public void switchCamera() {
        ARTC artc = mARTC;
        if (artc != null) {
            artc.switchCamera();
        }
    }

    public void subscribe(String streamId, BCSubscribeConfig config, BCCanvas canvas) {
        ARTC artc = mARTC;
        if (artc != null) {
            artc.subscribe(streamId, config, canvas);
        }
    }

    /**
     * BMStreamModelVM calls this to give remote cameras the large or the small layer as pages come
     * into view or leave it.
     */
    public void toggleVideoStream(String streamId, BCBoomConstants.TypeStreamQuality quality) {
        ARTC artc = mARTC;
        if (artc != null) {
            artc.toggleVideoStream(streamId, quality);
        }
    }

    public void muteStreamAudio(String streamId, boolean isMute) {
        ARTC artc = mARTC;
        if (artc != null) {
            artc.muteStreamAudio(streamId, isMute);
        }
    }

    public void muteStreamVideo(String streamId, boolean isMute) {
        ARTC artc = mARTC;
        if (artc != null) {
            artc.muteStreamVideo(streamId, isMute);
        }
    }

    public void setSystemVolumeType(BCConstant.BRTCSystemVolumeType type) {
        ARTC artc = mARTC;
        if (artc != null) {
            artc.setSystemVolumeType(type);
        }
    }

    public BCCanvas createCanvas(Context context) {
        ARTC artc = mARTC;
        if (artc == null) {
            return null;
        }
        return artc.createCanvas(context);
    }

    public void addStreamCanvas(String streamId, BCCanvas canvas) {
        ARTC artc = mARTC;
        if (artc != null) {
            artc.addStreamCanvas(streamId, canvas);
        }
    }

    public void removeStreamCanvas(String streamId, BCCanvas canvas) {
        ARTC artc = mARTC;
        if (artc != null) {
            artc.removeStreamCanvas(streamId, canvas);
        }
    }

    /**
     * Ends the room for everyone.
     */
    public void releaseRoom() {
        ARTC artc = mARTC;
        if (artc != null) {
            artc.releaseRoom();
        }
    }

    public void evictUser(String userId) {
        ARTC artc = mARTC;
        if (artc != null) {
            artc.evictUser(userId);
        }
    }

    /**
     * audioOff mutes everyone; selfOpenAudio lets muted users unmute themselves.
     */
    public void setAudioOff(boolean audioOff, boolean selfOpenAudio) {
        ARTC artc = mARTC;
        if (artc != null) {
            artc.setAudioOff(audioOff, selfOpenAudio);
        }
    }

    public void setLockEnable(boolean lock) {
        ARTC artc = mARTC;
        if (artc != null) {
            artc.setLockEnable(lock);
        }
    }

    /**
     * usersId empty: the whole room; otherwise the receiver of a private message.
     */
    public void sendMessage(String usersId, String msg) {
        ARTC artc = mARTC;
        if (artc != null) {
            artc.sendMessage(usersId, msg);
        }
    }

    public void updateUserInfo(BCUpdateUserInfo updateUserInfo) {
        ARTC artc = mARTC;
        if (artc != null) {
            artc.updateUserInfo(updateUserInfo);
        }
    }
}
