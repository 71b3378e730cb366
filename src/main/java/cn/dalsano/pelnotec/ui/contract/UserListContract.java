package cn.dalsano.pelnotec.ui.contract;

import cn.dalsano.boomcore.BCConstant;
import cn.dalsano.pelnotec.sdk.BMConstants;
import cn.dalsano.pelnotec.ui.base.BasePresenter;
import cn.dalsano.pelnotec.ui.base.BaseView;
import cn.dalsano.pelnotec.ui.bean.BMUserDiff;

import java.util.List;

/**
 * Participants panel: the users, the room lock, mute-all and the local user's role; the per-user
 * menu and the all-mic buttons act through the presenter.
 */
public class UserListContract {

    public interface View extends BaseView<Presenter> {

        void updateRoomLockEnable(boolean isShow);

        void updateAudioOffEnable(boolean audioOff);

        void updateLocalPermission(BCConstant.BCUserPermission permission);

        void submitList(List<BMUserDiff> usersDiff);
    }

    public interface Presenter extends BasePresenter {

        /**
         * Whether the local user created the room.
         */
        boolean getCreateId();

        void close();

        void menuClick(BMConstants.TypeControllerUI typeControllerUI, String userId, boolean flag);

        void switchAllMic(boolean isMuteAll, boolean selfOpenAudio);
    }
}
