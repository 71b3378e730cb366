package cn.dalsano.pelnotec.ui.base;

import cn.dalsano.pelnotec.sdk.BMConstants;

/**
 * What BMRoom tells the meeting screen, on the main thread.
 */
public interface IViewUpdateListener {

    void onJoinedRoom();

    void onLeaveRoom();

    void showMessage(BMConstants.MessageCode code);

    void showMessage(BMConstants.MessageCode code, String msg);

    void setVideoPage(int pos);

    BMConstants.TypeScreenOrientation getOrientation();
}
