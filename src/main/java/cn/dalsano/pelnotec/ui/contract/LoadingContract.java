package cn.dalsano.pelnotec.ui.contract;

import cn.dalsano.pelnotec.ui.base.BasePresenter;
import cn.dalsano.pelnotec.ui.base.BaseView;

/**
 * Loading overlay shown until the room is joined; it has nothing of its own to say.
 */
public class LoadingContract {

    public interface View extends BaseView<Presenter> {
    }

    public interface Presenter extends BasePresenter {
    }
}
