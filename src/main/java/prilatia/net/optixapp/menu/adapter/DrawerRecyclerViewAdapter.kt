/*
 * Feeds a navigation drawer list from NavigationItem rows, picking one of four layouts per row
 * from the item's type and filling it in onBindViewHolder. Badge counts and a warning flag are
 * kept in adapter fields and also written onto the item whose title matches a string resource, so
 * swapItems can reapply them to a new list. Clicks on any bound row go to the optional
 * MenuItemClickListener. SpaceDecorator reads items back through getItem to add space under the
 * profile row.
 */
package prilatia.net.optixapp.menu.adapter

import android.content.Context
import android.graphics.Canvas
import android.graphics.Rect
import android.support.v4.content.ContextCompat
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView
import prilatia.net.optixapp.R
import prilatia.net.optixapp.utilities.AppUtil
import prilatia.net.optixapp.utilities.findTextView
import prilatia.net.optixapp.utilities.isHttpUrl
import prilatia.net.optixapp.utilities.loadAvatar
import prilatia.net.optixapp.widgets.CircleImageView

/**
 * Adapter class for generating a RecyclerView
 */

class DrawerRecyclerViewAdapter(
    private val context: Context,
    private var navItems: ArrayList<NavigationItem>
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Last values given to the setters, kept so swapItems can reapply them to a replacement list
     * whose items may not carry them.
     */
    private var unreadMessagesCount = 0
    private var overdueInvoicesCount = 0
    private var pendingPlansCount = 0
    private var presenceWarningsCount = 0
    private var unverifiedWarning = false
    var recyclerViewPadding: Int = AppUtil.dpToPixel(16f)
    val inflater: LayoutInflater = LayoutInflater.from(context)
    var menuItemClickListener: MenuItemClickListener? = null

    /**
     * Sums the four stored counts even when no matching item exists. For example, 2 unread
     * messages plus 1 overdue invoice gives 3; the warning flag is not counted.
     */
    val notificationsCount: Int
        get() =
            unreadMessagesCount + overdueInvoicesCount + pendingPlansCount + presenceWarningsCount

    /**
     * Copies the list so later additions or removals on the caller's list don't change the
     * adapter's, then reruns every setter to stamp the remembered badges onto the new items. No
     * notify call is made here, so the caller must refresh the view.
     */
    fun swapItems(items: List<NavigationItem>) {
        navItems = ArrayList(items)
        setUnreadMessagesCount(unreadMessagesCount)
        setOverdueInvoicesCount(overdueInvoicesCount)
        setPendingPlansCount(pendingPlansCount)
        setPresenceItemCount(presenceWarningsCount)
        setUnverifiedItemWarning(unverifiedWarning)
    }

    /**
     * Each setter stores its value even when no item matches, and finds the item by exact equality
     * with the resource string. Only an item titled exactly that way gets the badge. None of these
     * setters notify the RecyclerView.
     */
    fun setUnreadMessagesCount(count: Int) {
        unreadMessagesCount = count
        val unreadItem = findNavigationItemFromTitle(context.getString(R.string.drawer_item_community))
        unreadItem?.notificationCount = count
    }

    fun setOverdueInvoicesCount(count: Int) {
        overdueInvoicesCount = count
        val invoiceItem = findNavigationItemFromTitle(context.getString(R.string.drawer_item_invoices))
        invoiceItem?.notificationCount = count
    }

    fun setPendingPlansCount(count: Int) {
        pendingPlansCount = count
        val planItem = findNavigationItemFromTitle(context.getString(R.string.drawer_item_plans))
        planItem?.notificationCount = count
    }

    fun setPresenceItemCount(count: Int) {
        presenceWarningsCount = count
        val presenceItem = findNavigationItemFromTitle(context.getString(R.string.drawer_item_beacons))
        presenceItem?.notificationCount = count
    }

    /**
     * Sets a boolean flag rather than a count; onBindViewHolder shows it as "!" in the same badge
     * view.
     */
    fun setUnverifiedItemWarning(unverified: Boolean) {
        unverifiedWarning = unverified
        val unverifiedItem = findNavigationItemFromTitle(context.getString(R.string.drawer_item_payment_methods))
        unverifiedItem?.warningNotification = unverified
    }

    /**
     * Any unlisted type, including NAVIGATION_TYPE_MENU_ITEM, falls through to the plain row
     * layout.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            NavigationItem.NAVIGATION_TYPE_PROFILE_ITEM -> {
                val view = inflater.inflate(R.layout.list_item_nav_profile, parent, false)
                NavProfileViewHolder(view)
            }
            NavigationItem.NAVIGATION_TYPE_FOOTER_ITEM -> {
                val view = inflater.inflate(R.layout.nav_footer, parent, false)
                NavFooterViewHolder(view)
            }
            NavigationItem.NAVIGATION_TYPE_EMPTY_ITEM -> {
                val view = inflater.inflate(R.layout.list_item_homepage_footer, parent, false)
                NavEmptyViewHolder(view)
            }
            else -> {
                val view = inflater.inflate(R.layout.list_item_nav_drawer, parent, false)
                NavViewHolder(view)
            }
        }
    }

    override fun getItemCount(): Int {
        return navItems.size
    }

    fun getItem(position: Int): NavigationItem {
        return navItems[position]
    }

    /**
     * The item's type constant doubles as the view type, so onCreateViewHolder receives one of the
     * NavigationItem constants.
     */
    override fun getItemViewType(position: Int): Int {
        return navItems[position].type
    }

    /**
     * Delegates with an empty payload list so both bind paths share one body, which ignores
     * payloads.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        onBindViewHolder(holder, position, emptyList())
    }

    override fun onBindViewHolder(
        holder: RecyclerView.ViewHolder,
        position: Int,
        payloads: List<Any>
    ) {
        // Each branch below checks the holder class, which onCreateViewHolder picked from this
        // item's type, so at most one branch runs.
        val navItem = navItems[position]

        if (holder is NavViewHolder) {
            holder.titleView.text = navItem.title
            holder.sectionTopPadding.visibility = if (navItem.isFirstSectionRow) View.VISIBLE else View.GONE
            holder.sectionBottomPadding.visibility = if (navItem.isLastSectionRow) View.VISIBLE else View.GONE
            // The bottom border follows the bottom padding's visibility, not
            // showSectionBottomBorder.
            holder.sectionBottomBorder.visibility = holder.sectionBottomPadding.visibility

            // A count above zero shows the number, and zero or below hides it. The warning check
            // runs afterwards and overrides this, so a count of 3 with the warning set shows "!".
            if (navItem.notificationCount > 0) {
                holder.unreadCountTextView.text = navItem.notificationCount.toString()
                holder.unreadCountTextView.visibility = View.VISIBLE
            } else {
                holder.unreadCountTextView.visibility = View.GONE
            }

            if (navItem.warningNotification) {
                holder.unreadCountTextView.text = "!"
                holder.unreadCountTextView.visibility = View.VISIBLE
            }

            if (navItem.isSelected) {
                holder.titleView.setTextColor(ContextCompat.getColor(context, R.color.dark_text_color))
            } else {
                holder.titleView.setTextColor(ContextCompat.getColor(context, R.color.dark_text_color))
            }
        }

        if (holder is NavProfileViewHolder) {
            // The two names are joined by one space, so blank names yield a lone space.
            holder.userNameTextView.text = "${navItem.firstName} ${navItem.lastName}"
            holder.emailTextView.text = navItem.email

            // The avatar is loaded only when the URL passes isHttpUrl; otherwise this method does
            // not touch the image view.
            if (navItem.profileUrl.isHttpUrl()) {
                holder.avatarImageView.loadAvatar(
                    navItem.profileUrl,
                    AppUtil.dpToPixel(40f),
                    navItem.firstName,
                    navItem.lastName
                )
            }
        }

        if (holder is NavFooterViewHolder) {
            holder.versionTextView.text = navItem.title
        }

        // The listener is read at click time, so setting menuItemClickListener after binding still
        // takes effect; the lambda keeps the navItem from this bind.
        holder.itemView.setOnClickListener {
            menuItemClickListener?.onItemClick(navItem)
        }
    }

    /**
     * Linear scan that returns the first item with that title, or null for a null title or no
     * match. Later items sharing the title are never updated.
     */
    private fun findNavigationItemFromTitle(title: String?): NavigationItem? {
        if (title == null) {
            return null
        }
        for (navItem in navItems) {
            if (title == navItem.title) {
                return navItem
            }
        }
        return null
    }

    interface MenuItemClickListener {
        fun onItemClick(item: NavigationItem)
    }

    /**
     * Looks up the row's views once per holder; the casts throw if the layout's views are of other
     * types.
     */
    class NavViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var titleView: TextView = itemView.findViewById<View>(R.id.titleTextView) as TextView
        var unreadCountTextView: TextView = itemView.findViewById<View>(R.id.unreadCountTextView) as TextView
        var sectionTopPadding: RelativeLayout = itemView.findViewById<View>(R.id.sectionTopPadding) as RelativeLayout
        var sectionBottomPadding: RelativeLayout = itemView.findViewById<View>(R.id.sectionBottomPadding) as RelativeLayout
        var sectionBottomBorder: View = itemView.findViewById(R.id.sectionBottomBorder)
    }

    class NavProfileViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var userNameTextView: TextView = itemView.findTextView(R.id.userNameTextView)
        var avatarImageView: CircleImageView = itemView.findViewById(R.id.avatar)
        var emailTextView: TextView = itemView.findTextView(R.id.emailTextView)
    }

    class NavFooterViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var versionTextView: TextView = itemView.findTextView(R.id.versionTextView)
    }

    class NavEmptyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    /**
     * Fills the whole canvas with color behind the rows and adds an 8 dp gap below the profile row
     * only.
     */
    class SpaceDecorator(val color: Int) : RecyclerView.ItemDecoration() {

        override fun onDraw(c: Canvas?, parent: RecyclerView?, state: RecyclerView.State?) {
            c?.drawColor(color)
            super.onDraw(c, parent, state)
        }

        override fun getItemOffsets(outRect: Rect, view: View?, parent: RecyclerView?, state: RecyclerView.State?) {
            // Yields -1 when there is no parent or the view has no adapter position, and such
            // views keep the offsets they were given.
            val position = parent?.getChildAdapterPosition(view) ?: -1
            if (position == -1) {
                return
            }
            outRect.top = 0
            outRect.bottom = 0
            // Assumes the decoration sits on a RecyclerView that uses this adapter; any other
            // adapter makes the cast throw.
            val adapter = parent?.adapter as DrawerRecyclerViewAdapter
            val navigationItem = adapter.getItem(position)
            if (navigationItem.type == NavigationItem.NAVIGATION_TYPE_PROFILE_ITEM) {
                outRect.top = 0
                outRect.bottom = AppUtil.dpToPixel(8f)
            }
        }
    }

}
