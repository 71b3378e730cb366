// Stand-in for the Vloud client SDK's stream statistics report (native core). Callers only pass the type on.
package org.dalsano.webrtc.sdk.stats;

public class VloudStatsReport {
}
