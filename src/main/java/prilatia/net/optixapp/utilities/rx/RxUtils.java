package prilatia.net.optixapp.utilities.rx;

import org.reactivestreams.Publisher;

import java.util.concurrent.TimeUnit;

import io.reactivex.Flowable;
import io.reactivex.FlowableTransformer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

/**
 * Rx helpers for Java callers; the Kotlin forms are in RxExtensions.kt.
 */
public final class RxUtils {

    private RxUtils() {
    }

    /**
     * Subscribes on a fresh thread and delivers on the main thread, like withDefaultThreading().
     */
    public static <T> FlowableTransformer<T, T> flowableWithDefaultThreading() {
        return new FlowableTransformer<T, T>() {
            @Override
            public Publisher<T> apply(Flowable<T> upstream) {
                return upstream.subscribeOn(Schedulers.newThread())
                        .observeOn(AndroidSchedulers.mainThread());
            }
        };
    }

    /**
     * No item is delivered sooner than the given time after subscription, so a quick result
     * doesn't make a loading indicator flicker. Items are delivered on the main thread.
     */
    public static <T> FlowableTransformer<T, T> withFlowableFastestDelay(final int millis) {
        return new FlowableTransformer<T, T>() {
            @Override
            public Publisher<T> apply(final Flowable<T> upstream) {
                return Flowable.defer(new java.util.concurrent.Callable<Publisher<T>>() {
                    @Override
                    public Publisher<T> call() {
                        final long start = System.currentTimeMillis();
                        return upstream.delay(new Function<T, Publisher<Long>>() {
                            @Override
                            public Publisher<Long> apply(T item) {
                                long remaining = Math.max(0, millis - (System.currentTimeMillis() - start));
                                return Flowable.timer(remaining, TimeUnit.MILLISECONDS, AndroidSchedulers.mainThread());
                            }
                        });
                    }
                });
            }
        };
    }

    public static void clear(CompositeDisposable disposable) {
        if (disposable != null) {
            disposable.clear();
        }
    }

    public static void disposeIfNot(Disposable disposable) {
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
        }
    }
}
