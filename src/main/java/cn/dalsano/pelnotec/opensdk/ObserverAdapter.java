package cn.dalsano.pelnotec.opensdk;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

/**
 * Observer for one-shot requests: users implement onNext and onError only.
 */
public abstract class ObserverAdapter<T> implements Observer<T> {

    @Override
    public void onSubscribe(Disposable d) {
    }

    @Override
    public void onComplete() {
    }
}
