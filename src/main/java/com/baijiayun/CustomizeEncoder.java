/*
 * Acts as a video encoder that does no encoding itself. Frames given to encode wait in a ten-slot
 * queue, and a thread started by initEncode hands each one to a callback set statically for all
 * instances, together with the configured width and height. The image that callback returns is
 * passed on to the encoder callback. Rate changes go to the same static callback with the frame
 * rate capped, and release stops the loop and waits briefly for the thread.
 */
package com.baijiayun;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

public class CustomizeEncoder implements VideoEncoder {
    private final String TAG = "CustomizeEncoder";
    private Callback callback;
    private Thread outputThread;

    private volatile boolean isRunning = false;

    /**
     * Defaults used until initEncode copies the size from its settings.
     */
    private int width = 1280;
    private int height = 720;

    /**
     * Holds at most ten frames. When it is full, encode's offer fails and the frame is dropped,
     * while encode still reports OK.
     */
    private LinkedBlockingQueue<VideoFrame> videoFrames = new LinkedBlockingQueue<VideoFrame>(10);
    /**
     * Static, so the one callback set through setCustomizeDataCallback serves every encoder
     * instance.
     */
    private static CustomizeDataCallback customizeDataCallback;


    /**
     * The codec info argument is not used.
     */
    public CustomizeEncoder(VideoCodecInfo codecInfo) {
        Logging.d(TAG, "CustomizeEncoder");
    }

    @Override
    public VideoCodecStatus initEncode(Settings settings, Callback callback) {
        Logging.d(TAG, "initEncode");
        this.callback = callback;
        // Set before the thread starts so that its loop does not exit at once.
        isRunning = true;
        outputThread = createOutputThread();
        outputThread.start();
        width = settings.width;
        height = settings.height;
        return VideoCodecStatus.OK;
    }

    private Thread createOutputThread() {
        return new Thread() {
            @Override
            public void run() {
                while (isRunning) {
                    try {
                        // Without a callback the loop rechecks immediately and leaves queued
                        // frames in place until one is set.
                        if(customizeDataCallback == null) continue;
                        // Waits at most 50 ms, so the loop rechecks isRunning at least that often.
                        VideoFrame videoFrame = videoFrames.poll(50, TimeUnit.MILLISECONDS);
                        // A 50 ms timeout with no frame is logged, and the loop polls again.
                        if (videoFrame == null) {
                            Logging.d(TAG, "onEncodedFrame : videoFrame is " + "NULL");
                            continue;
                        }
                        EncodedImage encodeData = customizeDataCallback.getEncodeData(videoFrame,width,height);
                        // A null result drops this frame; nothing is passed downstream for it.
                        if(encodeData == null){
                            Logging.d(TAG, "onEncodedFrame : encodeData is " + "NULL");
                            continue;
                        }
                        callback.onEncodedFrame(encodeData, new CodecSpecificInfo());
                    } catch (Exception e) {
                        Logging.e(TAG, "onEncodedFrame failed", e);
                    }
                }
            }
        };
    }


    @Override
    public VideoCodecStatus release() {
        Logging.d(TAG, "release");
        isRunning = false;
        if (outputThread != null) {
            try {
                // Waits at most 500 ms. The reference is cleared once join returns, whether or not
                // the thread has ended, and is kept only when the wait is interrupted.
                outputThread.join(500);
                outputThread = null;
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        return VideoCodecStatus.OK;
    }

    @Override
    public VideoCodecStatus encode(VideoFrame videoFrame, EncodeInfo encodeInfo) {
        videoFrames.offer(videoFrame);
        return VideoCodecStatus.OK;
    }

    @Override
    public VideoCodecStatus setRateAllocation(BitrateAllocation bitrateAllocation, int framerate) {
        Logging.d(TAG, "setRateAllocation : " + framerate);
        // Caps the rate at MAX_VIDEO_FRAMERATE: 60 becomes 30, while 24 passes through. The summed
        // bitrate goes to the static callback only if one is set.
        if(framerate > MAX_VIDEO_FRAMERATE) framerate = MAX_VIDEO_FRAMERATE;
        if(customizeDataCallback != null) customizeDataCallback.setRateAllocation(bitrateAllocation.getSum(),framerate);
        return VideoCodecStatus.OK;
    }

    @Override
    public ScalingSettings getScalingSettings() {
        Logging.d(TAG, "getScalingSettings");
        return new ScalingSettings(24, 37);
    }

    private static final int MAX_VIDEO_FRAMERATE = 30;

    /**
     * Replaces the callback shared by every instance.
     */
    public static void setCustomizeDataCallback(CustomizeDataCallback dataCallback){
        customizeDataCallback = dataCallback;
    }

    @Override
    public String getImplementationName() {
        return TAG;
    }

    /**
     * Implemented by the code that does the real encoding. getEncodeData turns one frame into an
     * encoded image or null, and setRateAllocation receives the total bitrate and the capped frame
     * rate.
     */
    public interface CustomizeDataCallback {
        EncodedImage getEncodeData(VideoFrame videoFrame, int width, int height);
        void setRateAllocation(long totalBitrate, int framerate);
    }

}
