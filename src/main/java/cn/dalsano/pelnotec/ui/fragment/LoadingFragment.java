/*
 * Fragment that inflates the meeting loading layout and exposes a LoadingContract presenter
 * through getPresenter; init adds nothing beyond the base class's setup.
 */
package cn.dalsano.pelnotec.ui.fragment;

import android.view.View;

import cn.dalsano.pelnotec.R;
import cn.dalsano.pelnotec.ui.base.BaseFragment;
import cn.dalsano.pelnotec.ui.contract.LoadingContract;

public class LoadingFragment extends BaseFragment implements LoadingContract.View {

    private LoadingContract.Presenter mPresenter;

    @Override
    protected int getLayout() {
        return R.layout.fragment_meeting_loading;
    }

    @Override
    protected void init(View view) {
        super.init(view);

    }

    public LoadingContract.Presenter getPresenter(){
        return mPresenter;
    }

}
