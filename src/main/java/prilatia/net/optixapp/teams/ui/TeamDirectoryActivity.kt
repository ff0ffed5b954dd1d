/*
 * Shows a searchable list of teams from the repository. The view model is attached in onResume and
 * detached in onPause, and it pushes teams through showListOfTeamsList into the adapter. The
 * adapter keeps the full list and a filtered copy. Each text change in the toolbar search view
 * rebuilds the filtered copy from the full list, and a new team list reapplies the last query, so
 * filtering survives reloads. Tapping a row opens that team's profile page.
 */
package prilatia.net.optixapp.teams.ui

import android.content.Context
import android.os.Bundle
import android.support.v4.view.MenuItemCompat
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.SearchView
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import javax.inject.Inject

import prilatia.net.optixapp.R
import prilatia.net.optixapp.PrilatiaApplication
import prilatia.net.optixapp.activities.GenericActivity
import prilatia.net.optixapp.teams.TeamRepository
import prilatia.net.optixapp.teams.model.Organization
import prilatia.net.optixapp.utilities.AppUtil
import prilatia.net.optixapp.utilities.InitialAvatarImage
import prilatia.net.optixapp.utilities.OptixNavUtils
import prilatia.net.optixapp.utilities.OptixViewUtils
import prilatia.net.optixapp.utilities.loadSquareAvatar

/**
 * An activity that presents a searchable list of teams
 *
 */
class TeamDirectoryActivity : GenericActivity(), TeamDirectoryLifeCycle.View {
    /**
     * Filled by the injection call in onCreate, which must run before the view model is built from
     * it.
     */
    @Inject
    lateinit var teamRepository: TeamRepository
    private lateinit var viewModel: TeamDirectoryViewModel

    private lateinit var recyclerView: RecyclerView

    private lateinit var adapter: DirectoryListAdapter

    private lateinit var searchItem: MenuItem
    private lateinit var searchView: SearchView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_team_directory)
        setupDefaultToolbar("Team directory")


        // Injection has to happen before the next line reads teamRepository, or the lateinit
        // access would throw.
        PrilatiaApplication.appComponent(this).inject(this)
        viewModel = TeamDirectoryViewModel(teamRepository)

        // setup recycler view
        recyclerView = findViewById(R.id.recyclerView) as RecyclerView
        recyclerView.setHasFixedSize(true)
        recyclerView.layoutManager = LinearLayoutManager(this)
        adapter = DirectoryListAdapter(this)
        recyclerView.adapter = adapter
    }

    /**
     * Attaching here and detaching in onPause means the view model only calls back while the
     * activity is in the foreground.
     */
    override fun onResume() {
        super.onResume()
        viewModel.onViewAttached(this)
    }

    override fun onPause() {
        super.onPause()
        viewModel.onViewDetached()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        this.menuInflater.inflate(R.menu.action_menu_search, menu)
        val item = menu.findItem(R.id.action_search)
        val searchView = MenuItemCompat.getActionView(item) as SearchView
        setupSearchView(item, searchView)
        return true
    }


    private fun setupSearchView(searchItem: MenuItem, searchView: SearchView) {
        this.searchView = searchView
        this.searchItem = searchItem


        OptixViewUtils.removeHorizontalLineFromSearchView(searchView)

        searchView.queryHint = "Search"
        // Filtering runs on every keystroke; submit returns false, so the search view keeps its
        // default submit handling.
        searchView.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            override fun onQueryTextChange(newText: String): Boolean {
                filterResultsWithString(newText)
                return true
            }

            override fun onQueryTextSubmit(query: String): Boolean {
                return false
            }
        })

        // Returning true from both callbacks lets the search item expand and collapse normally.
        MenuItemCompat.setOnActionExpandListener(searchItem, object : MenuItemCompat.OnActionExpandListener {
            override fun onMenuItemActionCollapse(item: MenuItem): Boolean {
                return true
            }

            override fun onMenuItemActionExpand(item: MenuItem): Boolean {
                return true
            }
        })
    }

    override fun showListOfTeamsList(teams: List<Organization>) {
        adapter.setMembers(teams)
    }

    override fun showErrorMessage(t: Throwable) {
        // TODO: Handle error
    }

    override fun showRefreshing(refreshing: Boolean) {
        // TODO: Handle refreshing
    }

    fun filterResultsWithString(query: String) {
        adapter.setQueryString(query)
    }

    /**
     * Adapter for recycler view
     */
    private class DirectoryListAdapter(private val context: Context) : RecyclerView.Adapter<MembersViewHolder>() {
        /**
         * The full list received from the view model, which the filter always starts from.
         */
        private val organizationList: MutableList<Organization>
        /**
         * The filtered subset that every adapter position indexes into.
         */
        private val displayOrganizationList: MutableList<Organization>
        private val inflater: LayoutInflater
        /**
         * Remembered so that setMembers can reapply the current filter to new data.
         */
        private var query: String = ""

        init {
            this.organizationList = ArrayList()
            this.displayOrganizationList = ArrayList()
            this.inflater = LayoutInflater.from(context)
        }


        internal fun setQueryString(query: String) {
            this.query = query

            displayOrganizationList.clear()

            // Only a truly empty query takes this path; a blank one such as "  " goes to the loop,
            // where the trimmed query is empty and every name contains it, so all teams still
            // show.
            if (TextUtils.isEmpty(query) && query.trim { it <= ' ' } == "") {
                displayOrganizationList.addAll(organizationList)
                notifyDataSetChanged()
                return
            }

            for (organization in organizationList) {
                // Case-insensitive substring match on the trimmed query; for example, " des"
                // becomes "des" and matches a team named "Design Team".
                if (organization.name!!.lowercase().contains(query.lowercase().trim { it <= ' ' })) {
                    displayOrganizationList.add(organization)
                }
            }
            notifyDataSetChanged()
        }

        /**
         * Copies the given teams into the adapter's own list, then rebuilds the filtered list with
         * the current query, which also notifies the view.
         */
        internal fun setMembers(members: List<Organization>) {
            organizationList.clear()
            organizationList.addAll(members)
            setQueryString(query)
            notifyDataSetChanged()
        }


        /**
         * Positions refer to the filtered list, not the full one.
         */
        internal fun getItemFromPosition(position: Int): Organization {
            return displayOrganizationList[position]
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MembersViewHolder {
            val v = inflater.inflate(R.layout.list_item_logo_title_subtitle_avatar, parent, false)
            return MembersViewHolder(v)
        }

        /**
         * The subtitle shows the team profile text and is hidden entirely when the profile is null
         * or empty.
         */
        override fun onBindViewHolder(holder: MembersViewHolder, position: Int) {
            val organization = displayOrganizationList[position]
            holder.titleTextView.text = organization.name ?: ""
            holder.subtitleTextView.text = organization.profile ?: ""

            if (organization.profile == null || organization.profile!!.isEmpty()) {
                holder.subtitleTextView.visibility = View.GONE
            } else {
                holder.subtitleTextView.text = organization.profile ?: ""
                holder.subtitleTextView.visibility = View.VISIBLE
            }

            // Logo is drawn 56dp square, converted to pixels; an empty string is passed when there
            // is no logo.
            holder.avatarImageView.loadSquareAvatar(organization.logo ?: "", AppUtil.dpToPixel(56f), organization.name, "")

            // show the avatars of the team members
            holder.userListLayout.removeAllViews()
            holder.userListLayout.addView(InitialAvatarImage.getUserAvatarListLayout(context, organization.members ?: emptyList(), 0f, 32f, 6f, 0f))

            // The position is read when the click happens rather than when the row is bound, so
            // the right team opens even if the filtered list changed since binding.
            holder.itemView.setOnClickListener {
                if (holder.adapterPosition == RecyclerView.NO_POSITION) return@setOnClickListener
                val teamResponse = getItemFromPosition(holder.adapterPosition)
                OptixNavUtils.Organizations.showTeamProfilePage(context, teamResponse.organizationId)
            }
        }

        override fun getItemCount(): Int {
            return displayOrganizationList.size
        }
    }

    /**
     * Custom recycler view view holder
     */
    class MembersViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val avatarImageView: ImageView = itemView.findViewById(R.id.logoImageView) as ImageView
        val titleTextView: TextView = itemView.findViewById(R.id.nameTextView) as TextView
        val subtitleTextView: TextView = itemView.findViewById(R.id.descTextView) as TextView
        val userListLayout: RelativeLayout = itemView.findViewById(R.id.userListLayout) as RelativeLayout
    }
}
