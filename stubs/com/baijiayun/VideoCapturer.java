// Stand-in for the WebRTC fork's (com.baijiayun) VideoCapturer. No caller drives capture (there is no media engine), so the type has no members.
package com.baijiayun;

public interface VideoCapturer {
}
