package cn.dalsano.pelnotec.opensdk.listener;

/**
 * A BMCallback of a call the user may give up (entering a meeting).
 */
public interface BMCancelableCallback<T> extends BMCallback<T> {

    void onCancel();
}
