/*
 * Checks that LocalAudioDataPipe forwards samples of both WebRTC types,
 * JavaAudioDeviceModule.AudioSamples and WebRtcAudioRecord.AudioSamples, to an added sink. They
 * must arrive in order, with their full byte counts of 4 and then 6.
 */
package org.dalsano.webrtc.sdk.audio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.media.AudioFormat;

import com.baijiayun.audio.JavaAudioDeviceModule;
import com.baijiayun.voiceengine.WebRtcAudioRecord;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Recorded audio handed on to the sinks.
 */
@RunWith(RobolectricTestRunner.class)
public class LocalAudioDataPipeTest {

    @Test
    public void sinksReceiveTheRecordedBytes() throws InterruptedException {
        LocalAudioDataPipe pipe = new LocalAudioDataPipe();
        // Delivery may happen on another thread, so the test uses a thread-safe list and a latch
        // that it awaits for at most 5 s.
        List<Integer> received = new CopyOnWriteArrayList<>();
        CountDownLatch twoBatches = new CountDownLatch(2);
        pipe.addSink((data, bits, rate, channels, format) -> {
            received.add(data.remaining());
            twoBatches.countDown();
        });
        pipe.onWebRtcAudioRecordSamplesReady(new JavaAudioDeviceModule.AudioSamples(AudioFormat.ENCODING_PCM_16BIT, 1, 48000, new byte[4]));
        pipe.onWebRtcAudioRecordSamplesReady(new WebRtcAudioRecord.AudioSamples(AudioFormat.ENCODING_PCM_16BIT, 1, 48000, new byte[6]));
        assertTrue(twoBatches.await(5, TimeUnit.SECONDS));
        assertEquals(List.of(4, 6), received);
    }
}
