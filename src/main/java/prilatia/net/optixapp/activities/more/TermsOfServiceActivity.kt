package prilatia.net.optixapp.activities.more

import android.os.Bundle
import prilatia.net.optixapp.R
import prilatia.net.optixapp.activities.GenericActivity
import prilatia.net.optixapp.api.APIVenueService
import prilatia.net.optixapp.widgets.OptixWebViewFragment

/**
 * Shows the Workhive terms of service. Opened from the menu and the intro, and from the terms
 * links in the login texts; the venue terms link (TermsUpdateActivity.PATH_VENUE_TOS) shows the
 * current venue's own terms instead.
 */
class TermsOfServiceActivity : GenericActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        // Reachable before login, from the intro and the login texts.
        requireVenueInfo = false
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_fragment_container)
        setAllowTermsAndConditionsCheck(false)

        val venue = APIVenueService.venue
        val fragment = if (intent.dataString == TermsUpdateActivity.PATH_VENUE_TOS && venue != null) {
            setupDefaultToolbar(getString(R.string.termsOfServiceActivity_venue_title, venue.name))
            OptixWebViewFragment.instance(null, venue.venueTerms)
        } else {
            setupDefaultToolbar(R.string.termsOfServiceActivity_title)
            OptixWebViewFragment.instance(TERMS_OF_SERVICE_URL)
        }

        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                    .add(R.id.fragment_container, fragment)
                    .commit()
        }
    }

    companion object {
        private const val TERMS_OF_SERVICE_URL = "https://www.workhive.example/terms-of-service"
    }
}
