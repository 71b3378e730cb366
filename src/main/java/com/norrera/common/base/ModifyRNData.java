/*
 * Lets callers set, remove and read string values in a screen's React initial data.
 */
package com.norrera.common.base;

public interface ModifyRNData {
    void modifyInitData(String key, String data);
    String getBundleData(String key);
}
