/*
 * Holds a loading view reference and fills the presenter lifecycle with empty methods, so
 * subscribe, unSubscribe and destroy do nothing.
 */
package cn.dalsano.pelnotec.ui.presenter;

import cn.dalsano.pelnotec.ui.contract.LoadingContract;

public class LoadingPresenter implements LoadingContract.Presenter {
    private LoadingContract.View mView;

    public LoadingPresenter(LoadingContract.View view) {
        mView = view;
    }

    @Override
    public void subscribe() {

    }

    @Override
    public void unSubscribe() {

    }


    @Override
    public void destroy() {

    }
}
