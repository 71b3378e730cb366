package cn.dalsano.pelnotec.util;

import io.reactivex.disposables.Disposable;

/**
 * Ends a subscription; a null or already ended one is left alone.
 */
public class DisposableUtil {

    public static void dispose(Disposable disposable) {
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
        }
    }
}
