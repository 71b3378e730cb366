/*
 * Builds and updates a flexbox grid of video tiles, one VideoRenderView per stream entry, and
 * reuses tiles by position. notifyView first removes extra tiles from the end, then fills each
 * slot: it sizes the tile from a map keyed by the entry count, binds the stream's model data, adds
 * a canvas when showing, and registers that canvas with BoomCoreAPI under the stream id. Each
 * tile's tag holds the stream id it is bound to, which clearProRenderer uses to unregister the old
 * stream's canvas when a tile is rebound. Taps and double taps on a tile go to an optional
 * listener.
 */
package cn.dalsano.pelnotec.ui.widget;

import android.content.Context;
import android.graphics.PointF;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import cn.dalsano.boomcore.BCCanvas;
import cn.dalsano.pelnotec.R;
import cn.dalsano.pelnotec.sdk.BoomCoreAPI;
import cn.dalsano.pelnotec.sdk.bean.BMStreamModel;
import cn.dalsano.pelnotec.ui.base.OnVideoChangeListener;
import cn.dalsano.pelnotec.ui.bean.BMStreamDiff;

import com.google.android.flexbox.AlignContent;
import com.google.android.flexbox.FlexDirection;
import com.google.android.flexbox.FlexboxLayout;
import com.google.android.flexbox.JustifyContent;

import java.util.List;
import java.util.Map;

public class GridVideoView {
    private final String TAG = "BM-GridVideoView";
    private FlexboxLayout mFblGridVideo;
    private View mInflateView;
    private OnVideoChangeListener mOnVideoChangeListener;

    public GridVideoView(Context context) {
        init(context);
    }

    private void init(Context context) {
        // Inflated with no parent, so the root's layout attributes from the XML are not applied;
        // setLayoutParams provides them instead.
        mInflateView = LayoutInflater.from(context).inflate(R.layout.item_grid_video_view,null);
        mFblGridVideo = mInflateView.findViewById(R.id.fbl_grid_video);
        // row direction, centered content
        mFblGridVideo.setFlexDirection(FlexDirection.ROW);
        mFblGridVideo.setJustifyContent(JustifyContent.CENTER);
        mFblGridVideo.setAlignContent(AlignContent.CENTER);
    }

    public void setLayoutParams(RecyclerView.LayoutParams params) {
        mInflateView.setLayoutParams(params);
    }

    public View getInflateView() {
        return mInflateView;
    }

    public void notifyView(List<BMStreamDiff> dataList, Map<Integer, PointF> sizeMap, boolean isShow){
        // Only tiles at or past the new size are removed, and the rest are kept for reuse: with 6
        // tiles and 4 entries, indices 5 and 4 go, and then indices 0 to 3 are rebound.
        clearFlexView(dataList.size(), true);
        initFlexView(dataList,sizeMap, isShow);
    }

    public void detachedView(boolean isShow){
        // A size of 0 removes every tile.
        clearFlexView(0, isShow);
    }

    private void clearFlexView(int size, boolean isShow) {
        int childcount =  mFblGridVideo.getChildCount();
        Log.d("********&&&","clearFlexView : "+size+" : "+size+" : "+isShow);
        // Walks backwards so that removing a child does not shift the indices still to visit.
        for (int i = childcount-1; i >= size ;i --){
            try {
                VideoRenderView item = (VideoRenderView) mFblGridVideo.getChildAt(i);
                mFblGridVideo.removeViewAt(i);
                // An empty stream id makes any non-empty old tag count as different, so the tile's
                // previous stream canvas is unregistered.
                clearProRenderer(item, "", isShow);
                Log.d("********&&&","clearFlexView : " + i);
                item.removeAllCanvas();
                item.destory();
                item.setTypeDoubleEnable(VideoRenderView.TypeDoubleEnable.DIS_ENABLE, null);
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    private void initFlexView(List<BMStreamDiff> dataList, Map<Integer, PointF> sizeMap, boolean isShow){

        // Tile size is looked up by entry count, so the map needs an entry for each count passed
        // in; with 4 entries and 4 mapped to (540, 360), every tile is 540 by 360.
        PointF gridSize = sizeMap.get(dataList.size());
        for (int i = 0; i < dataList.size() ; i ++){
            VideoRenderView videoView = (VideoRenderView) mFblGridVideo.getChildAt(i);
            boolean createVideoView = false;
            // A slot past the current child count gets a new tile, which is added only after it
            // has been bound.
            if (videoView == null){
                videoView = new VideoRenderView(mInflateView.getContext());
                createVideoView = true;
            }
            BMStreamDiff entityDiff = dataList.get(i);
            FlexboxLayout.LayoutParams params = (FlexboxLayout.LayoutParams) videoView.getLayoutParams();
            if (params == null){
                params = new FlexboxLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            }
            // Layout params are set again only when the size changes, which avoids a layout
            // request when the grid size is unchanged.
            if (params.width != (int)gridSize.x || params.height != (int)gridSize.y){
                Log.d(TAG, "VideoGridView.initView : "+gridSize.x+" : "+gridSize.y);
                params.width = (int) gridSize.x;
                params.height = (int) gridSize.y;
                videoView.setLayoutParams(params);
            }
            initView(videoView, entityDiff, isShow);
            if (createVideoView){
                mFblGridVideo.addView(videoView);
            }
        }
    }
    private void initView(VideoRenderView videoView, BMStreamDiff entityDiff, boolean isShow) {
        final BMStreamModel bmStreamModel = entityDiff.getBmStreamModel();
        // Retags the tile with the new stream id and unregisters a different old stream's canvas;
        // false keeps the tile's existing canvas for reuse.
        clearProRenderer(videoView, bmStreamModel.getStreamId(), false);

        BCCanvas canvas = videoView.getCanvas();
        // A canvas is created only when showing and the tile has none; otherwise the tile's
        // existing canvas, which may be null, is used.
        if (isShow && canvas == null){
            canvas = BoomCoreAPI.getInstance().createCanvas(mInflateView.getContext());
            videoView.addCanvas(canvas);
            canvas.setZOrderMediaOverlay(false);
        }
        // The listener field is read at click time, so a listener set later still takes effect,
        // and each callback carries the model captured for this binding.
        videoView.setTypeDoubleEnable(VideoRenderView.TypeDoubleEnable.GRID_MAIN, new VideoRenderView.OnDoubleClickListener() {
            @Override
            public void onClick() {
                if (mOnVideoChangeListener != null){
                    mOnVideoChangeListener.onVideoChange(OnVideoChangeListener.Type.ON_CLICK, bmStreamModel);
                }
            }

            @Override
            public void onDoubleClock() {
                if (mOnVideoChangeListener != null){
                    mOnVideoChangeListener.onVideoChange(OnVideoChangeListener.Type.ON_DOUBLE_CLICK, bmStreamModel);
                }
            }
        });
        videoView.setNickName(bmStreamModel.getTypeStreamModel(), bmStreamModel.getNickName(), bmStreamModel.getNickNameObservable());
        videoView.setPermission(bmStreamModel.getPermission(), bmStreamModel.getPermissionObservable());
        videoView.setAudioEnable(bmStreamModel.getAudioEnable(), bmStreamModel.getAudioEnableObservable());
        videoView.setVideoEnable(bmStreamModel.getVideoEnable(), bmStreamModel.getVideoEnableObservable());
        videoView.setStreamReport(bmStreamModel.getStreamReport(), bmStreamModel.getStreamReportObservable());
        videoView.setAudioLevel(bmStreamModel.getAudioLevelObservable());
        videoView.setVideoMirEnable(bmStreamModel.getVideoMir(), bmStreamModel.getVideoMirObservable());
        videoView.setAvatar(bmStreamModel.getAvatar());
        videoView.setStreamState(bmStreamModel.getStreamState(),bmStreamModel.getStreamStateObservable());

        Log.d(TAG,"initView:"+bmStreamModel.getNickName()+";"+bmStreamModel.getUserID()+";"+bmStreamModel.getStreamId());
        // When isShow is false and the tile had no canvas, canvas is null here and is passed on
        // unchanged.
        BoomCoreAPI.getInstance().addStreamCanvas(bmStreamModel.getStreamId(), canvas);
        // Set again because clearProRenderer skips its own setTag if reading the old tag throws.
        videoView.setTag(bmStreamModel.getStreamId());
    }

    /**
     * Reads the tile's old stream id from its tag before overwriting it with streamId. An old id
     * that is non-empty and different has its canvas removed from BoomCoreAPI, so rebinding a tile
     * to the same stream keeps its registration. When isShow is true, all canvases are then
     * removed from the tile.
     */
    private void clearProRenderer(VideoRenderView videoView, String streamId, boolean isShow) {
        if(videoView == null) return;

        try {
            String  tag = "";
            if(videoView.getTag() != null) {
                tag = (String) videoView.getTag();
            }
            videoView.setTag(streamId);
            if(!TextUtils.isEmpty(tag) && !TextUtils.equals(streamId, tag) ) {
                BoomCoreAPI.getInstance().removeStreamCanvas(tag, videoView.getCanvas());
            }
            if (isShow){
                videoView.removeAllCanvas();
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Null stops clicks from being forwarded.
     */
    public void setOnVideoChangeListener(OnVideoChangeListener listener){
        mOnVideoChangeListener = listener;
    }
}
