/*
 * Runs the screen where a member picks a saved card and pays an invoice through
 * ConfirmPaymentViewModel. onCreate builds the view model from the launching intent, shows an
 * empty list and asks for cards, which come back through getCardsSuccess. Tapping the row after
 * the last card asks for payout methods; addCardPressed then opens a webview for adding a card,
 * either directly or after a bottom-sheet choice. Confirming pays with the selected card, and
 * loadingScreenAnimationCompleted returns RESULT_OK, finishes and syncs invoices.
 */
package prilatia.net.optixapp.payments.ui

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.AdapterView
import android.widget.Button
import android.widget.ListView
import android.widget.TextView
import android.widget.Toast
import java.util.ArrayList
import javax.inject.Inject
import prilatia.net.optixapp.R
import prilatia.net.optixapp.PrilatiaApplication
import prilatia.net.optixapp.activities.GenericActivity
import prilatia.net.optixapp.adapters.PaymentMethodsAdapter
import prilatia.net.optixapp.dataModels.PaymentMethod
import prilatia.net.optixapp.payments.PaymentRepository
import prilatia.net.optixapp.payments.model.PayoutGateway
import prilatia.net.optixapp.services.InvoiceService
import prilatia.net.optixapp.utilities.ApiErrorDialogButton
import prilatia.net.optixapp.utilities.ApiErrorDialogUtil
import prilatia.net.optixapp.utilities.OptixNavUtils
import prilatia.net.optixapp.utilities.trimUnderscore
import prilatia.net.optixapp.venue.VenueRepository

class ConfirmPaymentActivity
: GenericActivity()
, ConfirmPaymentLifecycle.View
, OptionSelectionBottomSheetFragment.OptionsSelectionBottomSheetInterface {

    private lateinit var viewModel: ConfirmPaymentViewModel

    // Mirrors the adapter's cards so that list positions and the confirm button can index into
    // them.
    private val paymentMethods: ArrayList<PaymentMethod> = ArrayList()

    // Raw payout method strings from the last addCardPressed call, indexed by bottom-sheet
    // positions in onOptionClicked.
    private val payoutMethods: ArrayList<String> = ArrayList()

    private lateinit var listView: ListView
    private lateinit var adapter: PaymentMethodsAdapter

    @Inject lateinit var paymentRepository: PaymentRepository
    @Inject lateinit var venueRepository: VenueRepository

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_confirm_payment)
        // Injection must run before the view model is built, because the lateinit repositories
        // passed to it throw if read before they are set.
        PrilatiaApplication.appComponent(this).inject(this)

        viewModel = ConfirmPaymentViewModel(
            PrilatiaApplication.instance(this),
            intent,
            paymentRepository,
            venueRepository
        )

        listView = findViewById(R.id.paymentOptionsListView)

        val context = this

        // The list starts empty and is filled in getCardsSuccess once the view model returns
        // cards.
        val placeholderPayments = ArrayList<PaymentMethod>()
        // A positive orgId gives the list the team heading, and zero or below gives the personal
        // heading.
        if (viewModel.orgId > 0) {
            adapter = PaymentMethodsAdapter(context, placeholderPayments, getString(R.string.PaymentMethods_team_payment_method), false, null, PaymentMethodsAdapter.AdapterType.ConfirmType)
        }
        else {
            adapter = PaymentMethodsAdapter(context, placeholderPayments, getString(R.string.PaymentMethods_personal_payment_method), false, null, PaymentMethodsAdapter.AdapterType.ConfirmType)
        }

        listView.adapter = adapter
        listView.onItemClickListener = object: AdapterView.OnItemClickListener {
            override fun onItemClick(view: AdapterView<*>?, view1: View?, i: Int, l: Long) {
                // Position 0 is ignored, positions 1 to size select card position minus one, and
                // size plus one asks for payout methods; with 3 cards, tapping position 2 selects
                // card 1 and tapping position 4 loads payout methods.
                if (i > 0 && i <= paymentMethods.size) {
                    adapter.selectedPaymentMethodIndex = i - 1
                    val method = paymentMethods[i - 1]
                }
                else if (i == paymentMethods.size + 1) {
                    viewModel.getPayoutMethods()
                }
            }
        }

        setupDefaultToolbar(R.string.PaymentMethods_title_confirm)
        loadPaymentMethods()

        val confirmButton = findViewById<Button>(R.id.confirmPaymentButton)
        confirmButton.setOnClickListener {confirmPaymentButtonClicked()}

        // The total label keeps its layout text unless the view model supplies a non-empty total.
        if (viewModel.total.isNotEmpty()) {
            val totalText = findViewById<TextView>(R.id.paymentTotalTextView)
            totalText.text = viewModel.total
        }
    }

    override fun onResume() {
        super.onResume()
        // The view is attached on every resume and detached on every pause, so the two calls stay
        // paired.
        viewModel.onViewAttached(this)
    }

    override fun onPause() {
        super.onPause()
        viewModel.onViewDetached()
    }


    // Runs after the loading animation ends: it sets RESULT_OK for the caller, finishes, and
    // starts an invoice sync with this activity as context.
    override fun loadingScreenAnimationCompleted() {
        super.loadingScreenAnimationCompleted(true)
        val result = Intent()
        setResult(Activity.RESULT_OK, result)

        val context = this
        Toast.makeText(context, R.string.ConfirmPayment_invoice_paid, Toast.LENGTH_LONG).show()
        finish()
        InvoiceService.sync(context)
    }

    private fun confirmPaymentButtonClicked() {
        // With no cards loaded, only a toast is shown and nothing is paid.
        if (paymentMethods.size > 0) {
            showLoadingScreen(true)
            // Uses the card at adapter.selectedPaymentMethodIndex, which a card tap sets to its
            // position minus one.
            val method = paymentMethods[adapter.selectedPaymentMethodIndex]
            viewModel.payInvoice(method.paymentId)
            analytics().trackEvent("pay_invoice")
        }
        else {
            Toast.makeText(this, R.string.ConfirmPayment_no_method_selected, Toast.LENGTH_LONG).show()

        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Any result of the card form reloads the cards, whatever the resultCode is.
        if (requestCode == SpreedlyWebViewActivity.SPREEDLY_WEBVIEW_REQUEST_CODE) {
            loadPaymentMethods()
        }
    }

    private fun loadPaymentMethods() {
        showLoadingScreen()
        viewModel.getPaymentMethods()
    }

    override fun getCardsSuccess(cards: List<PaymentMethod>, autoPayEnabled: Boolean) {
        // Replaces the list in place so that paymentMethods and the adapter keep the same order.
        paymentMethods.clear()
        paymentMethods.addAll(cards)
        adapter.setPaymentMethods(paymentMethods)
    }

    override fun addCardPressed(payoutGateway: PayoutGateway) {
        payoutMethods.clear()
        payoutMethods.addAll(payoutGateway.payoutMethods)

        // With exactly one payout method the sheet is skipped and option 0 is opened directly.
        if (payoutMethods.size == 1) {
            onOptionClicked(0) // Send to Spreedly
        }
        else {
            // The sheet shows trimmed labels, but a chosen position indexes the untrimmed
            // payoutMethods list.
            val bottomSheet = OptionSelectionBottomSheetFragment.newInstance("Choose a payment method", trimUnderscore(payoutMethods))
            bottomSheet.show(supportFragmentManager, bottomSheet.tag)
        }
    }

    override fun onOptionClicked(position: Int) {
        // getOrNull makes a position outside the list do nothing.
        val selectedMethod = payoutMethods.getOrNull(position)
        if (selectedMethod != null) {
            OptixNavUtils.Payments.showSpreedlyWebview(
                this, viewModel.memberId, viewModel.orgId, this.venueRepository.getVenueId(), selectedMethod)
        }
    }

    override fun showRefreshing(refreshing: Boolean, animation: Boolean) {
        if (refreshing) {
            showLoadingScreen(animation)
        } else {
            hideLoadingScreen(animation)
        }
    }

    // Every error, whatever its code, shows a dialog headed by the
    // failed-to-retrieve-payment-methods text, and its OK button runs an empty action.
    override fun showError(code: Int, message: String, detail: String) {
        ApiErrorDialogUtil(
            this, code, message, detail,
            getString(R.string.ConfirmPayment_fail_retrieve_payment_methods),
            ApiErrorDialogButton(getString(R.string.apiError_OK)) {},
            null, null, null
        )
    }
}
