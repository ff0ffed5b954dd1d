package prilatia.net.optixapp.utilities.rx;

import io.reactivex.observers.DisposableObserver;

/**
 * A DisposableObserver that ignores every signal; subclasses override what they need.
 */
public class ObserverAdapter<T> extends DisposableObserver<T> {

    @Override
    public void onNext(T t) {
    }

    @Override
    public void onError(Throwable e) {
    }

    @Override
    public void onComplete() {
    }
}
