// Stand-in for the WebRTC fork's (com.baijiayun) VideoFrame. No media engine runs here, so no frame is ever made; callers only pass the type on.
package com.baijiayun;

public class VideoFrame {
}
