/*
 * Integer result codes for success, failure and user cancel: 0, -1 and -2.
 */
package com.norrera.common.pay;

public class PayResultCode {
    //支付成功
    public static final int TYPE_PAY_SUCCESS = 0;
    //支付失败
    public static final int TYPE_PAY_ERROR = -1;
    //支付取消
    public static final int TYPE_PAY_USER_CANCEL = -2;
}
