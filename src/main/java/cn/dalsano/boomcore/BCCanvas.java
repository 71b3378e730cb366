package cn.dalsano.boomcore;

import android.content.Context;
import android.view.View;

import cn.dalsano.boomcore.adapter.BCVideoSink;

/**
 * A view that shows one video stream. The constructor calls init(), which creates view; mirror
 * and render mode start as disabled and fit.
 */
public abstract class BCCanvas {

    protected Context context;
    protected View view;
    protected BCConstant.BCVideoMirrorMode mirror = BCConstant.BCVideoMirrorMode.BC_VIDEO_MIRROR_MODE_DISABLED;
    protected BCConstant.BCVideoRenderMode renderMode = BCConstant.BCVideoRenderMode.BC_VIDEO_RENDER_MODE_FIT;

    public BCCanvas(Context context) {
        this.context = context;
        init();
    }

    public View getView() {
        return view;
    }

    protected abstract void init();

    public abstract void setMirror(BCConstant.BCVideoMirrorMode mirror);

    public abstract void setRenderMode(BCConstant.BCVideoRenderMode renderMode);

    public abstract void setZOrderMediaOverlay(boolean zOrderMediaOverlay);

    public abstract void clearImage();

    /**
     * The sink is told of each frame the canvas draws; one sink at a time.
     */
    public abstract void addVideoSink(BCVideoSink bcVideoSink);

    public abstract void removeVideoSink();
}
