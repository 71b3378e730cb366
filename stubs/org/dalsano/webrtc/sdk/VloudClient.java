// Stand-in for the Vloud client SDK's client API (native core over a signaling server). create() gives the in-memory VloudClientImp; the media settings here do nothing, since no media engine runs.
package org.dalsano.webrtc.sdk;

import android.content.Context;

import com.baijiayun.Logging;

import org.dalsano.webrtc.sdk.bean.JoinConfig;
import org.dalsano.webrtc.sdk.bean.RoomState;
import org.dalsano.webrtc.sdk.bean.UpdateUserInfo;

public abstract class VloudClient {

    public enum VideoLowQualityType {
        DISABLED,
    }

    // Media engine settings: nothing to set up without the native engine.

    public static void addVideoDecoderLimitInfo(String codec, int maxCount) {
    }

    public static void setVideoAdapter(VideoLowQualityType type) {
    }

    public static void setLoggingLevel(Logging.Severity severity) {
    }

    public static void setOpusEncodeRedundancy(float redundancy) {
    }

    public static void setVideoHwAcceleration(boolean enable) {
    }

    public static void initGlobals(Context context) {
    }

    public static void uninitGlobals() {
    }

    /**
     * Callbacks reach the observer one at a time, on a thread of the client.
     *
     * @param url signaling address, {@code <business server>/proxies}; rooms are kept in this process, and
     *            the business server is only asked for a new room's scheduled end
     */
    public static VloudClient create(String url, VloudClientObserver observer) {
        return new VloudClientImp(url, new DefaultVloudClientObserver(observer));
    }

    /**
     * Leaves the room if still in one and ends the client's callback thread.
     */
    public static void destroy(VloudClient client) {
        client.dispose();
    }

    abstract void dispose();

    public abstract void joinRoom(JoinConfig config, String token);

    public abstract void leaveRoom();

    public abstract void releaseRoom();

    public abstract void reConnect(String token, int timeoutMs);

    public abstract void refreshToken(String token);

    public abstract void getUserList(int pageSize, int pageIndex);

    public abstract void getMessageList(int fromSeq, int toSeq);

    public abstract void sendMessage(String toUserIds, String msg);

    public abstract void updateUser(String userId, UpdateUserInfo info);

    public abstract void changeMaster(String userId);

    public abstract void evictUser(String userId);

    public abstract void updateRoom(RoomState state);

    public abstract VloudUser getUser(String userId);

    public abstract void addStream(VloudStream stream);

    public abstract void removeStream(VloudStream stream);

    public abstract void setSystemVolumeType(int type);

    public abstract void statisticsStatus(boolean enable, int audioIntervalMs, int videoIntervalMs);

    public abstract void AddDevice(VloudDevice device);

    public abstract void AddDeviceToHardencodeBlacklist(String configJson);
}
