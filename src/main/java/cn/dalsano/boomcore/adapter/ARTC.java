package cn.dalsano.boomcore.adapter;

import android.content.Context;
import android.content.Intent;

import cn.dalsano.boomcore.BCCanvas;
import cn.dalsano.boomcore.BCConstant;
import cn.dalsano.boomcore.IBCEventHandler;
import cn.dalsano.boomcore.model.BCUser;
import cn.dalsano.boomcore.model.input.BCJoinConfig;
import cn.dalsano.boomcore.model.input.BCPublishConfig;
import cn.dalsano.boomcore.model.input.BCSubscribeConfig;

import java.util.ArrayList;

/**
 * The real-time engine: one room, its users and streams. Results and remote changes come back
 * through the IBCEventHandler set with setEventHandler.
 */
public abstract class ARTC {

    public abstract void setEventHandler(IBCEventHandler eventHandler);

    public abstract void destroy();

    public abstract void joinRoom(BCJoinConfig joinConfig);

    public abstract void leaveRoom();

    /**
     * Publishes the camera and microphone under streamId, drawing the preview on canvas.
     */
    public abstract BCBoomStream publish(String streamId, BCPublishConfig sendConfig, BCCanvas canvas);

    /**
     * Publishes the screen; data is the result Intent of the MediaProjection permission request.
     */
    public abstract BCBoomStream publishScreen(String screenStreamId, BCPublishConfig sendConfig, Intent data);

    public abstract void unpublish(String streamId);

    public abstract void switchCamera();

    public abstract void subscribe(String streamId, BCCanvas canvas);

    public abstract void subscribe(String streamId, BCSubscribeConfig subConfig, BCCanvas canvas);

    public abstract void unsubscribe(String streamId);

    public abstract void addStreamCanvas(String streamId, BCCanvas canvas);

    public abstract void removeStreamCanvas(String streamId, BCCanvas canvas);

    public abstract void toggleVideoStream(String streamId, BCBoomConstants.TypeStreamQuality streamQuality);

    public abstract void addStreamVideoSink(String streamId, BCVideoSink videoSink);

    public abstract void removeStreamVideoSink(String streamId, BCVideoSink videoSink);

    public abstract void muteStreamAudio(String streamId, boolean isMute);

    public abstract void muteStreamVideo(String streamId, boolean isMute);

    public abstract void setSystemVolumeType(BCConstant.BRTCSystemVolumeType type);

    public abstract BCUser getUserInfo(String userId);

    public abstract ArrayList<BCBoomStream> getUserStreams(String userId);

    public abstract BCBoomStream getStreamInfo(String streamId);

    public abstract BCCanvas createCanvas(Context context);

    public abstract void renewToken(String token);

    /**
     * Closes the room for everyone.
     */
    public abstract void releaseRoom();

    public abstract void evictUser(String userId);

    /**
     * bEnable mutes everyone; bForceOpen lets muted users unmute themselves.
     */
    public abstract void setAudioOff(boolean bEnable, boolean bForceOpen);

    public abstract void setLockEnable(boolean bEnable);

    public abstract void setSpeakerMute(boolean bMute);

    /**
     * usersId holds the ids of the receivers.
     */
    public abstract void sendMessage(String usersId, String msg);

    public abstract void reConnect(String token, int timeout);

    public abstract void updateUserInfo(BCUpdateUserInfo updateUserInfo);
}
