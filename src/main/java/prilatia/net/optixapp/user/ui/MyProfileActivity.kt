/*
 * Shows and edits a user's profile: a header cell with name and email, a profile photo with a
 * change button, and a RecyclerView of standard and custom property rows. The activity is the View
 * side of MyProfileLifeCycle. onCreate builds MyProfileViewModel, attaches itself and requests
 * profile info, and the view model answers through updateUserDetailListView, updatedUserInfo and
 * updatedProfilePic, which cache userDetail and customProperties and rebuild the list. Tapping a
 * row opens a text, radio, selection or date dialog tagged with a dialog type or property id. Each
 * dialog callback sends its result to setCustomProperties for custom properties, or writes it into
 * the cached userDetail and asks the view model to save. Back and up both hand the current user
 * and change flags to the caller as the activity result.
 */
package prilatia.net.optixapp.user.ui

import android.app.Activity
import android.app.DatePickerDialog
import android.app.DialogFragment
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Paint
import android.net.Uri
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.InputType
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.DatePicker
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import com.squareup.picasso.Picasso
import java.io.File
import java.util.ArrayList
import java.util.Calendar
import javax.inject.Inject
import org.jetbrains.annotations.Nullable
import prilatia.net.optixapp.R
import prilatia.net.optixapp.PrilatiaApplication
import prilatia.net.optixapp.activities.GenericActivity
import prilatia.net.optixapp.activities.PhotoPickerActivityDelegate
import prilatia.net.optixapp.adapters.CustomOptionItem
import prilatia.net.optixapp.adapters.FooterItem
import prilatia.net.optixapp.adapters.MultiOptionItem
import prilatia.net.optixapp.adapters.OptionItem
import prilatia.net.optixapp.adapters.ProfileOptionsAdapter
import prilatia.net.optixapp.dataModels.CustomProperty
import prilatia.net.optixapp.dataModels.ProfileOptions
import prilatia.net.optixapp.dataModels.User
import prilatia.net.optixapp.dataModels.UserDetail
import prilatia.net.optixapp.dataModels.getSelectedCustomProperty
import prilatia.net.optixapp.fragments.Dialogs.CustomDatePickerDialog
import prilatia.net.optixapp.fragments.Dialogs.RadioListDialogFragment
import prilatia.net.optixapp.fragments.Dialogs.SelectionListDialogFragment
import prilatia.net.optixapp.fragments.Dialogs.TextInputDialogFragment
import prilatia.net.optixapp.fragments.Dialogs.createCustomPropertyTextInputDialog
import prilatia.net.optixapp.fragments.Dialogs.createRadioListDialog
import prilatia.net.optixapp.fragments.Dialogs.createSelectionListDialog
import prilatia.net.optixapp.fragments.Dialogs.createTextInputDialog
import prilatia.net.optixapp.teams.ui.FlexSearchActivity
import prilatia.net.optixapp.user.UserRepository
import prilatia.net.optixapp.utilities.AppUtil
import prilatia.net.optixapp.utilities.Dialogs
import prilatia.net.optixapp.utilities.OptixNavUtils
import prilatia.net.optixapp.utilities.PhotoUtil
import prilatia.net.optixapp.utilities.findTextView
import prilatia.net.optixapp.venue.VenueRepository
import prilatia.net.optixapp.widgets.CircleImageView
import prilatia.net.optixapp.widgets.CircleView

/**
 * Implements every dialog callback interface, so each dialog fragment reports its result straight
 * to this activity, which then routes it by dialog type or property id.
 */
class MyProfileActivity : GenericActivity(), TextInputDialogFragment.TextInputDialogInterface, RadioListDialogFragment.RadioListDialogInterface, SelectionListDialogFragment.SelectionListDialogInterface,
        DatePickerDialog.OnDateSetListener, MyProfileLifeCycle.View, ProfileOptionsAdapter.ProfileOptionEvents {

    /**
     * Assigned only in updateUserDetailListView, so onOptionItemClicked depends on the list having
     * been populated at least once.
     */
    private lateinit var adapter: ProfileOptionsAdapter

    private lateinit var profileCircleImageView: CircleImageView
    /**
     * Both repositories are injected in onCreate before the view model is constructed, because the
     * view model's constructor takes them.
     */
    @Inject lateinit var userRepository: UserRepository
    @Inject lateinit var venueRepository: VenueRepository
    private lateinit var viewModel: MyProfileLifeCycle.ViewModel
    private lateinit var listView: RecyclerView

    /**
     * Rebuilt in onCreate with seven user-type labels in a fixed order, where position 0 is the
     * select-a-type prompt.
     */
    private var userInfoTypeArrayList: ArrayList<String> = arrayListOf()
    /**
     * Holds the absolute path of the last photo picked from the camera or gallery, and survives
     * recreation through the saved instance state. When it is non-null, createReturnIntent flags
     * profileImageChanged and updatedProfilePic reloads the photo from this file.
     */
    private var photoImageFile: String? = null

    /**
     * Copied onto every new adapter in updateUserDetailListView, so the flag outlives each adapter
     * replacement.
     */
    private var skillsEditted: Boolean = false
    /**
     * Runs the camera and gallery flows. Its result callback is set in onCreate, it receives OK
     * results in onActivityResult, and it is released in onDestroy.
     */
    private val photoDelegate = PhotoPickerActivityDelegate()

    /**
     * The latest profile detail from the view model, which the dialog callbacks edit in place
     * before saving. It stays null until the first profile info arrives, and until then
     * standard-field edits are dropped.
     */
    private var userDetail: UserDetail? = null

    /**
     * Checked first by every dialog callback to see whether a result belongs to a custom property.
     * It is empty until profile info arrives, so until then every result is treated as a standard
     * field.
     */
    private var customProperties: List<CustomProperty> = emptyList()

    /**
     * Kept after it is shown so that onDateSet can match the picked date to a custom property by
     * the dialog's label and property id.
     */
    @Nullable var datePickerDialog: CustomDatePickerDialog? = null

    /**
     * The getter builds a new listener on every access. The dialog is pre-filled with the current
     * full name and tagged DETAIL_USER_FULLNAME, which is how onReturnText knows to split the text
     * into first and last names.
     */
    private val onFullNameClickListener: View.OnClickListener
        get() = View.OnClickListener {
            fragmentManager.createTextInputDialog(
                    "Change your name",
                    "Please enter a first name and last name",
                    viewModel.getUser().fullName,
                    DETAIL_USER_FULLNAME,
                    false)
        }


    /**
     * The order matters here: injection, then the view model, then attaching the view, then wiring
     * the views and the photo delegate. getProfileInfo is called last, so its callbacks find
     * everything ready.
     */
    override fun onCreate(@Nullable savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_my_profile)

        PrilatiaApplication.appComponent(this).inject(this)
        viewModel = MyProfileViewModel(PrilatiaApplication.instance(this), userRepository, venueRepository)
        // Attaching before getProfileInfo gives the view model a view to call back into when the
        // profile info arrives.
        viewModel.onViewAttached(this)

        setupDefaultToolbar(R.string.profileTitle)

        // Restore state
        if (savedInstanceState != null) {
            // Only the picked photo path is restored from the saved state; everything else is
            // fetched again through getProfileInfo.
            photoImageFile = savedInstanceState.getString("photoImageFile")
        }

        // The header cell shows the name as its title and the email as its subtitle, and both open
        // the name dialog when tapped.
        val idCell = findViewById<ViewGroup>(R.id.profileUserNameCell)
        val titleTextView = idCell.findTextView(R.id.titleTextView)
        val subtitleTextView = idCell.findTextView(R.id.subtitleTextView)
        titleTextView.text = viewModel.getUser().fullName
        subtitleTextView.text = viewModel.getUser().email

        titleTextView.setOnClickListener(onFullNameClickListener)
        subtitleTextView.setOnClickListener(onFullNameClickListener)

        // Shows the cell's bottom padding and border, which set the header apart from the list
        // below it.
        idCell.findViewById<View>(R.id.sectionBottomPadding).visibility = View.VISIBLE
        idCell.findViewById<View>(R.id.sectionBottomBorder).visibility = View.VISIBLE

        listView = findViewById(R.id.profileOptionsListView)
        listView.layoutManager = LinearLayoutManager(this)
        profileCircleImageView = findViewById(R.id.profileCircleImageView)

        val changeProfileImageButton = findViewById<Button>(R.id.changeProfileImageButton)
        changeProfileImageButton.setOnClickListener {
            showImageCaptureDialog()
        }
        // Starts with the user's large image path; a newly picked photo replaces it later through
        // Picasso.
        AppUtil.loadImage(this, profileCircleImageView, viewModel.getUser().imageLgPath, 0, null)

        // Style plus button
        val size = AppUtil.dpToPixel(16f)
        val main = findViewById<RelativeLayout>(R.id.ProfileContainerRelativeLayout)

        val paint = Paint()
        paint.color = ContextCompat.getColor(this, R.color.black_secondary_solid)

        val circleView = CircleView(this, paint)
        val params = RelativeLayout.LayoutParams(size, size)
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE)
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE)

        circleView.layoutParams = params
        // addView puts the circle on top of the existing children. Without the bringToFront call
        // below, the circle would cover the plus icon.
        main.addView(circleView)

        val plusImageView = findViewById<ImageView>(R.id.plusImageView)
        plusImageView.bringToFront()

        // Check if we should display the image
        val canDisplay = ProfileOptions.displayField(this, "profile.image", true, false)

        if (!canDisplay) {
            plusImageView.visibility = View.GONE
            circleView.visibility = View.GONE
            changeProfileImageButton.visibility = View.GONE
            changeProfileImageButton.setOnClickListener(null)
        }

        // Setup values
        userInfoTypeArrayList = arrayListOf()
        userInfoTypeArrayList.add(getString(R.string.profileUserType_SelectType))
        userInfoTypeArrayList.add(getString(R.string.profileUserType_IndependentFreelancer))
        userInfoTypeArrayList.add(getString(R.string.profileUserType_VenueOwner))
        userInfoTypeArrayList.add(getString(R.string.profileUserType_CorporateExecutive))
        userInfoTypeArrayList.add(getString(R.string.profileUserType_CorporateEmployee))
        userInfoTypeArrayList.add(getString(R.string.profileUserType_SMBManager))
        userInfoTypeArrayList.add(getString(R.string.profileUserType_Startup))

        // Setup the photo delegate
        photoDelegate.resultCallback = object : PhotoPickerActivityDelegate.ResultCallback {
            override fun onSuccess(file: File) {
                photoImageFile = file.absolutePath
                showAttachedPicture(Uri.fromFile(file))
            }

            override fun onError(t: Throwable) {
                showAttachedPictureFailed()
            }
        }

        viewModel.getProfileInfo()
    }

    /**
     * Only the picked photo path goes into the bundle, under the same key that onCreate reads
     * back.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putString("photoImageFile", photoImageFile)
    }

    /**
     * The view is detached before super.onDestroy so that the view model stops calling back into a
     * destroyed activity, and the photo delegate is released at the same time.
     */
    override fun onDestroy() {
        viewModel.onViewDetached()
        photoDelegate.release()
        super.onDestroy()
    }

    /**
     * Returns without showing anything when AppUtil.checkPermission is false.
     * onRequestPermissionsResult calls this method again once the storage permission is granted.
     * The dialog item at index 0 opens the camera and index 1 opens the gallery.
     */
    private fun showImageCaptureDialog() {
        if (!AppUtil.checkPermission(this)) {
            return
        }

        Dialogs.with(this).items(
                getString(R.string.report_issue_attach_picture_dialog_title),
                arrayOf<CharSequence>(
                        getString(R.string.report_issue_capture_photo),
                        getString(R.string.report_issue_pick_from_gallery)),
                DialogInterface.OnClickListener { _, which ->
                    when (which) {
                        0 -> photoDelegate.openCamera(this@MyProfileActivity)
                        1 -> photoDelegate.openGallery(this@MyProfileActivity)
                    }
                }).show()
    }

    /**
     * Results that are not RESULT_OK go straight to super. OK results are passed to the photo
     * delegate first, then the flex search result is checked for a "saved_chips" string list.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, @Nullable data: Intent?) {
        if (resultCode == Activity.RESULT_OK) {
            photoDelegate.onActivityResult(this, requestCode, resultCode, data)

            when (requestCode) {
                FlexSearchActivity.FLEX_SEARCH_RESULT -> {
                    val bundle = data?.extras
                    val selectedArray: ArrayList<String>? = bundle?.getStringArrayList("saved_chips")
                    if (selectedArray != null) {
                        userDetail?.let { userDetail ->
                            var skillsString = ""
                            selectedArray.forEachIndexed { i, selected ->
                                if (i == 0) {
                                    skillsString += selected
                                } else {
                                    skillsString += ",$selected"
                                }
                            }

                            val isRequired = ProfileOptions.isFieldRequired(this, "profile.skills")

                            // When skills are required and the joined string is empty, the toast
                            // is shown and the method returns, so userDetail is not changed or
                            // saved.
                            if (isRequired && skillsString.isEmpty()) {
                                Toast.makeText(this, "Skills are required and cannot be empty", Toast.LENGTH_LONG).show()
                                return
                            }

                            // The cached userDetail is changed before saving, so later saves from
                            // other dialogs carry the new skills too.
                            userDetail.skills = skillsString
                            viewModel.updateExtendedUserProfile(userDetail)
                        }
                    }
                }
            }
        }

        super.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * Only the storage permission request is handled. An empty grantResults array is ignored, and
     * so is a denied first permission, so the picker dialog is not reopened.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        if (requestCode == AppUtil.MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE) {
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                showImageCaptureDialog()
            }
        }
    }


    /**
     * Called from the photo delegate's onError path.
     */
    fun showAttachedPictureFailed() {
        Toast.makeText(this, "Failed to retrieve photo", Toast.LENGTH_LONG).show()
    }

    /**
     * Shows the loading screen, puts the picked image into the circle view at once through
     * Picasso, and then decodes a bitmap sampled against 1280 by 960 and hands it to the view
     * model for setProfilePic.
     */
    fun showAttachedPicture(uri: Uri) {
        showLoadingScreen(true)

        // Display the photo immediately
        Picasso.with(this)
                .load(uri)
                .into(profileCircleImageView)

        val bitmap = PhotoUtil.decodeSampledBitmapFromUri(
                this,
                uri,
                1280,
                960)

        viewModel.setProfilePic(bitmap)
    }


    /**
     * Builds the result for onBackPressed. It reads the image paths from the
     * "prilatia.net.optixapp.workup" preferences, and falls back to the current values when a key
     * is missing.
     */
    private fun createReturnIntent(): Intent {
        val prefs = getSharedPreferences("prilatia.net.optixapp.workup", MODE_PRIVATE)

        // Take the latest stored image paths for the returned user
        viewModel.getUser().imageLgPath = prefs.getString("auth_imageLgPath", viewModel.getUser().imageLgPath)
        viewModel.getUser().imageXLgPath = prefs.getString("auth_imageXLgPath", viewModel.getUser().imageXLgPath)

        return Intent().apply {
            putExtra("user", viewModel.getUser())
            // Both flags are only ever added as true; when nothing changed, the extra is simply
            // absent.
            if(photoImageFile != null) {
                putExtra("profileImageChanged", true)
            }
            if (viewModel.getHasChanged()) {
                putExtra("HasChanged", true)
            }
        }
    }

    /**
     * Dialog type ids passed when a dialog is opened and handed back in onReturnText, where they
     * choose which userDetail field receives the text.
     */
    companion object {
        val EMPTY_DIALOG_FRAGMENT = 0
        val PHONE_DIALOG_FRAGMENT = 1
        val TEAM_DIALOG_FRAGMENT = 2
        val POSITION_DIALOG_FRAGMENT = 3
        val LOCATION_DIALOG_FRAGMENT = 4

        val DETAIL_CITY_DIALOG_FRAGMENT = 5
        val DETAIL_COMPANY_DIALOG_FRAGMENT = 6
        val DETAIL_POSITION_DIALOG_FRAGMENT = 7

        val DETAIL_DESCRIPTION = 8
        val DETAIL_LINKEDIN = 11

        val DETAIL_USER_TYPE = 13
        val DETAIL_USER_FULLNAME = 14

        const val RESULT_CODE_PROFILE = 6
    }

    /**
     * A null dialog is ignored.
     */
    override fun dismissDialog(@Nullable dialog: DialogFragment?) {
        dialog?.dismiss()
    }

    /**
     * Custom properties are checked first. Only when the dialog matches none of them does
     * dialogType choose between the name path and the userDetail fields.
     */
    override fun onReturnText(dialog: TextInputDialogFragment, dialogType: Int, text: String) {
        val selected = customProperties.getSelectedCustomProperty(dialog, dialogType)

        // No need to attempt to update user
        if (selected != null) {
            viewModel.setCustomProperties(dialog, selected, text)
            return
        }

        if (dialogType == DETAIL_USER_FULLNAME) {
            // The parts from splitFullName become the first name plus a space-joined last name.
            // For example, ["Mary", "Ann", "Lee"] gives firstName "Mary" and lastName "Ann Lee",
            // because a space goes in front of each part from index 2 on. A null result saves
            // nothing.
            val fullName = User.splitFullName(text)
            if (fullName != null) {
                var firstName = ""
                var lastName = ""

                fullName.forEachIndexed { index, s ->
                    if (index == 0) {
                        firstName = s
                    } else {
                        if (index >= 2) {
                            lastName += " "
                        }

                        lastName += s
                    }
                }

                userDetail?.name = firstName
                userDetail?.surname = lastName

                // The other fields come from the cached userDetail, and each falls back to "" when
                // userDetail is null.
                viewModel.updateUserInfo(
                        firstName,
                        lastName,
                        userDetail?.city ?: "",
                        userDetail?.phone ?: "",
                        userDetail?.company ?: "",
                        userDetail?.title ?: ""
                )
            }
        } else if (userDetail != null) {
            // Update the cached userDetail before saving it
            if (dialogType == DETAIL_CITY_DIALOG_FRAGMENT) {
                userDetail!!.city = text
            } else if (dialogType == DETAIL_COMPANY_DIALOG_FRAGMENT) {
                userDetail!!.company = text
            } else if (dialogType == DETAIL_POSITION_DIALOG_FRAGMENT) {
                userDetail!!.title= text
            } else if (dialogType == DETAIL_DESCRIPTION) {
                userDetail!!.bio = text
            } else if (dialogType == DETAIL_LINKEDIN) {
                userDetail!!.linkedin = text
            } else if (dialogType == PHONE_DIALOG_FRAGMENT) {
                userDetail!!.phone = text
            }

            viewModel.updateExtendedUserProfile(userDetail!!)
        }
    }

    /**
     * When the selection belongs to a custom property, the selected string is stored. Otherwise
     * the chosen position is saved as the user's typeId, so index 3 becomes "3".
     */
    override fun onReturnSingleSelection(dialog: RadioListDialogFragment, selectedString: String, index: Int, fragmentId: Int) {
        val selected = customProperties.getSelectedCustomProperty(dialog, fragmentId)

        // No need to attempt to update user
        if (selected != null) {
            viewModel.setCustomProperties(dialog, selected, selectedString)
            return
        }

        if (userDetail != null) {
            // Update the cached userDetail before saving it
            userDetail!!.typeId = index.toString()

            viewModel.updateExtendedUserProfile(userDetail!!)
        }
    }

    /**
     * The list passed in is changed in place: an empty selection becomes [""], so the custom
     * property receives a single empty value and is not left without a value.
     */
    override fun onReturnSelection(dialog: SelectionListDialogFragment, selectedString: ArrayList<String>, selectedIndexes: ArrayList<Int>, fragmentId: Int) {
        if (selectedString.isEmpty()) {
            // Pass an empty value when nothing is selected
            selectedString.add("")
        }

        val selected = customProperties.getSelectedCustomProperty(dialog, fragmentId)

        // No need to attempt to update user
        if (selected != null) {
            viewModel.setCustomProperties(dialog, selected, selectedString)
            return
        }

    }

    /**
     * Looks through every property of every custom property for the one whose label and propertyId
     * both equal the stored date dialog's. The picker's month is zero-based, so month 0 and day 5
     * give a value ending in "-01-05".
     */
    override fun onDateSet(@Nullable view: DatePicker?, year: Int, month: Int, dayOfMonth: Int) {
        customProperties.forEach { cp ->
            cp.properties?.forEach { property ->
                if (datePickerDialog?.label == property.label) {
                    if (datePickerDialog?.dialogId == property.propertyId) {
                        val value = String.format("%s-%02d-%02d", year, month + 1, dayOfMonth)

                        viewModel.setCustomProperties(null, property, value)
                    }
                }
            }
        }
    }

    // Return the profile to the calling activity
    override fun onBackPressed() {
        val returnIntent = this.createReturnIntent()
        if (parent == null) {
            this.setResult(Activity.RESULT_OK, returnIntent)
        } else {
            parent.setResult(Activity.RESULT_OK, returnIntent)
        }
        finish()
    }

    /**
     * The home (up) button takes the same path as back, so the caller receives the same result
     * intent.
     */
    override fun onOptionsItemSelected(menuItem: MenuItem): Boolean {
        when (menuItem.itemId) {
            // Respond to a click on the 'up' button in the action bar
            android.R.id.home -> {
                onBackPressed()
                return true
            }
        }

        return super.onOptionsItemSelected(menuItem)
    }

    /**
     * Caches the new detail and custom properties, then rebuilds the rows in this order: the
     * standard user rows, then each custom property's header and visible fields, then a footer
     * noting the required fields.
     */
    override fun updateUserDetailListView(profileInfo: MyProfileViewModel.ProfileInfo) {
        this.userDetail = profileInfo.userDetail
        this.customProperties = profileInfo.customProperties

        val options: ArrayList<Any> = arrayListOf()

        options.addAll(ProfileOptions.addUserPropertyItems(this,
                profileInfo.userDetail,
                false,
                true,
                false))

        // Process custom properties
        profileInfo.customProperties.forEach { customProperty ->
            var headerAdded = false

            customProperty.properties?.forEach { property ->
                if (property.showMemberProperty(false)) {
                    if (!headerAdded) {
                        options.add(customProperty.createHeaderItem())
                        headerAdded = true
                    }

                    options.add(property.createCustomOptionItem())
                }
            }
        }

        options.add(FooterItem(getString(R.string.profileUser_field_required)))

        adapter = ProfileOptionsAdapter(this, options)
        adapter.skillsEditted = skillsEditted

        // Keep the scroll position when replacing the adapter
        val state = listView.layoutManager?.onSaveInstanceState()
        listView.adapter = adapter
        listView.layoutManager?.onRestoreInstanceState(state)
    }

    /**
     * Only acts when a photo was picked in this activity. It reloads the circle image from the
     * local file.
     */
    override fun updatedProfilePic() {
        photoImageFile?.let {
            Picasso.with(this)
                    .load(File(it))
                    .into(profileCircleImageView)
        }
    }

    /**
     * Refreshes the header title from viewModel.getUser() and then rebuilds the whole list from the new
     * profile info.
     */
    override fun updatedUserInfo(profileInfo: MyProfileViewModel.ProfileInfo) {
        val titleTextView = findViewById<TextView>(R.id.titleTextView)
        titleTextView.text = viewModel.getUser().fullName

        updateUserDetailListView(profileInfo)
    }

    /**
     * Custom rows open a dialog chosen by property type. Standard rows are matched by their title
     * against the string resources. MultiOptionItem rows open the flex search screen with request
     * code 1, and titles that match nothing do nothing.
     */
    override fun onOptionItemClicked(position: Int) {
        val option = adapter.getItemAt(position)

        if (option is CustomOptionItem) {
            // This is a custom property. Display an appropriate dialog
            val propertyType = option.property.type
            val propertyId = option.property.propertyId
            // Falls back to the placeholder when the property has no value or an empty first
            // value. hidePlaceholder is then true, and it is also true when a real value happens
            // to equal the placeholder text.
            var curValue = option.property.values.firstOrNull()?.value ?: ""

            if (curValue.isEmpty()) {
                curValue = option.property.placeholder
            }

            val hidePlaceholder = (curValue == option.property.placeholder)

            when (propertyType) {
                "date" ->  {
                    // The picker starts at the property's selected date and keeps its label and
                    // id, which onDateSet uses to find the property again.
                    val selectedDate = option.property.getSelectedDate(this)
                    datePickerDialog = CustomDatePickerDialog(this,
                            this,
                            R.style.DatePickerDialogTheme,
                            selectedDate.get(Calendar.YEAR),
                            selectedDate.get(Calendar.MONTH),
                            selectedDate.get(Calendar.DAY_OF_MONTH),
                            option.property.label,
                            option.property.propertyId)
                    datePickerDialog?.show()
                }
                "select" -> {
                    fragmentManager.createRadioListDialog(
                            option.property.label,
                            option.property.description,
                            option.property.getOptionList(),
                            option.property.getSelectedValueIndex().toString(),
                            propertyId)
                }
                "multiple" -> {
                    fragmentManager.createSelectionListDialog(
                            option.property.label,
                            option.property.description,
                            option.property.getOptionList(),
                            option.property.getSelectedValueIndexes(),
                            propertyId,
                            !option.property.isRequired())
                }
                else -> {
                    fragmentManager.createCustomPropertyTextInputDialog(
                            option.property.label,
                            option.property.description,
                            curValue,
                            propertyId,
                            !option.property.isRequired(),
                            hidePlaceholder,
                            option.property.getTextInputType(),
                            option.property.getSingleLineMode(),
                            option.property.rules
                    )
                }
            }
        } else if (option is OptionItem) {
            when {
                option.title == getString(R.string.profileOptionCity) -> {
                    fragmentManager.createTextInputDialog(
                            getString(R.string.profileOptionDialogTitleCity),
                            getString(R.string.profileOptionDialogCityName),
                            option.subtitle,
                            DETAIL_CITY_DIALOG_FRAGMENT,
                            !option.isRequired)
                }
                option.title == getString(R.string.profileOptionCompany) -> {
                    fragmentManager.createTextInputDialog(
                            getString(R.string.profileOptionDialogTitleCompany),
                            getString(R.string.profileOptionDialogCompanyName),
                            option.subtitle,
                            DETAIL_COMPANY_DIALOG_FRAGMENT,
                            !option.isRequired)
                }
                option.title == getString(R.string.profileOptionPosition) -> {
                    fragmentManager.createTextInputDialog(
                            getString(R.string.profileOptionDialogTitlePosition),
                            getString(R.string.profileOptionDialogPositionName),
                            option.subtitle,
                            DETAIL_POSITION_DIALOG_FRAGMENT,
                            !option.isRequired)
                }
                option.title == getString(R.string.profileOptionDescription) -> {
                    fragmentManager.createTextInputDialog(
                            getString(R.string.profileOptionDialogTitleDescription),
                            getString(R.string.profileOptionDialogDescription),
                            if (option.subtitle == getString(R.string.profileOptionNoDescription)) "" else option.subtitle,
                            DETAIL_DESCRIPTION,
                            !option.isRequired)
                }
                option.title == getString(R.string.profileOptionConnectLinkedIn) -> {
                    fragmentManager.createTextInputDialog(
                            getString(R.string.profileOptionDialogTitleLinkedin),
                            getString(R.string.profileOptionDialogLinkedin),
                            if (option.subtitle == getString(R.string.profileOptionNoConnectLinkedIn)) "" else option.subtitle,
                            DETAIL_LINKEDIN,
                            !option.isRequired)
                }
                option.title == getString(R.string.profileOptionPhone) -> {
                    fragmentManager.createTextInputDialog(
                            getString(R.string.profileOptionDialogTitlePhoneNumber),
                            getString(R.string.profileOptionDialogPhoneNumber),
                            if (option.subtitle == getString(R.string.profileOptionNoPhone)) "" else option.subtitle,
                            PHONE_DIALOG_FRAGMENT,
                            !option.isRequired, false, InputType.TYPE_CLASS_PHONE)
                }
            }
        } else if (option is MultiOptionItem) {
            OptixNavUtils.Misc.openFlexSearch(
                    this,
                    option.subOptionsArray,
                    1)
        }
    }

    /**
     * Shows the error as a long toast and then closes the screen, so no result intent is set.
     */
    override fun finishWithError(error: String) {
        Toast.makeText(this, error, Toast.LENGTH_LONG).show()
        finish()
    }

    /**
     * instant is passed straight through to the GenericActivity loading-screen helpers.
     */
    override fun showRefreshing(refreshing: Boolean, instant: Boolean) {
        if (refreshing) {
            this.showLoadingScreen(instant)
        } else {
            this.hideLoadingScreen(instant)
        }
    }

    /**
     * Joins the message and the detail as "message. detail"; the code is not shown to the user.
     */
    override fun showError(code: Int, message: String, detail: String) {
        Toast.makeText(this, "$message. $detail", Toast.LENGTH_LONG).show()
    }

    override fun MultiOptionItemChanged(multiOptionItem: MultiOptionItem?) {
    }
}
