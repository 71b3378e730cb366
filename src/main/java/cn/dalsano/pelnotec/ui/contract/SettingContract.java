package cn.dalsano.pelnotec.ui.contract;

import cn.dalsano.pelnotec.ui.base.BasePresenter;
import cn.dalsano.pelnotec.ui.base.BaseView;

/**
 * Settings panel: only closing it is reported.
 */
public class SettingContract {

    public interface View extends BaseView<Presenter> {
    }

    public interface Presenter extends BasePresenter {

        void close();
    }
}
