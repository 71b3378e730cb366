/*
 * Shows up to two video streams in one inflated item layout: a main render view and a small sub
 * render view inside a card. The owner calls setPosition with the item's index, orientation and
 * display state, then notifyView with the stream list. The first entry is bound to the main view
 * and every later one to the sub view through initView. Each render view's tag holds the stream id
 * it is bound to; clearProRenderer reads it to unregister the old stream from BoomCoreAPI before
 * rebinding, and detachedView uses it to release both views. Clicks and touches are forwarded to
 * the OnVideoChangeListener.
 */
package cn.dalsano.pelnotec.ui.widget;

import android.content.Context;
import android.graphics.PointF;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.recyclerview.widget.RecyclerView;

import cn.dalsano.boomcore.BCCanvas;
import cn.dalsano.boomcore.BCConstant;
import cn.dalsano.pelnotec.R;
import cn.dalsano.pelnotec.sdk.BMConstants;
import cn.dalsano.pelnotec.sdk.BoomCoreAPI;
import cn.dalsano.pelnotec.sdk.bean.BMStreamModel;
import cn.dalsano.pelnotec.ui.base.OnVideoChangeListener;
import cn.dalsano.pelnotec.ui.bean.BMStreamDiff;
import cn.dalsano.pelnotec.util.DisplayUtil;
import cn.dalsano.pelnotec.util.TimeLimitUtil;
import cn.dalsano.pelnotec.util.ViewUtils;

import java.util.List;

public class MSVideoView {
    private final String TAG = "BM-MSVideoView";

    /**
     * Item index from setPosition; only index 0 reports clicks on the outer layout as a video
     * switch.
     */
    private int position = -1;
    private BMConstants.TypeScreenOrientation mOrientation = BMConstants.TypeScreenOrientation.ORIENTATION_TOP;
    /**
     * With mOrientation this decides the sub view: it is hidden and not fed only when the
     * orientation is not ORIENTATION_TOP and this state is FALSE.
     */
    private BMConstants.UICheckState mHSVState = BMConstants.UICheckState.TRUE;

    private ConstraintLayout mClItemMs;
    private VideoRenderView mVrvItemMsMain;
    private VideoRenderView mVrvItemMsSub;
    private CardView mCvItemMsSub;
    private LinearLayout mLlItemMs;
    private View mInflateView;

    public MSVideoView(Context context) {
        init(context);
    }

    private TimeLimitUtil mSubClickTimeLimit;

    private void init(Context context) {
        // Inflated with a null parent, so its layout params come from setLayoutParams.
        mInflateView = LayoutInflater.from(context).inflate(R.layout.item_ms_video_view, null);
        mLlItemMs = mInflateView.findViewById(R.id.ll_item_ms);
        mClItemMs = mInflateView.findViewById(R.id.cl_item_ms);
        mVrvItemMsMain = mInflateView.findViewById(R.id.vrv_item_ms_main);
        mVrvItemMsSub = mInflateView.findViewById(R.id.vrv_item_ms_sub);
        mCvItemMsSub = mInflateView.findViewById(R.id.cv_item_ms_sub);
        //设置小窗口的宽高
        final int subWidth = DisplayUtil.dip2px(context, 67f);
        final int subHeight = DisplayUtil.dip2px(context, 118f);
        mVrvItemMsSub.setSwitchSamllEnable(true, subWidth, subHeight);

        // Throttle checked by the outer layout's click handler below, set to a 1200 ms interval.
        mSubClickTimeLimit = new TimeLimitUtil();
        mSubClickTimeLimit.setIntervalTime(1200L);

        mVrvItemMsMain.setScaleEnable(true);
        mVrvItemMsMain.setAvatarSize(DisplayUtil.dip2px(context, 80f), DisplayUtil.dip2px(context, 80f));
        // A double click on the main view scales it, so only the single click is reported, as
        // ON_CLICK.
        mVrvItemMsMain.setTypeDoubleEnable(VideoRenderView.TypeDoubleEnable.SCALE, new VideoRenderView.OnDoubleClickListener() {
            @Override
            public void onDoubleClock() {
            }

            @Override
            public void onClick() {
                mOnVideoChangeListener.onVideoChange(OnVideoChangeListener.Type.ON_CLICK, null);
            }
        });

        // The sub view gets no double-click handling at all.
        mVrvItemMsSub.setTypeDoubleEnable(VideoRenderView.TypeDoubleEnable.DIS_ENABLE, null);

        // A click here counts only for the item at index 0 and only if the throttle accepts it;
        // both views clear their image before ON_CLICK_VIDEO goes to the listener.
        mLlItemMs.setOnClickListener((v) -> {
            if (position == 0) {
                //点击小屏幕区域
                if (mSubClickTimeLimit.isClick()) {
                    //点击了小屏幕
                    if (mOnVideoChangeListener != null) {
                        if (mVrvItemMsSub != null) {
                            mVrvItemMsSub.clearImage();
                        }
                        if (mVrvItemMsMain != null) {
                            mVrvItemMsMain.clearImage();
                        }
                        mOnVideoChangeListener.onVideoChange(OnVideoChangeListener.Type.ON_CLICK_VIDEO, null);
                    }
                }
            }
        });
        // Every touch on the main view reports ON_CLICK; returning false lets the view's own touch
        // handling, such as scaling, still run.
        mVrvItemMsMain.setOnTouchListener((v, event) -> {
            if (mOnVideoChangeListener != null) {
                mOnVideoChangeListener.onVideoChange(OnVideoChangeListener.Type.ON_CLICK, null);
            }
            return false;
        });
    }

    /**
     * Last size applied by setMainSize, used to skip repeated calls with the same width and
     * height.
     */
    private PointF mMainPointf;

    public void setMainSize(PointF pointF) {
        if (pointF == null) return;
        if (mMainPointf != null) {
            if (mMainPointf.x == pointF.x && mMainPointf.y == pointF.y) {
                //相同的宽高不做处理
                return;
            }
        }
        mMainPointf = pointF;
        // The posted task reads mMainPointf when it runs, so if several sizes arrive before it
        // runs, each task applies the latest one.
        mVrvItemMsMain.post(() -> {
            ConstraintLayout.LayoutParams layoutParams = new ConstraintLayout.LayoutParams((int) mMainPointf.x, (int) mMainPointf.y);
            mVrvItemMsMain.setLayoutParams(layoutParams);

            // Fixed-size params plus constraints to all four parent edges keep the main view
            // centred in the ConstraintLayout.
            ConstraintSet constraintSet = new ConstraintSet();
            constraintSet.clone(mClItemMs);

            // 3 = 上, 1 = 左, 2 = 右, 4 = 下
            constraintSet.connect(mVrvItemMsMain.getId(), ConstraintSet.TOP, mClItemMs.getId(), ConstraintSet.TOP);
            constraintSet.connect(mVrvItemMsMain.getId(), ConstraintSet.LEFT, mClItemMs.getId(), ConstraintSet.LEFT);
            constraintSet.connect(mVrvItemMsMain.getId(), ConstraintSet.RIGHT, mClItemMs.getId(), ConstraintSet.RIGHT);
            constraintSet.connect(mVrvItemMsMain.getId(), ConstraintSet.BOTTOM, mClItemMs.getId(), ConstraintSet.BOTTOM);

            constraintSet.applyTo(mClItemMs);
        });
    }

    /**
     * Example: one stream binds the main view, and the sub view is unbound and set GONE; two
     * streams in ORIENTATION_TOP show the sub view.
     */
    public void notifyView(List<BMStreamDiff> list) {
        Log.d(TAG, "notifyView : " + list.size());
        //有几个屏幕，就展示几个屏幕
        int size = list.size();

        if (size < 2) {
            //小屏数量为0时，执行
            clearProRenderer(mVrvItemMsSub, "", true);
            //全屏默认小屏不显示
            ViewUtils.setViewVisibility(mCvItemMsSub, View.GONE);
        } else {
            if (mOrientation == BMConstants.TypeScreenOrientation.ORIENTATION_TOP) {
                //上下布局显示小屏
                ViewUtils.setViewVisibility(mCvItemMsSub, View.VISIBLE);
            } else {
                //左右布局,和显示数量做判断
                if (mHSVState == BMConstants.UICheckState.TRUE) {
                    ViewUtils.setViewVisibility(mCvItemMsSub, View.VISIBLE);
                } else {
                    ViewUtils.setViewVisibility(mCvItemMsSub, View.GONE);
                }
            }
        }

        // With three or more entries each later one rebinds the sub view, so it ends bound to the
        // last entry.
        for (int i = 0; i < list.size(); i++) {
            initView(i == 0 ? mVrvItemMsMain : mVrvItemMsSub, list.get(i));
        }
    }

    /**
     * Passing true asks the canvas to draw above other media surfaces.
     */
    private void setZOrderMediaOverlay(BCCanvas canvas, boolean onlyTop) {
        if (canvas == null) return;
        canvas.setZOrderMediaOverlay(onlyTop);
    }

    /**
     * Each view's tag is reset to an empty id, its registered stream canvas removed and all its
     * canvases dropped.
     */
    public void detachedView(boolean scroll) {
        Log.d(TAG, "detachedView : ");
        clearProRenderer(mVrvItemMsMain, "", true);
        clearProRenderer(mVrvItemMsSub, "", true);
    }

    /**
     * Order: release a different earlier stream, reuse or create a FIT-mode canvas, bind the
     * model's values and observables, then register the canvas for the stream.
     */
    private void initView(VideoRenderView videoRenderView, BMStreamDiff bmStreamDiff) {
        BMStreamModel bmStreamModel = bmStreamDiff.getBmStreamModel();

        // Sets the tag to the new id and unregisters a different earlier one; false keeps the
        // existing canvas for reuse below.
        clearProRenderer(videoRenderView, bmStreamModel.getStreamId(), false);
        BCCanvas canvas = videoRenderView.getCanvas();
        if (canvas == null) {
            canvas = BoomCoreAPI.getInstance().createCanvas(mInflateView.getContext());
            canvas.setRenderMode(BCConstant.BCVideoRenderMode.BC_VIDEO_RENDER_MODE_FIT);
            if (videoRenderView == mVrvItemMsSub) {
                //设置子屏显示在最顶层
                setZOrderMediaOverlay(canvas, true);
            }
            videoRenderView.addCanvas(canvas);
        }

        videoRenderView.setNickName(bmStreamModel.getTypeStreamModel(), bmStreamModel.getNickName(),
                bmStreamModel.getNickNameObservable());
        videoRenderView.setPermission(bmStreamModel.getPermission(),
                bmStreamModel.getPermissionObservable());
        videoRenderView.setAudioEnable(bmStreamModel.getAudioEnable(), bmStreamModel.getAudioEnableObservable());
        videoRenderView.setVideoEnable(bmStreamModel.getVideoEnable(), bmStreamModel.getVideoEnableObservable());
        videoRenderView.setStreamReport(bmStreamModel.getStreamReport(), bmStreamModel.getStreamReportObservable());
        videoRenderView.setVideoMirEnable(bmStreamModel.getVideoMir(), bmStreamModel.getVideoMirObservable());
        videoRenderView.setAudioLevel(bmStreamModel.getAudioLevelObservable());
        videoRenderView.setAvatar(bmStreamModel.getAvatar());
        videoRenderView.updateScale(bmStreamModel.getStreamId());
        videoRenderView.setStreamState(bmStreamModel.getStreamState(), bmStreamModel.getStreamStateObservable());

        // Matches the hidden case in notifyView: with orientation not TOP and state FALSE, the sub
        // view keeps its bindings but its canvas is not registered.
        boolean isAddStreamCanvas = true;
        if (videoRenderView == mVrvItemMsSub) {
            if (mHSVState == BMConstants.UICheckState.FALSE && mOrientation != BMConstants.TypeScreenOrientation.ORIENTATION_TOP) {
                isAddStreamCanvas = false;
            }
        }

        Log.d(TAG, "initView:" + bmStreamModel.getNickName() + ";" + bmStreamModel.getUserID() + ";" + bmStreamModel.getStreamId() + ";isAddStreamCanvas:" + isAddStreamCanvas);

        //这里做了隐藏处理
        if (isAddStreamCanvas) {
            BoomCoreAPI.getInstance().addStreamCanvas(bmStreamModel.getStreamId(), canvas);
        }
        // The tag is set even when nothing was registered, so the next clearProRenderer still
        // tries to remove this id.
        videoRenderView.setTag(bmStreamModel.getStreamId());
    }

    public void setLayoutParams(RecyclerView.LayoutParams layoutParams) {
        mInflateView.setLayoutParams(layoutParams);
    }

    public View getInflateView() {
        return mInflateView;
    }

    /**
     * streamId is the id now bound, or "" to unbind; clear also removes all canvases from the
     * view.
     */
    private void clearProRenderer(VideoRenderView videoRenderView, String streamId, boolean clear) {
        if (videoRenderView == null) return;
        try {
            //根据 传入的streamId 判断当前 图像容器内的streamid 是否相同，相同则不处理。不相同,移除旧streamId
            //获取当前 图像容器 原始 streamId
            Object tag = videoRenderView.getTag();
            String oldStreamId = "";
            if (tag != null) {
                oldStreamId = (String) tag;
            }
            videoRenderView.setTag(streamId);
            // An empty old id means nothing to remove, and the same id is left registered in
            // place.
            if (!TextUtils.isEmpty(oldStreamId) && !TextUtils.equals(streamId, oldStreamId)) {
                BoomCoreAPI.getInstance().removeStreamCanvas(oldStreamId, videoRenderView.getCanvas());
            }
            if (clear) {
                videoRenderView.removeAllCanvas();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Call before notifyView so these values take effect in its visibility and registration
     * decisions.
     */
    public void setPosition(int position, BMConstants.TypeScreenOrientation orientation, BMConstants.UICheckState state) {
        this.position = position;
        this.mOrientation = orientation;
        this.mHSVState = state;
    }

    private OnVideoChangeListener mOnVideoChangeListener;

    public void setOnVideoChangeListener(OnVideoChangeListener onVideoChangeListener) {
        this.mOnVideoChangeListener = onVideoChangeListener;
    }


}
