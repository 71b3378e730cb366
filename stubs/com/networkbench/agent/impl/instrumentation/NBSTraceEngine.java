// Stand-in for NetworkBench/Tingyun APM's trace engine (analytics agent; tracing is a no-op).
package com.networkbench.agent.impl.instrumentation;

public class NBSTraceEngine {

    public static void startTracing(String name) {
    }
}
