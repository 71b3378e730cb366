package cn.dalsano.pelnotec.net;

/**
 * Result of a request, called on the main thread. responseObj.toString() is the response body;
 * reasonObj.toString() describes the failure.
 */
public interface DisposeDataListener {

    void onSuccess(Object responseObj);

    void onFailure(Object reasonObj);
}
