package prilatia.net.optixapp.activities.more

import android.os.Bundle
import android.widget.Toast
import prilatia.net.optixapp.R
import prilatia.net.optixapp.activities.GenericActivity
import prilatia.net.optixapp.utilities.isHttpUrl
import prilatia.net.optixapp.widgets.OptixWebViewFragment

/**
 * The activity responsible for hosting the webpage specified by the custom extension item
 */
class CustomExtensionActivity : GenericActivity() {

    /**
     * Boolean indicating whether the current extension item's webpage can be finished by the user
     */
    var isClosable = true

    override fun onCreate(savedInstanceState: Bundle?) {
        // Set before super.onCreate so the base activity sees it during its own creation.
        requireVenueInfo = false
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_custom_extension)

        val intent = intent
        var extensionUrl = intent.getStringExtra("url") ?: ""
        val extensionTitle = intent.getStringExtra("title") ?: ""
        isClosable = intent.getBooleanExtra("isClosable", true)

        setupDefaultToolbar(extensionTitle)
        // A non-closable page hides the toolbar's up arrow and ignores back, so only the page
        // itself can close the screen.
        if (!isClosable) {
            supportActionBar!!.setDisplayHomeAsUpEnabled(false)
        }

        // Add the http:// prefix if it lacks the valid URI scheme
        extensionUrl = if (extensionUrl.startsWith("https://") || extensionUrl.startsWith("http://")) {
            extensionUrl
        } else {
            "http://$extensionUrl"
        }

        // Only a URL accepted by isHttpUrl gets a web view; otherwise the screen stays empty apart
        // from the toast.
        if (isHttpUrl(extensionUrl)) {
            supportFragmentManager.beginTransaction()
                    .add(R.id.fragmentContainer, OptixWebViewFragment.instance(extensionUrl))
                    .commit()
        } else {
            Toast.makeText(this, R.string.CustomExtension_invalid_url, Toast.LENGTH_LONG).show()
        }
    }

    /**
     * Override onBackPressed to interpret its behaviors based on current extension's isClosable
     */
    override fun onBackPressed() {
        // Closable pages take the default back handling; non-closable ones stay open.
        if (isClosable) {
            super.onBackPressed()
        }
    }
}
