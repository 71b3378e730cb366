// Stand-in for the WebRTC fork's (com.baijiayun) RendererCommon; only the members callers use.
package com.baijiayun;

public class RendererCommon {

    public interface RendererEvents {
        void onFirstFrameRendered();

        void onFrameResolutionChanged(int videoWidth, int videoHeight, int rotation);
    }

    public enum ScalingType {
        SCALE_ASPECT_FIT,
        SCALE_ASPECT_FILL,
    }
}
