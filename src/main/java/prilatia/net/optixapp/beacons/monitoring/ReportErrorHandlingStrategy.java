/*
 * Wraps a Single presence-report request so each failure is logged and announced on RxBus as a
 * PresenceReportEvent, and IOExceptions are retried after a 5-second delay, at most 23 times;
 * other errors pass straight through. The retry counter lives in the instance and is not reset
 * here, so requests sharing one instance share a single retry budget.
 */
package prilatia.net.optixapp.beacons.monitoring;

import io.reactivex.Flowable;
import io.reactivex.Single;
import io.reactivex.SingleSource;
import io.reactivex.SingleTransformer;
import io.reactivex.annotations.NonNull;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import org.reactivestreams.Publisher;

import prilatia.net.optixapp.beacons.events.PresenceReportEvent;
import prilatia.net.optixapp.beacons.utils.BeaconsLog;
import prilatia.net.optixapp.utilities.rx.RxBus;

public class ReportErrorHandlingStrategy implements SingleTransformer<Boolean, Boolean> {

    private static final int MAX_RETRIES = 24;
    private static final int RETRY_DELAY_SEC = 5;

    /**
     * Counts retries across every subscription using this instance; volatile makes updates visible
     * across the scheduler threads the retries may run on.
     */
    private volatile int retryCount = 0;

    @Override
    public SingleSource<Boolean> apply(Single<Boolean> upstream) {
        // doOnError sits before retryWhen, so every failed attempt, including those later retried,
        // logs and posts an event.
        return upstream.doOnError(log())
                .retryWhen(retryWithDelay());
    }

    private Consumer<Throwable> log(){
        return new Consumer<Throwable>() {
            @Override public void accept(@NonNull Throwable throwable) throws Exception {
                BeaconsLog.e("Error sending a presence report to the server: %s", throwable.getMessage());

                // notifies bus subscribers that a presence report failed
                RxBus.instance().send(new PresenceReportEvent());
            }
        };
    }

    private Function<Flowable<Throwable>, Publisher<?>> retryWithDelay() {
        return new Function<Flowable<Throwable>, Publisher<?>>() {
            @Override public Publisher<?> apply(@NonNull Flowable<Throwable> flowable) throws Exception {
                return flowable.flatMap(new Function<Throwable, Publisher<?>>() {
                    @Override public Publisher<?> apply(@NonNull Throwable throwable) throws Exception {
                        if (throwable instanceof IOException) {

                            // Pre-increment: the first IOException makes retryCount 1 and retries
                            // go on while it is below 24, so the 24th IOException ends in an error
                            // after 23 retries and about 115 seconds of delay.
                            if (++retryCount < MAX_RETRIES) {
                                BeaconsLog.d("Retrying with %s attempts", String.valueOf(retryCount));
                                // The timer's emission tells retryWhen to resubscribe to upstream
                                // after the delay.
                                return Flowable.timer(RETRY_DELAY_SEC, TimeUnit.SECONDS);
                            }

                            BeaconsLog.w("Reporting presence data timed out with error: %s",
                                    throwable.getClass().getSimpleName());
                            // Returning an error here ends the retried Single with that error
                            // instead of resubscribing.
                            return Flowable.error(throwable);
                        }

                        // Errors other than IOException are not retried.
                        return Flowable.error(throwable);
                    }
                });
            }
        };
    }
}
