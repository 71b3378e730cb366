// Stand-in for the Vloud client SDK's stream implementation (native core with WebRTC media). A local stream is published into the in-memory room of the client it was added to; each other client gets its own remote handle of it. No media flows: capture, renderers, sinks, logos and SEI are only held.
package org.dalsano.webrtc.sdk;

import android.graphics.Bitmap;

import com.baijiayun.Size;
import com.baijiayun.VideoCapturer;
import com.baijiayun.VideoSink;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

import org.dalsano.webrtc.sdk.audio.AudioSink;
import org.dalsano.webrtc.sdk.bean.VloudStreamConfig;
import org.dalsano.webrtc.sdk.stats.VloudStatsReport;
import org.dalsano.webrtc.sdk.video.IVideoFrameListener;

public class VloudStreamImp extends VloudStream {

    public enum StreamState {
        Preview,
        Publish,
        Subscribe,
        StreamAdded,
        StreamRemoved,
        UnSubscribe,
        UnPublish,
        UnPreview,
    }

    public enum ConnectionState {
        Connected,
        Closed,
    }

    public interface StreamInfoObserver {
        void onStreamStateChange(VloudStream stream, StreamState newState);

        void onStreamConnectionChange(VloudStream stream, ConnectionState newState);

        void onStreamFailed(VloudStream vloudStream, int code, String errorMsg);

        void onStreamAVStateChange(VloudStream vloudStream, boolean hasAudio, boolean hasVideo);

        void onStreamAudioReport(VloudStream stream, VloudStatsReport audioReport);

        void onStreamReport(VloudStream stream, VloudStatsReport userReport);

        void onStreamBridgeStateChange(VloudStream stream, boolean isBridging);

        void onRecvSEIMsg(VloudStream vloudStream, byte[] msg);

        void onStartAnalyze(VloudStream vloudStream, String filePath);

        void onStopAnalyze(VloudStream vloudStream, String filePath);

        void onAnalyzeError(VloudStream vloudStream, String errorJson);

        void onAnalyzeData(VloudStream vloudStream, String analyzeData);
    }

    public interface StreamVideoTrackObserver {
        void onVideoTrackAdded(VloudStream vloudStream);

        void onVideoTrackRemoved(VloudStream vloudStream);
    }

    public interface StreamAudioTrackObserver {
        void onAudioTrackAdded(VloudStream stream);

        void onAudioTrackRemoved(VloudStream stream);
    }

    private final boolean local;
    /**
     * For a remote handle: the publisher's stream it shows.
     */
    final VloudStreamImp source;
    private volatile VloudStreamObserver observer;
    private VloudStreamConfig config;
    private final Map<String, String> relationalMap = new HashMap<>();
    private final List<VideoSink> renders = new CopyOnWriteArrayList<>();
    private final List<AudioSink> sinks = new CopyOnWriteArrayList<>();
    private VideoCapturer videoCapturer;
    private int videoLayer;
    private int recordVolume;

    // Guarded by the room lock of VloudClientImp.
    /**
     * Local: the client it was added to. Remote: the client it was handed to.
     */
    volatile VloudClientImp client;
    String userId;
    String roomId;
    boolean published;
    boolean subscribed;

    VloudStreamImp(VloudStreamConfig config) {
        this.local = true;
        this.source = null;
        this.config = config;
    }

    /**
     * Remote handle of a published stream for one receiving client, with its own copy of the
     * config.
     */
    VloudStreamImp(VloudStreamImp source, VloudClientImp viewer) {
        this.local = false;
        this.source = source;
        this.config = new VloudStreamConfig(source.config);
        this.client = viewer;
        this.userId = source.userId;
        this.roomId = source.roomId;
    }

    /**
     * Runs the call on the observer from the client's callback thread. Nothing is delivered while
     * the stream belongs to no client.
     */
    private void deliver(final Consumer<VloudStreamObserver> call) {
        VloudClientImp target = client;
        if (target == null) {
            return;
        }
        target.post(() -> {
            VloudStreamObserver current = observer;
            if (current != null) {
                call.accept(current);
            }
        });
    }

    void fireState(StreamState state) {
        deliver(o -> o.onStreamStateChange(this, state));
    }

    void fireConnection(ConnectionState state) {
        deliver(o -> o.onStreamConnectionChange(this, state));
    }

    void fireFailed(int code, String msg) {
        deliver(o -> o.onStreamFailed(this, code, msg));
    }

    void fireAVState(boolean audio, boolean video) {
        deliver(o -> o.onStreamAVStateChange(this, audio, video));
    }

    void fireTracksAdded(boolean audio, boolean video) {
        if (video) {
            deliver(o -> o.onVideoTrackAdded(this));
        }
        if (audio) {
            deliver(o -> o.onAudioTrackAdded(this));
        }
    }

    @Override
    public Map<String, String> getRelationalMap() {
        return relationalMap;
    }

    @Override
    public VloudStreamConfig getConfig() {
        return config;
    }

    @Override
    public void setConfig(VloudStreamConfig config) {
        this.config = config;
    }

    @Override
    public void requestKeyframe() {
    }

    @Override
    public void registerObserver(VloudStreamObserver vloudStreamObserver) {
        observer = vloudStreamObserver;
    }

    @Override
    public void unregisterObserver() {
        observer = null;
    }

    @Override
    public void setVolume(double vol) {
    }

    @Override
    public void setCameraCaptureSizeList(List<Size> list) {
    }

    @Override
    public boolean isAudioEnable() {
        return config.getAudioEnable();
    }

    /**
     * On a published local stream the change reaches every receiver; on a remote handle it only
     * concerns this client.
     */
    @Override
    public void enableAudio(boolean enable) {
        config.setAudioEnable(enable);
        VloudClientImp owner = client;
        if (local && owner != null) {
            owner.streamAVChanged(this);
        }
    }

    @Override
    public boolean isVideoEnable() {
        return config.getVideoEnable();
    }

    @Override
    public void enableVideo(boolean enable) {
        config.setVideoEnable(enable);
        VloudClientImp owner = client;
        if (local && owner != null) {
            owner.streamAVChanged(this);
        }
    }

    @Override
    public void startLocalAudio(int mode) {
    }

    @Override
    public void preview() {
    }

    @Override
    public void unPreview() {
    }

    /**
     * Needs the stream to have been added to a client that is in a room.
     */
    @Override
    public void publish() {
        VloudClientImp owner = client;
        if (local && owner != null) {
            owner.publishStream(this);
        }
    }

    @Override
    public void unPublish() {
        VloudClientImp owner = client;
        if (local && owner != null) {
            owner.unpublishStream(this);
        }
    }

    @Override
    public void subscribe() {
        VloudClientImp owner = client;
        if (!local && owner != null) {
            owner.subscribeStream(this);
        }
    }

    @Override
    public void unSubscribe() {
        VloudClientImp owner = client;
        if (!local && owner != null) {
            owner.unsubscribeStream(this);
        }
    }

    @Override
    public void replaceAudioTrack(boolean soft) {
    }

    @Override
    public void replaceVideoTrack(boolean soft) {
    }

    @Override
    public void stopBridge() {
    }

    /**
     * A published local stream is unpublished first.
     */
    @Override
    public void release() {
        unPublish();
        renders.clear();
        sinks.clear();
        videoCapturer = null;
    }

    @Override
    public void startBridge(String bridgeUrl, int sourceType) {
    }

    @Override
    public void startBridge(String bridgeUrl, int sourceType, int mixStream) {
    }

    @Override
    public void addRender(VideoSink renderer) {
        if (renderer != null && !renders.contains(renderer)) {
            renders.add(renderer);
        }
    }

    @Override
    public void removeRender(VideoSink renderer) {
        renders.remove(renderer);
    }

    @Override
    public void addSink(AudioSink audioSink) {
        if (audioSink != null && !sinks.contains(audioSink)) {
            sinks.add(audioSink);
        }
    }

    @Override
    public void removeSink(AudioSink audioSink) {
        sinks.remove(audioSink);
    }

    @Override
    public void setLocalVideoFrameListener(IVideoFrameListener l) {
    }

    /**
     * No media, so there are no statistics to report.
     */
    @Override
    public void startReportStatus() {
    }

    @Override
    public void stopReportStatus() {
    }

    @Override
    public boolean isLocal() {
        return local;
    }

    @Override
    public String getUserId() {
        return userId;
    }

    @Override
    public String getRoomId() {
        return roomId;
    }

    @Override
    public String getStreamId() {
        return config.getStreamId();
    }

    /**
     * Only an unpublished local stream can take a new id.
     */
    @Override
    public boolean updateStreamId(String streamId) {
        if (!local || published) {
            return false;
        }
        config.setStreamId(streamId);
        return true;
    }

    /**
     * Selects the simulcast layer to receive.
     */
    @Override
    public void toggleVideoStream(int action) {
        videoLayer = action;
    }

    @Override
    public boolean hasAudio() {
        return config.getHasAudio();
    }

    @Override
    public boolean hasVideo() {
        return config.getHasVideo();
    }

    /**
     * SEI travels inside encoded video, and no video is encoded here.
     */
    @Override
    public boolean sendSEIMsg(byte[] data, int repeatCount) {
        return false;
    }

    @Override
    public int getRecordVolume() {
        return recordVolume;
    }

    @Override
    public void setRecordVolume(int volume) {
        recordVolume = volume;
    }

    @Override
    public void setVideoCapture(VideoCapturer videoCapture, int fps) {
        videoCapturer = videoCapture;
    }

    @Override
    public void setVideoEncoderRotation(EncRotationMode rotation) {
    }

    @Override
    public void setVideoEncoderMirror(EncMirrorMode mirror) {
    }

    @Override
    public void setVideoMuteImage(Bitmap bitmap, int rotate) {
    }

    @Override
    public void addImageLogo(String id, Bitmap bmp, int x, int y, double playtime) {
    }

    @Override
    public void addImageLogo(String id, Bitmap bmp, int x, int y, int width, int height, double playtime) {
    }

    @Override
    public void removeLogo(String id) {
    }

    @Override
    public void addTextLogo(String id, String text, String cfgJson, int x, int y, int width, int height, double playtime) {
    }

    /**
     * There is no native stream behind this one.
     */
    @Override
    long getNativeVloudStream() {
        return 0;
    }
}
