package cn.dalsano.pelnotec.opensdk.listener;

/**
 * Result of an SDK call: the value on success, or a code and message.
 */
public interface BMCallback<T> {

    void onSuccess(T result);

    void onFailed(int code, String msg);
}
