package prilatia.net.optixapp.activities.more

import android.content.Context
import android.content.Intent
import android.os.Bundle
import prilatia.net.optixapp.R
import prilatia.net.optixapp.activities.GenericActivity
import prilatia.net.optixapp.fragments.MultipleReleaseNotesFragment

/**
 * "What's new" screen for the current release notes; the fragment's button closes it.
 * HomeActivity calls start() on every creation, and the screen opens only once per release notes
 * version.
 */
class ReleaseNotesActivity : GenericActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_fragment_container)

        setupDefaultToolbar(R.string.releaseNotesActivity_title)

        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                    .add(R.id.fragment_container, MultipleReleaseNotesFragment.instance())
                    .commit()
        }
    }

    companion object {

        /**
         * Raise this when new release notes are written, so that they are shown once again.
         */
        private const val RELEASE_NOTES_VERSION = 1
        private const val SEEN_RELEASE_NOTES_VERSION = "seen_release_notes_version"

        /**
         * Opens the release notes unless this version of them was already shown. The seen version
         * is kept in the app preferences and survives logout.
         */
        @JvmStatic
        fun start(context: Context) {
            val prefs = context.getSharedPreferences("prilatia.net.optixapp.workup", Context.MODE_PRIVATE)
            if (prefs.getInt(SEEN_RELEASE_NOTES_VERSION, 0) >= RELEASE_NOTES_VERSION) {
                return
            }
            prefs.edit().putInt(SEEN_RELEASE_NOTES_VERSION, RELEASE_NOTES_VERSION).apply()
            context.startActivity(Intent(context, ReleaseNotesActivity::class.java))
        }
    }
}
