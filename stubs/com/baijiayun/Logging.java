// Stand-in for the WebRTC fork's (com.baijiayun) Logging; only the severities that callers name.
package com.baijiayun;

public class Logging {

    public enum Severity {
        LS_VERBOSE,
        LS_INFO,
    }
}
