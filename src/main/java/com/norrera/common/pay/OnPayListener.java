/*
 * Callbacks through which payment calls report success, failure (optionally with a code) or
 * cancellation.
 */
package com.norrera.common.pay;

public interface OnPayListener {
    void onPaySuccess();

    void onPayError();

    void onPayError(int code);

    void onPayCancel();
}
