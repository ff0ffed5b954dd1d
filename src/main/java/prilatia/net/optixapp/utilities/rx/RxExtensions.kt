/*
 * Extension functions and helpers for RxJava 2 streams: they pick threads, run delayed callbacks
 * on the Android main thread, hold back emissions until a timer fires, turn response wrappers into
 * values or errors, log errors, parse response bodies as JSON and unpack Optional emissions. Each
 * helper only wraps its stream or returns a Disposable, and no state is shared between them.
 */
package prilatia.net.optixapp.utilities.rx

import io.reactivex.Completable
import io.reactivex.Flowable
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.BiFunction
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.TimeUnit
import okhttp3.ResponseBody
import org.json.JSONArray
import org.json.JSONObject
import prilatia.net.optixapp.api.PlainJsonResponseConverter
import prilatia.net.optixapp.api.RetrofitResponse
import prilatia.net.optixapp.dataModels.exceptions.VolleyNetworkException
import prilatia.net.optixapp.utilities.Optional
import timber.log.Timber

fun <T> Flowable<T>.observeOnMain(): Flowable<T> = this.observeOn(AndroidSchedulers.mainThread())
fun <T> Flowable<T>.onNewThread(): Flowable<T> = this.subscribeOn(Schedulers.newThread())
/**
 * subscribeOn runs upstream work on a fresh thread, and observeOn then delivers items on the main
 * thread.
 */
fun <T> Flowable<T>.withDefaultThreading(): Flowable<T> = onNewThread().observeOnMain()

/**
 * subscribeOn moves subscription to the main thread, and observeOn makes doOnNext run on the
 * main thread too.
 */
fun <T> Flowable<T>.doOnMain(func: (T) -> Unit): Flowable<T> = this.subscribeOn(AndroidSchedulers.mainThread()).observeOn(AndroidSchedulers.mainThread()).doOnNext(func)

fun <T> Single<T>.observeOnMain(): Single<T> = this.observeOn(AndroidSchedulers.mainThread())
fun <T> Single<T>.onNewThread(): Single<T> = this.subscribeOn(Schedulers.newThread())
fun <T> Single<T>.withDefaultThreading(): Single<T> = onNewThread().observeOnMain()

/**
 * The callback runs on the main thread after millis; disposing the returned Disposable before then
 * cancels it.
 */
fun delay(millis: Long, onComplete: () -> Unit = {}): Disposable {
    return Completable.timer(millis, TimeUnit.MILLISECONDS)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { onComplete.invoke() }
}

fun runOnUIWithSecDelay(onComplete: () -> Unit = {}): Disposable {
    return Completable.timer(1, TimeUnit.SECONDS)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { onComplete.invoke() }
}

/**
 * The timer emits one tick, so zip passes only the first source item, held until millis have
 * passed; an item at 200 ms with millis 500 arrives at 500 ms.
 */
fun <T> Flowable<T>.notBeforeMillis(millis: Long): Flowable<T> {
    return this.compose { flowable ->
        flowable.zipWith(Flowable.timer(millis, TimeUnit.MILLISECONDS), BiFunction<T, Long, T> { src, _ -> src })
    }
}

fun <T> Flowable<T>.notBefore(time: Long, unit: TimeUnit): Flowable<T> {
    return this.compose { flowable ->
        flowable.zipWith(Flowable.timer(time, unit), BiFunction<T, Long, T> { src, _ -> src })
    }
}

/**
 * A non-success status becomes a VolleyNetworkException carrying the status code and message, so
 * the Single errors instead of emitting value.
 */
fun <T : Any> Single<RetrofitResponse<T>>.unwrap(): Single<T> {
    return this.map { (status, value) ->
        if (!status.isSuccess()) throw VolleyNetworkException(status.code, status.message, "")
        value
    }
}

/**
 * doOnError only logs, and the same error still reaches the subscriber.
 */
fun <T> Single<T>.logErrors(): Single<T> = this.doOnError { Timber.e(it) }
fun <T> Flowable<T>.logErrors(): Flowable<T> = this.doOnError { Timber.e(it) }

/**
 * Any exception from the converter inside map becomes the Single's error.
 */
fun Single<ResponseBody>.convertToJson(): Single<JSONObject> = this.map { PlainJsonResponseConverter(it).convert() }
fun Single<ResponseBody>.convertToJsonArray(): Single<JSONArray> = this.map { PlainJsonResponseConverter(it).convertAsArray() }
fun Single<ResponseBody>.convertToBoolean(): Single<Boolean> = this.map { PlainJsonResponseConverter(it).convertAsBoolean() }

// region Flowable<Optional<T>>
fun <T> Flowable<Optional<T>>.getIfPresent(): Flowable<T> {
    return this.filter { it.isPresent() }.map { it.getOrThrow() }
}

fun <T> Flowable<Optional<T>>.getOrEmpty(): Flowable<T> {
    return this.flatMap { if (it.isPresent()) Flowable.just(it.getOrThrow()) else Flowable.empty() }
}

/**
 * other is used only if no present value came before completion: absent then absent yields other's
 * items, while absent then x yields just x.
 */
fun <T> Flowable<Optional<T>>.getOrSwitchTo(other: Flowable<T>): Flowable<T> {
    return this.getOrEmpty().switchIfEmpty(other)
}

// endregion
