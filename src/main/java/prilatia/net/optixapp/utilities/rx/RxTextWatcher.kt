/*
 * Turns an EditText's text changes into callbacks, optionally debounced. Creating the watcher
 * registers a listener that immediately pushes each text into a PublishSubject, and onTextChanged
 * subscribes to that subject. Changes made before that subscription are not delivered. Call
 * debounceHits before onTextChanged, because the debounce setting is read when the chain is built.
 */
package prilatia.net.optixapp.utilities.rx

import android.text.Editable
import android.widget.EditText
import io.reactivex.BackpressureStrategy.LATEST
import io.reactivex.FlowableTransformer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.subjects.PublishSubject
import java.util.concurrent.TimeUnit
import java.util.concurrent.TimeUnit.MILLISECONDS
import kotlin.jvm.JvmStatic
import prilatia.net.optixapp.utilities.OptixViewUtils
import prilatia.net.optixapp.utilities.Optional

class RxTextWatcher private constructor(
        private val editText: EditText
) {

    private val subject: PublishSubject<Optional<CharSequence>> = PublishSubject.create()

    private val watcher = object : OptixViewUtils.TextWatcherAdapter() {
        override fun afterTextChanged(s: Editable?) = subject.onNext(Optional.of(s))
    }

    /**
     * Zero means no debounce is applied.
     */
    private var debounceInMillis = 0L

    companion object {
        @JvmStatic
        fun from(editText: EditText) =
                RxTextWatcher(editText)
    }

    init {
        editText.addTextChangedListener(watcher)
    }

    fun debounceHits(timeout: Long, unit: TimeUnit): RxTextWatcher {
        // For example, debounceHits(1, SECONDS) stores 1000.
        debounceInMillis = MILLISECONDS.convert(timeout, unit)
        return this
    }

    fun onTextChanged(func: (text: CharSequence) -> Unit) {
        // LATEST keeps only the newest text under backpressure, and getIfPresent yields the plain
        // CharSequence items the debounce transformer takes.
        subject.toFlowable(LATEST)
                .getIfPresent()
                .compose(debounceComposer())
                .subscribe({ func(it) }, { it.printStackTrace() })
    }

    private fun debounceComposer(): FlowableTransformer<CharSequence, CharSequence> =
            FlowableTransformer {
                // With a debounce, func runs on the main thread once the text has been quiet for
                // the timeout; otherwise it runs on whichever thread reported the change.
                if (debounceInMillis > 0)
                    it.debounce(debounceInMillis, MILLISECONDS, AndroidSchedulers.mainThread())
                else it
            }
}
