/*
 * Wraps an optional inner BCCanvas behind a full-size, centered FrameLayout. Mirror, render mode
 * and z-order set before setCanvas are kept in fields and replayed onto the inner canvas when it
 * is attached. Calls made after attachment are forwarded directly. Image clearing and video sink
 * calls do nothing while no inner canvas is set.
 */
package cn.dalsano.boomcore.adapter;

import android.content.Context;
import android.view.Gravity;
import android.widget.FrameLayout;

import cn.dalsano.boomcore.BCCanvas;
import cn.dalsano.boomcore.BCConstant;

public class BRTCAdaptCanvas extends BCCanvas {

    /**
     * Null until setCanvas is called. Every forwarding method checks it before delegating.
     */
    private BCCanvas canvas = null;
    /**
     * Z-order requested while no inner canvas is attached, replayed by setCanvas. It is only
     * written while canvas is null.
     */
    private boolean onTop = false;

    BRTCAdaptCanvas(Context context) {
        super(context);
    }

    @Override
    protected void init() {
        // The adapter's own view is a container that matches its parent and is centered in it.
        view = new FrameLayout(context);
        view.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT, Gravity.CENTER));
    }

    @Override
    public void setMirror(BCConstant.BCVideoMirrorMode mirror) {
        this.mirror = mirror;
        if (canvas != null) {
            canvas.setMirror(mirror);
        }
    }

    @Override
    public void setRenderMode(BCConstant.BCVideoRenderMode renderMode) {
        this.renderMode = renderMode;
        if (canvas != null) {
            canvas.setRenderMode(renderMode);
        }
    }

    @Override
    public void setZOrderMediaOverlay(boolean zOrderMediaOverlay) {
        if (canvas != null) {
            canvas.setZOrderMediaOverlay(zOrderMediaOverlay);
        } else {
            onTop = zOrderMediaOverlay;
        }
    }

    @Override
    public void clearImage() {
        if (canvas != null) {
            canvas.clearImage();
        }
    }

    @Override
    public void addVideoSink(BCVideoSink bcVideoSink) {
        if (canvas != null) {
            canvas.addVideoSink(bcVideoSink);
        }
    }

    @Override
    public void removeVideoSink() {
        if (canvas != null) {
            canvas.removeVideoSink();
        }
    }

    public Context getContext() {
        return context;
    }

    public void setCanvas(BCCanvas canvas) {
        // Passing null detaches the inner canvas and skips the replay. Otherwise the mirror,
        // render mode and z-order are applied in that order.
        this.canvas = canvas;
        if (this.canvas == null) {
            return;
        }
        canvas.setMirror(mirror);
        canvas.setRenderMode(renderMode);
        canvas.setZOrderMediaOverlay(onTop);
    }

    public BCCanvas getCanvas() {
        return canvas;
    }
}
