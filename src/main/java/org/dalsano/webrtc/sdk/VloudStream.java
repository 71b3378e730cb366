/*
 * Declares the public contract for one audio/video media stream, with `create` as the only way to
 * get an instance. `create` returns a `VloudStreamImp` built from a `VloudStreamConfig`. The other
 * methods are abstract operations for the stream's lifecycle: local preview, publish and
 * subscribe, bridging, and release. They also cover track control, attaching renderers and audio
 * sinks, stats reporting, SEI messages, and encoder rotation, mirroring and overlays. Only code in
 * this package can reach the native handle accessor.
 */
package org.dalsano.webrtc.sdk;

import android.graphics.Bitmap;

import com.baijiayun.Size;
import com.baijiayun.VideoCapturer;
import com.baijiayun.VideoSink;

import java.io.IOException;
import java.util.List;
import java.util.Map;

import org.dalsano.webrtc.sdk.audio.AudioSink;
import org.dalsano.webrtc.sdk.bean.VloudStreamConfig;
import org.dalsano.webrtc.sdk.video.IVideoFrameListener;

public abstract class VloudStream {
    /**
     * 创建VloudStream
     * @param config 媒体流配置
     * @return 媒体流
     */
    public static VloudStream create(VloudStreamConfig config) {
        // Each call builds a new implementation instance, so two calls with the same config give
        // two independent streams.
        return new VloudStreamImp(config);
    }

    /**
     * Rotation steps of 90 degrees, passed to `setVideoEncoderRotation`; `0` leaves the encoded
     * frame unrotated.
     */
    public enum EncRotationMode {
        KVideoRotation_0,
        KVideoRotation_90,
        KVideoRotation_180,
        KVideoRotation_270,
    }

    /**
     * Mirror modes passed to `setVideoEncoderMirror`; `HORIZON_VERTICAL_MIRROR` flips on both axes
     * at once.
     */
    public enum EncMirrorMode {
        NO_MIRROR, //无镜像
        HORIZON_MIRROR, // 左右镜像
        VERTICAL_MIRROR, // 上下镜像
        HORIZON_VERTICAL_MIRROR, // 上下左右镜像
    }

    /**
     * 获取关联信息
     */
    public abstract Map<String, String> getRelationalMap();
    /**
     * Returns the config the stream currently holds; `setConfig` below replaces it.
     */
    public abstract VloudStreamConfig getConfig();

    public abstract void setConfig(VloudStreamConfig config);

    /**
     * 请求关键帧
     */
    public abstract void requestKeyframe();

    /**
     * 注册VloudStreamObserver，用以监听VloudStream的变化，必须成对调用
     * @param vloudStreamObserver VloudStreamObserver
     */
    public abstract void registerObserver(VloudStreamObserver vloudStreamObserver);

    /**
     * 取消注册VloudStreamObserver
     */
    public abstract void unregisterObserver();

    /**
     * 设置音频采样音量
     * @param vol 音量
     */
    public abstract void setVolume(double vol);

    /**
     * 设置相机采集尺寸列表
     * @param list 尺寸列表
     */
    public abstract void setCameraCaptureSizeList(List<Size> list);

    /**
     * Reports the audio enable flag that `enableAudio` sets.
     */
    public abstract boolean isAudioEnable();

    public abstract void enableAudio(boolean enable);

    /**
     * Reports the video enable flag that `enableVideo` sets.
     */
    public abstract boolean isVideoEnable();

    public abstract void enableVideo(boolean enable);

    /**
     * 开始采样本地音频
     * @param mode 模式
     */
    public abstract void startLocalAudio(int mode);

    /**
     * 预览本地视频
     */
    public abstract void preview();

    /**
     * Counterpart of `preview`; stops the local video preview.
     */
    public abstract void unPreview();

    /**
     * `publish` and `unPublish` form a pair, as do `subscribe` and `unSubscribe`.
     */
    public abstract void publish();

    public abstract void unPublish();

    public abstract void subscribe();

    public abstract void unSubscribe();

    /**
     * The `soft` flag is passed through to the implementation unchanged; `replaceVideoTrack` takes
     * the same flag for the video track.
     */
    public abstract void replaceAudioTrack(boolean soft);

    public abstract void replaceVideoTrack(boolean soft);

    /**
     * Counterpart of both `startBridge` overloads.
     */
    public abstract void stopBridge();

    /**
     * 释放媒体流
     */
    public abstract void release();

    /**
     * 开始Bridge
     */
    public abstract void startBridge(String bridgeUrl, int sourceType);
    /**
     * Overload of `startBridge` that also takes an integer `mixStream` argument.
     */
    public abstract void startBridge(String bridgeUrl, int sourceType, int mixStream);

    /**
     * Renderers attached here receive the stream's video frames until `removeRender` is called
     * with the same instance.
     */
    public abstract void addRender(VideoSink renderer);

    public abstract void removeRender(VideoSink renderer);

    /**
     * Audio sinks attached here are paired with `removeSink` in the same way renderers are.
     */
    public abstract void addSink(AudioSink audioSink);

    public abstract void removeSink(AudioSink audioSink);

    public abstract void setLocalVideoFrameListener(IVideoFrameListener l);

    /**
     * 开始上报统计信息
     */
    public abstract void startReportStatus();

    /**
     * 停止上报统计信息
     */
    public abstract void stopReportStatus();

    /**
     * 是否为本地媒体流
     */
    public abstract boolean isLocal();
    /**
     * 获取媒体流用户id
     */
    public abstract String getUserId();
    /**
     * 获取媒体流房间id
     */
    public abstract String getRoomId();
    /**
     * 获取媒体流id
     */
    public abstract String getStreamId();
    /**
     * 更新媒体流id
     */
    public abstract boolean updateStreamId(String streamId);
    /**
     * 视频帧配置修改
     */
    public abstract void toggleVideoStream(int action);

    /**
     * 本流是否存在音频和视频轨道
     */
    public abstract boolean hasAudio();
    /**
     * Companion to `hasAudio`, reporting whether the stream carries a video track.
     */
    public abstract boolean hasVideo();

    /**
     * 发送 SEI消息
     */
    public abstract boolean sendSEIMsg(byte[] data, int repeatCount);

    /**
     * 获取本端的mic声音级别
     */
    public abstract int getRecordVolume();

    /**
     * 设置本端的声音级别大小
     */
    abstract public void setRecordVolume(int volume);

    /**
     * Hands the stream an external video capturer together with the frame rate to capture at.
     */
    abstract public void setVideoCapture(VideoCapturer videoCapture, int fps);

    /**
     * 设置编码旋转
     */
    abstract public void setVideoEncoderRotation(EncRotationMode rotation);

    /**
     * 设置编码镜像
     */
    abstract public void setVideoEncoderMirror(EncMirrorMode mirror);

    /**
     * 占位图
     */
    abstract public void setVideoMuteImage(Bitmap bitmap, int rotate);

    /**
     * 添加图片logo
     */
    abstract public void addImageLogo(String id, Bitmap bmp, int x, int y, double playtime);
    /**
     * Overload of `addImageLogo` that also gives the logo's width and height instead of leaving
     * the size to the implementation.
     */
    abstract public void addImageLogo(String id, Bitmap bmp, int x, int y, int width, int height,   double playtime);
    /**
     * 移除logo
     */
    abstract public void removeLogo(String id);

    /**
     * 添加文字logo
     */
    abstract public void addTextLogo(String id, String text, String cfgJson, int x, int y, int width, int height, double playtime)
            throws IOException;

    /**
     * Package-private, so only classes in org.dalsano.webrtc.sdk can reach the native stream handle.
     */
    abstract long getNativeVloudStream();
}
