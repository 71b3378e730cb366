package cn.dalsano.pelnotec.ui.base;

/**
 * What every presenter of the meeting screens answers: follow its sources, stop following them,
 * and drop its view when the screen goes.
 */
public interface BasePresenter {

    void subscribe();

    void unSubscribe();

    void destroy();
}
