package cn.dalsano.boomcore.adapter;

/**
 * Statistics of one stream. The engine creates it on each stream report but fills in nothing yet.
 */
public class BCStatsReport {

    public BCStatsReport() {
    }
}
