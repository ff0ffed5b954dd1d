/*
 * Shows each CanvasSectionItem on the home page as a WebView inside a RecyclerView row, with one
 * row per item. The delegate inflates a CanvasViewHolder, whose init enables JavaScript, registers
 * the "Android" bridge backed by the shared CanvasMemoryCache, and fixes the row height from the
 * section. bind then loads the item URL with the access token and location id added to it. Scroll
 * listeners on enclosing RecyclerViews pause WebView timers while the user drags and resume them
 * when scrolling stops. attached() runs each time the row enters the window and swaps its listener
 * onto the nearest outer RecyclerView.
 */
package prilatia.net.optixapp.homepage.ui.adapters.canvas

import android.annotation.SuppressLint
import android.os.Build
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewParent
import android.webkit.WebView
import android.widget.ProgressBar
import android.widget.Toast
import prilatia.net.optixapp.R
import prilatia.net.optixapp.canvas.data.CanvasMemoryCache
import prilatia.net.optixapp.canvas.data.appendUri
import prilatia.net.optixapp.homepage.model.sections.CanvasSection
import prilatia.net.optixapp.homepage.ui.GroupItemRecyclerView
import prilatia.net.optixapp.user.AuthManager
import prilatia.net.optixapp.utilities.AppUtil
import prilatia.net.optixapp.utilities.isHttpUrl

/**
 * All rows share one section height, one cache, one AuthManager and one location id; only the URL
 * differs per item.
 */
class CanvasSectionAdapterDelegate(private val section: CanvasSection, private val items: List<CanvasSectionItem>, val canvasMemoryCache: CanvasMemoryCache, val authManager: AuthManager, val locationId: Int) : GroupItemRecyclerView.GroupAdapterDelegate() {


    override fun onCreateViewHolder(parent: ViewGroup): RecyclerView.ViewHolder {
        val layout = LayoutInflater.from(parent.context).inflate(R.layout.list_item_homepage_canvas,parent, false)
        // Gets the same parent the row will sit in, so the holder can hook scroll pausing onto it
        // at once when it is a RecyclerView.
        return CanvasViewHolder(layout,parent,section, canvasMemoryCache,authManager,locationId)
    }

    /**
     * Payloads are ignored, so a partial rebind reloads the whole page. position must be within
     * items.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder?, position: Int, payloads: List<Any>) {
        (holder as CanvasViewHolder).bind(items[position])
    }


    /**
     * Called again every time a recycled row comes back on screen, so the listener follows
     * wherever the row is now.
     */
    override fun onViewAttachedToWindow(holder: RecyclerView.ViewHolder) {
        (holder as CanvasViewHolder).attached()
    }

    override fun itemCount(): Int {
        return items.size
    }

    class CanvasViewHolder(itemView: View, parent: ViewGroup, section: CanvasSection, canvasMemoryCache: CanvasMemoryCache
                           , val authManager: AuthManager, val locationId: Int) : RecyclerView.ViewHolder(itemView) {


        private var progressbar: ProgressBar = itemView.findViewById(R.id.progressBar)
        private var webView: WebView = itemView.findViewById(R.id.contentWebView)
        /**
         * activeScrollListener and activeScrollRecycler are set together by attached(), so the
         * previous listener can be removed from the exact RecyclerView it was added to.
         */
        private var activeScrollListener: RecyclerView.OnScrollListener? = null
        private var activeScrollRecycler: RecyclerView? = null


        /**
         * The client, settings and bridge are set before bind calls loadUrl. A JavaScript
         * interface added later only shows up after the next page load.
         */
        init {
            //Initial setup
            webView.webViewClient = ProgressLoadingWebViewClient(progressbar)
            webView.configSettings()
            webView.addJavascriptInterface(CanvasJavaScriptInterface(webView.context, canvasMemoryCache), "Android")
            // section.height is in dp; setWebViewSize turns it into pixels before it is applied.
            setWebViewSize(section.height)
            if (parent is RecyclerView) {
                pauseOnScrollInRecyclerView(webView, parent)
            }

        }

        /**
         * Runs on every bind, so a recycled row drops its old page and loads the new item's URL.
         */
        fun bind(canvas : CanvasSectionItem) {
            if (isHttpUrl(canvas.url)) {
                // Adds the current access token to each load, so a reloaded row picks up a
                // refreshed token.
                val url =  canvas.url.appendUri(authManager.accessToken(), locationId)
                webView.loadUrl(url)
            } else {
                // A URL that fails isHttpUrl is never loaded. The row keeps whatever page it
                // showed before, and the user only gets a toast.
                Toast.makeText(itemView.context, R.string.CustomExtension_invalid_url, Toast.LENGTH_LONG).show()
            }
        }

        private fun setWebViewSize(height: Int) {
            val layoutParams = webView.layoutParams
            // Reassigning layoutParams makes the view lay itself out again at the new height.
            layoutParams.height = AppUtil.dpToPixel(height.toFloat())
            webView.layoutParams = layoutParams
        }

        @SuppressLint("SetJavaScriptEnabled")
        @Suppress("DEPRECATION")
        fun WebView.configSettings() {

            settings.javaScriptEnabled = true
            // saveFormData is only set below API 26 (O).
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                /**
                 * Deprecated.
                 * This method is now obsolete.
                 */
                webView.settings.saveFormData = true
            }
        }


        /**
         * WebView's pauseTimers and resumeTimers act on every WebView in the process, not only
         * this row. Dragging any listened list therefore pauses JavaScript timers on all pages.
         * Settling is not handled, so timers stay paused through a fling until the list goes idle.
         */
        private fun pauseOnScrollInRecyclerView(webView: WebView, recyclerView: RecyclerView): RecyclerView.OnScrollListener {
            val scrollListener = object : RecyclerView.OnScrollListener() {

                override fun onScrollStateChanged(recyclerView: RecyclerView?, newState: Int) {
                    when (newState) {
                        RecyclerView.SCROLL_STATE_IDLE -> {
                            // the list has become idle.
                            webView.resumeTimers()

                        }

                        RecyclerView.SCROLL_STATE_DRAGGING -> {
                            // user is scrolling the list.
                            webView.pauseTimers()
                        }
                    }
                }
            }
            // Adds to the RecyclerView's listener list; calling this again adds another listener
            // rather than replacing one.
            recyclerView.addOnScrollListener(scrollListener)
            return scrollListener
        }


        /**
         * Walks up from the parent of the item's direct container to the first RecyclerView
         * ancestor. If none is found, the current listener is left as it is.
         */
        fun attached() {
            // Starting at the grandparent skips the container the row is placed in, so the
            // listener lands on an enclosing list.
            val parent = this.itemView.parent?.parent
            var recycler: ViewParent? = parent
            var recyclerListView: RecyclerView? = null
            while (recycler != null) {
                if (recycler is RecyclerView) {
                    recyclerListView = recycler
                    break
                }
                recycler = recycler.parent
            }
            if (recyclerListView != null) {
                // Removing the previous listener first keeps repeated attach calls from stacking
                // duplicate listeners on the same or an older RecyclerView.
                activeScrollListener?.let { activeScrollRecycler?.removeOnScrollListener(it) }
                activeScrollListener = pauseOnScrollInRecyclerView(webView, recyclerListView)
                activeScrollRecycler = recyclerListView
            }

        }
    }
}
