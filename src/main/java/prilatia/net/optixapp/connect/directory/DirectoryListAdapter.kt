/*
 * A RecyclerView adapter for the member directory, with an optional first row of filter chips. It
 * keeps the full member list and a filtered display list. setMembers replaces the full list and
 * then reapplies the stored query through setQueryString, which rebuilds the display list by
 * case-insensitive substring matching. When showFilters is true, position 0 is the chip header,
 * member rows are shifted by NUMBER_OF_HEADERS, and the item count includes that header. Row and
 * chip clicks are forwarded to the DirectoryListClickListener.
 */
package prilatia.net.optixapp.connect.directory

import android.content.Context
import android.graphics.drawable.Drawable
import android.support.annotation.ColorRes
import android.support.v4.content.ContextCompat
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import prilatia.net.optixapp.R
import prilatia.net.optixapp.dataModels.ProfileOptions
import prilatia.net.optixapp.dataModels.User
import prilatia.net.optixapp.utilities.AppUtil
import prilatia.net.optixapp.utilities.InitialAvatarImage
import prilatia.net.optixapp.utilities.OptixViewUtils
import prilatia.net.optixapp.widgets.ChipView

class DirectoryListAdapter(context: Context,
                           private val onClickListener: DirectoryListClickListener,
                           private val showFilters: Boolean) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    companion object {
        /**
         * This is the number of header rows placed before the members when showFilters is true.
         * Both onBindViewHolder and getItemCount depend on it.
         */
        const val NUMBER_OF_HEADERS = 1
        const val DIRECTORY_ITEM_FLEX = 0
        const val DIRECTORY_ITEM_MEMBER = 1
    }

    private val context: Context = context
    private val inflater: LayoutInflater = LayoutInflater.from(context)
    private var query: String = ""
    private var locationIds: List<Int> = emptyList()
    private var skills: List<String> = emptyList()
    /**
     * The accessors below only store and return this flag. Binding decides whether to show the
     * clear chip from the filter lists, not from this flag.
     */
    private var clearChipVisible: Boolean = false
    /**
     * memberList holds every member given to setMembers, and displayMemberList holds the subset
     * that matches the query. Both are cleared and refilled in place and never replaced.
     */
    private val memberList: MutableList<Member>
    private val displayMemberList: MutableList<Member>

    interface DirectoryListClickListener {
        fun onMemberClicked(member: Member)
        fun onPresenceChipClicked()
        fun onSkillChipClicked()
        fun onClearChipClicked()
    }

    init {
        this.memberList = ArrayList()
        this.displayMemberList = ArrayList()
    }

    fun setQueryString(query: String) {
        this.query = query
        this.displayMemberList.clear()
        if (TextUtils.isEmpty(query) || "" == query.trim { it <= ' ' }) {
            displayMemberList.addAll(memberList)
            notifyDataSetChanged()
            return
        }
        for (profile in memberList) {
            // Name, surname and email are joined with single spaces, so a query such as "anna lee"
            // can match across the first and last name.
            val profileString = "${profile.name} ${profile.surname} ${profile.email}"
            if (profileString.lowercase().contains(query.lowercase().trim { it <= ' ' })) {
                displayMemberList.add(profile)
            }
        }
        notifyDataSetChanged()
    }

    /**
     * The location and skill lists here only set the chip state. Members are not filtered by them
     * in this adapter, only by the text query.
     */
    fun setMembers(members: List<Member>, locationIds: List<Int> = emptyList(), skills: List<String> = emptyList()) {
        this.memberList.clear()
        this.memberList.addAll(members)
        this.locationIds = locationIds
        this.skills = skills

        // The stored query is reapplied so an active text search still holds after the member list
        // is replaced.
        setQueryString(query)
        notifyDataSetChanged()
    }

    fun setClearChipVisibility(visibility: Boolean) {
        this.clearChipVisible = visibility
    }

    fun getClearChipVisibility(): Boolean {
        return clearChipVisible
    }

    /**
     * The position is an index into the filtered list, with no header offset applied.
     */
    fun getItemFromPosition(position: Int): Member {
        return displayMemberList[position]
    }

    override fun getItemViewType(position: Int): Int {
        // Only position 0 is the header, and only when showFilters is true. Every other position
        // is a member row.
        return if (position == 0 && showFilters) {
            DIRECTORY_ITEM_FLEX
        } else {
            DIRECTORY_ITEM_MEMBER
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        if (viewType == DIRECTORY_ITEM_FLEX) {
            val view = inflater.inflate(R.layout.list_item_horizontal_flex_box, parent, false)
            return FlexViewHolder(view)
        } else {
            val view = inflater.inflate(R.layout.list_item_w_avatar_title_subtitle, parent, false)
            return MembersViewHolder(view)
        }

    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, rawPosition: Int) {
        if (holder is MembersViewHolder) {
            // With the header shown, adapter position 1 maps to displayMemberList[0].
            val member = if (showFilters) {
                displayMemberList[rawPosition - NUMBER_OF_HEADERS]
            } else {
                displayMemberList[rawPosition]
            }

            holder.titleTextView.text = String.format("%s %s", member.name, member.surname)
            val status = member.status
            val getStatusDrawable = getStatusDrawable(status)
            // The badge shape comes from getStatusDrawable and its colour from getStatusColor,
            // both based on the same status string.
            OptixViewUtils.addTextViewDrawable(holder.titleTextView,
                    null, null, getStatusDrawable, null,
                    getStatusColor(status), R.dimen.activityCommunity_directoryStatusBadgePadding)
            holder.subtitleTextView.text = getSubtitle(member)
            // For a default photo, any image request on this recycled view is cancelled, and then
            // a bitmap is drawn from the member's initial.
            if (User.isUsingDefaultPhoto(member.imageUrl)) {
                AppUtil.cancelImage(context, holder.avatarImageView)
                holder.avatarImageView.setImageBitmap(
                        InitialAvatarImage.getBitmapFromInitial(
                                context,
                                User.getInitial(member.name, member.surname, member.email),
                                AppUtil.dpToPixel(40f),
                                14,
                                R.color.white_primary,
                                R.color.black_secondary
                        )
                )
            } else {
                AppUtil.loadImage(context, holder.avatarImageView, member.imageUrl,
                        R.drawable.sd_avatar_blue, null, null)
            }
            // A new listener is set on every bind, so the click always reports the member
            // currently bound to this view.
            holder.contentLayout.setOnClickListener { onClickListener.onMemberClicked(member) }
        }

        if (holder is FlexViewHolder) {
            // All chips are rebuilt on every bind, so old chips are removed first to avoid
            // duplicates when the header is bound again.
            holder.flexboxLayout.removeAllViews()
            val locationsTitle = context.getString(R.string.filter_user_presence_chip)
            val locationChip = ChipView(context, locationsTitle, 9)
            val locationsPresent = !locationIds.isEmpty()
            // The location chip is marked selected whenever at least one location id is set.
            locationChip.setChipSelected(locationsPresent)
            val locationsFilterApplied = !locationIds.isEmpty()
            locationChip.setOnChipListener(object : ChipView.ChipActionListener {
                override fun onChipClicked(chipTitle: String, chipType: Int) {
                    onClickListener.onPresenceChipClicked()
                }

                override fun onChipAddClicked(chipTitle: String) {}

                override fun onChipDeleteClicked(chipTitle: String) {}
            })
            holder.flexboxLayout.addView(locationChip)

            val skillsTitle = context.getString(R.string.filter_user_skills_chip)
            val skillsChip = ChipView(context, skillsTitle, 10)
            val skillsPresent = !skills.isEmpty()
            // When skills are selected, the chip shows their count. For example, three skills give
            // setMoreFilterNumber(3).
            if (skillsPresent) {
                skillsChip.setMoreFilterNumber(skills.size)
                skillsChip.setChipSelected(true)
            } else {
                skillsChip.setChipSelected(false)
            }
            skillsChip.setOnChipListener(object : ChipView.ChipActionListener {
                override fun onChipClicked(chipTitle: String, chipType: Int) {
                    onClickListener.onSkillChipClicked()
                }

                override fun onChipAddClicked(chipTitle: String) {}

                override fun onChipDeleteClicked(chipTitle: String) {}
            })
            // The skills chip is added only when the profile.skills field is public. The location
            // chip is always added.
            if (ProfileOptions.isFieldPublic(context, "profile.skills")) {
                holder.flexboxLayout.addView(skillsChip)
            }

            val clearChip = ChipView(context, "Clear", 8)
            //hide the clear chip if no filters exist
            if (locationsFilterApplied || skillsPresent) {
                // The clear chip is inserted at index 0 so it comes first, and only when a
                // location or skill filter is set.
                holder.flexboxLayout.addView(clearChip, 0)
            }

            clearChip.setOnChipListener(object : ChipView.ChipActionListener {
                override fun onChipClicked(chipTitle: String, chipType: Int) {
                    // This clears the adapter's own filter copies and then notifies the listener.
                    // It does not call notifyDataSetChanged, so the chips keep their look until
                    // the next bind.
                    locationIds = emptyList()
                    skills = emptyList()
                    onClickListener.onClearChipClicked()
                }

                override fun onChipAddClicked(chipTitle: String) {}

                override fun onChipDeleteClicked(chipTitle: String) {}
            })
        }
    }

    override fun getItemCount(): Int {
        // The count is the number of filtered members plus one header when showFilters is true.
        // For example, 5 matches give 6 rows, and an empty result with filters still gives 1.
        var numItems = displayMemberList.size
        if (showFilters) {
            numItems += NUMBER_OF_HEADERS
        }
        return numItems
    }

    /**
     * The subtitle is the company if it is set, otherwise the title, otherwise an empty string.
     */
    private fun getSubtitle(member: Member): String {
        if (!AppUtil.isNull(member.company)) {
            return member.company
        } else if (!AppUtil.isNull(member.title)) {
            return member.title
        }
        return ""
    }

    @ColorRes
    private fun getStatusColor(memberStatus: String): Int {
        // Any status other than the three listed, including "unknown", gets the presence_unknown
        // colour.
        return when {
            "in_location" == memberStatus -> R.color.checkin_green
            "in_venue" == memberStatus -> R.color.princeton_orange
            "away" == memberStatus -> R.color.timeline_gray
            else -> R.color.presence_unknown
        }
    }

    /**
     * Only "unknown" gets the empty badge. Every other status string gets the filled badge, tinted
     * by getStatusColor.
     */
    private fun getStatusDrawable(memberStatus: String): Drawable? {
        return if ("unknown" == memberStatus) {
            ContextCompat.getDrawable(context, R.drawable.status_badge_empty)
        } else ContextCompat.getDrawable(context, R.drawable.status_badge_fill)

    }
}
