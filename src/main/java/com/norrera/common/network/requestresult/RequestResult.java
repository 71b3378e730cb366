/*
 * Pairs a BaseResult given at construction with code and message strings, which start out null.
 */
package com.norrera.common.network.requestresult;

import com.norrera.common.network.baseresult.BaseResult;

public class RequestResult {

    public String code;
    public String message;
    public BaseResult mBaseResult;


    public RequestResult(BaseResult baseResult) {
        mBaseResult = baseResult;
    }
}
