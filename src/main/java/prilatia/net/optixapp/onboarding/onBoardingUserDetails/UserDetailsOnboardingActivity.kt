/*
 * Runs the onboarding screen where a user fills in standard profile fields and venue-defined
 * custom properties, then hands the edited data back to the caller as an activity result. onCreate
 * injects the repositories, builds the view model from the launching intent and attaches this
 * activity as its View. updateUserDetailListView rebuilds the whole list from the view model's
 * state, and tapping a row opens a dialog chosen by the row's type. Each dialog callback routes
 * its value to a view model save method, and the View callbacks let the view model refresh the
 * list, show messages or close. Leaving by Next, Up or Back always goes through onBackPressed,
 * which sets the result.
 */
package prilatia.net.optixapp.onboarding.onBoardingUserDetails

import android.app.Activity
import android.app.DatePickerDialog
import android.app.DialogFragment
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.InputType
import android.view.MenuItem
import android.widget.Button
import android.widget.DatePicker
import android.widget.Toast

import java.util.Calendar

import javax.inject.Inject

import prilatia.net.optixapp.R
import prilatia.net.optixapp.PrilatiaApplication
import prilatia.net.optixapp.activities.GenericActivity
import prilatia.net.optixapp.adapters.CustomOptionItem
import prilatia.net.optixapp.adapters.FooterItem
import prilatia.net.optixapp.adapters.MultiOptionItem
import prilatia.net.optixapp.adapters.OptionItem
import prilatia.net.optixapp.adapters.ProfileOptionsAdapter
import prilatia.net.optixapp.dataModels.CustomProperty
import prilatia.net.optixapp.dataModels.ProfileOptions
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
import prilatia.net.optixapp.onboarding.model.OnBoardingAssets
import prilatia.net.optixapp.teams.ui.FlexSearchActivity
import prilatia.net.optixapp.user.UserRepository
import prilatia.net.optixapp.user.ui.MyProfileActivity
import prilatia.net.optixapp.utilities.OptixNavUtils
import prilatia.net.optixapp.venue.VenueRepository

class UserDetailsOnboardingActivity : GenericActivity(),
    UserDetailsOnboardingLifeCycle.View, TextInputDialogFragment.TextInputDialogInterface,
    RadioListDialogFragment.RadioListDialogInterface,
    SelectionListDialogFragment.SelectionListDialogInterface,
    DatePickerDialog.OnDateSetListener,
    ProfileOptionsAdapter.ProfileOptionEvents {

    /**
     * Built in onCreate; being lateinit, any use before onCreate throws.
     */
    private lateinit var viewModel: UserDetailsOnboardingLifeCycle.ViewModel

    /**
     * Set by the app component injection in onCreate and passed to the view model, so injection
     * must come before the view model is built.
     */
    @Inject
    lateinit var userRepository: UserRepository

    @Inject
    lateinit var venueRepository: VenueRepository

    private lateinit var listView: RecyclerView
    /**
     * Replaced on every list rebuild, so onOptionItemClicked always reads positions from the list
     * currently on screen.
     */
    private lateinit var adapter: ProfileOptionsAdapter
    /**
     * Holds the most recently opened date dialog; onDateSet uses its label and dialogId to find
     * the property to save. Null until a date row is first tapped.
     */
    var datePickerDialog: CustomDatePickerDialog? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_user_detail_onboarding)

        // Must run before the view model is built, because the constructor reads the injected
        // repositories and lateinit fields would throw if unset.
        PrilatiaApplication.appComponent(this).inject(this)

        viewModel = UserDetailsOnboardingViewModel(
            intent,
            PrilatiaApplication.instance(this), userRepository, venueRepository
        )
        // Attached before the first updateScreen so the view model has a View to call back into.
        viewModel.onViewAttached(this)

        setupDefaultToolbar("User detail")
        listView = findViewById(R.id.profileOptionsListView)
        listView.layoutManager = LinearLayoutManager(this)

        val nextBTN = findViewById<Button>(R.id.nextButton)
        nextBTN.setOnClickListener {
            // Missing required fields keep the user on the screen and rebuild the list with
            // highlighting; otherwise leaving goes through onBackPressed so the result intent is
            // set.
            if (viewModel.isMissingRequiredField()) {
                Toast.makeText(this, "Please fill out all of the required fields.", Toast.LENGTH_LONG).show()
                updateScreen(true)
            } else {
                onBackPressed()
            }
        }

        // First build uses the interface's default for highlightRequiredField.
        updateScreen()
    }

    override fun onDestroy() {
        viewModel.onViewDetached()
        super.onDestroy()
    }

    override fun updateScreen(highlightRequiredField: Boolean) {
        updateUserDetailListView(viewModel.customProperties, highlightRequiredField)
    }

    /**
     * Builds a flat mixed list: standard user property items first, then each custom property
     * group, then a footer. A group adds its header only if at least one of its properties passes
     * showMemberProperty(true). For example, a group with three properties of which two are shown
     * yields a header plus two items, and a group with none shown adds nothing.
     */
    private fun updateUserDetailListView(
        customProperties: ArrayList<CustomProperty>,
        highlightRequiredField: Boolean
    ) {
        val adapterArray = ArrayList<Any>()

        val userDetails = viewModel.userDetails

        adapterArray.addAll(
            ProfileOptions.addUserPropertyItems(
                this, userDetails, highlightRequiredField, viewModel.isPublic, true
            )
        )

        for (customProperty in customProperties) {
            // Reset per group so each header appears at most once, just before that group's first
            // visible property.
            var hasAdHeader = false
            val properties = customProperty.properties
            if (properties != null) {
                for (property in properties) {
                    if (property.showMemberProperty(true)) {
                        if (!hasAdHeader) {
                            hasAdHeader = true
                            adapterArray.add(customProperty.createHeaderItem())
                        }
                        adapterArray.add(property.createCustomOptionItem(highlightRequiredField = highlightRequiredField))
                    }
                }
            }
        }

        // Always the last row, whatever the groups contained.
        adapterArray.add(FooterItem(getString(R.string.profileUser_field_required)))

        // Create the adapter to convert the array to views
        adapter = ProfileOptionsAdapter(this, adapterArray)

        // Keep the scroll position across the adapter swap
        val listState = listView.layoutManager.onSaveInstanceState()
        listView.adapter = adapter
        listView.layoutManager.onRestoreInstanceState(listState)
    }

    /**
     * Dispatches on the row's class: custom property rows open a dialog by property type, standard
     * rows open a text dialog by title, and the multi-option row opens the flex search screen.
     */
    override fun onOptionItemClicked(position: Int) {
        val item = adapter.getItemAt(position)
        if (item is CustomOptionItem) {
            val propertyItem = item
            val type = propertyItem.property.type
            val id = propertyItem.property.propertyId
            // Falls back to the placeholder when no value is stored, and showHint marks that case.
            // With no values and placeholder "Enter", value is "Enter" and showHint is true; a
            // stored value equal to the placeholder also gives true.
            val value = propertyItem.property.values.firstOrNull()?.value ?: propertyItem.property.placeholder
            val showHint = value == propertyItem.property.placeholder
            // "multiple" opens a multi-select list with the current indexes, "select" a radio list
            // with the current index as a string, "date" a date picker, and every other type a
            // text input with the property's input type, line mode and rules.
            when (type) {
                "multiple" -> createSelectionListDialog(
                    fragmentManager,
                    propertyItem.property.label,
                    propertyItem.property.description,
                    propertyItem.property.getOptionList(),
                    propertyItem.property.getSelectedValueIndexes(),
                    id,
                    !propertyItem.property.isRequired()
                )

                "select" -> createRadioListDialog(
                    fragmentManager,
                    propertyItem.property.label,
                    propertyItem.property.description,
                    propertyItem.property.getOptionList(),
                    propertyItem.property.getSelectedValueIndex().toString() + "",
                    id
                )

                "date" -> {
                    // Seeds the picker with the property's current selected date.
                    val c = propertyItem.property.getSelectedDate(this)
                    // Kept in the field so onDateSet can tell which property the chosen date
                    // belongs to.
                    datePickerDialog = CustomDatePickerDialog(
                        this,
                        this,
                        R.style.DatePickerDialogTheme,
                        c.get(Calendar.YEAR),
                        c.get(Calendar.MONTH),
                        c.get(Calendar.DAY_OF_MONTH),
                        propertyItem.property.label,
                        propertyItem.property.propertyId
                    )
                    datePickerDialog?.show()

                }

                else -> createCustomPropertyTextInputDialog(
                    fragmentManager,
                    propertyItem.property.label,
                    propertyItem.property.description,
                    value,
                    id,
                    !propertyItem.property.isRequired(),
                    showHint,
                    propertyItem.property.getTextInputType(),
                    propertyItem.property.getSingleLineMode(),
                    propertyItem.property.rules
                )
            }
        } else if (item is OptionItem) {
            val optionItem = item
            val optionSubtitle = item.subtitle
            val optionTitle = item.title

            // Standard rows are recognised only by comparing their title with localized string
            // resources, so a title differing from the resource text opens nothing. The
            // MyProfileActivity constants passed as dialog ids are what onReturnText switches on.
            when {
                optionTitle == getString(R.string.profileOptionCity) -> fragmentManager.createTextInputDialog(
                    getString(R.string.profileOptionDialogTitleCity),
                    getString(R.string.profileOptionDialogCityName),
                    item.subtitle,
                    MyProfileActivity.DETAIL_CITY_DIALOG_FRAGMENT,
                    !optionItem.isRequired
                )

                optionTitle == getString(R.string.profileOptionCompany) -> fragmentManager.createTextInputDialog(
                    getString(R.string.profileOptionDialogTitleCompany),
                    getString(R.string.profileOptionDialogCompanyName),
                    item.subtitle,
                    MyProfileActivity.DETAIL_COMPANY_DIALOG_FRAGMENT,
                    !optionItem.isRequired
                )

                optionTitle == getString(R.string.profileOptionPosition) -> fragmentManager.createTextInputDialog(
                    getString(R.string.profileOptionDialogTitlePosition),
                    getString(R.string.profileOptionDialogPositionName),
                    item.subtitle,
                    MyProfileActivity.DETAIL_POSITION_DIALOG_FRAGMENT,
                    !optionItem.isRequired
                )

                optionTitle == getString(R.string.profileOptionDescription) -> {
                    // The "no description" placeholder text is swapped for an empty string so the
                    // dialog opens blank rather than prefilled with it.
                    val mSubtitle = if (optionSubtitle == getString(R.string.profileOptionNoDescription)) "" else optionSubtitle
                    fragmentManager.createTextInputDialog(
                        getString(R.string.profileOptionDialogTitleDescription),
                        getString(R.string.profileOptionDialogDescription),
                        mSubtitle,
                        MyProfileActivity.DETAIL_DESCRIPTION,
                        !optionItem.isRequired
                    )
                }

                optionTitle == getString(R.string.profileOptionConnectLinkedIn) -> {
                    val mSubtitle = if (optionSubtitle == getString(R.string.profileOptionNoConnectLinkedIn)) "" else optionSubtitle
                    fragmentManager.createTextInputDialog(
                        getString(R.string.profileOptionDialogTitleLinkedin),
                        getString(R.string.profileOptionDialogLinkedin),
                        mSubtitle,
                        MyProfileActivity.DETAIL_LINKEDIN,
                        !optionItem.isRequired
                    )
                }

                optionTitle == getString(R.string.profileOptionPhone) -> {
                    val mSubtitle = if (optionSubtitle == getString(R.string.profileOptionNoPhone)) "" else optionSubtitle
                    // The phone dialog also passes false and a phone input type so the keyboard
                    // suits numbers.
                    fragmentManager.createTextInputDialog(
                        getString(R.string.profileOptionDialogTitlePhoneNumber),
                        getString(R.string.profileOptionDialogPhoneNumber),
                        mSubtitle,
                        MyProfileActivity.PHONE_DIALOG_FRAGMENT,
                        !optionItem.isRequired,
                        false,
                        InputType.TYPE_CLASS_PHONE
                    )
                }
            }
        } else if (item is MultiOptionItem) {
            val extraOptionItem = item
            // Start new activity for tags
            val optionsArray = extraOptionItem.subOptionsArray
            // Passes the row's sub-options to the flex search screen, as a user-skill search.
            OptixNavUtils.Misc.openFlexSearch(this, optionsArray, FlexSearchActivity.FLEX_SEARCH_TYPE_USER_SKILL)
        }

    }

    override fun MultiOptionItemChanged(multiOptionItem: MultiOptionItem?) {

    }

    override fun dismissDialog(dialog: DialogFragment?) {
        dialog?.dismiss()
    }

    /**
     * A custom property matched from the dialog and dialogType is saved and the method returns,
     * leaving the built-in fields untouched. Otherwise it needs non-null user details, sets the
     * field chosen by dialogType and sends the whole object. An unmatched dialogType changes no
     * field but still sends the update.
     */
    override fun onReturnText(dialog: TextInputDialogFragment, dialogType: Int, text: String) {

        val cp = viewModel.customProperties.getSelectedCustomProperty(dialog, dialogType)
        if (cp != null) {
            viewModel.saveCustomProperties(dialog, cp, text)
            return
        }

        val userDetails = viewModel.userDetails ?: return

        when (dialogType) {
            MyProfileActivity.DETAIL_CITY_DIALOG_FRAGMENT -> userDetails.city = text
            MyProfileActivity.DETAIL_COMPANY_DIALOG_FRAGMENT -> userDetails.company = text
            MyProfileActivity.DETAIL_POSITION_DIALOG_FRAGMENT -> userDetails.title = text
            MyProfileActivity.DETAIL_DESCRIPTION -> userDetails.bio = text
            MyProfileActivity.DETAIL_LINKEDIN -> userDetails.linkedin = text
            MyProfileActivity.PHONE_DIALOG_FRAGMENT -> userDetails.phone =text
        }
        viewModel.updateExtendedUserProfile(dialog, userDetails)

    }

    /**
     * Only custom properties use radio lists, so an unmatched fragmentId is ignored.
     */
    override fun onReturnSingleSelection(
        dialog: RadioListDialogFragment,
        selectedString: String,
        index: Int,
        fragmentId: Int
    ) {
        val cp = viewModel.customProperties.getSelectedCustomProperty(dialog, fragmentId)
        if (cp != null) {
            viewModel.saveCustomProperties(dialog, cp, selectedString)
        }
    }

    override fun onReturnSelection(
        dialog: SelectionListDialogFragment,
        selectedStrings: ArrayList<String>, selectedIndexes: ArrayList<Int>, fragmentId: Int
    ) {
        // An empty selection becomes a one-element list holding an empty string, so the save
        // receives one entry rather than none. This alters the list the dialog passed in.
        if (selectedStrings.isEmpty()) {
            selectedStrings.add("")
        }
        val cp = viewModel.customProperties.getSelectedCustomProperty(dialog, fragmentId)
        if (cp != null) {
            viewModel.saveCustomProperties(dialog, cp, selectedStrings)
        }
    }

    /**
     * Scans every custom property and saves the date to each one whose label and propertyId both
     * match the last opened picker, passing no dialog. DatePicker months start at zero, so year Y,
     * month 0, day 5 becomes "Y-01-05".
     */
    override fun onDateSet(view: DatePicker?, year: Int, month: Int, dayOfMonth: Int) {
        for (cp in viewModel.customProperties) {
            val properties = cp.properties
            if (properties != null) {
                for (property in properties) {
                    if (datePickerDialog?.label == property.label && datePickerDialog != null && datePickerDialog!!.dialogId == property.propertyId) {
                        val date = String.format("%s-%02d-%02d", year, month + 1, dayOfMonth)
                        viewModel.saveCustomProperties(null, property, date)
                    }
                }
            }
        }
    }

    /**
     * Up goes through onBackPressed so the result intent is set, just as on Back.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                // Respond to the action bar's Up/Home button
                onBackPressed()
            }

            else -> return super.onOptionsItemSelected(item)
        }

        return true
    }

    /**
     * The result must be set before super finishes the activity, or the caller would not receive
     * it.
     */
    override fun onBackPressed() {
        setReturnResult(viewModel.customProperties, viewModel.userDetails, viewModel.isPublic)
        super.onBackPressed()
    }


    override fun close() {
        onBackPressed()
    }

    /**
     * Returns the custom properties under "customProperties" and the visibility under "isPublic".
     * "userDetail" is left out when details are null, so the caller must handle its absence. When
     * this activity is embedded in a parent, the result is set on the parent instead.
     */
    private fun setReturnResult(
        propertyList: List<CustomProperty>,
        userDetails: UserDetail?,
        isPublic: Boolean
    ) {
        val intent = Intent()
        intent.putParcelableArrayListExtra("customProperties", ArrayList(propertyList))
        intent.putExtra("isPublic", isPublic)
        userDetails?.let { intent.putExtra("userDetail", it) }
        if (parent == null) {
            setResult(Activity.RESULT_OK, intent)
        } else {
            parent.setResult(Activity.RESULT_OK, intent)
        }
    }

    /**
     * Only acts on RESULT_OK from the flex search with a "saved_chips" list. Chips are joined
     * with commas and no spaces, so ["a","b","c"] gives "a,b,c" and an empty list gives an empty
     * string, which replaces the user's skills before the profile update is sent.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Check to see if the user returned from Flex search for skills
        if (resultCode == Activity.RESULT_OK && requestCode == FlexSearchActivity.FLEX_SEARCH_RESULT) {

            val extras = data?.extras

            if (extras?.getStringArrayList("saved_chips") != null) {
                val chips = extras.getStringArrayList("saved_chips")
                if (chips != null) {
                    val userDetails = viewModel.userDetails
                    if (userDetails != null) {
                        var tagString = ""
                        for (i in chips.indices) {
                            if (i == 0) {
                                tagString += chips[i]
                            } else {
                                tagString += "," + chips[i]
                            }
                        }
                        userDetails.skills = tagString
                        viewModel.updateExtendedUserProfile(null, userDetails)
                    }
                }
            }

        }

        // Called whatever the request, so other results still reach the superclass.
        super.onActivityResult(requestCode, resultCode, data)
    }

    override fun showToast(message: String) {
        Toast.makeText(this, message, Toast.LENGTH_LONG).show()
    }

    /**
     * Passes instant through so the view model decides whether the loading screen animates.
     */
    override fun showRefreshing(refreshing: Boolean, instant: Boolean) {
        if (refreshing) {
            showLoadingScreen(instant)
        } else {
            hideLoadingScreen(instant)
        }
    }

    /**
     * Combines both parts, so message "Failed" and detail "Try again" show as "Failed. Try again";
     * the code is not shown.
     */
    override fun showError(code: Int, message: String, detail: String) {
        Toast.makeText(this, "$message. $detail", Toast.LENGTH_LONG).show()
    }

    companion object {

        /**
         * "is_public" is added only when assets are given, so an intent built without assets
         * carries neither extra.
         */
        fun getStartingIntent(
            context: Context,
            onBoardingAssets: OnBoardingAssets?,
            isPublic: Boolean
        ): Intent {
            val intent = Intent(context, UserDetailsOnboardingActivity::class.java)
            if (onBoardingAssets != null) {
                intent.putExtra("on_boarding_assets", onBoardingAssets)
                intent.putExtra("is_public", isPublic)
            }
            return intent
        }
    }

}
