/*
 * Opens an OAuth login page for one provider inside a web-view fragment and turns the page's
 * JavaScript reply into a SocialLoginUserInfo result for the calling activity. A caller launches
 * it through start(), which stores the request code as an int and text pair, and later reads the
 * reply with getResultData(). The activity acts as the fragment's JavaScript callback only between
 * onStart and onStop. A reply is parsed on an Rx chain, and either path closes the activity: OK
 * with the user info, or CANCELED on any error.
 */
package prilatia.net.optixapp.login

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import io.reactivex.Single
import io.reactivex.disposables.CompositeDisposable
import javax.inject.Inject
import org.json.JSONObject
import prilatia.net.optixapp.R
import prilatia.net.optixapp.PrilatiaApplication
import prilatia.net.optixapp.activities.GenericActivity
import prilatia.net.optixapp.dataModels.SocialLoginUserInfo
import prilatia.net.optixapp.utilities.getIntOr
import prilatia.net.optixapp.utilities.Optional
import prilatia.net.optixapp.utilities.rx.withDefaultThreading
import prilatia.net.optixapp.venue.VenueRepository
import prilatia.net.optixapp.widgets.OptixWebViewFragment
import prilatia.net.optixapp.venueSettings.Constants
import timber.log.Timber

class OAuthLoginWebviewActivity : GenericActivity(), OptixWebViewFragment.JavascriptFuncCallback {

    @Inject
    lateinit var venueRepo: VenueRepository

    /**
     * Holds the JSON-parsing subscription so that onStop can clear it; a reply still being parsed
     * when the activity stops never sets a result.
     */
    private val disposable = CompositeDisposable()
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_fragment_container)
        PrilatiaApplication.appComponent(this).inject(this)

        // Reads back the pair that start() stored, e.g. start(activity, linkedIn()) yields (1,
        // "linkedin"); without those extras the pair falls back to (-1, "").
        val requestCode = intent.extras.getIntOr("request_code_int", -1) to
                (intent.extras?.getString("request_code_txt", "") ?: "")

        // Empty text means the activity was not opened through start(); it closes without calling
        // setResult, so the caller sees RESULT_CANCELED.
        if (requestCode.second.isEmpty()) {
            Timber.e("Unable to show web view. Wrong request code. Use activity starter methods.")
            finish()
            return
        }
        // The OAuth state carries the venue id and the provider name
        val webviewFragment = OptixWebViewFragment.instance(Constants.serverUrl("$OAUTH_URL${venueRepo.getVenueId()}:${requestCode.second}"))

        if (supportFragmentManager.findFragmentByTag("webview") == null) supportFragmentManager
                .beginTransaction()
                .add(R.id.fragment_container, webviewFragment, "webview")
                .commit()

        // Only an int code equal to linkedIn().first (1) gets a toolbar title; any other code
        // shows an empty title.
        setupDefaultToolbar(
                if (requestCode.first == linkedIn().first) getString(R.string.LoginOAuthWebviewActivity_title_linkedin) else "")
    }

    /**
     * The fragment is found by its "webview" tag, so this also reattaches the callback to a
     * fragment restored after recreation, which onCreate does not add again.
     */
    override fun onStart() {
        super.onStart()

        (supportFragmentManager.findFragmentByTag("webview") as OptixWebViewFragment?)?.setCallback(this)
    }

    /**
     * Clearing the callback here, paired with onStart, keeps the fragment from calling into a
     * stopped activity.
     */
    override fun onStop() {
        super.onStop()
        disposable.clear()

        (supportFragmentManager.findFragmentByTag("webview") as OptixWebViewFragment?)?.setCallback(null)
    }


    override fun onJavascriptFuncInvocationError() {
        setResult(Activity.RESULT_CANCELED)
        finish()
    }

    override fun onJavascriptFuncInvoked(json: String?) {
        // Parses the reply as JSON, takes its "info" then "user" object and maps that to user
        // info; any exception in these steps goes to the error branch, which cancels.
        disposable.add(Single.just(Optional.of(json))
                .map { it.getOrThrow()!! }
                .map { JSONObject(it) }
                .map {
                    // optJSONObject returns null when "info" is missing, so the next call throws
                    // and the chain reaches the error branch.
                    it.optJSONObject("info")
                            .optJSONObject("user")
                }
                .map { mapJsonToSocialInfo(it) }
                .withDefaultThreading()
                .subscribe({
                    setResultAndClose(it)
                }, {
                    onJavascriptFuncInvocationError()
                })
        )
    }


    private fun setResultAndClose(userInfo: SocialLoginUserInfo) {
        val intent = Intent().apply {
            putExtra("user_info", userInfo)
        }
        this@OAuthLoginWebviewActivity.setResult(Activity.RESULT_OK, intent)
        finish()
    }

    /**
     * Absent keys become empty strings through optString; the provider id is always LINKEDIN,
     * whatever request code started the activity.
     */
    private fun mapJsonToSocialInfo(json: JSONObject): SocialLoginUserInfo {
        return SocialLoginUserInfo(
                SocialLoginUserInfo.ProviderId.LINKEDIN,
                json.optString("user_id"),
                json.optString("email"),
                json.optString("name"),
                json.optString("surname"),
                json.optString("city"),
                json.optString("country"),
                json.optString("bio"),
                json.optString("image")
        )
    }

    companion object {

        private const val OAUTH_URL = "https://api.workhive.example/api/auth/web/social?state="

        @JvmStatic
        fun linkedIn() = 1 to "linkedin"

        /**
         * The int half of the pair is also the request code passed to startActivityForResult, so
         * the caller's onActivityResult receives it, e.g. 1 for linkedIn().
         */
        @JvmStatic
        fun start(activity: Activity, requestCode: Pair<Int, String>) {
            val intent = Intent(activity, OAuthLoginWebviewActivity::class.java).apply {
                putExtra("request_code_int", requestCode.first)
                putExtra("request_code_txt", requestCode.second)
            }
            activity.startActivityForResult(intent, requestCode.first)
        }

        /**
         * Returns null when data is null or carries no "user_info" extra, such as after a cancel.
         */
        @JvmStatic
        fun getResultData(data: Intent?): SocialLoginUserInfo? {
            return data?.getParcelableExtra<SocialLoginUserInfo>("user_info")
        }


    }


}
