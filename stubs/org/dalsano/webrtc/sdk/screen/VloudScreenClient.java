// Stand-in for the Vloud client SDK's screen-share channel client (native core over a signaling server); create() gives the in-memory VloudScreenClientImp.
package org.dalsano.webrtc.sdk.screen;

import android.content.Context;

import com.baijiayun.VideoCapturer;

import org.dalsano.webrtc.sdk.bean.VloudStreamConfig;

public abstract class VloudScreenClient {

    public static VloudScreenClient create(Context context) {
        return new VloudScreenClientImp();
    }

    public abstract void registerObserver(VloudScreenClientObserver observer);

    public abstract void joinChannel(String url, String roomId, String token, VloudStreamConfig config, int timeoutMs);

    public abstract void leaveChannel();

    public abstract void publish(VloudStreamConfig config, VideoCapturer capturer);

    public abstract void unPublish();

    public abstract void publishAudioEnable(boolean enable);
}
