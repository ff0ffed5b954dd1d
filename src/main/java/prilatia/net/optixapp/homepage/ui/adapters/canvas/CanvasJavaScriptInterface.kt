/*
 * Exposes an object to page JavaScript: each canvasCommand call passes the page's raw JSON string,
 * with the stored context and cache, to executeCanvasCommand.
 */
package prilatia.net.optixapp.homepage.ui.adapters.canvas

import android.content.Context
import android.webkit.JavascriptInterface
import prilatia.net.optixapp.canvas.data.CanvasMemoryCache
import prilatia.net.optixapp.canvas.ui.executeCanvasCommand

class CanvasJavaScriptInterface(internal var context: Context, val canvasMemoryCache: CanvasMemoryCache) {

    /**
     * Page scripts see this as Android.canvasCommand(json). WebView runs the call on its own
     * bridge thread, not the main thread.
     */
    @JavascriptInterface
    fun canvasCommand(json: String){
        executeCanvasCommand(context,canvasMemoryCache, json)
    }

}
