/*
 * Shows a member's profile screen from a view model that is built from the launching intent and
 * the two injected repositories. onCreate wires the views, then asks the view model for profile
 * info, which comes back through updateUserDetailListView as a list of option rows. The floating
 * button opens either the own-profile editor, with RESULT_CODE_PROFILE, or a chat with the
 * member. When the editor returns, onActivityResult reloads the profile if changes are reported.
 * Leaving by back or by the home arrow hands the logged-in user and the image-changed flag back to
 * the caller.
 */
package prilatia.net.optixapp.connect

import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import android.support.design.widget.CollapsingToolbarLayout
import android.support.design.widget.FloatingActionButton
import android.support.v4.content.ContextCompat
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.Toolbar
import android.view.MenuItem
import android.widget.ImageView
import android.widget.Toast
import javax.inject.Inject
import prilatia.net.optixapp.R
import prilatia.net.optixapp.PrilatiaApplication
import prilatia.net.optixapp.activities.GenericActivity
import prilatia.net.optixapp.adapters.AvatarTitleArrayAdapter
import prilatia.net.optixapp.adapters.MultiOptionItem
import prilatia.net.optixapp.adapters.OptionItem
import prilatia.net.optixapp.adapters.ProfileOptionsAdapter
import prilatia.net.optixapp.dataModels.CustomPropertySimple
import prilatia.net.optixapp.dataModels.ProfileOptions
import prilatia.net.optixapp.dataModels.UserDetail
import prilatia.net.optixapp.teams.model.Organization
import prilatia.net.optixapp.user.UserRepository
import prilatia.net.optixapp.user.ui.MyProfileActivity
import prilatia.net.optixapp.utilities.AppUtil
import prilatia.net.optixapp.utilities.OptixNavUtils
import prilatia.net.optixapp.venue.VenueRepository
import prilatia.net.optixapp.widgets.SpaceItemDecoration

class UserProfileViewActivity : GenericActivity(), UserProfileViewLifeCycle.View, ProfileOptionsAdapter.ProfileOptionEvents {
    @Inject
    lateinit var userRepository: UserRepository
    @Inject
    lateinit var venueRepository: VenueRepository

    private var customProperties : List<CustomPropertySimple> = emptyList()
    /**
     * Latest loaded detail, which stays null until the first profile info arrives;
     * onOptionItemClicked does nothing while it is null.
     */
    private var userDetail: UserDetail? = null
    /**
     * Copied from the editor's result in onActivityResult and passed back to the caller in
     * createReturnIntent.
     */
    private var profileImageChanged = false
    private lateinit var optionsRecyclerView: RecyclerView
    private lateinit var collapsingToolbarLayout: CollapsingToolbarLayout
    private val userInfoTypeList = ArrayList<String>()
    private lateinit var userImageView: ImageView
    private lateinit var userFloatingActionButton: FloatingActionButton
    private lateinit var viewModel: UserProfileViewLifeCycle.ViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_user_profile_view)
        PrilatiaApplication.appComponent(this).inject(this)

        // setupToolbar and setupFAB dereference member and loggedInUser with !!, so the view model
        // must have both by the time onCreate reaches those calls.
        viewModel = UserProfileViewViewModel(PrilatiaApplication.instance(this), intent, userRepository, venueRepository)

        // Attached before getProfileInfo so the view model's callbacks have a view to reach.
        viewModel.onViewAttached(this)
        optionsRecyclerView = findViewById<RecyclerView>(R.id.options_recycler_view)
        optionsRecyclerView.layoutManager = LinearLayoutManager(this)
        // 24dp is converted to pixels for the gap that SpaceItemDecoration puts between option
        // rows.
        val spacing = AppUtil.dpToPixel(24f).toInt()
        optionsRecyclerView.addItemDecoration(SpaceItemDecoration(spacing))
        collapsingToolbarLayout = findViewById<CollapsingToolbarLayout>(R.id.collapsing_toolbar)
        userImageView = findViewById<ImageView>(R.id.user_image_view)

        // Seven labels go in, and the first is the select-type prompt rather than a real type.
        userInfoTypeList.add(getString(R.string.profileUserType_SelectType))
        userInfoTypeList.add(getString(R.string.profileUserType_IndependentFreelancer))
        userInfoTypeList.add(getString(R.string.profileUserType_VenueOwner))
        userInfoTypeList.add(getString(R.string.profileUserType_CorporateExecutive))
        userInfoTypeList.add(getString(R.string.profileUserType_CorporateEmployee))
        userInfoTypeList.add(getString(R.string.profileUserType_SMBManager))
        userInfoTypeList.add(getString(R.string.profileUserType_Startup))
        setupToolbar()
        setupFAB()
        // Called last because its result fills optionsRecyclerView and collapsingToolbarLayout,
        // which must already be found.
        viewModel.getProfileInfo()
    }

    override fun onDestroy() {
        // Detached before super so the view model stops calling into an activity that is being
        // destroyed.
        viewModel.onViewDetached()
        super.onDestroy()
    }

    override fun analyticsScreenTitle(): String {
        // Any exception, including a null hit by the !! operators, falls through to the default
        // title from the superclass.
        try {
            return if (viewModel.getLoggedInUser()!!.userId == viewModel.getMember()!!.userId) "My profile page" else "Member profile page"
        } catch (e: Exception) {
        }

        return super.analyticsScreenTitle()
    }

    private fun setupToolbar() {
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)
        assert(getSupportActionBar() != null)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowHomeEnabled(true)
        supportActionBar?.setDisplayShowTitleEnabled(false)
        // Placeholder title from the member; updateUserDetailListView replaces it with
        // userDetail.fullName once loaded.
        collapsingToolbarLayout.setTitle(viewModel.getMember()!!.fullName)
    }

    private fun setupFAB() {
        userFloatingActionButton = findViewById<FloatingActionButton>(R.id.start_chat_button)

        // Equal user ids mean the member is the viewer: the pen icon opens the editor with a
        // request code that onActivityResult matches on.
        if (viewModel.getLoggedInUser()!!.userId == viewModel.getMember()!!.userId) {
            userFloatingActionButton.setImageDrawable(ContextCompat.getDrawable(this!!, R.drawable.ic_pen))
            userFloatingActionButton.setOnClickListener { OptixNavUtils.Connect.showMyProfileForResult(this, MyProfileActivity.RESULT_CODE_PROFILE) }
        } else {
            userFloatingActionButton.setImageDrawable(ContextCompat.getDrawable(this!!, R.drawable.ic_message))
            userFloatingActionButton.setOnClickListener {
                // The chat gets the member's id, a display name of name and surname joined by one
                // space, and the image URL.
                OptixNavUtils.Connect.openChat(this,
                        viewModel.getMember()!!.userId,
                         String.format("%s %s",viewModel.getMember()!!.name,viewModel.getMember()!!.surname),
                         viewModel.getMember()!!.imageUrl)
            }
        }
    }

    /**
     * Rows are built in a fixed order: bio, skills, city, team, company, title, LinkedIn, phone,
     * then custom fields. Every built-in row except team is gated by ProfileOptions.isFieldPublic
     * with a "profile." key. Both fields are stored before the null check, so a null detail clears
     * the stored one and leaves the list as it was.
     */
    override fun updateUserDetailListView(profileInfo: UserProfileViewViewModel.ProfileInfo) {
        userDetail = profileInfo.userDetail
        customProperties = profileInfo.customProperties
        val userDetail = this.userDetail ?: return
        AppUtil.loadImage(this@UserProfileViewActivity, userImageView, userDetail.largestProfileImageUrl, 0, null)
        collapsingToolbarLayout.title = userDetail.fullName
        val items = ArrayList<Any>()
        if (ProfileOptions.isFieldPublic(this@UserProfileViewActivity, "profile.bio")) {
            items.add(OptionItem(
                    getString(R.string.user_profile_about_headline),
                    userDetail.getBio(resources),
                    R.drawable.ic_bio))
        }

        if (ProfileOptions.isFieldPublic(this@UserProfileViewActivity, "profile.skills") && userDetail.hasSkills()) {
            val skills = ArrayList(userDetail.skillsAsList)
            items.add(MultiOptionItem(getString(R.string.user_profile_skills_label), skills, R.drawable.ic_skills))
        }

        if (ProfileOptions.isFieldPublic(this@UserProfileViewActivity, "profile.city")) {
            // A text field is skipped when it is null, empty, or the literal string "null"; for
            // example, a city of "null" adds no row.
            if (userDetail.city != null && userDetail.city!!.length != 0 && userDetail.city != "null") {
                items.add(OptionItem(getString(R.string.user_profile_city_label), userDetail.city!!, R.drawable.ic_city))
            }
        }

        // The team row does not check isFieldPublic. One team shows its name, and two or more show
        // the shared multiple-teams string.
        if (userDetail.teams.isNotEmpty()) {
            val teamName = if (userDetail.teams.size == 1)
                userDetail.teams[0].name
            else
                getString(R.string.user_profile_team_value_multiple)

            items.add(OptionItem(getString(R.string.user_profile_team_label), teamName, 0, true))
        }

        if (ProfileOptions.isFieldPublic(this@UserProfileViewActivity, "profile.company")) {
            if (userDetail.company != null && userDetail.company!!.length != 0 && userDetail.company != "null") {
                items.add(OptionItem(getString(R.string.user_profile_company_label), userDetail.company!!, R.drawable.ic_company))
            }
        }

        if (ProfileOptions.isFieldPublic(this@UserProfileViewActivity, "profile.title")) {
            if (userDetail.title != null && userDetail.title!!.length != 0 && userDetail.title != "null") {
                items.add(OptionItem(getString(R.string.user_profile_position_label), userDetail.title!!, R.drawable.ic_position))
            }
        }

        if (ProfileOptions.isFieldPublic(this@UserProfileViewActivity, "profile.linkedin")) {
            if (userDetail.linkedin != null && userDetail.linkedin!!.length != 0 && userDetail.linkedin != "null") {
                // Unlike the other rows, this label is a fixed string, not a resource.
                items.add(OptionItem("Connect LinkedIn", userDetail.linkedin!!, R.drawable.ic_linkedin))
            }
        }

        if (ProfileOptions.isFieldPublic(this@UserProfileViewActivity, "profile.phone")) {
            if (userDetail.phone != null && userDetail.phone!!.length != 0 && userDetail.phone != "null") {
                items.add(OptionItem(getString(R.string.PrivateDetail_phone), userDetail.phone!!, R.drawable.ic_position))
            }
        }

        // Add custom profile fields in the order that they arrive.
        for (property in profileInfo.customProperties)
        {
            // Custom values that are empty add no row.
            for (p in property.properties) {
                if (p.value.isNotEmpty())
                    items.add(p.createOptionItem())
            }
        }

        // The layout manager's state is saved before the adapter is swapped and restored after, so
        // a reload keeps the scroll position instead of jumping back to the top.
        val layoutManagerState = optionsRecyclerView!!.layoutManager!!.onSaveInstanceState()
        val profileOptionsAdapter = ProfileOptionsAdapter(this@UserProfileViewActivity, items, true)
        optionsRecyclerView!!.adapter = profileOptionsAdapter
        optionsRecyclerView!!.layoutManager!!.onRestoreInstanceState(layoutManagerState)
    }

    override fun onBackPressed() {
        val intent = createReturnIntent()
        // When hosted inside a parent activity the result is set on the parent; otherwise it is
        // set on this one. Either way it is RESULT_OK with the return intent.
        parent?.setResult(Activity.RESULT_OK, intent) ?: setResult(Activity.RESULT_OK, intent)
        finish()
    }

    override fun onOptionsItemSelected(menuItem: MenuItem): Boolean {
        when (menuItem.itemId) {
            // The home arrow goes through onBackPressed so it returns the same result.
            android.R.id.home -> {
                onBackPressed()
                return true
            }

            else -> return super.onOptionsItemSelected(menuItem)
        }
    }

    private fun createReturnIntent(): Intent {
        val returnIntent = Intent()
        // The logged-in user is cast to Parcelable to be put in the intent; this throws if the
        // user is null or not Parcelable.
        returnIntent.putExtra("user", viewModel.getLoggedInUser() as Parcelable)
        returnIntent.putExtra("profileImageChanged", profileImageChanged)
        return returnIntent
    }

    protected override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // The view is reattached before handling the result so the reload below can call back into
        // this activity.
        viewModel.onViewAttached(this)
        if (requestCode == MyProfileActivity.RESULT_CODE_PROFILE) {
            // Handling needs a RESULT_OK result, data and a HasChanged extra. A "user" extra makes
            // the view model refresh the logged-in user, and the title follows.
            if (data != null && resultCode == Activity.RESULT_OK && data.hasExtra("HasChanged")) {
                if (data.hasExtra("user")) {
                    viewModel.setLoggedInUser()
                    collapsingToolbarLayout.title = viewModel.getLoggedInUser()!!.fullName
                }

                if (data.hasExtra("profileImageChanged"))
                    profileImageChanged = data.getBooleanExtra("profileImageChanged", false)

                // Having a HasChanged extra is not enough: its value must be true before the
                // loading screen shows and getProfileInfo runs, which calls
                // updateUserDetailListView again.
                val hasChanged = data.getBooleanExtra("HasChanged", false)
                if (hasChanged) {
                    showLoadingScreen()
                    viewModel.getProfileInfo()
                }
            }
        }
    }

    /**
     * position is ignored, so any row click acts on the member's teams.
     */
    override fun onOptionItemClicked(position: Int) {
        if (userDetail == null)
            return

        // If the given user has no teams
        if (userDetail?.teams?.isEmpty() ?: false)
            return

        // A single team opens its page directly. With more, a dialog lists the teams by name and
        // logo, and the picked index maps to teams[which].
        if (userDetail?.teams?.size == 1) {
            OptixNavUtils.Organizations.showTeamProfilePage(this, userDetail!!.teams[0].organizationId)
        } else {
            val listAdapter = object : AvatarTitleArrayAdapter<Organization>(this, R.layout.list_item_dense_w_avatar_title, userDetail?.teams ?: ArrayList()) {
                override fun getTitle(obj: Organization): String {
                    return obj.name
                }

                override fun getImageUrl(obj: Organization): String {
                    return obj.logo
                }
            }

            val alertDialogBuilder = AlertDialog.Builder(this)
            alertDialogBuilder.setTitle("Select team")
            alertDialogBuilder.setAdapter(listAdapter) { dialog, which ->
                OptixNavUtils.Organizations.showTeamProfilePage(this, userDetail!!.teams[which].organizationId)
            }
            alertDialogBuilder.show()
        }
    }

    /**
     * The long toast is shown before finish so the message outlives the screen.
     */
    override fun finishWithError(error: String) {
        Toast.makeText(this, error, Toast.LENGTH_LONG).show()
        finish()
    }

    override fun MultiOptionItemChanged(multiOptionItem: MultiOptionItem) {

    }

    /**
     * instant is passed through to the loading screen calls unchanged.
     */
    override fun showRefreshing(refreshing: Boolean, instant: Boolean) {
        if (refreshing)
            showLoadingScreen(instant)
        else
            hideLoadingScreen(instant)
    }

    /**
     * Only message and detail are shown, joined by a space; code is not displayed.
     */
    override fun showError(code: Int, message: String, detail: String) {
        Toast.makeText(this, message + " " + detail, Toast.LENGTH_LONG).show()
    }
}
