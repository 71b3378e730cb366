// Stand-in for NetworkBench/Tingyun APM's Gson hooks (pass straight through to Gson).
package com.networkbench.agent.impl.instrumentation;

import com.google.gson.Gson;

public class NBSGsonInstrumentation {

    public static String toJson(Gson gson, Object src) {
        return gson.toJson(src);
    }
}
