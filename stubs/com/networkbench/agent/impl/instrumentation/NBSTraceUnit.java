// Stand-in for NetworkBench/Tingyun APM's trace unit (field type only; the agent is not present).
package com.networkbench.agent.impl.instrumentation;

public class NBSTraceUnit {
}
