package cn.dalsano.boomcore.adapter.boomcore;

import org.dalsano.webrtc.sdk.audio.AudioSink;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Audio sink of one stream that turns its 16-bit PCM into a level from 0 to 9. The loudest sample
 * of every 10 buffers (about 100 ms) is mapped onto the level and reported; the peak then decays
 * to a quarter so the level falls off smoothly.
 */
class VloudAudioSink {

    private static final int UPDATE_BUFFERS = 10;
    // Level for each step of 1000 in the peak sample value (0..32767).
    private static final int[] LEVELS = {0, 1, 2, 3, 4, 4, 5, 5, 5, 5, 6, 6, 6, 6, 6, 7, 7, 7, 7, 8, 8, 8, 9, 9, 9, 9, 9, 9, 9, 9, 9, 9, 9};

    private final String streamId;
    private final OnAudioLevelListener listener;
    private int absMax;
    private int bufferCount;

    private final AudioSink audioSink = new AudioSink() {
        @Override
        public void onData(ByteBuffer data, int bitsPerSample, int sampleRate, int channels, int audioFormat) {
            if (data == null || bitsPerSample != 16) {
                return;
            }
            // Absolute reads over the whole buffer, whatever its position.
            ByteBuffer samples = data.duplicate().order(ByteOrder.nativeOrder());
            int limit = samples.limit() - 1;
            for (int i = 0; i < limit; i += 2) {
                int value = Math.abs(samples.getShort(i));
                if (value > absMax) {
                    absMax = value;
                }
            }
            if (++bufferCount < UPDATE_BUFFERS) {
                return;
            }
            bufferCount = 0;
            int position = absMax / 1000;
            if (position == 0 && absMax > 250) {
                position = 1;
            }
            absMax >>= 2;
            if (listener != null) {
                listener.onAudioLevel(streamId, LEVELS[Math.min(position, LEVELS.length - 1)]);
            }
        }
    };

    VloudAudioSink(String streamId, OnAudioLevelListener listener) {
        this.streamId = streamId;
        this.listener = listener;
    }

    AudioSink getAudioSink() {
        return audioSink;
    }
}
