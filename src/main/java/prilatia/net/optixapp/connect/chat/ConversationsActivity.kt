/*
 * Hosts the chat conversation list and adds three actions around it. The floating button opens the
 * directory picker, and a member picked there opens a chat with that member. The toolbar search
 * view passes each text change to the list fragment as a filter. Tapping a conversation in the
 * fragment opens that chat. The fragment is created in onCreate before the menu exists, so the
 * search listeners can use it.
 */
package prilatia.net.optixapp.connect.chat

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.design.widget.FloatingActionButton
import android.support.v4.view.MenuItemCompat
import android.view.Menu
import android.view.MenuItem
import android.view.View

import prilatia.net.optixapp.R
import prilatia.net.optixapp.activities.GenericActivity
import prilatia.net.optixapp.connect.directory.DirectoryPickerActivity
import prilatia.net.optixapp.connect.directory.Member
import prilatia.net.optixapp.utilities.OptixNavUtils
import prilatia.net.optixapp.utilities.OptixViewUtils

class ConversationsActivity : GenericActivity(), ChatConversationsListFragment.ConversationClickListener {
    companion object {
        /**
         * Request code that marks results coming back from the directory picker in
         * onActivityResult.
         */
        const val REQUEST_CODE_PICK_MEMBER_TO_CHAT_WITH = 5
    }

    private lateinit var fab: FloatingActionButton
    private lateinit var fragment: ChatConversationsListFragment

    private var searchItem: MenuItem? = null
    private var searchView: android.support.v7.widget.SearchView? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        // Set before super.onCreate, so the value is already in place when the base class's
        // onCreate runs.
        requireVenueInfo = false
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_conversations)
        setupDefaultToolbar(R.string.activityCommunity_page_chat)

        fab = findViewById(R.id.fab) as FloatingActionButton
        fab.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                DirectoryPickerActivity.pick(this@ConversationsActivity, REQUEST_CODE_PICK_MEMBER_TO_CHAT_WITH)
            }
        })

        // After the activity is recreated, the fragment manager restores the earlier fragment. It
        // is reused here so a second copy is not added to the same container.
        val existing = supportFragmentManager.findFragmentById(R.id.fragment_container) as? ChatConversationsListFragment
        if (existing != null) {
            fragment = existing
        } else {
            fragment = ChatConversationsListFragment.instance()
            supportFragmentManager.beginTransaction().add(R.id.fragment_container, fragment).commit()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Only a successful picker result that carries a member is handled. Other results skip
        // straight to the super call.
        if (requestCode == REQUEST_CODE_PICK_MEMBER_TO_CHAT_WITH  && resultCode == Activity.RESULT_OK && data != null && data.hasExtra(DirectoryPickerActivity.EXTRA_PICKED_MEMBER)) {
            val pickedMember = data.getParcelableExtra<Member>(DirectoryPickerActivity.EXTRA_PICKED_MEMBER)
            if (pickedMember != null) {
                // The chat title joins first name and surname with one space, for example "Ann"
                // and "Lee" become "Ann Lee".
                OptixNavUtils.Connect.openChat(this, pickedMember.userId, String.format("%s %s", pickedMember.name, pickedMember.surname), pickedMember.imageUrl)
            }
        }

        // Called for every result, so results meant for other handlers still reach the base class.
        super.onActivityResult(requestCode, resultCode, data)
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.action_menu_search, menu)

        val searchItem = menu.findItem(R.id.action_search)
        // The cast assumes the menu's search action view is the support SearchView, and it throws
        // otherwise.
        val searchView = MenuItemCompat.getActionView(searchItem) as android.support.v7.widget.SearchView
        setupSearchView(searchItem, searchView)

        return true
    }

    private fun setupSearchView(searchItem: MenuItem, searchView: android.support.v7.widget.SearchView) {
        this.searchView = searchView
        this.searchItem = searchItem

        OptixViewUtils.removeHorizontalLineFromSearchView(searchView)
        searchView.queryHint = "Search"

        searchView.setOnQueryTextListener(object : android.support.v7.widget.SearchView.OnQueryTextListener {
            // Returning false leaves submit handling to the SearchView's default behaviour.
            // Filtering already happens as the text changes.
            override fun onQueryTextSubmit(query: String): Boolean {
                return false
            }

            override fun onQueryTextChange(newText: String): Boolean {
                // Filters on every keystroke, including an empty string when the query is cleared.
                fragment.filterResultsWithString(newText)
                return true
            }
        })

        // Both callbacks return true, so the search item expands and collapses normally.
        MenuItemCompat.setOnActionExpandListener(searchItem, object : MenuItemCompat.OnActionExpandListener {
            override fun onMenuItemActionExpand(item: MenuItem): Boolean {
                return true
            }

            override fun onMenuItemActionCollapse(item: MenuItem): Boolean {
                return true
            }
        })
    }

    /**
     * The conversation may be null and is passed on unchanged.
     */
    override fun onChatConversationClicked(chatConversation: ChatConversation?) {
        OptixNavUtils.Connect.openChat(this, chatConversation)
    }
}
