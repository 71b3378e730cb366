/*
 * Closes the settings screen by telling the meeting presenter to set its setting control to FALSE.
 * destroy drops both references, after which close does nothing.
 */
package cn.dalsano.pelnotec.ui.presenter;

import cn.dalsano.pelnotec.sdk.BMConstants;
import cn.dalsano.pelnotec.ui.contract.MeetingContract;
import cn.dalsano.pelnotec.ui.contract.SettingContract;

public class SettingPresenter implements SettingContract.Presenter
{
    private SettingContract.View mView;

    private MeetingContract.Presenter mMcPresenter;

    public SettingPresenter(SettingContract.View settingView, MeetingContract.Presenter mcPresenter)
    {
        mView = settingView;

        mMcPresenter = mcPresenter;
    }

    @Override
    public void subscribe()
    {

    }

    @Override
    public void unSubscribe()
    {

    }

    @Override
    public void close()
    {
        // A null meeting presenter, as after destroy, makes close a no-op.
        if (mMcPresenter == null)
        {
            return;
        }

        mMcPresenter.updateUIState(BMConstants.TypeControllerUI.TYPE_CONTROLLER_UI_SETTING, BMConstants.UICheckState.FALSE);
    }

    @Override
    public void destroy()
    {
        mView = null;

        mMcPresenter = null;
    }
}
