/*
 * Nested View and Presenter interfaces for the screen-cast session. The presenter is started with
 * a BMMeetingConfig, and the prompt is requested with that config; the answer returns through
 * View.prompt. Controls here carry UIEnableState rather than the UICheckState used by the other
 * contracts.
 */
package cn.dalsano.pelnotec.ui.contract;

import android.content.Intent;

import cn.dalsano.pelnotec.sdk.BMConstants;
import cn.dalsano.pelnotec.sdk.BMMeetingConfig;
import cn.dalsano.pelnotec.sdk.bean.PromptInfo;
import cn.dalsano.pelnotec.ui.base.BasePresenter;
import cn.dalsano.pelnotec.ui.base.BaseView;

/**
 * Screen-cast session: join, share the screen, switch its microphone, and the prompt popup.
 */
public class ScreenContract {

    public interface View extends BaseView<Presenter> {

        void onMessage(BMConstants.MessageCode code, String extra);

        void updateUIState(BMConstants.TypeControllerUI typeControllerUI, BMConstants.UIEnableState uiEnableState);

        void disconnected();

        void prompt(PromptInfo promptInfo);
    }

    public interface Presenter extends BasePresenter {

        void init(BMMeetingConfig config);

        /**
         * The Intent goes with the share flag, as in BMRoomInterface.switchScreenShare.
         */
        void switchScreenShare(boolean share, Intent intent);

        void switchUIState(BMConstants.TypeControllerUI type, BMConstants.UIEnableState state);

        void prompt(BMMeetingConfig config);
    }
}
