/*
 * Lazily created singleton that owns at most one VloudScreenClient for screen sharing. joinChannel
 * sets up the Vloud globals, creates the client and joins the channel. After that, publish starts
 * capture from a screen-capture result Intent, setAudioEnable toggles audio on the stream, and
 * unPublish or leaveChannel stop it. Every method except joinChannel does nothing while no client
 * exists, so joinChannel has to come first.
 */
package cn.dalsano.pelnotec.sdk;

import android.content.Context;
import android.content.Intent;
import android.media.projection.MediaProjection;

import cn.dalsano.boomcore.utils.ScreenCapturerAndroid;

import com.baijiayun.Logging;

import org.dalsano.webrtc.sdk.VloudClient;
import org.dalsano.webrtc.sdk.bean.VloudStreamConfig;
import org.dalsano.webrtc.sdk.screen.VloudScreenClient;
import org.dalsano.webrtc.sdk.screen.VloudScreenClientObserver;

public class BoomScreenAPI {

    private VloudScreenClient mVloudScreenClient;
    private static BoomScreenAPI mInstance;

    private BoomScreenAPI() {
    }

    /**
     * Creates the instance on the first call and returns that same object afterwards.
     */
    public static BoomScreenAPI getInstance() {
        if (mInstance == null) {
            mInstance = new BoomScreenAPI();
        }
        return mInstance;
    }

    /**
     * 加入会议 初始化
     *
     * @param applicationContext context
     * @param vloudScreenClientObserver
     * @param roomId             房间id
     * @param serverAdress       服务地址
     * @param token              房间token
     */
    public void joinChannel(Context applicationContext, VloudScreenClientObserver
            vloudScreenClientObserver, String roomId, String serverAdress, String token) {
        // Tearing down the old client first means a second join unpublishes and leaves the
        // previous channel before its client reference is replaced.
        if (mVloudScreenClient != null) {
            leaveChannel();
        }
        // These global Vloud settings run on every join, and before VloudScreenClient.create.
        VloudClient.addVideoDecoderLimitInfo("H264", 4);
        VloudClient.setLoggingLevel(Logging.Severity.LS_VERBOSE);
        VloudClient.initGlobals(applicationContext);

        //屏幕共享
        mVloudScreenClient = VloudScreenClient.create(applicationContext);
        mVloudScreenClient.registerObserver(vloudScreenClientObserver);
        VloudStreamConfig.Builder builder = VloudStreamConfig.Builder.create();
        builder
                .setHasVideo(true)
                .setAudioCodec("OPUS")
                .setVideoCodec("VP8");
        mVloudScreenClient.joinChannel(serverAdress + "/proxies", roomId, token,
                builder.getConfig(), 8000);
    }

    /**
     * 离开会议,释放资源
     */
    public void leaveChannel() {
        // Unpublishing comes before leaving so the stream stops before the channel closes.
        // Clearing the field afterwards makes later calls no-ops and makes the next join build a
        // new client.
        if (mVloudScreenClient != null) {
            unPublish();
            mVloudScreenClient.leaveChannel();
            mVloudScreenClient = null;
        }
    }

    /**
     * 开始录屏推流
     *
     * @param vloudStreamConfig
     * @param data
     */
    public void publish(VloudStreamConfig vloudStreamConfig, Intent data) {
        // The Intent is passed to ScreenCapturerAndroid together with a MediaProjection callback
        // whose onStop only calls the superclass.
        if (mVloudScreenClient != null) {
            mVloudScreenClient.publish(vloudStreamConfig, new ScreenCapturerAndroid(
                    data, new MediaProjection.Callback() {
                @Override
                public void onStop() {
                    super.onStop();
                }
            }));
        }
    }

    /**
     * 结束推流
     */
    public void unPublish() {
        if (mVloudScreenClient != null) {
            mVloudScreenClient.unPublish();
        }
    }

    public void setAudioEnable(boolean audioEnable) {
        if (mVloudScreenClient != null) {
            mVloudScreenClient.publishAudioEnable(audioEnable);
        }
    }

}
