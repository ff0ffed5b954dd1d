/*
 * Hosts a venue-location picker that toggles between a list fragment and a map fragment in one
 * container, then hands the chosen ids back to the caller. onCreate adds both fragments to the
 * same container. switchingFragment then hides one and shows the other, records which is visible
 * in currentFragment, and hides the app bar while the map is showing. The toolbar search box
 * filters the list adapter only while the list is visible. locationSelected finishes with
 * RESULT_OK and puts the ids in the result intent, which a caller that started this activity with
 * REQUEST_CODE receives.
 */
package prilatia.net.optixapp.venue.venueLocation

import android.content.Intent
import android.os.Bundle
import android.support.design.widget.AppBarLayout
import android.support.v4.view.MenuItemCompat
import android.support.v7.widget.SearchView
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.Toast

import prilatia.net.optixapp.R
import prilatia.net.optixapp.PrilatiaApplication
import prilatia.net.optixapp.activities.GenericActivity
import prilatia.net.optixapp.utilities.OptixViewUtils

class VenueLocationSelectionActivity : GenericActivity() {

    companion object {
        /**
         * Public so callers can start this activity for a result and recognise the reply.
         */
        const val REQUEST_CODE = 50
        private const val LIST_FRAGMENT = 0
        private const val MAP_FRAGMENT = 1
    }

    private var searchItem: MenuItem? = null
    private var searchView: SearchView? = null
    /**
     * Starts at LIST_FRAGMENT because the list fragment is added last in onCreate and so sits on
     * top.
     */
    private var currentFragment: Int = 0

    private lateinit var appBarLayout: AppBarLayout
    private lateinit var blackGridLine: View
    private lateinit var selectionFragment: VenueLocationSelectionFragment
    private lateinit var mapFragment: VenueLocationSelectionMapFragment

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        PrilatiaApplication.appComponent(this).inject(this)
        setContentView(R.layout.activity_venue_location_selection_directory)

        appBarLayout = findViewById(R.id.appbarLayout)
        blackGridLine = findViewById(R.id.blackGridLine)

        setupDefaultToolbar("Switch Venue")
        supportActionBar?.setHomeAsUpIndicator(R.drawable.ic_close_dark)

        val restoredList = supportFragmentManager.findFragmentByTag("list") as? VenueLocationSelectionFragment
        val restoredMap = supportFragmentManager.findFragmentByTag("map") as? VenueLocationSelectionMapFragment
        if (restoredList != null && restoredMap != null) {
            // Fragments restored by the fragment manager are reused, and the visible one is
            // derived from their hidden state.
            selectionFragment = restoredList
            mapFragment = restoredMap
            currentFragment = if (restoredList.isHidden) MAP_FRAGMENT else LIST_FRAGMENT
        } else {
            // New fragment instances are created and added when none were restored.
            selectionFragment = VenueLocationSelectionFragment()
            mapFragment = VenueLocationSelectionMapFragment()
            replaceFragmentInContainer(false)
        }
        showToolBar(currentFragment == LIST_FRAGMENT)
    }

    private fun showToolBar(show: Boolean) {
        if (show) {
            appBarLayout.visibility = View.VISIBLE
        } else {
            appBarLayout.visibility = View.GONE
        }
    }

    private fun replaceFragmentInContainer(animated: Boolean) {
        val trans = supportFragmentManager.beginTransaction()

        if (animated) {
            trans.setCustomAnimations(R.anim.fragment_in, R.anim.fragment_out)
        }

        // Both fragments share one container and neither is hidden here. The one added later,
        // selectionFragment, is drawn above the map.
        trans.add(R.id.fragment_container, mapFragment, "map")
        trans.add(R.id.fragment_container, selectionFragment, "list")

        // If the commit throws, a toast is shown instead of crashing, and neither fragment is
        // added.
        try {
            trans.commit()
        } catch (e: Exception) {
            Toast.makeText(this, "Unexpected error occurred. Please restart the app", Toast.LENGTH_LONG).show()
        }
    }

    fun switchingFragment() {
        val trans = supportFragmentManager.beginTransaction()
        // With currentFragment 0, the first call hides the list, shows the map, sets it to 1 and
        // hides the app bar. The next call reverses each step.
        if (currentFragment == LIST_FRAGMENT) {
            trans.hide(selectionFragment)
            trans.show(mapFragment)

            currentFragment = MAP_FRAGMENT
            showToolBar(false)
        } else {
            trans.hide(mapFragment)
            trans.show(selectionFragment)

            currentFragment = LIST_FRAGMENT
            showToolBar(true)
        }

        try {
            trans.commit()
        } catch (e: IllegalStateException) {
            Toast.makeText(this, "Unexpected error occurred. Please restart the app", Toast.LENGTH_LONG).show()
        }

    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.action_menu_map, menu)
        searchItem = menu.findItem(R.id.action_search)
        // The menu's search item supplies the SearchView, so the query listener is attached every
        // time the menu is created.
        val searchView = MenuItemCompat.getActionView(searchItem) as SearchView
        setupSearchView(searchView)
        menu.findItem(R.id.action_switch).setOnMenuItemClickListener(object : MenuItem.OnMenuItemClickListener {
            override fun onMenuItemClick(item: MenuItem?): Boolean {
                switchingFragment()
                return true
            }
        })
        return true
    }

    private fun setupSearchView(searchView: SearchView) {
        OptixViewUtils.removeHorizontalLineFromSearchView(searchView)
        searchView.queryHint = "Search"
        searchView.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            // Returning false leaves submit handling to SearchView's default behaviour. Filtering
            // happens on each text change instead.
            override fun onQueryTextSubmit(query: String): Boolean = false

            override fun onQueryTextChange(newText: String): Boolean {
                // Text typed while the map is showing is ignored. The list filter runs only when
                // the RecyclerView exists and its adapter is a NetworkAdapter.
                if (currentFragment == LIST_FRAGMENT) {
                    selectionFragment.recyclerView?.let {
                        if (it.adapter != null) {
                            if (it.adapter is VenueLocationSelectionFragment.NetworkAdapter) {
                                (it.adapter as VenueLocationSelectionFragment.NetworkAdapter).searchFilter(newText)
                            }
                        }
                    }
                }
                return true
            }
        })
    }

    /**
     * Forwards to GenericActivity's loading-screen helpers so fragments can drive the spinner
     * through this activity.
     */
    fun showRefreshing(refreshing: Boolean, animation: Boolean) {
        if (refreshing) {
            showLoadingScreen(animation)
        } else {
            hideLoadingScreen(animation)
        }
    }

    /**
     * The caller reads the ids from the extras "selected_location_id" and "selected_venue_id".
     * finish() then delivers them straight away.
     */
    fun locationSelected(venueId: Int, locationId: Int) {
        var intent = Intent()
        intent.putExtra("selected_location_id", locationId)
        intent.putExtra("selected_venue_id", venueId)
        setResult(RESULT_OK, intent)
        finish()
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean = when (item?.itemId) {
        // The home button shows the close icon set in onCreate and behaves like back, so no result
        // is set and the caller receives RESULT_CANCELED.
        android.R.id.home -> {
            onBackPressed()
            true
        }
        else -> {
            // Returning false lets other handlers process the remaining menu items.
            false
        }
    }
}
