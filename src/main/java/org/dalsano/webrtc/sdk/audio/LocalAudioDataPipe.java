/*
 * Fans out captured microphone samples to any number of `AudioSink` listeners. It accepts samples
 * from two capture paths: `JavaAudioDeviceModule` and `WebRtcAudioRecord`. Adding a sink, removing
 * a sink and delivering samples are all posted to one private `HandlerThread`. The sink list is
 * therefore touched only on that thread and needs no locking. Because the handler runs posts in
 * order, an add or remove takes effect between sample batches and never in the middle of one.
 */
package org.dalsano.webrtc.sdk.audio;

import android.os.Handler;
import android.os.HandlerThread;

import com.baijiayun.audio.JavaAudioDeviceModule;
import com.baijiayun.voiceengine.WebRtcAudioRecord;

import java.nio.ByteBuffer;
import java.util.LinkedList;

public class LocalAudioDataPipe implements JavaAudioDeviceModule.SamplesReadyCallback, WebRtcAudioRecord.WebRtcAudioRecordSamplesReadyCallback {
    /**
     * Bound to the looper of the thread started in the constructor; every list access goes through
     * this handler.
     */
    private final Handler handler;
    /**
     * Read and written only from the handler thread, which is why a plain `LinkedList` is used.
     */
    private final LinkedList<AudioSink> sinks;

    public LocalAudioDataPipe() {
        HandlerThread handlerThread = new HandlerThread("LocalAudioDataPipe");
        handlerThread.start();
        this.handler = new Handler(handlerThread.getLooper());
        this.sinks = new LinkedList<>();
    }

    /**
     * Asynchronous: sample batches posted before this runnable do not reach the new sink. Adding
     * the same sink twice makes it receive each batch twice.
     */
    public void addSink(final AudioSink sink) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                sinks.add(sink);
            }
        });
    }

    /**
     * `LinkedList.remove` drops only the first matching entry, so a sink added twice needs two
     * removals.
     */
    public void removeSink(final AudioSink sink) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                sinks.remove(sink);
            }
        });
    }

    /**
     * Callback from `JavaAudioDeviceModule`; `audioSamples` is read later on the handler thread,
     * not at callback time.
     */
    @Override
    public void onWebRtcAudioRecordSamplesReady(final JavaAudioDeviceModule.AudioSamples audioSamples) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Skips the buffer copy when nobody is listening.
                if (sinks.size() == 0) {
                    return;
                }

                // Copies the samples into a direct buffer. After `put`, `flip` resets position to
                // `0` and sets the limit to the data length, so a 960-byte array is read as 960
                // bytes from the start. All sinks in the loop receive this same buffer instance.
                ByteBuffer data = ByteBuffer.allocateDirect(audioSamples.getData().length);
                data.put(audioSamples.getData());
                data.flip();
                for (AudioSink audioSink : sinks) {
                    audioSink.onData(
                            data,
                            16,
                            audioSamples.getSampleRate(),
                            audioSamples.getChannelCount(),
                            audioSamples.getAudioFormat()
                    );
                }
            }
        });
    }

    /**
     * Callback from `WebRtcAudioRecord`, handled exactly like the `JavaAudioDeviceModule` overload
     * above.
     */
    @Override
    public void onWebRtcAudioRecordSamplesReady(final WebRtcAudioRecord.AudioSamples audioSamples) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (sinks.size() == 0) {
                    return;
                }

                ByteBuffer data = ByteBuffer.allocateDirect(audioSamples.getData().length);
                data.put(audioSamples.getData());
                data.flip();
                for (AudioSink audioSink : sinks) {
                    audioSink.onData(
                            data,
                            16,
                            audioSamples.getSampleRate(),
                            audioSamples.getChannelCount(),
                            audioSamples.getAudioFormat()
                    );
                }
            }
        });
    }
}
