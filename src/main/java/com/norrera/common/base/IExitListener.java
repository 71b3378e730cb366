/*
 * Declares one callback, onExit, that takes a boolean finish flag.
 */
package com.norrera.common.base;

public interface IExitListener {
    void onExit(boolean finish);
}
