// Stand-in for the Vloud client SDK's local video frame listener (native core). Only named in VloudStream's signature.
package org.dalsano.webrtc.sdk.video;

public interface IVideoFrameListener {
}
