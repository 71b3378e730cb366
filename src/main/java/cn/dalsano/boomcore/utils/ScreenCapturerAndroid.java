package cn.dalsano.boomcore.utils;

import android.content.Intent;
import android.media.projection.MediaProjection;

import com.baijiayun.VideoCapturer;

/**
 * Captures the screen for a stream. It holds the result Intent of the MediaProjection permission
 * request, from which the projection is obtained, and the callback told when the projection
 * stops.
 */
public class ScreenCapturerAndroid implements VideoCapturer {

    private final Intent mediaProjectionPermissionResultData;
    private final MediaProjection.Callback mediaProjectionCallback;

    public ScreenCapturerAndroid(Intent mediaProjectionPermissionResultData, MediaProjection.Callback mediaProjectionCallback) {
        this.mediaProjectionPermissionResultData = mediaProjectionPermissionResultData;
        this.mediaProjectionCallback = mediaProjectionCallback;
    }
}
