/*
 * Declares the two sides of the meeting screen's view–presenter pair and an enum naming the
 * sub-screens it can show. The View receives what to display: loading outcome, messages, UI
 * toggles, orientation and nickname changes. The Presenter takes the user's and host's actions and
 * exposes the room through getBMRoom. setOtherPresenter links it to the video-list and controller
 * presenters.
 */
package cn.dalsano.pelnotec.ui.contract;

import android.content.Intent;

import cn.dalsano.boomcore.BCConstant;
import cn.dalsano.pelnotec.sdk.BMConstants;
import cn.dalsano.pelnotec.sdk.BMMeetingConfig;
import cn.dalsano.pelnotec.sdk.bean.BMRoomInterface;
import cn.dalsano.pelnotec.ui.base.BasePresenter;
import cn.dalsano.pelnotec.ui.base.BaseView;

public class MeetingContract {

    public interface View extends BaseView<Presenter>{

        void applyAVPermission(boolean microphone, boolean camera);

        void changeNickName(String userId, String nickName);

        /**
         * Declared on both View and Presenter with the same signature, as are applyAVPermission,
         * changeNickName, updateUIState and switchScreenOrientation.
         */
        boolean isRemoveExtend();

        void loadingSuccess();
        void loadingError(String errorMsg);
        void showMessage(BMConstants.MessageCode code);
        void showMessage(BMConstants.MessageCode code, String msg);
        void leaveRoom();
        void updateUIState(BMConstants.TypeControllerUI typeControllerUI, BMConstants.UICheckState open);
        void switchScreenOrientation(BMConstants.TypeScreenOrientation typeScreenOrientation);

    }
    
    public interface Presenter extends BasePresenter {

        /**
         * Takes the presenters of two other contracts, giving this presenter direct references to
         * the video list and controller sides.
         */
        void setOtherPresenter(VideoListContract.Presenter videoPresenter, ControllerContract.Presenter controllerPresenter);

        void init(BMMeetingConfig roomConfig);
        void releaseRoom();

        void applyAVPermission(boolean microphone, boolean camera);
        void initPublish(boolean audioEnable, boolean videoEnable);

        void setAudioEnable(boolean open, boolean fromMaster);

        void setVideoEnable(boolean open);

        /**
         * Answers to a host's request to open the camera / microphone: publish* opens it (the
         * user allowed), privacy* keeps it closed (the user refused).
         */
        void publishVideo(boolean open);
        void privacyVideo();
        void publishVoice(boolean open);
        void privacyVoice();

        /**
         * Stops the local screen share, or starts one when none is running.
         */
        void switchShare();

        void switchScreenOrientation(BMConstants.TypeScreenOrientation typeScreenOrientation);

        void switchScreenShare(boolean isScreenShare, Intent data, int orientation);

        void switchLocalVideoState(boolean open);

        void menuClick(BMConstants.TypeControllerUI typeControllerUI, String userId, boolean isAdd);

        void updateUIState(BMConstants.TypeControllerUI typeControllerUI, BMConstants.UICheckState open);
        void updateScreenOrientation(BMConstants.TypeScreenOrientation typeScreenOrientation);

        boolean isRemoveExtend();
        boolean getScreenShareEnable();
        void switchController();
        void changeNickName(String userId, String nickName);
        /**
         * Returns the local user's permission as a BCConstant.BCUserPermission, the same type
         * BMUserDiff compares for each user.
         */
        BCConstant.BCUserPermission getLocalPermission();
        BMRoomInterface getBMRoom();
    }

    public enum FragmentType{
         TYPE_VIDEO_LIST_FRAGMENT, //视流列表
         TYPE_CONTROLLER_FRAGMENT, // 控制
         TYPE_LOADING_FRAGMENT,
         TYPE_USER_LIST_FRAGMENT, //用户列表
         TYPE_CHAT_FRAGMENT, // 聊天
         TYPE_SETTING //参数设置
    }

}
