/*
 * Shows the saved payment methods of a team or user in a list and lets the user set a default,
 * remove or verify one, add a new one through a web view, and edit invoicing details (tax number,
 * street and unit) in a list footer. All requests go through PaymentMethodsViewModel, and its
 * answers come back through the PaymentMethodsLifecycle.View callbacks further down, where the
 * adapter is rebuilt. The "from" value chosen at launch decides whether tapping a row opens an
 * edit bottom sheet or only marks a selection next to a Next button that leads to adding team
 * users. The view model is attached in onCreate, onResume and onActivityResult and detached in
 * onPause. On back or home, a refresh flag and the team are handed back to the caller.
 */
package prilatia.net.optixapp.payments.ui

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.location.Address
import android.os.Bundle
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.Button
import android.widget.ListView
import android.widget.Switch
import android.widget.TextView

import javax.inject.Inject

import prilatia.net.optixapp.R
import prilatia.net.optixapp.PrilatiaApplication
import prilatia.net.optixapp.Specialities
import prilatia.net.optixapp.activities.GenericActivity
import prilatia.net.optixapp.activities.invoicing.AddressSearchActivity
import prilatia.net.optixapp.adapters.MainOptionItem
import prilatia.net.optixapp.adapters.PaymentMethodsAdapter
import prilatia.net.optixapp.dataModels.PaymentMethod
import prilatia.net.optixapp.fragments.Dialogs.TextInputDialogFragment
import prilatia.net.optixapp.fragments.EditBottomSheetFragment
import prilatia.net.optixapp.payments.PaymentRepository
import prilatia.net.optixapp.payments.model.PayoutGateway
import prilatia.net.optixapp.services.ActiveOnBoardingCheckService
import prilatia.net.optixapp.teams.TeamRepository
import prilatia.net.optixapp.teams.model.Organization
import prilatia.net.optixapp.teams.ui.TeamAddUserActivity
import prilatia.net.optixapp.utilities.ApiErrorDialogButton
import prilatia.net.optixapp.utilities.ApiErrorDialogUtil
import prilatia.net.optixapp.utilities.AppUtil
import prilatia.net.optixapp.utilities.trimUnderscore
import prilatia.net.optixapp.utilities.OptixNavUtils
import prilatia.net.optixapp.venue.VenueRepository

/**
 * Serves as the view for the view model and as the listener for the adapter, the edit sheet, the
 * text input dialog and the option selection sheet, so all their events end in the overrides
 * below.
 */
class PaymentMethodsActivity : GenericActivity(),
    PaymentMethodsLifecycle.View,
    PaymentMethodsAdapter.PaymentMethodAdapterCallback,
    EditBottomSheetFragment.BottomSheetDialogFragmentInterface,
    TextInputDialogFragment.TextInputDialogInterface,
    OptionSelectionBottomSheetFragment.OptionsSelectionBottomSheetInterface {
    /**
     * Filled by the inject call in onCreate, so it must not be read before that call.
     */
    @Inject
    lateinit var paymentRepository: PaymentRepository
    @Inject
    lateinit var teamRepository: TeamRepository
    @Inject
    lateinit var venueRepository: VenueRepository

    /**
     * Built by hand in onCreate from the injected repositories rather than injected itself.
     */
    private lateinit var viewModel: PaymentMethodsViewModel

    private lateinit var adapter: PaymentMethodsAdapter
    /**
     * Replaced with a fresh copy on every getCardsSuccess; the row click handlers index into it
     * with an offset of one.
     */
    private var paymentMethods = ArrayList<PaymentMethod>()

    private lateinit var paymentMethodsListView: ListView
    private lateinit var footerView: View
    /**
     * Bound in buildInvoicingLayout; getCardsSuccess sets it from the server value and
     * setAutoPaymentFailed flips it back.
     */
    private lateinit var toggleSwitch: Switch

    /**
     * Only ever goes from false to true, and is returned to the caller as the "refresh" extra.
     */
    private var refresh: Boolean = false
    /**
     * Stops a second address search from opening while one is still showing; cleared when that
     * search returns in onActivityResult.
     */
    private var searchAddressOpen: Boolean = false
    /**
     * True while the switch is set from code, so its listener does not send the value back.
     */
    private var updatingSwitch: Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Injection has to run first, because the view model below is given the injected
        // repositories.
        PrilatiaApplication.appComponent(this).inject(this)
        setContentView(R.layout.activity_payment_methods)

        // assign view model
        viewModel = PaymentMethodsViewModel(
            PrilatiaApplication.instance(this),
            paymentRepository, teamRepository, venueRepository)
        // Reads the launch intent, whose extras getStartingIntent writes; getFromActivity,
        // getTeam, getId, getType and getName depend on it.
        viewModel.initState(intent)
        viewModel.onViewAttached(this)

        setupDefaultToolbar(R.string.PaymentMethods_title)

        paymentMethodsListView = findViewById(R.id.paymentsListView) as ListView
        // Mode 0 is the edit mode, where each card row opens a bottom sheet with set-default,
        // delete and validate actions.
        if (viewModel.fromActivity == 0) {
            paymentMethodsListView.onItemClickListener =
                AdapterView.OnItemClickListener { adapterView, view, i, l ->
                    if (i > 0 && i <= paymentMethods.size) {
                        val paymentMethod = paymentMethods[i - 1] as PaymentMethod
                        val cardIcon = AppUtil.getCardImageResource(paymentMethod)

                        val fragment = EditBottomSheetFragment.newInstance(
                            paymentMethod.typeName, paymentMethod.last4,
                            cardIcon, paymentMethod.defaultCard,
                            paymentMethod.isVerified)
                        val fragmentManager = supportFragmentManager
                        fragment.show(fragmentManager, fragment.tag)
                        // Stored so that onReturnButton and removeCardSuccess act on the card
                        // whose sheet was opened.
                        viewModel.focusedPaymentMethod = paymentMethod
                    } else if (i == paymentMethods.size + 1) {
                        // payoutMethod clicked
                        viewModel.getPayoutMethods()
                    }
                }

        } else if (viewModel.fromActivity == 1) {
            // Mode 1 is the selection mode: the detail view and the Next button are shown, and a
            // tapped row only moves the selection.
            val detailView = findViewById<View>(R.id.payment_method_detail)
            detailView.visibility = View.VISIBLE

            paymentMethodsListView.onItemClickListener =
                AdapterView.OnItemClickListener { adapterView, view, i, l ->
                    if (i > 0 && i <= paymentMethods.size) {
                        // Only updates the adapter's highlighted index, using the same offset of
                        // one as edit mode; no request is sent here.
                        adapter.selectedPaymentMethodIndex = i - 1
                    } else if (i == paymentMethods.size + 1) {
                        // payoutMethod clicked
                        viewModel.getPayoutMethods()
                    }
                }

            val nextButton = findViewById<Button>(R.id.payment_method_next_button)
            nextButton.visibility = View.VISIBLE
            // Next leads on to adding users to the team; pushAddUserActivity does nothing when no
            // team is known.
            nextButton.setOnClickListener {
                pushAddUserActivity()
            }
        }

        // The list starts loading before the footer exists; its answer later sets the footer's
        // visibility and the auto payment switch.
        viewModel.getPaymentMethods()

        val layoutInflater = getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        // Inflated with no parent and without attaching, because the ListView adds it as a footer
        // below.
        footerView = layoutInflater.inflate(R.layout.payment_footer_view, null, false)

        // the invoicing and address footer is left out when auto payments are required
        if (Specialities.with(this).hasSpeciality("require_auto_payments")) {
            return
        }
        paymentMethodsListView.addFooterView(footerView)
        buildInvoicingLayout()
        buildAddressLayout()
    }

    private fun buildInvoicingLayout() {
        val invoicingTitle = footerView.findViewById<View>(R.id.invoicing_title)
        val sectionPadding = invoicingTitle.findViewById<View>(R.id.sectionTopPadding)
        sectionPadding.visibility = android.view.View.VISIBLE
        (invoicingTitle.findViewById(R.id.titleTextView) as TextView).setText(R.string.PaymentMethods_invoicing)

        // The tax number row is shown only when a team was passed in; without one the whole row is
        // hidden.
        val taxNumber = footerView.findViewById<ViewGroup>(R.id.tax_number_layout)
        if (viewModel.team != null) {
            (taxNumber.findViewById(R.id.titleTextView) as TextView).text =
                getString(R.string.PaymentMethods_invoicing_tax_number)
            val taxNumberTextView = taxNumber.findViewById(R.id.subtitleTextView) as TextView
            // A missing tax number shows a hint string in the subtitle instead of an empty value.
            if (AppUtil.isNull(viewModel.team?.taxNumber)) {
                taxNumberTextView.text =
                    getString(R.string.PaymentMethods_invoicing_tax_number_subtitle)
            } else {
                taxNumberTextView.text = viewModel.team?.taxNumber
            }
            taxNumber.setOnClickListener {
                // The hint is not a real value, so when the subtitle still holds it the dialog
                // opens empty instead of prefilled with the hint.
                var currentText = "" + taxNumberTextView.text.toString()
                if (currentText == getString(R.string.PaymentMethods_invoicing_tax_number_subtitle)) {
                    currentText = ""
                }
                // The fragment id passed here comes back as dialogType in onReturnText, where 0
                // selects the tax number row.
                CreateTextInputDialog("Change your tax number",
                    "Please enter a new tax number", currentText, TAX_NUMBER_DIALOG_FRAGMENT)
            }

        } else {
            taxNumber.visibility = View.GONE
        }

        toggleSwitch = footerView.findViewById(R.id.toggle_switch) as Switch
        // Each change of the switch is sent to the view model as the new auto payment setting.
        toggleSwitch.setOnCheckedChangeListener { buttonView, isChecked ->
            if (!updatingSwitch) viewModel.setAutoPayment(isChecked)
        }
    }

    private fun buildAddressLayout() {
        val addressTitle = footerView.findViewById<ViewGroup>(R.id.address_title)
        val sectionPadding = addressTitle.findViewById<View>(R.id.sectionTopPadding)
        sectionPadding.visibility = android.view.View.VISIBLE
        (addressTitle.findViewById(R.id.titleTextView) as TextView).setText(R.string.PaymentMethods_address_title)

        val address = footerView.findViewById<ViewGroup>(R.id.address_layout)
        // As with the tax number, the street and unit rows are bound only when a team exists;
        // otherwise the address block is hidden.
        if (viewModel.team != null) {
            val addressStreet = footerView.findViewById<ViewGroup>(R.id.address_street_layout)
            (addressStreet.findViewById(R.id.titleTextView) as TextView).text =
                getString(R.string.PaymentMethods_address_street)
            val addressTextView = addressStreet.findViewById(R.id.subtitleTextView) as TextView
            if (AppUtil.isNull(viewModel.team?.address)) {
                addressTextView.text =
                    getString(R.string.PaymentMethods_address_street_subtitle)
            } else {
                addressTextView.text = viewModel.team?.address
            }
            addressStreet.setOnClickListener {
                // The flag is set before the search opens, so taps made while it is still showing
                // are ignored.
                if (!searchAddressOpen) {
                    searchAddressOpen = true
                    var currentString = "" + addressTextView.text.toString()
                    if (currentString ==
                        getString(R.string.PaymentMethods_address_street_subtitle)) {
                        currentString = ""
                    }
                    // The chosen address comes back in onActivityResult under the
                    // ADDRESS_SEARCH_ACTIVITY request code.
                    OptixNavUtils.Payments.showAddressSearch(this,
                        AddressSearchActivity.ADDRESS_SEARCH_ACTIVITY, currentString)
                }
            }

            val addressUnit = footerView.findViewById<ViewGroup>(R.id.address_unit_layout)
            (addressUnit.findViewById(R.id.titleTextView) as TextView).text =
                getString(R.string.PaymentMethods_address_unit)
            val addressUnitTextView = addressUnit.findViewById(R.id.subtitleTextView) as TextView
            // A missing second address line shows its own hint, which the click handler below
            // swaps for an empty string.
            if (AppUtil.isNull(viewModel.team?.address2)) {
                addressUnitTextView.text =
                    getString(R.string.PaymentMethods_address_unit_subtitle)
            } else {
                addressUnitTextView.text = viewModel.team?.address2
            }
            addressUnit.setOnClickListener {
                var currentString = "" + addressUnitTextView.text.toString()
                if (currentString ==
                    getString(R.string.PaymentMethods_address_unit_subtitle)) {
                    currentString = ""
                }
                // UNIT_NUMBER_DIALOG_FRAGMENT comes back as dialogType 1 in onReturnText.
                CreateTextInputDialog("Change your unit number",
                    "Please enter a new unit number", currentString, UNIT_NUMBER_DIALOG_FRAGMENT)
            }

        } else {
            address.visibility = View.GONE
        }
    }

    override fun onResume() {
        super.onResume()
        // Attaches again on every resume, since onPause detaches the view.
        viewModel.onViewAttached(this)
    }


    override fun onPause() {
        super.onPause()
        // Detached here and attached again in onResume or onActivityResult.
        viewModel.onViewDetached()
    }

    private fun pushAddUserActivity() {
        val team = viewModel.team
        if (team != null) {
            // Opens the add-user screen in create mode for the current team and user; the null
            // argument is passed as it stands.
            val addUserIntent = TeamAddUserActivity.getStartingIntent(this, viewModel.user,
                team, null, TeamAddUserActivity.TYPE_CREATE)
            startActivity(addUserIntent)
        }
    }

    private fun refreshPreviousPage() {
        // Once set, the flag is never cleared for the life of this screen.
        if (!refresh) {
            refresh = true
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Android calls onActivityResult before onResume, so the view is attached here first,
        // before the reload below can call back into it.
        viewModel.onViewAttached(this)
        // Returning from adding a payment method
        if (requestCode == SpreedlyWebViewActivity.SPREEDLY_WEBVIEW_REQUEST_CODE) {
            // The list is loaded again and the caller is flagged to refresh, and the address
            // handling below is skipped.
            viewModel.getPaymentMethods()
            refreshPreviousPage()
            return
        }
        if (requestCode == AddressSearchActivity.ADDRESS_SEARCH_ACTIVITY) {
            if (resultCode == Activity.RESULT_OK) {
                // The search screen hands back an Address parcelable under the "address" key; a
                // missing one leaves the row unchanged.
                val address = data?.getParcelableExtra<Address>("address")
                if (address != null) {
                    val addressLayout = footerView.findViewById<ViewGroup>(R.id.address_layout)
                    addressLayout.findViewById<TextView>(R.id.subtitleTextView).text =
                        address.getAddressLine(0)
                    viewModel.updateTeamAddress(address)
                }
            }
            // Cleared for every result code, so a cancelled search can be opened again.
            searchAddressOpen = false
        }
    }

    override fun onBackPressed() {
        val returnIntent = Intent()
        // Back always returns RESULT_OK together with the refresh flag, and adds the team when one
        // is known.
        returnIntent.putExtra("refresh", refresh)
        if (viewModel.team != null)
            returnIntent.putExtra("team", viewModel.team as Parcelable)
        setResult(Activity.RESULT_OK, returnIntent)
        finish()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            // Home sets the same result as back, then leaves the navigation itself to the
            // superclass.
            android.R.id.home -> {
                val returnIntent = Intent()
                returnIntent.putExtra("refresh", refresh)
                if (viewModel.team != null)
                    returnIntent.putExtra("team", viewModel.team as Parcelable)
                setResult(Activity.RESULT_OK, returnIntent)
            }
        }
        return super.onOptionsItemSelected(item)
    }

    /*
     *   API Functions
     */

    override fun getCardsSuccess(cards: List<PaymentMethod>, autoPayEnabled: Boolean) {
        // Copied so that later removals from this list do not change the list the view model
        // passed in.
        paymentMethods = ArrayList<PaymentMethod>(cards)
        if (viewModel.fromActivity == 0) {
            // Mode 0 gets an edit-type adapter and mode 1 a confirm-type adapter; any other mode
            // creates no adapter here.
            adapter = PaymentMethodsAdapter(this, paymentMethods, viewModel.name, false, this,
                PaymentMethodsAdapter.AdapterType.EditType)
        } else if (viewModel.fromActivity == 1) {
            adapter = PaymentMethodsAdapter(this, paymentMethods, viewModel.name, false, this,
                PaymentMethodsAdapter.AdapterType.ConfirmType)
        }
        paymentMethodsListView.adapter = adapter
        // The adapter gets its own copy, so its list and paymentMethods are separate objects from
        // here on.
        adapter.setPaymentMethods(ArrayList<PaymentMethod>(cards))
        // Remembers the current selection so setDefaultCardFailed can move back to it when a
        // default change fails.
        viewModel.prevSelectedIndex = adapter.selectedPaymentMethodIndex

        if (::toggleSwitch.isInitialized) {
            updatingSwitch = true
            toggleSwitch.isChecked = autoPayEnabled
            updatingSwitch = false
        }
        // With no cards the invoicing footer is hidden; for example, an empty list hides it and
        // one card shows it.
        if (cards.size == 0) {
            footerView.visibility = android.view.View.GONE
        } else {
            footerView.visibility = android.view.View.VISIBLE
        }
    }

    /**
     * Filled by addCardPressed and read by onOptionClicked using the position tapped in the sheet.
     */
    private val payoutMethods = ArrayList<String>()

    override fun addCardPressed(payoutGateway: PayoutGateway) {
        payoutMethods.clear()
        payoutMethods.addAll(payoutGateway.payoutMethods)
        // When the gateway offers exactly one payout method, the sheet is skipped and that method
        // is opened at once.
        if (payoutMethods.size == 1) {
            onOptionClicked(0)
        } else {
            // show the bottom sheet to choose a payout method
            val fragment = OptionSelectionBottomSheetFragment.newInstance("Choose a payment method",
                payoutMethods.trimUnderscore())
            val fragmentManager = supportFragmentManager
            fragment.show(fragmentManager, fragment.tag)
        }
    }

    override fun setDefaultCardSuccess() {
        // The new selection becomes the fallback before the list is reloaded and the caller is
        // flagged to refresh.
        viewModel.prevSelectedIndex = adapter.selectedPaymentMethodIndex
        refreshPreviousPage()
        viewModel.getPaymentMethods()
    }

    override fun setDefaultCardFailed() {
        // Puts the highlight back on the stored index; a negative stored index is not
        // restored.
        if (viewModel.prevSelectedIndex >= 0) {
            adapter.selectedPaymentMethodIndex = viewModel.prevSelectedIndex
        }
    }

    override fun setAutoPaymentFailed(autoPayValueSent: Boolean) {
        // Sets the switch to the opposite of the value that failed to save, so it shows the
        // previous setting again.
        updatingSwitch = true
        toggleSwitch.isChecked = !autoPayValueSent
        updatingSwitch = false
    }

    override fun removeCardSuccess() {
        // The card removed is the one focused when its sheet was opened in edit mode.
        val removedPaymentMethod = viewModel.focusedPaymentMethod
        if (removedPaymentMethod != null) {

            adapter.removePaymentMethod(removedPaymentMethod)
            // When the removed card was the default and others remain, the last remaining one is
            // made the new default. For example, removing the default from 3 cards leaves 2, and
            // the one at index 1 is sent as the new default.
            if (adapter.getNumberOfPaymentOptions() > 0
                && removedPaymentMethod.defaultCard
            ) {
                val newDefault = adapter.getPaymentOptionAtIndex(
                    adapter.getNumberOfPaymentOptions() - 1)

                viewModel.focusedPaymentMethod = newDefault
                viewModel.setPaymentDefaultButtonClicked()
            } else {
                // Otherwise the loading screen is closed, the list is reloaded and the focus is
                // cleared.
                hideLoadingScreen(false)
                viewModel.getPaymentMethods()
                viewModel.focusedPaymentMethod = null
            }
            // Both branches restart the onboarding check and flag the caller to refresh.
            ActiveOnBoardingCheckService.start(this)
            refreshPreviousPage()
        }
    }

    override fun paymentMethodSelected(paymentMethod: PaymentMethod, index: Int) {
        // The card is dropped from the activity's list and that same list is handed to the
        // adapter; cards not in the list are ignored.
        if (paymentMethods.contains(paymentMethod)) {
            paymentMethods.remove(paymentMethod)
            adapter.setPaymentMethods(paymentMethods)
            paymentMethodsListView.refreshDrawableState()
        }
    }

    /*
     *   view button clicked
     */

    override fun onReturnButton(dialog: EditBottomSheetFragment,
                                buttonClicked: EditBottomSheetFragment.ButtonClicked) {
        if (buttonClicked == EditBottomSheetFragment.ButtonClicked.SetDefaultButton) {
            // Set default is sent only when a card is focused; delete is passed on to the view
            // model without that check.
            if (viewModel.focusedPaymentMethod != null) {
                viewModel.setPaymentDefaultButtonClicked()
            }

        } else if (buttonClicked == EditBottomSheetFragment.ButtonClicked.DeleteButton) {
            viewModel.removePaymentButtonClicked()

        } else if (buttonClicked == EditBottomSheetFragment.ButtonClicked.ValidateButton) {
            // For AdminTeam the id goes in the third argument with -1 in the second, and for other
            // types the other way round. When no card is focused, -1 is sent as the payment id.
            if (viewModel.type == MainOptionItem.MainOptionItemType.AdminTeam) {
                OptixNavUtils.Payments.showSpreedlyWebview(this, -1, viewModel.id,
                    venueRepository.getVenueId(), "verify_bank_account",
                    viewModel.focusedPaymentMethod?.paymentId ?:-1)
            } else {
                OptixNavUtils.Payments.showSpreedlyWebview(this, viewModel.id, -1,
                    venueRepository.getVenueId(), "verify_bank_account",
                    viewModel.focusedPaymentMethod?.paymentId ?:-1)
            }
        }
    }

    /*
     *  Payment Method selection bottom sheet interface
     */

    override fun onOptionClicked(position: Int) {
        // getOrNull returns null for a position outside payoutMethods, so such a click opens
        // nothing.
        val methodSelected = payoutMethods.getOrNull(position)
        if (methodSelected != null) {
            if (viewModel.type == MainOptionItem.MainOptionItemType.AdminTeam) {
                // Uses the same id placement as the validate action: the third argument for
                // AdminTeam, the second otherwise.
                OptixNavUtils.Payments.showSpreedlyWebview(this, -1, viewModel.id,
                    venueRepository.getVenueId(), methodSelected)
            } else {
                OptixNavUtils.Payments.showSpreedlyWebview(this, viewModel.id, -1,
                    venueRepository.getVenueId(), methodSelected)
            }
        }
    }

    /*
     *   TeamInvoicingInfo update
     */

    private fun CreateTextInputDialog(title: String, subtitle: String, currentString: String,
                                      fragmentID: Int) {

        // Any fragment already tagged "dialog" is removed in the same transaction, so only one
        // input dialog is shown at a time.
        val ft = fragmentManager.beginTransaction()
        val prev = fragmentManager.findFragmentByTag("dialog")
        if (prev != null) {
            ft.remove(prev)
        }
        // Adding the transaction to the back stack lets back pop the dialog like a screen.
        ft.addToBackStack(null)

        // Create and show the dialog.
        val newFragment = TextInputDialogFragment.newInstance(title, subtitle,
            currentString, fragmentID, 1, true)
        newFragment.show(ft, "dialog")
    }

    override fun onReturnText(dialog: TextInputDialogFragment, dialogType: Int,
                              returnString: String) {
        // dialogType carries the fragmentID given to CreateTextInputDialog: 0 is the tax number
        // and 1 is the unit number. Each row's subtitle is updated before the new value is sent to
        // the view model.
        if (dialogType == 0) {
            val taxNumber = footerView.findViewById<ViewGroup>(R.id.tax_number_layout)
            taxNumber.findViewById<TextView>(R.id.subtitleTextView).text = returnString
            viewModel.updateTeamTaxNumber(returnString)
        } else if (dialogType == 1) {
            val addressUnit = footerView.findViewById<ViewGroup>(R.id.address_unit_layout)
            addressUnit.findViewById<TextView>(R.id.subtitleTextView).text = returnString
            viewModel.updateTeamUnitNumber(returnString)
        }
    }

    /*
     *   error handling
     */

    override fun showRefreshing(refreshing: Boolean, animate: Boolean) {
        // Either way, animate is passed straight to the loading screen call.
        if (refreshing) {
            showLoadingScreen(animate)
        } else {
            hideLoadingScreen(animate)
        }
    }

    override fun showError(code: Int, message: String, uit_description: String) {
        // Both buttons run empty actions, so pressing either one only closes the dialog.
        val okAction = Runnable { }
        val okActionEndBooking = Runnable { }
        val okButton = ApiErrorDialogButton(getString(R.string.apiError_OK), okAction)
        val okEndBookingButton = ApiErrorDialogButton(getString(R.string.apiError_OK), okActionEndBooking)
        // codes 620 and 621 use the end-booking action as the main button too
        if (code != 620 && code != 621) {
            // For every other code the plain OK button is the main button; in both cases the
            // end-booking button is also the last argument.
            ApiErrorDialogUtil(this, code, message, uit_description,
                getString(R.string.ConfirmPayment_fail_retrieve_payment_methods),
                okButton, null, null, okEndBookingButton)
        } else {
            ApiErrorDialogUtil(this, code, message, uit_description,
                getString(R.string.ConfirmPayment_fail_retrieve_payment_methods),
                okEndBookingButton, null, null, okEndBookingButton)
        }
    }

    companion object {
        /**
         * These ids are passed to the text input dialog and checked as dialogType in onReturnText.
         */
        const val TAX_NUMBER_DIALOG_FRAGMENT = 0
        const val UNIT_NUMBER_DIALOG_FRAGMENT = 1

        /**
         * An id or from of -1 and a null team, type or name each mean that extra is left out of
         * the intent.
         */
        fun getStartingIntent(context: Context, team: Organization?, id: Int,
                              type: MainOptionItem.MainOptionItemType?, from: Int,
                              name: String?): Intent {
            val intent = Intent(context, PaymentMethodsActivity::class.java)
            if (team != null) {
                intent.putExtra("team", team)
            }
            if (id != -1) {
                intent.putExtra("id", id)
            }
            if (type != null) {
                intent.putExtra("type", type)
            }
            if (from != -1) {
                intent.putExtra("from", from)
            }
            if (name != null) {
                intent.putExtra("name", name)
            }
            return intent
        }
    }

}
