package prilatia.net.optixapp.activities.more

import android.os.Bundle
import prilatia.net.optixapp.R
import prilatia.net.optixapp.activities.GenericActivity
import prilatia.net.optixapp.widgets.OptixWebViewFragment

/**
 * Shows the Workhive privacy policy. Opened from the menu and the intro, and from the privacy
 * links in the terms texts (TermsUpdateActivity.PATH_PRIVACY).
 */
class PrivacyPolicyActivity : GenericActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        // Reachable before login, from the intro and the login texts.
        requireVenueInfo = false
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_fragment_container)
        setAllowTermsAndConditionsCheck(false)

        setupDefaultToolbar(R.string.privacyPolicyActivity_title)

        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                    .add(R.id.fragment_container, OptixWebViewFragment.instance(PRIVACY_POLICY_URL))
                    .commit()
        }
    }

    companion object {
        private const val PRIVACY_POLICY_URL = "https://www.workhive.example/privacy-policy"
    }
}
