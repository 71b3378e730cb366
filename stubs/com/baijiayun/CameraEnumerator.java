// Stand-in for the WebRTC fork's (com.baijiayun) CameraEnumerator; only the members callers use.
package com.baijiayun;

public interface CameraEnumerator {
    String[] getDeviceNames();

    boolean isFrontFacing(String deviceName);

    CameraVideoCapturer createCapturer(String deviceName, CameraVideoCapturer.CameraEventsHandler eventsHandler);
}
