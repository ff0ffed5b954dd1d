/*
 * Shows one canvas page in a web view fragment and sends JavaScript calls from that page back to
 * executeCanvasCommand. start packs the canvas url, the title and the context JSON into intent
 * extras. onCreate reads those extras back, sets the toolbar title and builds the fragment. Before
 * the page loads, its url gets the access token, the selected location id and the context
 * appended. Because page commands go through the shared handler, one canvas can open another on
 * top of itself.
 */
package prilatia.net.optixapp.canvas.ui

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.Toast
import javax.inject.Inject
import org.json.JSONObject
import prilatia.net.optixapp.R
import prilatia.net.optixapp.PrilatiaApplication
import prilatia.net.optixapp.activities.GenericActivity
import prilatia.net.optixapp.canvas.data.Canvas
import prilatia.net.optixapp.canvas.data.CanvasMemoryCache
import prilatia.net.optixapp.canvas.data.appendUri
import prilatia.net.optixapp.user.AuthManager
import prilatia.net.optixapp.utilities.isHttpUrl
import prilatia.net.optixapp.venue.VenueRepository
import prilatia.net.optixapp.widgets.OptixWebViewFragment

class CanvasWebViewActivity : GenericActivity(), OptixWebViewFragment.JavascriptFuncCallback {
    companion object {
        private const val URL_KEY = "url"
        private const val TITLE_KEY = "title"
        private const val CONTEXT_KEY = "context"

        /**
         * contextJson defaults to an empty object, so the context extra holds parseable JSON
         * whenever the activity is launched through here.
         */
        fun start(context: Context, canvas: Canvas, contextJson: JSONObject = JSONObject()) {
            context.startActivity(Intent(context, CanvasWebViewActivity::class.java).apply {
                putExtra(URL_KEY, canvas.url)
                putExtra(TITLE_KEY, canvas.title)
                putExtra(CONTEXT_KEY, contextJson.toString())
            })
        }
    }

    @Inject lateinit var authManager: AuthManager
    @Inject lateinit var venueRepository: VenueRepository
    @Inject lateinit var canvasMemoryCache: CanvasMemoryCache

    override fun onCreate(savedInstanceState: Bundle?) {
        requireVenueInfo = false
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_fragment_container)
        // Injection has to come before showWebFragment, which reads authManager and
        // venueRepository; calling it later would touch uninitialized lateinit fields.
        PrilatiaApplication.appComponent(this).inject(this)

        setupDefaultToolbar(intent.getStringExtra(TITLE_KEY) ?: "")

        // The context string written by start is parsed back into a JSONObject here, and the url
        // extra is passed on unchecked until showWebFragment.
        showWebFragment(
                intent.getStringExtra(URL_KEY),
                JSONObject(intent.getStringExtra(CONTEXT_KEY)))
    }

    private fun showWebFragment(url: String, contextJson: JSONObject) {
        if (url.isHttpUrl()) {
            val fragment = OptixWebViewFragment.instance(
                    url.appendUri(authManager.accessToken(), venueRepository.selectedLocationId.blockingFirst(), contextJson))
            // Registering this activity as the callback routes the page's JavaScript invocations
            // to onJavascriptFuncInvoked.
            fragment.setCallback(this)
            supportFragmentManager
                    .beginTransaction()
                    .add(R.id.fragment_container, fragment, "webview")
                    .commit()
        } else {
            // A url that is not http leaves the fragment container empty and only shows this
            // toast.
            Toast.makeText(this, R.string.CustomExtension_invalid_url, Toast.LENGTH_LONG).show()
        }
    }

    /**
     * Passing this activity as the context means a matching modal command starts another
     * CanvasWebViewActivity above this one.
     */
    override fun onJavascriptFuncInvoked(json: String?) = executeCanvasCommand(this, canvasMemoryCache, json)

    override fun onJavascriptFuncInvocationError() {}
}
