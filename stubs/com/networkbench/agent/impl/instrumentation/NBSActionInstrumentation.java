// Stand-in for NetworkBench/Tingyun APM's user action hooks (analytics agent; no-ops).
package com.networkbench.agent.impl.instrumentation;

import android.view.View;

public class NBSActionInstrumentation {

    public static void onKeyDownAction(int keyCode, String name) {
    }

    public static void onClickEventEnter(View view, Object listener) {
    }

    public static void onClickEventExit() {
    }
}
