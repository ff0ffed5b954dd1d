/*
 * Lets web canvases close the current screen and run commands sent from their pages.
 * executeCanvasCommand combines the cached canvas list with the parsed command and finds the
 * canvas matching the command's client id and identifier. When that canvas has the mobile modal
 * type, it opens the canvas in CanvasWebViewActivity and passes the command's context along.
 * customCloseFromServer finishes the current activity, but first starts MainActivity when this
 * activity is the root of its task.
 */
package prilatia.net.optixapp.canvas.ui

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.widget.Toast
import io.reactivex.Single
import io.reactivex.functions.BiFunction
import io.reactivex.functions.Consumer
import prilatia.net.optixapp.CanvasInfoQuery
import prilatia.net.optixapp.R
import prilatia.net.optixapp.activities.MainActivity
import prilatia.net.optixapp.canvas.data.Canvas
import prilatia.net.optixapp.canvas.data.CanvasCommand
import prilatia.net.optixapp.canvas.data.CanvasMemoryCache
import prilatia.net.optixapp.canvas.data.findAppCanvas
import prilatia.net.optixapp.canvas.data.parseCommand
import prilatia.net.optixapp.utilities.rx.logErrors
import prilatia.net.optixapp.utilities.rx.withDefaultThreading

private const val MOBILE_MODAL_TYPE = "MOBILE_MODAL"

fun Activity.customCloseFromServer() {
    // As task root, finishing alone would leave the task with no screen, so the home activity is
    // started before finish.
    if (isTaskRoot) {
        // open home page and finish this page
        startActivity(Intent(this, MainActivity::class.java).apply {
            // clean all previous activities in the backstack
            flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
        })
    }

    // finish only this activity
    finish()
}

/**
 * @param json: a command targeting a canvas id, with context data that's passed on to the web page.
 */
fun executeCanvasCommand(context: Context, canvasMemoryCache: CanvasMemoryCache, json: String?) {
    // The zip runs only after both the cache and the parser succeed; a failure in either goes to
    // the error consumer and shows a toast.
    val canvas = Single.zip(
            canvasMemoryCache.getCanvases().toSingle(),
            parseCommand(json),
            BiFunction<List<CanvasInfoQuery.AppCanvase>, CanvasCommand, Unit> { canvases, command ->
                val appCanvas = canvases.findAppCanvas(command.clientId, command.identifier)
                // A command that matches no canvas does nothing and shows no toast.
                if (appCanvas != null) {
                    if (MOBILE_MODAL_TYPE == appCanvas.type()) {
                        CanvasWebViewActivity.start(context,
                                Canvas(appCanvas.url(), appCanvas.title()),
                                command.context)
                    } else {
                        // TODO handle other types. or error handling.
                    }
                }
            })
            .withDefaultThreading()
            .logErrors()

    // The success consumer is empty because all the work happens inside the zip function.
    canvas.subscribe(Consumer<Unit> { },
            Consumer<Throwable> {
                Toast.makeText(context, R.string.action_cannot_be_performed, Toast.LENGTH_LONG).show()
            })
}
