/*
 * Shows a web form inside OptixWebViewFragment, with a URL built from the launching intent's
 * extras. Callers build the intent with one of the getIntent overloads. onCreate sets the toolbar
 * title from the "type" extra and adds the fragment only on the first creation. setResultAndFinish
 * returns RESULT_OK to the caller and closes the activity.
 */
package prilatia.net.optixapp.payments.ui

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle

import kotlin.jvm.JvmStatic

import prilatia.net.optixapp.R
import prilatia.net.optixapp.activities.GenericActivity
import prilatia.net.optixapp.api.APIAuthService
import prilatia.net.optixapp.utilities.trimUnderscore
import prilatia.net.optixapp.widgets.OptixWebViewFragment
import prilatia.net.optixapp.venueSettings.Constants

class SpreedlyWebViewActivity : GenericActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        // Assigned before super.onCreate, so the flag already holds false while the base onCreate
        // runs.
        requireVenueInfo = false
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_privacy_policy)
        setAllowTermsAndConditionsCheck(false)

        intent?.let {
            setTitle(intent)

            // A recreated activity keeps the form the fragment manager restores.
            if (savedInstanceState == null) supportFragmentManager.beginTransaction()
                    .add(R.id.fragmentContainer, OptixWebViewFragment.spreedlyInstance(createUrlFromIntent(intent)))
                    .commit()
        }
    }

    /**
     * Sends RESULT_OK with an empty data intent, then finishes.
     */
    fun setResultAndFinish() {
        setResult(Activity.RESULT_OK, Intent())
        finish()
    }

    /**
     * Builds the query from the access token, one id parameter, venue_id and type, in that order;
     * int extras that are missing read as -1.
     */
    private fun createUrlFromIntent(intent: Intent): String {
        val memberId = intent.getIntExtra("member_id", -1)
        val orgId = intent.getIntExtra("org_id", -1)
        val venueId = intent.getIntExtra("venue_id", -1)
        val type = intent.getStringExtra("type")
        val paymentId = intent.getIntExtra("payment_id", -1)
        val accessTokenParameter = "?" + "access_token" + "=" + APIAuthService.getAccessToken(this)

        // Only one id is sent: pm_id wins when it is 0 or more, then org_id, else member_id; with
        // payment_id -1 and org_id 12 the result is "&org_id=12".
        val idParameter =
                if(paymentId > -1) {
                    "&" + "pm_id" + "=" + paymentId.toString()
                } else if (orgId > -1) {
                    "&" + "org_id" + "=" + orgId.toString()
                } else {
                    "&" + "member_id" + "=" + memberId.toString()
                }

        val venueIdParameter = "&" + "venue_id" + "=" + venueId.toString()
        val typeParameter = "&" + "type" + "=" + type

        return Constants.serverUrl(SPREEDLY_FORM_URL) + accessTokenParameter + idParameter + venueIdParameter + typeParameter
    }

    private fun setTitle(intent: Intent) {
        val type = intent.getStringExtra("type")

        if (type == null) {
            setupDefaultToolbar(R.string.SpreedlyWebview_default_title)
        } else {
            // The type extra, after trimUnderscore, becomes the title text following "Add ".
            setupDefaultToolbar(String.format("Add %s", type.trimUnderscore()))
        }
    }

    companion object {
        const val SPREEDLY_FORM_URL = "https://app.example/api/payments/webview/"
        const val SPREEDLY_WEBVIEW_REQUEST_CODE = 5

        @JvmStatic
        fun getIntent(context: Context, memberId: Int, orgId: Int, venueId: Int, type: String): Intent {
            val intent = Intent(context, SpreedlyWebViewActivity::class.java)

            intent.putExtra("member_id", memberId).putExtra("org_id", orgId).putExtra("venue_id", venueId).putExtra("type", type).putExtra("payment_id", -1)

            return intent
        }

        @JvmStatic
        fun getIntent(context: Context, memberId: Int, orgId: Int, venueId: Int, type: String, paymentId: Int): Intent {
            val intent = Intent(context, SpreedlyWebViewActivity::class.java)

            intent
                    .putExtra("member_id", memberId)
                    .putExtra("org_id", orgId)
                    .putExtra("venue_id", venueId)
                    .putExtra("type", type)
                    .putExtra("payment_id", paymentId)

            return intent
        }
    }
}
