/*
 * Returns the handle from the native factory method as this decoder's native video decoder.
 */
package com.baijiayun;

public class OpenH265Decoder extends WrappedNativeVideoDecoder {
  @Override
  public long createNativeVideoDecoder() {
    return nativeCreateDecoder();
  }

  static native long nativeCreateDecoder();
}
