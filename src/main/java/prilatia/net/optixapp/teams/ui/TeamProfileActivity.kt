/*
 * Shows one team's profile, with the team id taken from the launching intent and loaded through
 * TeamProfileViewModel. The view model is attached in onResume and detached in onPause, and it
 * answers by calling showTeamProfile or showError. showTeamProfile fills the header, about, city,
 * logo, industry, link buttons and specialty chips, then passes the members to a horizontal,
 * reversed recycler. While the recycler's overrideTouchEvents flag is true, avatars are drawn
 * collapsed, shifted sideways, with a "+N" bubble. A tap on the list or on any avatar clears the
 * flag and rebinds every item, so RecyclerViewAnimator slides each avatar back to translationX 0.
 */
package prilatia.net.optixapp.teams.ui

import android.content.Context
import android.content.Intent
import android.graphics.Rect
import android.os.Bundle
import android.support.v4.view.animation.FastOutSlowInInterpolator
import android.support.v7.widget.DefaultItemAnimator
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.google.android.flexbox.FlexboxLayout

import javax.inject.Inject

import prilatia.net.optixapp.R
import prilatia.net.optixapp.PrilatiaApplication
import prilatia.net.optixapp.activities.GenericActivity
import prilatia.net.optixapp.connect.directory.Member
import prilatia.net.optixapp.dataModels.User
import prilatia.net.optixapp.dataModels.exceptions.VolleyNetworkException
import prilatia.net.optixapp.teams.model.Organization
import prilatia.net.optixapp.user.UserRepository
import prilatia.net.optixapp.utilities.ApiErrorDialogButton
import prilatia.net.optixapp.utilities.ApiErrorDialogUtil
import prilatia.net.optixapp.utilities.AppUtil
import prilatia.net.optixapp.utilities.InitialAvatarImage
import prilatia.net.optixapp.utilities.OptixNavUtils
import prilatia.net.optixapp.utilities.bind
import prilatia.net.optixapp.utilities.dimen
import prilatia.net.optixapp.utilities.failNoValue
import prilatia.net.optixapp.utilities.getScreenWidth
import prilatia.net.optixapp.utilities.setText
import prilatia.net.optixapp.widgets.ChipView
import prilatia.net.optixapp.widgets.CircleImageView
import prilatia.net.optixapp.widgets.ClickableRecyclerView

class TeamProfileActivity : GenericActivity(), TeamProfileLifecycle.View {

    companion object {
        private const val TEAM_ID = "team_id"

        @JvmStatic
        fun getStartingIntent(context: Context, teamId: Int): Intent {
            return Intent(context, TeamProfileActivity::class.java)
                    .putExtra(TEAM_ID, teamId)
        }
    }

    @Inject
    lateinit var userRepository: UserRepository

    private lateinit var viewModel: TeamProfileLifecycle.ViewModel
    private val recyclerView: ClickableRecyclerView by bind(R.id.peopleRecyclerView)
    private val titleTextView: TextView by bind(R.id.teamTitleTextView)
    private val logoImageView: ImageView by bind(R.id.logoImageView)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Injection must come before the view model is built, because reading the lateinit
        // userRepository earlier throws UninitializedPropertyAccessException.
        PrilatiaApplication.appComponent(this).inject(this)

        // -1 is the default returned when the extra is absent, so it stands for "no team id".
        val teamId = intent.getIntExtra(TEAM_ID, -1)
        if (teamId == -1) {
            failNoValue("You must start this activity with team ID.")
        }

        viewModel = TeamProfileViewModel(userRepository, teamId)

        // The layout is set before prepareRecyclerView, which looks up the recycler bound to
        // R.id.peopleRecyclerView.
        setContentView(R.layout.activity_team_profile)
        setupDefaultToolbar("")

        prepareRecyclerView()
    }

    override fun onResume() {
        super.onResume()

        // Attaching here and detaching in onPause means the view model only drives the views while
        // the activity is in the foreground.
        viewModel.onViewAttached(this)
    }

    override fun onPause() {
        super.onPause()

        viewModel.onViewDetached()
    }

    /*
     * RECYCLER VIEW CONFIGURATION
     */

    private fun prepareRecyclerView() {
        // The layout runs reversed and stacks from the end, and addPeople reverses the member list
        // to match this orientation.
        val layoutManager = LinearLayoutManager(this,
                LinearLayoutManager.HORIZONTAL, true)
        layoutManager.stackFromEnd = true

        recyclerView.layoutManager = layoutManager
        recyclerView.addItemDecoration(ItemDecorator(dimen(this,
                R.dimen.team_profile_page_person_item_padding)))
        recyclerView.itemAnimator = RecyclerViewAnimator()
        recyclerView.adapter = RecyclerAdapter()
        // A tap on the list itself expands the collapsed avatars, just as a tap on a single avatar
        // does.
        recyclerView.setOnClickListener {
            unlockRecyclerView()
        }
    }

    private fun unlockRecyclerView() {
        // With the flag cleared, onBindViewHolder takes its plain branch and every avatar becomes
        // visible with its picture.
        recyclerView.overrideTouchEvents = false

        // A null payload per item makes the item animator run animateChange on the existing
        // holder, and that method slides the avatar from its stacked translation back to 0.
        for (i in 0 until recyclerView.adapter.itemCount) {
            recyclerView.adapter.notifyItemChanged(i, null)
        }
    }

    inner class RecyclerViewAnimator : DefaultItemAnimator() {
        /**
         * Returning true keeps the same holder across the change, which animateChange relies on
         * when it animates newHolder in place.
         */
        override fun canReuseUpdatedViewHolder(viewHolder: RecyclerView.ViewHolder) = true

        override fun animateChange(oldHolder: RecyclerView.ViewHolder,
                                   newHolder: RecyclerView.ViewHolder,
                                   preInfo: ItemHolderInfo,
                                   postInfo: ItemHolderInfo): Boolean {
            val adapter = recyclerView.adapter as RecyclerAdapter

            /**
             * Here, we are repurposing "animateChange" for animating the
             * initial presentation of all cells. The "old" and "new" view
             * holders are the same object.
             *
             * Calling "notifyItemChanged" with "null" triggers "animateChange",
             * instead of "animateAdd".
             */

            // "-1" -- because position starts from 0
            val position = adapter.itemCount - 1 - newHolder.adapterPosition

            // Duration grows by 50 ms per position, so position 0 takes 200 ms and position 4
            // takes 400 ms. With 10 items and maxItems 5, adapterPosition 0 (position 9, above
            // maxItems) starts at once, and adapterPosition 4 (position 5) waits 120 ms.
            val animation = newHolder.itemView
                    .animate()
                    .translationX(0f)
                    .setDuration(200L + (50L * newHolder.adapterPosition))
                    .setStartDelay(if (position > adapter.maxItems) 0L else 30L * newHolder.adapterPosition)
                    .setInterpolator(FastOutSlowInInterpolator())

            // When the slide ends, the finish is reported back to the item animator for this
            // holder.
            animation.withEndAction {
                dispatchAddFinished(newHolder)
            }

            // Returning false tells RecyclerView that nothing is left for runPendingAnimations,
            // because the property animation above has already started.
            return false
        }
    }

    inner class RecyclerAdapter : RecyclerView.Adapter<PeopleViewHolder>() {

        private val inflater = LayoutInflater.from(this@TeamProfileActivity)
        /**
         * Gives how many bubbles fit across the screen, by integer division computed once when the
         * adapter is built. For example, (1080 − 2×48) / (120 + 24) = 984 / 144 = 6.
         */
        val maxItems = (getScreenWidth(this@TeamProfileActivity) -
                dimen(this@TeamProfileActivity, R.dimen.activity_horizontal_margin) * 2) /
                (dimen(this@TeamProfileActivity, R.dimen.team_profile_page_person_bubble_size) + getItemPadding())
        /**
         * Holds the members in reversed order, as set by addPeople.
         */
        var data: List<Member> = emptyList()
            private set

        private fun getItemOffset() = dimen(this@TeamProfileActivity,
                R.dimen.team_profile_page_person_item_offset)

        private fun getItemPadding() = dimen(this@TeamProfileActivity,
                R.dimen.team_profile_page_person_item_padding)

        override fun onCreateViewHolder(parent: ViewGroup,
                                        viewType: Int): PeopleViewHolder {

            val view = inflater.inflate(R.layout.list_item_person_avatar, parent, false)
            val holder = PeopleViewHolder(view)

            // A tap on any single avatar also expands the whole list.
            holder.itemView.setOnClickListener {
                unlockRecyclerView()
            }

            return holder
        }

        fun addPeople(members: List<Member>?) {
            // Data in this recycler view needs to be reversed,
            // because this is a horizontal recycler view
            data = members?.asReversed() ?: emptyList()

            // The flag is only recomputed while the list is still collapsed. It stays collapsed
            // only if there are more members than fit, and once expanded, new data never collapses
            // it again.
            if (recyclerView.overrideTouchEvents) { // show only limited no of images
                recyclerView.overrideTouchEvents = data.size > maxItems
            }

            notifyDataSetChanged()
        }

        override fun getItemCount() = data.size

        override fun onBindViewHolder(holder: PeopleViewHolder, position: Int) {
            val imageView = holder.itemView as CircleImageView

            if (!recyclerView.overrideTouchEvents) {
                imageView.visibility = View.VISIBLE
                loadPersonPicture(data[position], imageView)
            } else {
                // "-1" -- because position starts from 0
                val realPos = itemCount - 1 - position

                // Shifts each bubble left by (offset + padding) × (realPos + 1). With an offset of
                // 40 and padding of 8, realPos 0 moves −48 and realPos 2 moves −144.
                imageView.translationX = -1f * ((getItemOffset() + getItemPadding()) * (realPos + 1f))

                // This local copy shadows the adapter property for the comparisons below.
                val maxItems = maxItems
                // With 9 members and maxItems 6, realPos 0–5 show pictures, realPos 6 shows "+3"
                // (9 − 6), and realPos 7 and 8 are hidden.
                if (realPos in 0..(maxItems - 1)) {
                    imageView.visibility = View.VISIBLE
                    loadPersonPicture(data[position], imageView)
                } else {
                    when (realPos) {
                        maxItems -> {
                            imageView.visibility = View.VISIBLE

                            val text = StringBuilder()
                                    .append("+")
                                    .append(data.size - maxItems)
                                    .toString()
                            imageView.setImageBitmap(generateBitmapFromText(text))
                        }
                        else -> imageView.visibility = View.INVISIBLE
                    }
                }
            }
        }

        private fun loadPersonPicture(person: Member, imageView: ImageView) {
            // A member with the default photo gets an initials bubble, and everyone else gets
            // their image loaded from imageUrl.
            if (User.isUsingDefaultPhoto(person.imageUrl)) {
                val initial = User.getInitial(person.name, person.surname, person.email)
                imageView.setImageBitmap(generateBitmapFromText(initial))
            } else {
                AppUtil.loadImage(this@TeamProfileActivity, imageView, person.imageUrl, 0, null)
            }
        }
    }

    /**
     * onBindViewHolder casts itemView to CircleImageView, so the root of list_item_person_avatar
     * must be one.
     */
    class PeopleViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    class ItemDecorator(private val padding: Int) : RecyclerView.ItemDecoration() {

        override fun getItemOffsets(outRect: Rect?,
                                    view: View?,
                                    parent: RecyclerView?,
                                    state: RecyclerView.State?) {
            // Only the left inset is set, giving every item the same gap, and a null rect is
            // skipped.
            outRect?.apply {
                left = padding
            }
        }
    }

    /*
     * LIFECYCLE EVENTS
     */

    override fun showTeamProfile(team: Organization) {
        titleTextView.text = team.name

        val aboutView = findViewById<View>(R.id.aboutLayout)
        // The about and city sections share a layout with titleTextView and subtitleTextView ids,
        // so each lookup is scoped to its section's root. The about text is given a fallback
        // string resource alongside the profile.
        aboutView.findViewById<TextView>(R.id.titleTextView).setText(R.string.generic_about)
        val aboutContent = aboutView.findViewById<TextView>(R.id.subtitleTextView)
        aboutContent.setText(team.profile, R.string.team_profile_fallback_desc)

        val city = team.headquarter
        // The city section is only made visible when headquarter is non-null and non-empty.
        if (city != null && city.isNotEmpty()) {
            val cityView = findViewById<View>(R.id.cityLayout)
            cityView.visibility = View.VISIBLE
            val cityTitle = cityView.findViewById<TextView>(R.id.titleTextView)
            cityTitle.text = "City"
            val cityText = cityView.findViewById<TextView>(R.id.subtitleTextView)
            cityText.text = city
        }

        if (team.logo.isNullOrEmpty()) {
            // When there is no logo, the first character of the team name is drawn as a bubble
            // instead.
            val name = team.name.substring(0, 1)
            logoImageView.setImageBitmap(generateBitmapFromText(name))
        } else {
            AppUtil.loadImage(this, logoImageView, team.logo, 0, null)
        }

        if (team.industry != null && team.industry.isNotEmpty()) {
            val industryView = findViewById<View>(R.id.teamIndustryTextView)
            industryView.visibility = View.VISIBLE
            val industryTitle = findViewById<TextView>(R.id.teamIndustryTextView)
            industryTitle.text = team.industry
        }

        // The Twitter button shows for any non-null username, while the website button below also
        // requires a non-empty value.
        if (team.twitterUsername != null) {
            val twitterBtn = findViewById<View>(R.id.twitterBtn)
            twitterBtn.visibility = View.VISIBLE
            findViewById<View>(R.id.twitterBtn).setOnClickListener {
                OptixNavUtils.Misc.openTwitterApp(this, team.twitterUsername)
            }
        }

        if (team.website != null && team.website.isNotEmpty()) {
            val btn = findViewById<View>(R.id.webLinkBtn)
            btn.visibility = View.VISIBLE
            findViewById<View>(R.id.webLinkBtn).setOnClickListener {
                OptixNavUtils.openBrowser(this, team.website)
            }
        }

        // Specialty chips are built first, and the members are passed to the recycler last.
        buildFieldFlexLayout(team)

        (recyclerView.adapter as RecyclerAdapter).addPeople(team.members)
    }

    private fun buildFieldFlexLayout(team: Organization) {
        val layMain = findViewById<View>(R.id.flexboxLayout) as FlexboxLayout

        // A null list gives null != false, which is true, so the method returns. An empty list
        // also returns, and only a non-empty list continues.
        if (team.specialties?.isEmpty() != false) return

        layMain.visibility = View.VISIBLE
        val fieldLabel = findViewById<View>(R.id.fieldLabel)
        fieldLabel.visibility = View.VISIBLE
        val fieldLabelFooter = findViewById<View>(R.id.fieldLabelFooter)
        fieldLabelFooter.visibility = View.VISIBLE

        // Old chips are cleared so that a repeated showTeamProfile call does not add duplicates,
        // and entries that are exactly "" get no chip.
        layMain.removeAllViews()
        for (i in team.teamSpecialty) {
            if ("" != i) {
                layMain.addView(ChipView(this, i))
            }
        }
    }

    /**
     * This one helper draws the initials avatars, the "+N" bubble and the logo fallback, all at
     * the person bubble size.
     */
    private fun generateBitmapFromText(text: String?) = InitialAvatarImage.getBitmapFromInitial(this, text, dimen(this,
            R.dimen.team_profile_page_person_bubble_size), 20,
            R.color.white_primary, R.color.black_secondary)

    /**
     * Every error dialog's button finishes the activity. A VolleyNetworkException shows its own
     * code, message and detail, and any other error shows a fixed code with a generic message.
     */
    override fun showError(t: Throwable) {
        val bt = ApiErrorDialogButton("", Runnable {
            finish()
        })

        if (t is VolleyNetworkException) {
            ApiErrorDialogUtil(this, t.code, t.errorMessage, t.detail, null, bt)
        } else ApiErrorDialogUtil(this, 999,
                "Unknown error", "Error while obtaining team information.", null, bt)
    }
}
