package prilatia.net.optixapp.utilities.rx;

import android.support.v4.widget.SwipeRefreshLayout;

import io.reactivex.Flowable;
import io.reactivex.annotations.NonNull;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.processors.PublishProcessor;

import java.util.concurrent.TimeUnit;

import org.reactivestreams.Publisher;

/**
 * Simple and tiny implementation of DelayedSwipeRefresh.
 * It subscribes to a PublishProcessor and applies its values to the SwipeRefreshLayout.
 * Each emitted Boolean has a certain meaning:
 * `true` - show refresh progress bar, `false` - hide refresh progress bar.
 *
 * It has its own delay for showing and hiding of progress bar.
 */

public final class DelayedSwipeRefresh {
    final private SwipeRefreshLayout swipeRefreshLayout;
    final private PublishProcessor<Boolean> bus = PublishProcessor.create();
    final private int startDelayInMillis;
    final private int endDelayInMillis;

    /**
     * Delays are in milliseconds; the first is applied before showing, the second before hiding.
     */
    public static DelayedSwipeRefresh from(SwipeRefreshLayout swipeRefreshLayout, int startDelayInMillis, int endDelayInMillis) {
        return new DelayedSwipeRefresh(swipeRefreshLayout, startDelayInMillis, endDelayInMillis);
    }

    private DelayedSwipeRefresh(SwipeRefreshLayout swipeRefreshLayout, final int startDelayInMillis, final int endDelayInMillis) {
        this.swipeRefreshLayout = swipeRefreshLayout;
        this.startDelayInMillis = startDelayInMillis;
        this.endDelayInMillis = endDelayInMillis;

        // Debounce keeps only the latest request: a new value within the delay cancels the pending
        // one, so a quick show-then-hide never flashes the bar. Example: start 500, end 200 means
        // true followed by false 100 ms later emits only false after 200 ms.
        bus.onBackpressureLatest()
                .debounce(new Function<Boolean, Publisher<Boolean>>() {
                    @Override
                    public Publisher<Boolean> apply(@NonNull Boolean couldHaveBeenDebounced) throws Exception {
                        return Flowable.just(couldHaveBeenDebounced)
                                .delay(couldHaveBeenDebounced ? startDelayInMillis : endDelayInMillis, TimeUnit.MILLISECONDS);
                    }
                })
                .compose(RxUtils.<Boolean>flowableWithDefaultThreading())
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(@NonNull Boolean show) throws Exception {
                        // Runs on whatever scheduler the default threading transformer observes
                        // on; setRefreshing touches the view, so that must be the main thread.
                        DelayedSwipeRefresh.this.swipeRefreshLayout.setRefreshing(show);
                    }
                });
    }

    /**
     * Set value for internal "emitter" `show` or `hide` refresh layout.
     * @param show true - show, false - hide
     */
    public void setRefreshing(boolean show) {
        // PublishProcessor drops nothing here only because the constructor subscribed first;
        // values are never replayed to later subscribers.
        bus.onNext(show);
    }
}
