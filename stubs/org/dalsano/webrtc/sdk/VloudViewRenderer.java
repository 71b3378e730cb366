// Stand-in for the Vloud client SDK's video view (an EGL SurfaceView renderer in the native SDK). No media engine runs, so it draws nothing; frames handed to it go to the frame tap and raise the first-frame event.
package org.dalsano.webrtc.sdk;

import android.content.Context;
import android.view.SurfaceView;

import com.baijiayun.RendererCommon;
import com.baijiayun.VideoFrame;
import com.baijiayun.VideoSink;

public class VloudViewRenderer extends SurfaceView implements VideoSink {
    private RendererCommon.RendererEvents rendererEvents;
    private boolean firstFrameRendered;
    private boolean mirror;
    private RendererCommon.ScalingType scalingType = RendererCommon.ScalingType.SCALE_ASPECT_FIT;
    private VideoSink videoSink;

    public VloudViewRenderer(Context context) {
        super(context);
    }

    public void init(RendererCommon.RendererEvents rendererEvents) {
        this.rendererEvents = rendererEvents;
        firstFrameRendered = false;
    }

    public void release() {
        rendererEvents = null;
    }

    public void setMirror(boolean mirror) {
        this.mirror = mirror;
    }

    public void setScalingType(RendererCommon.ScalingType scalingType) {
        this.scalingType = scalingType;
    }

    /**
     * Nothing has been drawn, so there is nothing to clear.
     */
    public void clearImage() {
    }

    /**
     * Frame tap: every frame this view gets is also handed to the sink; null removes it.
     */
    public void setVideoSink(VideoSink videoSink) {
        this.videoSink = videoSink;
    }

    @Override
    public void onFrame(VideoFrame frame) {
        RendererCommon.RendererEvents events = rendererEvents;
        if (events != null && !firstFrameRendered) {
            firstFrameRendered = true;
            events.onFirstFrameRendered();
        }
        VideoSink sink = videoSink;
        if (sink != null) {
            sink.onFrame(frame);
        }
    }
}
