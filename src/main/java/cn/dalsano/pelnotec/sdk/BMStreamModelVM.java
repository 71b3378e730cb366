package cn.dalsano.pelnotec.sdk;

import android.text.TextUtils;

import cn.dalsano.boomcore.adapter.BCBoomConstants;
import cn.dalsano.pelnotec.sdk.bean.BMStreamModel;
import cn.dalsano.pelnotec.sdk.strategy.BMPhoneStreamModelPageStrategy;
import cn.dalsano.pelnotec.ui.bean.BMStreamDiff;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;
import io.reactivex.subjects.Subject;

/**
 * The tiles of the video wall and their pages. The main tile is the one chosen by the user, else
 * a shared screen, else the first remote camera, else the local camera; the local camera goes to
 * the small window when it is not the main tile.
 */
public class BMStreamModelVM {

    private final BMRoom mBMRoom;
    private final List<BMStreamModel> models = new ArrayList<>();
    private volatile String mainStreamId;
    private volatile boolean horizontalSubVideo;
    private volatile boolean videoMir = true;
    private volatile BMPhoneStreamModelPageStrategy pageStrategy = new BMPhoneStreamModelPageStrategy();

    private final Subject<List<BMStreamDiff>> pageSubject = PublishSubject.<List<BMStreamDiff>>create().toSerialized();
    private final Subject<Boolean> horizontalSubVideoSubject = PublishSubject.<Boolean>create().toSerialized();

    BMStreamModelVM(BMRoom room) {
        mBMRoom = room;
    }

    /**
     * Rebuilds the pages, with strategy when it is not null.
     */
    public void updateAllModels(BMPhoneStreamModelPageStrategy strategy) {
        if (strategy != null) {
            pageStrategy = strategy;
        }
        updateSort();
    }

    /**
     * Emits the pages after every change of the tiles and on updateSort.
     */
    public Observable<List<BMStreamDiff>> getBMStreamModelObservable() {
        return pageSubject;
    }

    public void updateSort() {
        pageSubject.onNext(pageStrategy.getPages(getSortedModels()));
    }

    /**
     * True hides the small window in landscape.
     */
    public boolean getHorizontalSubVideo() {
        return horizontalSubVideo;
    }

    public Observable<Boolean> getHorizontalSubVideoObservable() {
        return horizontalSubVideoSubject;
    }

    /**
     * A page came into view (isShow) or left it: remote cameras on a shown page get the quality of
     * their place, those leaving get the small layer.
     */
    public void updateStreamShowState(BMStreamDiff page, boolean isShow) {
        if (page == null) {
            return;
        }
        if (isShow) {
            onSelectSwitchMainSub(page);
            return;
        }
        for (BMStreamDiff item : page.getBMStreamDiffs()) {
            toggleQuality(item.getBmStreamModel(), BCBoomConstants.TypeStreamQuality.TYPE_STREAM_LD);
        }
    }

    /**
     * Makes model the main tile. isSwitchMainSub (chosen on a grid page) also turns to the first
     * page.
     */
    public void streamSwitchMain(BMStreamModel model, boolean isSwitchMainSub) {
        if (model == null) {
            return;
        }
        mainStreamId = model.getStreamId();
        updateSort();
        if (isSwitchMainSub) {
            mBMRoom.setVideoPage(0);
        }
    }

    /**
     * The selected page: on the first page the main tile gets the large layer and the small window
     * the small one; on grid pages every tile gets the small layer.
     */
    public void onSelectSwitchMainSub(BMStreamDiff page) {
        if (page == null) {
            return;
        }
        List<BMStreamDiff> items = page.getBMStreamDiffs();
        for (int i = 0; i < items.size(); i++) {
            boolean main = page.getViewType() == BMConstants.TypeVideoView.VIEW_MAIN && i == 0;
            toggleQuality(items.get(i).getBmStreamModel(), main ? BCBoomConstants.TypeStreamQuality.TYPE_STREAM_HD
                    : BCBoomConstants.TypeStreamQuality.TYPE_STREAM_LD);
        }
    }

    /**
     * Only remote cameras have layers to choose from.
     */
    private void toggleQuality(BMStreamModel model, BCBoomConstants.TypeStreamQuality quality) {
        if (model == null || model.getBMUser().isLocal() || model.getTypeStreamModel() != BMConstants.TypeStreamModel.TYPE_MAIN) {
            return;
        }
        BoomCoreAPI.getInstance().toggleVideoStream(model.getStreamId(), quality);
    }

    void setHorizontalSubVideo(boolean hide) {
        if (horizontalSubVideo == hide) {
            return;
        }
        horizontalSubVideo = hide;
        horizontalSubVideoSubject.onNext(hide);
    }

    /**
     * Mirror of the local camera tile.
     */
    void setVideoMir(boolean mirror) {
        videoMir = mirror;
        for (BMStreamModel model : getModels()) {
            if (model.getBMUser().isLocal() && model.getTypeStreamModel() == BMConstants.TypeStreamModel.TYPE_MAIN) {
                model.setVideoMir(mirror);
            }
        }
    }

    synchronized BMStreamModel getModel(String streamId) {
        for (BMStreamModel model : models) {
            if (TextUtils.equals(model.getStreamId(), streamId)) {
                return model;
            }
        }
        return null;
    }

    /**
     * Adds a tile unless one with its stream id exists.
     */
    void addModel(BMStreamModel model) {
        synchronized (this) {
            if (getModel(model.getStreamId()) != null) {
                return;
            }
            if (model.getBMUser().isLocal() && model.getTypeStreamModel() == BMConstants.TypeStreamModel.TYPE_MAIN) {
                model.setVideoMir(videoMir);
            }
            models.add(model);
        }
    }

    void removeModel(String streamId) {
        synchronized (this) {
            BMStreamModel model = getModel(streamId);
            if (model != null) {
                models.remove(model);
            }
        }
    }

    /**
     * Removes every tile of the user.
     */
    synchronized void removeUserModels(String userId) {
        for (BMStreamModel model : new ArrayList<>(models)) {
            if (TextUtils.equals(model.getUserID(), userId)) {
                models.remove(model);
            }
        }
    }

    /**
     * Removes every tile but the local user's.
     */
    synchronized void removeRemoteModels() {
        for (BMStreamModel model : new ArrayList<>(models)) {
            if (!model.getBMUser().isLocal()) {
                models.remove(model);
            }
        }
    }

    /**
     * Whether another user than userId shares a screen.
     */
    synchronized boolean hasOtherScreen(String userId) {
        for (BMStreamModel model : models) {
            if (model.getTypeStreamModel() != BMConstants.TypeStreamModel.TYPE_MAIN && !TextUtils.equals(model.getUserID(), userId)) {
                return true;
            }
        }
        return false;
    }

    void setMainStreamId(String streamId) {
        mainStreamId = streamId;
    }

    private synchronized List<BMStreamModel> getModels() {
        return new ArrayList<>(models);
    }

    private List<BMStreamModel> getSortedModels() {
        List<BMStreamModel> rest = getModels();
        List<BMStreamModel> sorted = new ArrayList<>();
        BMStreamModel main = null;
        for (BMStreamModel model : rest) {
            if (TextUtils.equals(model.getStreamId(), mainStreamId)) {
                main = model;
            }
        }
        if (main == null) {
            main = firstRemote(rest, false);
        }
        if (main == null) {
            main = firstRemote(rest, true);
        }
        if (main == null && !rest.isEmpty()) {
            main = rest.get(0);
        }
        if (main == null) {
            return sorted;
        }
        sorted.add(main);
        rest.remove(main);
        BMStreamModel local = null;
        for (BMStreamModel model : rest) {
            if (model.getBMUser().isLocal() && model.getTypeStreamModel() == BMConstants.TypeStreamModel.TYPE_MAIN) {
                local = model;
            }
        }
        if (local != null) {
            sorted.add(local);
            rest.remove(local);
        }
        for (BMStreamModel model : rest) {
            if (model.getTypeStreamModel() != BMConstants.TypeStreamModel.TYPE_MAIN) {
                sorted.add(model);
            }
        }
        for (BMStreamModel model : rest) {
            if (model.getTypeStreamModel() == BMConstants.TypeStreamModel.TYPE_MAIN) {
                sorted.add(model);
            }
        }
        return sorted;
    }

    /**
     * First remote tile that is a camera (camera true) or a screen (camera false).
     */
    private static BMStreamModel firstRemote(List<BMStreamModel> list, boolean camera) {
        for (BMStreamModel model : list) {
            boolean isCamera = model.getTypeStreamModel() == BMConstants.TypeStreamModel.TYPE_MAIN;
            if (isCamera == camera && !model.getBMUser().isLocal()) {
                return model;
            }
        }
        return null;
    }
}
