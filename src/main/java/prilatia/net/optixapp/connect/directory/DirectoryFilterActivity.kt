/*
 * A base activity for the member directory that stores the chosen location filter, the chosen
 * skill filter and the search text, and reopens the filter dialogs with that state when a chip is
 * clicked. Subclasses call preloadListFragment to record the filters and push a member list into
 * the list fragment. The search menu item is expanded as soon as the menu is built. Each text
 * change looks up the content fragment again and filters it, and collapsing the search view acts
 * as a back press. A member click opens that member's profile.
 */
package prilatia.net.optixapp.connect.directory

import android.app.SearchManager
import android.content.Context
import android.support.v4.view.MenuItemCompat
import android.support.v7.widget.SearchView
import android.view.Menu
import android.view.MenuItem
import prilatia.net.optixapp.R
import prilatia.net.optixapp.activities.GenericActivity
import prilatia.net.optixapp.utilities.OptixNavUtils
import prilatia.net.optixapp.utilities.OptixViewUtils

abstract class DirectoryFilterActivity : GenericActivity(), DirectoryListFragment.DirectoryClickListener {

    /**
     * This may be null. preloadListFragment quietly does nothing until it is set, and it is
     * reassigned from R.id.contentFragment on every search text change.
     */
    var fragment: DirectoryListFragment? = null
    private var selectedLocationIds: List<Int> = emptyList()
    private var selectedSkills: List<String> = emptyList()
    private var searchString: String = ""

    override fun onPresenceChipClicked() {
        // The dialog gets new ArrayList copies of the current filters, so it does not share the
        // activity's list instances.
        PresenceFilterFragment.newInstance(
                ArrayList(selectedLocationIds),
                ArrayList(selectedSkills),
                searchString
        ).show(supportFragmentManager, "presence_filter_dialog_fragment")
    }

    override fun onSkillChipClicked() {
        SkillsFilterFragment.newInstance(
                ArrayList(selectedLocationIds),
                ArrayList(selectedSkills),
                searchString
        ).show(supportFragmentManager, "skills_filter_dialog_fragment")
    }

    /**
     * Only the two filter lists are reset here, and searchString is kept. The adapter's clear chip
     * empties its own copies before calling this method.
     */
    override fun onClearChipClicked() {
        selectedLocationIds = emptyList()
        selectedSkills = emptyList()
    }

    /**
     * Leaving out locationIds or skills records an empty filter for that category, which replaces
     * any earlier selection.
     */
    fun preloadListFragment(
            memberList: ArrayList<Member>,
            locationIds: List<Int> = emptyList(),
            skills: List<String> = emptyList()
    ) {
        this.selectedLocationIds = locationIds
        this.selectedSkills = skills
        fragment?.showFilteredListOfMembers(memberList, locationIds, skills)
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        val menuItem = menu.findItem(R.id.action_search)
        // Returning false from the collapse callback stops the item collapsing by itself, because
        // collapsing is turned into a back press instead.
        MenuItemCompat.setOnActionExpandListener(menuItem, object : MenuItemCompat.OnActionExpandListener {
            override fun onMenuItemActionExpand(item: MenuItem): Boolean {
                return true
            }

            override fun onMenuItemActionCollapse(item: MenuItem): Boolean {
                onBackPressed()
                return false
            }
        })
        // This assumes the menu declares a support SearchView as the action view of action_search;
        // any other view type throws here.
        val searchView = MenuItemCompat.getActionView(menuItem) as SearchView
        searchView.queryHint = "Search"
        val conversationFilterListener = object : SearchView.OnQueryTextListener {
            override fun onQueryTextSubmit(query: String): Boolean {
                return false
            }

            override fun onQueryTextChange(query: String): Boolean {
                // The fragment is looked up again on every keystroke, so filtering always reaches
                // the fragment that currently fills contentFragment.
                fragment = supportFragmentManager.findFragmentById(R.id.contentFragment) as DirectoryListFragment
                if (fragment != null) {
                    searchString = query
                    fragment?.filterResultsWithString(query)
                    return true
                }
                return false
            }
        }
        searchView.setOnQueryTextListener(conversationFilterListener)
        OptixViewUtils.removeHorizontalLineFromSearchView(searchView)
        val searchManager = getSystemService(Context.SEARCH_SERVICE) as SearchManager
        searchView.setSearchableInfo(searchManager.getSearchableInfo(componentName))
        // The item is expanded right away, so the search field opens as soon as the menu is
        // created.
        menuItem.expandActionView()
        return true
    }

    override fun onMemberClicked(member: Member) {
        OptixNavUtils.Connect.showMemberProfile(this, member)
    }
}
