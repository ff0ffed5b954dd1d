package prilatia.net.optixapp.utilities.rx;

import io.reactivex.subscribers.ResourceSubscriber;

/**
 * A ResourceSubscriber that ignores every signal; subclasses override what they need.
 */
public class ResourceSubscriberAdapter<T> extends ResourceSubscriber<T> {

    @Override
    public void onNext(T t) {
    }

    @Override
    public void onError(Throwable t) {
    }

    @Override
    public void onComplete() {
    }
}
