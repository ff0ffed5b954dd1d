/*
 * Lets a signed-in member view and edit their private profile details in a scrolling list, and
 * sends each edit to a view model that stores it and pushes fresh data back. The activity acts as
 * the view of MyPrivateDetailLifeCycle: the view model delivers ProfileInfo through
 * updateUserDetailListView or updatedUserInfo, and the activity caches the UserDetail and custom
 * properties it receives. Tapping a row opens a text, radio, multi-select or date dialog, or
 * another screen. The dialog callbacks then change the cached UserDetail or resolve a custom
 * property and hand the new value back to the view model. No edit can take effect until the first
 * ProfileInfo has arrived, because the callbacks work on the cached copies.
 */
package prilatia.net.optixapp.user.ui

import android.app.Activity
import android.app.DatePickerDialog
import android.app.DialogFragment
import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.InputType
import android.view.MenuItem
import android.widget.DatePicker
import android.widget.TextView
import android.widget.Toast
import java.util.Calendar
import javax.inject.Inject
import prilatia.net.optixapp.R
import prilatia.net.optixapp.PrilatiaApplication
import prilatia.net.optixapp.activities.GenericActivity
import prilatia.net.optixapp.adapters.CustomOptionItem
import prilatia.net.optixapp.adapters.FooterItem
import prilatia.net.optixapp.adapters.HeaderItem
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
import prilatia.net.optixapp.utilities.OptixNavUtils
import prilatia.net.optixapp.venue.VenueRepository

class MyPrivateDetailActivity : GenericActivity(),
        TextInputDialogFragment.TextInputDialogInterface,
        RadioListDialogFragment.RadioListDialogInterface,
        SelectionListDialogFragment.SelectionListDialogInterface,
        DatePickerDialog.OnDateSetListener,
        ProfileOptionsAdapter.ProfileOptionEvents,
        MyPrivateDetailLifeCycle.View {

    private lateinit var adapter: ProfileOptionsAdapter
    /**
     * Kept as a field so onDateSet can read the label and dialogId of the picker that was opened
     * and match them to a custom property.
     */
    var datePickerDialog: CustomDatePickerDialog? = null
    private lateinit var listView: RecyclerView
    /**
     * Holds the layout manager's scroll state only while the adapter is being swapped in
     * updateUserDetailListView.
     */
    private var recyclerViewState: Parcelable? = null

    /**
     * Null until the view model delivers profile info, and edits made through the callbacks are
     * dropped while it is null.
     */
    private var userDetail: UserDetail? = null

    @Inject
    lateinit var userRepository: UserRepository

    @Inject
    lateinit var venueRepository: VenueRepository

    private lateinit var viewModel: MyPrivateDetailLifeCycle.ViewModel

    /**
     * Starts empty, so before the first load no dialog result resolves to a custom property.
     */
    private var customProperties: List<CustomProperty> = emptyList()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_my_private_detail)

        // Injection must run before the view model is built, since it reads the lateinit
        // repositories and would throw if they were not yet set.
        PrilatiaApplication.appComponent(this).inject(this)
        viewModel = MyPrivateDetailViewModel(
                PrilatiaApplication.instance(this),
                userRepository,
                venueRepository
        )
        // The view is attached before any request, and listView is assigned before getProfileInfo,
        // so profile data delivered back can be shown at once.
        viewModel.onViewAttached(this)

        setupDefaultToolbar(R.string.drawer_item_your_private_detail)

        listView = findViewById(R.id.profileOptionsListView)
        listView.layoutManager = LinearLayoutManager(this)

        viewModel.getProfileInfo()
    }

    /**
     * Only delegates to the superclass; no state of this activity is written to the bundle.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
    }

    override fun onDestroy() {
        // Detaches before super.onDestroy so the view model stops calling back into a dying
        // activity.
        viewModel.onViewDetached()
        super.onDestroy()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Only a successful result of the flex search is handled; the chip list then
        // replaces the user's skills.
        if (resultCode == Activity.RESULT_OK && requestCode == FlexSearchActivity.FLEX_SEARCH_RESULT) {
            val bundle: Bundle? = data?.extras

            bundle?.getStringArrayList("saved_chips")?.let { chips ->
                userDetail?.let { ud ->

                    var c = ""
                    // Joins the chips with commas and no spaces: the list "Java", "Kotlin" becomes
                    // "Java,Kotlin", and an empty list stays "".
                    chips.forEachIndexed { index, chip ->
                        c = when {
                            index == 0 -> chip
                            else -> "$c,$chip"
                        }
                    }
                    //скиллы обязательны
                    if (ProfileOptions.isFieldRequired(this, "profile.skills") && c.isEmpty()) {
                        Toast.makeText(this, "Skills are required and cannot be empty", Toast.LENGTH_LONG).show()
                        // Returning here keeps the old skills, sends no update, and also skips the
                        // super call below.
                        return
                    }
                    ud.skills = c
                    viewModel.updateExtendedUserProfile(ud)
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data)
    }

    override fun dismissDialog(dialog: DialogFragment?) {
        dialog?.dismiss()
    }

    override fun onReturnText(dialog: TextInputDialogFragment, dialogType: Int, text: String) {

        // A dialog result is first matched against the custom properties; only when no property
        // matches is dialogType read as one of the built-in profile fields.
        customProperties.getSelectedCustomProperty(dialog, dialogType)?.let { p ->
            viewModel.setCustomProperties(dialog, p, text)

        } ?: run {
            // if not custom property - execute on basic properties
            if (dialogType == MyProfileActivity.DETAIL_USER_FULLNAME) {
                // Parts after the first make up the surname. For the parts A, B, C, the name is
                // "A" and the surname is "B C": index 1 is appended bare and each later part is
                // added with a leading space.
                User.splitFullName(text)?.let { nameSurnameSplit ->

                    var name = ""
                    var surname = ""

                    nameSurnameSplit.forEachIndexed { index, s ->
                        when {
                            index == 0 -> name = s

                            index < 2 -> surname += s

                            else -> {
                                surname += " "
                                surname += s
                            }
                        }
                    }

                    userDetail?.name = name
                    userDetail?.surname = surname

                    // The other fields sent with the name keep their current values, or "" when
                    // userDetail is null, so only the name and surname change.
                    val city = userDetail?.city ?: ""
                    val phone = userDetail?.phone ?: ""
                    val company = userDetail?.company ?: ""
                    val position = userDetail?.title ?: ""

                    viewModel.updateUserInfo(name, surname, city, phone, company, position)
                }
            } else {
                // Only the branch matching dialogType sets a field, but the whole UserDetail is
                // sent to the view model even when no branch matched.
                userDetail?.let { ud ->
                    when (dialogType) {

                        MyProfileActivity.DETAIL_CITY_DIALOG_FRAGMENT -> ud.city = text

                        MyProfileActivity.DETAIL_COMPANY_DIALOG_FRAGMENT -> ud.company = text

                        MyProfileActivity.DETAIL_POSITION_DIALOG_FRAGMENT -> ud.title = text

                        MyProfileActivity.DETAIL_DESCRIPTION -> ud.bio = text

                        MyProfileActivity.DETAIL_LINKEDIN -> ud.linkedin = text

                        MyProfileActivity.PHONE_DIALOG_FRAGMENT -> ud.phone = text
                    }
                    viewModel.updateExtendedUserProfile(ud)
                }
            }
        }
    }

    override fun onReturnSingleSelection(dialog: RadioListDialogFragment, selectedString: String, index: Int, fragmentId: Int) {

        customProperties.getSelectedCustomProperty(dialog, fragmentId)?.let { p ->
            viewModel.setCustomProperties(dialog, p, selectedString)

        } ?: run {
            // not a custom property: the selected index is stored as the user type
            userDetail?.let { ud ->
                ud.typeId = "$index"
                // For example, picking the third option stores typeId "2".
                viewModel.updateExtendedUserProfile(ud)
            }
        }
    }

    override fun onReturnSelection(dialog: SelectionListDialogFragment, selectedString: ArrayList<String>, selectedIndexes: ArrayList<Int>, fragmentId: Int) {

        // An empty choice is sent on as a single empty string rather than an empty list;
        // selections that match no custom property are ignored.
        if (selectedString.isEmpty()) {
            selectedString.add("")
        }

        customProperties.getSelectedCustomProperty(dialog, fragmentId)?.let { p ->
            viewModel.setCustomProperties(dialog, p, selectedString)

        }
    }

    override fun onDateSet(view: DatePicker?, year: Int, month: Int, dayOfMonth: Int) {
        // Every sub-property whose label and id match the open picker gets the date, and the value
        // passed is null where other callbacks pass their dialog.
        customProperties.forEach { property ->
            property.properties?.forEach { p ->
                if (datePickerDialog?.label == p.label && datePickerDialog?.dialogId == p.propertyId) {
                    // month should be + 1 because January is represented as 0
                    val result = String.format("%s-%02d-%02d", year, month + 1, dayOfMonth)
                    viewModel.setCustomProperties(null, p, result)
                }
            }
        }

    }

    override fun onOptionsItemSelected(menuItem: MenuItem): Boolean {
        return when (menuItem.itemId) {
            android.R.id.home -> {
                onBackPressed()
                true
            }
            else -> super.onOptionsItemSelected(menuItem)
        }
    }

    /**
     * Rebuilds the whole list in a fixed order: account header, email row, standard profile rows,
     * custom property groups, then the required-field footer.
     */
    override fun updateUserDetailListView(profileInfo: MyPrivateDetailViewModel.ProfileInfo) {
        userDetail = profileInfo.userDetail
        this.customProperties = profileInfo.customProperties

        val options = ArrayList<Any>()

        options.add(HeaderItem(title = getString(R.string.PrivateDetail_account_title)))

        // EMAIL MUST ALWAYS SHOW
        options.add(
                when {
                    // The email row always appears, with placeholder text when there is no email,
                    // and the values -1 and false are passed to it.
                    AppUtil.isNull(userDetail?.email) -> OptionItem(getString(R.string.PrivateDetail_email), getString(R.string.PrivateDetail_no_email), -1, false)
                    else -> OptionItem(getString(R.string.PrivateDetail_email), userDetail?.email, -1, false)
                }
        )

        options.addAll(
                ProfileOptions.addUserPropertyItems(this, profileInfo.userDetail, highlightRequiredField = false, isPublic = false, isOnBoarding = false)
        )

        // DODATKOVE PROPERTIES
        profileInfo.customProperties.forEach { p ->
            p.properties?.let { subProperties ->
                // add header if exists non hidden
                var existsNonHidden = false
                // A group header is added once, just before the first sub-property that
                // showMemberProperty(false) lets through, so groups with no visible entries leave
                // no header.
                subProperties.forEach { sp ->
                    if (sp.showMemberProperty(false)) {
                        if (!existsNonHidden) {
                            existsNonHidden = true
                            options.add(p.createHeaderItem())
                        }

                        options.add(sp.createCustomOptionItem())
                    }
                }
            }
        }

        // ADD FOOTER
        options.add(FooterItem(getString(R.string.profileUser_field_required)))

        // A new adapter is created on every refresh, so positions passed to onOptionItemClicked
        // always refer to the latest list.
        adapter = ProfileOptionsAdapter(this, options)
        // Saving the layout manager state before swapping adapters and restoring it after keeps
        // the scroll position when the list is rebuilt after an edit.
        recyclerViewState = listView.layoutManager.onSaveInstanceState()
        listView.adapter = adapter
        listView.layoutManager.onRestoreInstanceState(recyclerViewState)
    }

    override fun updatedUserInfo(profileInfo: MyPrivateDetailViewModel.ProfileInfo) {
        // The header title comes from the view model's user, not from the ProfileInfo passed in;
        // the list is then rebuilt from that ProfileInfo.
        findViewById<TextView>(R.id.titleTextView).text = viewModel.getUser().fullName
        updateUserDetailListView(profileInfo)
    }

    override fun onOptionItemClicked(position: Int) {

        // Rows are dispatched by item class; a header or footer, or any other type, does nothing
        // on tap.
        when (val item = adapter.getItemAt(position)) {
            is CustomOptionItem -> {
                val propertyType = item.property.type
                val propertyId = item.property.propertyId

                // The dialog is seeded with the first stored value or, if there is none, the
                // placeholder. forceHidePlaceHolder is true exactly when the placeholder was used,
                // so the dialog can hide it instead of treating it as input.
                val value = item.property.values.firstOrNull()?.value ?: item.property.placeholder
                val forceHidePlaceHolder = value == item.property.placeholder

                // The property type picks the dialog: "select" gives a radio list, "multiple" a
                // checklist, and "date" a date picker. Any other type gets a text input carrying
                // the property's input type, line mode and rules. Each dialog gets propertyId,
                // which its result callback uses to find the property again.
                when (propertyType) {
                    "select" -> createRadioListDialog(fragmentManager, item.property.label, item.property.description, item.property.getOptionList(), item.property.getSelectedValueIndex().toString(), propertyId)
                    "multiple" -> createSelectionListDialog(fragmentManager, item.property.label, item.property.description, item.property.getOptionList(), item.property.getSelectedValueIndexes(), propertyId, item.property.isRequired().not())

                    "date" -> {
                        // The picker opens on the property's current date as computed by
                        // getSelectedDate; the picker result arrives in onDateSet.
                        val selectedDate = item.property.getSelectedDate(this)
                        datePickerDialog = CustomDatePickerDialog(
                                context = this,
                                callBack = this,
                                themeResId = R.style.DatePickerDialogTheme,
                                year = selectedDate.get(Calendar.YEAR),
                                monthOfYear = selectedDate.get(Calendar.MONTH),
                                dayOfMonth = selectedDate.get(Calendar.DAY_OF_MONTH),
                                label = item.property.label,
                                dialogId = item.property.propertyId
                        )
                        datePickerDialog?.show()
                    }

                    else -> createCustomPropertyTextInputDialog(fragmentManager, item.property.label, item.property.description, value, propertyId, item.property.isRequired().not(), forceHideValue = forceHidePlaceHolder, type = item.property.getTextInputType(), singleLineMode = item.property.getSingleLineMode(), rules = item.property.rules)
                }
            }

            is OptionItem -> {
                val subTitle = item.subtitle
                val title = item.title
                // Standard rows are matched by their displayed title against string resources, so
                // a title that matches none of them opens nothing.
                when (title) {
                    getString(R.string.profileOptionCity) -> {
                        val city0 = getString(R.string.profileOptionDialogTitleCity)
                        val honorifics = getString(R.string.profileOptionDialogCityName)
                        // Each text dialog gets the MyProfileActivity constant that onReturnText
                        // later uses to decide which UserDetail field to set.
                        createTextInputDialog(fragmentManager, city0, honorifics, subTitle, MyProfileActivity.DETAIL_CITY_DIALOG_FRAGMENT, item.isRequired.not(), false, 0)
                    }
                    getString(R.string.profileOptionCompany) -> {
                        val company0 = getString(R.string.profileOptionDialogTitleCompany)
                        val honorifics = getString(R.string.profileOptionDialogCompanyName)
                        createTextInputDialog(fragmentManager, company0, honorifics, subTitle, MyProfileActivity.DETAIL_COMPANY_DIALOG_FRAGMENT, item.isRequired.not(), false, 0)
                    }
                    getString(R.string.profileOptionPosition) -> {
                        val company0 = getString(R.string.profileOptionDialogTitlePosition)
                        val honorifics = getString(R.string.profileOptionDialogPositionName)
                        createTextInputDialog(fragmentManager, company0, honorifics, subTitle, MyProfileActivity.DETAIL_POSITION_DIALOG_FRAGMENT, item.isRequired.not(), false, 0)
                    }
                    getString(R.string.profileOptionDescription) -> {
                        val description0 = getString(R.string.profileOptionDialogTitleDescription)
                        val description1 = getString(R.string.profileOptionDialogDescription)
                        // A subtitle equal to the "no description" placeholder is swapped for "",
                        // so the dialog opens empty instead of showing the placeholder as text.
                        // City, company and position pass their subtitle unchanged.
                        val ls = if (subTitle == getString(R.string.profileOptionNoDescription)) "" else subTitle
                        createTextInputDialog(fragmentManager, description0, description1, ls, MyProfileActivity.DETAIL_DESCRIPTION, item.isRequired.not(), false, 0)
                    }
                    getString(R.string.profileOptionConnectLinkedIn) -> {
                        val linkedInUrl0 = getString(R.string.profileOptionDialogTitleLinkedin)
                        val linkedInUrl1 = getString(R.string.profileOptionDialogLinkedin)

                        val linkedInUrlString = if (subTitle == getString(R.string.profileOptionNoConnectLinkedIn)) "" else subTitle

                        createTextInputDialog(fragmentManager, linkedInUrl0, linkedInUrl1, linkedInUrlString, MyProfileActivity.DETAIL_LINKEDIN, item.isRequired.not(), false, 0)
                    }

                    getString(R.string.profileOptionPhone) -> {
                        val telephoneNumber0 = getString(R.string.profileOptionDialogTitlePhoneNumber)
                        val telephoneNumber1 = getString(R.string.profileOptionDialogPhoneNumber)
                        val phoneString = if (subTitle == getString(R.string.profileOptionNoPhone)) "" else subTitle
                        // Only the phone dialog asks for a phone keyboard; the others pass 0 for
                        // the input type.
                        createTextInputDialog(fragmentManager, telephoneNumber0, telephoneNumber1, phoneString, MyProfileActivity.PHONE_DIALOG_FRAGMENT, item.isRequired.not(), false, InputType.TYPE_CLASS_PHONE)
                    }
                }
            }

            is MultiOptionItem -> handleMultiOption(item)
        }
    }

    override fun MultiOptionItemChanged(multiOptionItem: MultiOptionItem?) {
    }

    /**
     * Opens the flex search screen with the item's sub-options, as a user-skill search.
     */
    private fun handleMultiOption(multiOptionItem: MultiOptionItem) = OptixNavUtils.Misc.openFlexSearch(this, multiOptionItem.subOptionsArray, FlexSearchActivity.FLEX_SEARCH_TYPE_USER_SKILL)

    /**
     * Shows the error, then closes the screen.
     */
    override fun finishWithError(error: String) {
        Toast.makeText(this, error, Toast.LENGTH_LONG).show()
        finish()
    }

    /**
     * The instant flag is passed unchanged to the base class's loading-screen show or hide.
     */
    override fun showRefreshing(refreshing: Boolean, instant: Boolean) {
        when (refreshing) {
            true -> showLoadingScreen(instant)
            else -> hideLoadingScreen(instant)
        }
    }

    override fun showError(code: Int, message: String, detail: String) {
        // Message and detail are shown together in a single long toast, and the screen stays open.
        Toast.makeText(this, "$message. $detail", Toast.LENGTH_LONG).show()
    }
}
