/*
 * Static helpers that take a WebSocketServerFactory as their first argument and forward the
 * adapter plus either a Draft or a List to the matching createWebSocket overload on that factory,
 * returning its WebSocket unchanged; they keep no state and add no checks.
 */
package cn.dalsano.bloud.websocket;

import cn.dalsano.bloud.websocket.drafts.Draft;

import com.android.tools.r8.annotations.SynthesizedClassV2;

import java.util.List;

@SynthesizedClassV2(versionHash = "5e5398f0546d1d7afd62641edb14d82894f11ddc41bce363a0c8d0dac82c9c5a", kind = 7)
public final class WebSocketServerFactory$_CC {
    public static WebSocket $default$createWebSocket(WebSocketServerFactory webSocketServerFactory, WebSocketAdapter webSocketAdapter, Draft draft) {
        return webSocketServerFactory.createWebSocket(webSocketAdapter, draft);
    }

    public static WebSocket $default$createWebSocket(WebSocketServerFactory webSocketServerFactory, WebSocketAdapter webSocketAdapter, List list) {
        return webSocketServerFactory.createWebSocket(webSocketAdapter, list);
    }
}
