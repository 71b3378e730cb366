/*
 * Gives an empty implementation of every callback in the three `VloudStreamImp` observer
 * interfaces, so a caller can subclass it and override only the events it needs. An instance is
 * what `VloudStream.registerObserver` accepts. State, connection, failure, track, stats, bridge,
 * SEI and analysis events all arrive through this one object, and each default body ignores its
 * arguments.
 */
package org.dalsano.webrtc.sdk;

import org.dalsano.webrtc.sdk.stats.VloudStatsReport;

/**
 * Merging the three observer interfaces into one class lets a single registered object receive
 * stream, video track and audio track events.
 */
public class VloudStreamObserver implements
        VloudStreamImp.StreamInfoObserver,
        VloudStreamImp.StreamVideoTrackObserver,
        VloudStreamImp.StreamAudioTrackObserver {
    /**
     * Public no-argument constructor, so anonymous subclasses can be created directly.
     */
    public VloudStreamObserver() {

    }

    @Override
    public void onStreamStateChange(VloudStream stream, VloudStreamImp.StreamState newState) {
    }

    @Override
    public void onStreamConnectionChange(VloudStream stream, VloudStreamImp.ConnectionState newState) {
    }

    /**
     * By default the failure code and message are dropped; override this to react to stream
     * errors.
     */
    @Override
    public void onStreamFailed(VloudStream vloudStream, int code, String errorMsg) {
    }

    @Override
    public void onStreamAVStateChange(VloudStream vloudStream, boolean hasAudio, boolean hasVideo) {
    }

    @Override
    public void onVideoTrackAdded(VloudStream vloudStream) {

    }

    @Override
    public void onVideoTrackRemoved(VloudStream vloudStream) {

    }

    @Override
    public void onAudioTrackAdded(VloudStream stream) {

    }

    @Override
    public void onAudioTrackRemoved(VloudStream stream) {

    }

    @Override
    public void onStreamAudioReport(VloudStream stream, VloudStatsReport audioReport) {

    }

    @Override
    public void onStreamReport(VloudStream stream, VloudStatsReport userReport) {

    }

    @Override
    public void onStreamBridgeStateChange(VloudStream stream, boolean isBridging) {

    }

    /**
     * The raw SEI payload bytes are delivered unchanged; the default ignores them.
     */
    @Override
    public void onRecvSEIMsg(VloudStream vloudStream, byte[] msg) {
    }

    /**
     * The four analysis callbacks receive a file path, a JSON error string or analysis data, all
     * ignored unless overridden.
     */
    @Override
    public void onStartAnalyze(VloudStream vloudStream, String filePath) {
    }

    @Override
    public void onStopAnalyze(VloudStream vloudStream, String filePath) {
    }

    @Override
    public void onAnalyzeError(VloudStream vloudStream, String errorJson) {
    }

    @Override
    public void onAnalyzeData(VloudStream vloudStream, String analyzeData) {
    }

}
