// Stand-in for the Vloud client SDK's audio sink interface (native core hands PCM to it).
package org.dalsano.webrtc.sdk.audio;

import java.nio.ByteBuffer;

public interface AudioSink {
    void onData(ByteBuffer data, int bitsPerSample, int sampleRate, int channels, int audioFormat);
}
