// Stand-in for the WebRTC fork's (com.baijiayun) Camera1Enumerator. Device names and facing come from android.hardware.Camera; the capturer it makes only tracks which camera is chosen (no frames, there is no media engine).
package com.baijiayun;

import android.hardware.Camera;

public class Camera1Enumerator implements CameraEnumerator {

    @Override
    public String[] getDeviceNames() {
        String[] names = new String[Camera.getNumberOfCameras()];
        for (int i = 0; i < names.length; i++) {
            // These names lack the ", Orientation N" suffix that WebRTC's Camera1Enumerator adds,
            // so a name taken from the real library matches no camera here.
            names[i] = "Camera " + i + ", Facing " + (isFront(i) ? "front" : "back");
        }
        return names;
    }

    @Override
    public boolean isFrontFacing(String deviceName) {
        int index = indexOf(deviceName);
        return index >= 0 && isFront(index);
    }

    @Override
    public CameraVideoCapturer createCapturer(String deviceName, CameraVideoCapturer.CameraEventsHandler eventsHandler) {
        int index = indexOf(deviceName);
        // An unknown name gives null and eventsHandler is ignored in this stub, unlike WebRTC,
        // which builds the capturer without checking the name and passes the handler on.
        return index < 0 ? null : new Camera1Capturer(this, deviceName);
    }

    private static boolean isFront(int index) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(index, info);
        return info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT;
    }

    private int indexOf(String deviceName) {
        String[] names = getDeviceNames();
        for (int i = 0; i < names.length; i++) {
            if (names[i].equals(deviceName)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Switching moves to the next camera, as the WebRTC capturer does.
     */
    private static class Camera1Capturer implements CameraVideoCapturer {
        private final Camera1Enumerator enumerator;
        private String deviceName;

        Camera1Capturer(Camera1Enumerator enumerator, String deviceName) {
            this.enumerator = enumerator;
            this.deviceName = deviceName;
        }

        @Override
        public void switchCamera(CameraSwitchHandler switchEventsHandler) {
            String[] names = enumerator.getDeviceNames();
            if (names.length < 2) {
                if (switchEventsHandler != null) {
                    switchEventsHandler.onCameraSwitchError("No camera to switch to.");
                }
                return;
            }
            deviceName = names[(enumerator.indexOf(deviceName) + 1) % names.length];
            if (switchEventsHandler != null) {
                switchEventsHandler.onCameraSwitchDone(enumerator.isFrontFacing(deviceName));
            }
        }
    }
}
