// Stand-in for the Vloud client SDK's screen-share channel observer (native core).
package org.dalsano.webrtc.sdk.screen;

public interface VloudScreenClientObserver {
    void onVideoTrackAdded();

    void onVideoTrackRemoved();

    void onRemoteLeave();

    void onFailed(int errorCode, String errorMsg);

    void OnChannelConnected();

    void OnChannelConnectFailed(int errorCode, String errorReason);

    void OnChannelDisconnected(boolean initiative);

    void OnChannelReconnectComplete(boolean isConnected);

    void OnChannelReconnectFailed();

    void OnIceConnectionChanged(VloudScreenClientImp.IceConnectionState iceConnectionState);
}
