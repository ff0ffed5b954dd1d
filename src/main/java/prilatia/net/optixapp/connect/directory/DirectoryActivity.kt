/*
 * The member directory: a searchable list of the venue's members with the presence, skills and
 * clear chips above it. A member click opens that member's profile (inherited from
 * DirectoryFilterActivity). Because this activity hosts the list, the list fragment shows the chip
 * header.
 */
package prilatia.net.optixapp.connect.directory

import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import prilatia.net.optixapp.R

class DirectoryActivity : DirectoryFilterActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The layout holds the DirectoryListFragment under contentFragment, so the fragment is
        // known before any filter result is preloaded into it.
        setContentView(R.layout.activity_directory)
        setupDefaultToolbar(R.string.Directory_title)
        fragment = supportFragmentManager.findFragmentById(R.id.contentFragment) as DirectoryListFragment?
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // The search item is inflated before super, which wires its SearchView to the list.
        menuInflater.inflate(R.menu.action_menu_search, menu)
        super.onCreateOptionsMenu(menu)

        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                onBackPressed()
                return true
            }
            else -> return super.onOptionsItemSelected(item)
        }
    }
}
