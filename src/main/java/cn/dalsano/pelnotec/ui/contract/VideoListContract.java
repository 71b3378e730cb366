/*
 * Nested View and Presenter interfaces for the video wall. The presenter receives the meeting
 * presenter through setBMRoom and pushes page lists to the view. The page position flows both
 * ways, through Presenter.setVideoPage and View.setVideoPage.
 */
package cn.dalsano.pelnotec.ui.contract;

import cn.dalsano.pelnotec.sdk.BMConstants;
import cn.dalsano.pelnotec.sdk.bean.BMStreamModel;
import cn.dalsano.pelnotec.ui.base.BasePresenter;
import cn.dalsano.pelnotec.ui.base.BaseView;
import cn.dalsano.pelnotec.ui.bean.BMStreamDiff;

import java.util.List;

/**
 * Video wall: the view pages the streams, the presenter follows the room's stream models.
 */
public class VideoListContract {

    public interface View extends BaseView<Presenter> {

        /**
         * Each BMStreamDiff is a page whose children are tiles, as BMPhoneStreamModelPageStrategy
         * builds them. Three stream models give two pages: the main page with the first two tiles,
         * then one grid page with all three.
         */
        void updateUserdiff(List<BMStreamDiff> userList);

        void switchScreenOrientation(BMConstants.TypeScreenOrientation orientation);

        void setVideoPage(int position);

        void updateUIState(BMConstants.TypeControllerUI typeControllerUI, BMConstants.UICheckState state);
    }

    public interface Presenter extends BasePresenter {

        void setBMRoom(MeetingContract.Presenter presenter);

        void updateVMState();

        void updateStreamShowState(BMStreamDiff bmStreamDiff, boolean isShow);

        /**
         * Takes the stream model itself, while onSelectSwitchMainSub takes a page item.
         */
        void onStreamSwitchMain(BMStreamModel bmStreamModel, boolean isSwitchMainSub);

        void onSelectSwitchMainSub(BMStreamDiff bmStreamDiff);

        void switchScreenOrientation(BMConstants.TypeScreenOrientation screenOrientation);

        void setVideoPage(int currentPage);

        void switchController();

        /**
         * Same arguments as switchUIState; the two are separate calls on the presenter.
         */
        void updateUIState(BMConstants.TypeControllerUI controllerUI, BMConstants.UICheckState uiCheckState);

        void switchUIState(BMConstants.TypeControllerUI typeControllerUI, BMConstants.UICheckState uiCheckState);
    }
}
