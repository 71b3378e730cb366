// Stand-in for the WebRTC fork's (com.baijiayun) CameraVideoCapturer; only the members callers use.
package com.baijiayun;

public interface CameraVideoCapturer extends VideoCapturer {

    /**
     * Camera events; callers pass null.
     */
    interface CameraEventsHandler {
    }

    interface CameraSwitchHandler {
        /**
         * @param isFrontCamera whether the camera now in use faces the front
         */
        void onCameraSwitchDone(boolean isFrontCamera);

        void onCameraSwitchError(String errorDescription);
    }

    void switchCamera(CameraSwitchHandler switchEventsHandler);
}
