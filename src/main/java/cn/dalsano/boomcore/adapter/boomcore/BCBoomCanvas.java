/*
 * Renders video into a VloudViewRenderer and ties renderer setup to the view's window attachment.
 * init creates the view and registers an attach listener; attaching runs createEglContext, which
 * posts renderer init and reapplies the saved z-order, and detaching posts release. Mirror and
 * scaling changes are posted to the view's message queue. setParentView places the view into a
 * FrameLayout parent. The eglContextCreated flag stops repeated attach or detach events from
 * initialising or releasing twice.
 */
package cn.dalsano.boomcore.adapter.boomcore;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import cn.dalsano.boomcore.BCCanvas;
import cn.dalsano.boomcore.BCConstant;
import cn.dalsano.boomcore.adapter.BCVideoSink;

import com.baijiayun.RendererCommon;
import com.baijiayun.VideoFrame;
import com.baijiayun.VideoSink;

import org.dalsano.webrtc.sdk.VloudViewRenderer;

class BCBoomCanvas extends BCCanvas {

    /**
     * Set as soon as init is posted on attach and cleared as soon as release is posted on detach,
     * before the posted work itself runs.
     */
    private boolean eglContextCreated = false;
    /**
     * Last requested z-order, kept so that createEglContext can reapply it on every re-attach.
     */
    private boolean zOrderMediaOverlay = false;
    private FrameLayout parentView;
    private BCVideoSink bcVideoSink;

    BCBoomCanvas(Context context) {
        super(context);
    }

    @Override
    public void setMirror(BCConstant.BCVideoMirrorMode mirror) {
        // The cast relies on init having already created the view as a VloudViewRenderer.
        VloudViewRenderer videoView = (VloudViewRenderer) view;
        videoView.post(new Runnable() {
            @Override
            public void run() {
                // Any mode other than enabled, including the default, turns mirroring off.
                switch (mirror) {
                    case BC_VIDEO_MIRROR_MODE_ENABLED:
                        videoView.setMirror(true);
                        break;
                    default:
                        videoView.setMirror(false);
                        break;
                }
                videoView.requestLayout();
            }
        });
    }

    @Override
    public void setRenderMode(BCConstant.BCVideoRenderMode renderMode) {
        VloudViewRenderer videoView = (VloudViewRenderer) view;
        videoView.post(new Runnable() {
            @Override
            public void run() {
                // Only fill mode uses aspect fill; every other mode falls back to aspect fit.
                switch (renderMode) {
                    case BC_VIDEO_RENDER_MODE_FILL:
                        videoView.setScalingType(RendererCommon.ScalingType.SCALE_ASPECT_FILL);
                        break;
                    default:
                        videoView.setScalingType(RendererCommon.ScalingType.SCALE_ASPECT_FIT);
                        break;
                }
            }
        });
    }

    @Override
    public void setZOrderMediaOverlay(boolean zOrderMediaOverlay) {
        this.zOrderMediaOverlay = zOrderMediaOverlay;

        VloudViewRenderer videoView = (VloudViewRenderer) view;
        // Unlike mirror and scaling, both z-order calls run at once on the caller's thread; only
        // the relayout is posted.
        videoView.setZOrderOnTop(zOrderMediaOverlay);
        videoView.setZOrderMediaOverlay(zOrderMediaOverlay);
        videoView.post(new Runnable() {
            @Override
            public void run() {
                videoView.requestLayout();
            }
        });
    }

    @Override
    public void clearImage() {
        if (view == null) return;

        VloudViewRenderer videoView = (VloudViewRenderer) view;
        videoView.clearImage();
    }

    @Override
    public void addVideoSink(final BCVideoSink bcVideoSink) {
        if (view == null) return;
        this.bcVideoSink = bcVideoSink;
        VloudViewRenderer videoView = (VloudViewRenderer) view;
        // The renderer's sink only signals the wrapper per frame; the VideoFrame itself is not
        // passed on.
        videoView.setVideoSink(new VideoSink() {
            @Override
            public void onFrame(VideoFrame videoFrame) {
                // This refers to the captured parameter, not the field, so callbacks stop because
                // removeVideoSink clears the renderer's sink.
                if (bcVideoSink != null) {
                    bcVideoSink.onFrame();
                }
            }
        });
    }

    @Override
    public void removeVideoSink() {
        if (view == null) return;

        VloudViewRenderer videoView = (VloudViewRenderer) view;
        videoView.setVideoSink(null);
        bcVideoSink = null;
    }

    @Override
    public void init() {
        view = new VloudViewRenderer(context);
        // Because setup is bound to attachment, a view detached and attached again is released and
        // then initialised again.
        view.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                createEglContext();
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                destroyEglContext();
            }
        });

        // Applies the inherited mirror and render mode to the new view. Both are posted rather
        // than run at once.
        setMirror(mirror);
        setRenderMode(renderMode);
    }

    void setParentView(View parentView) {
        // A parent that is not a FrameLayout is ignored, and the view is not added anywhere.
        if (parentView instanceof FrameLayout) {
            this.parentView = (FrameLayout) parentView;
            // Adding is deferred to the parent's queue. The resulting attach is what triggers
            // createEglContext.
            parentView.post(new Runnable() {
                @Override
                public void run() {
                    FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                            FrameLayout.LayoutParams.MATCH_PARENT, Gravity.CENTER);
                    BCBoomCanvas.this.parentView.addView(view, lp);
                }
            });
        }
    }

    // 需要在 View 显示在 ui 上之后才能创建 EglContext
    private void createEglContext() {
        if (!eglContextCreated) {
            VloudViewRenderer videoView = (VloudViewRenderer) view;
            // Renderer init is posted; its event callbacks below are left empty.
            videoView.post(new Runnable() {
                @Override
                public void run() {
                    videoView.init(new RendererCommon.RendererEvents() {
                        @Override
                        public void onFirstFrameRendered() {
                        }

                        @Override
                        public void onFrameResolutionChanged(int videoWidth, int videoHeight, int rotation) {
                        }
                    });
                }
            });
            eglContextCreated = true;
            // Reapplies the saved z-order after each initialisation; its relayout is posted after
            // the init above.
            setZOrderMediaOverlay(zOrderMediaOverlay);
        }
    }

    // View 从窗口分离后释放 EglContext
    private void destroyEglContext() {
        if (eglContextCreated) {
            VloudViewRenderer videoView = (VloudViewRenderer) view;
            // Release is posted as well, so it runs after work already queued on the view.
            videoView.post(new Runnable() {
                @Override
                public void run() {
                    videoView.release();
                }
            });
            // Cleared immediately so that the next attach initialises the renderer again.
            eglContextCreated = false;
        }
    }
}
