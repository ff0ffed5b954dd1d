package prilatia.net.optixapp.activities.more

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.widget.Button
import prilatia.net.optixapp.R
import prilatia.net.optixapp.activities.GenericActivity

/**
 * Shown by the splash screen when the health check reports that this app version is no longer
 * supported and no update page was given. Its only action opens the app's store listing; the
 * splash stays underneath, so coming back runs the check again.
 */
class UpgradePromptActivity : GenericActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        // Opened from the splash screen, possibly before the venue is loaded.
        requireVenueInfo = false
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_upgrade_prompt)
        setAllowTermsAndConditionsCheck(false)

        findViewById<Button>(R.id.update_button).setOnClickListener { openStoreListing() }
    }

    /**
     * Opens the store app on this app's page, or the store web page when no store app is
     * installed.
     */
    private fun openStoreListing() {
        try {
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=$packageName")))
        } catch (e: ActivityNotFoundException) {
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=$packageName")))
        }
    }

    companion object {
        fun getStartingIntent(context: Context): Intent {
            return Intent(context, UpgradePromptActivity::class.java)
        }
    }
}
