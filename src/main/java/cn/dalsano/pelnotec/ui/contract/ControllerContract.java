/*
 * Nested View and Presenter interfaces for the control bars. The presenter receives the meeting
 * presenter through setBMRoom and exposes the room as BMRoomInterface. Both sides name each bar
 * control by TypeControllerUI, so one control's check state or text travels as one call. The
 * presenter asks for the prompt with no arguments, and the view receives the parsed PromptInfo.
 */
package cn.dalsano.pelnotec.ui.contract;

import cn.dalsano.boomcore.BCConstant;
import cn.dalsano.pelnotec.sdk.BMConstants;
import cn.dalsano.pelnotec.sdk.bean.BMMessageInfo;
import cn.dalsano.pelnotec.sdk.bean.BMRoomInterface;
import cn.dalsano.pelnotec.sdk.bean.PromptInfo;
import cn.dalsano.pelnotec.ui.base.BasePresenter;
import cn.dalsano.pelnotec.ui.base.BaseView;

/**
 * Control bars of the meeting screen: the view mirrors the local user's and the room's state, the
 * presenter carries out the taps.
 */
public class ControllerContract {

    public interface View extends BaseView<Presenter> {

        void initPrompt();

        /**
         * Sets the check state of the control named by typeControllerUI; updateUIInfo sets that
         * control's text.
         */
        void updateUIState(BMConstants.TypeControllerUI typeControllerUI, BMConstants.UICheckState uiState);

        void updateUIInfo(BMConstants.TypeControllerUI typeControllerUI, String info);

        /**
         * enterRoomTime, originTime and lastTime are in seconds; a lastTime of -1 means no limit.
         */
        void setDuration(long enterRoomTime, long originTime, long lastTime);

        /**
         * Takes the same UIAVEnable values that BMUser holds for a participant.
         */
        void updateAVUIEnable(BMConstants.UIAVEnable enable);

        void updateAudioLevel(int level);

        void updateRoomLockState(boolean isLock, boolean isShowToast);

        void updateChatItem(BMMessageInfo bmMessageInfo);

        void prompt(PromptInfo promptInfo);
    }

    public interface Presenter extends BasePresenter {

        void setBMRoom(MeetingContract.Presenter presenter);

        void updateVMState();

        /**
         * Same arguments as updateUIState but returns a boolean, which callers can test.
         */
        boolean switchUIState(BMConstants.TypeControllerUI type, BMConstants.UICheckState state);

        void switchScreenOrientation(BMConstants.TypeScreenOrientation type);

        void updateUIState(BMConstants.TypeControllerUI type, BMConstants.UICheckState state);

        void updateUIInfo(BMConstants.TypeControllerUI type, String info);

        BCConstant.BCUserPermission getLocalPermission();

        boolean getLockEnable();

        /**
         * One flag for the microphone and one for the camera, so both can be asked for in a single
         * call.
         */
        void applyAVPermission(boolean isOpenMic, boolean isOpenCamera);

        BMRoomInterface getBMRoom();

        boolean getScreenEnable();

        boolean isCreator();

        boolean isVip();

        void prompt();
    }
}
