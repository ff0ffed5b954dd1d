/*
 * Drives a payment confirmation screen for one invoice that arrives in the launching Intent under
 * "extra:invoice". It exposes that invoice's ids and a formatted total, and runs three
 * asynchronous requests whose results go to the attached view: loading saved cards, loading the
 * venue's payout gateway for adding a card, and paying the invoice. All subscriptions share one
 * CompositeDisposable. Detaching clears it and nulls the view, so late results are dropped through
 * safe calls.
 */
package prilatia.net.optixapp.payments.ui

import android.content.Intent
import android.widget.Toast

import io.reactivex.disposables.CompositeDisposable

import prilatia.net.optixapp.R
import prilatia.net.optixapp.PrilatiaApplication
import prilatia.net.optixapp.dataModels.DetailInvoice
import prilatia.net.optixapp.dataModels.exceptions.VolleyNetworkException
import prilatia.net.optixapp.payments.PaymentRepository
import prilatia.net.optixapp.utilities.AppUtil
import prilatia.net.optixapp.utilities.Lifecycle
import prilatia.net.optixapp.utilities.rx.RxUtils
import prilatia.net.optixapp.venue.VenueRepository

class ConfirmPaymentViewModel
(
	private val app: PrilatiaApplication,
	private val intent: Intent?,
	private val paymentRepository: PaymentRepository,
	private val venueRepository: VenueRepository,
) : ConfirmPaymentLifecycle.ViewModel
{

	// Stays null while no view is attached, so every callback must use safe calls.
	private var view: ConfirmPaymentLifecycle.View? = null

	// Collects every request subscription so that onViewDetached can cancel them all at once.
	private val disposable = CompositeDisposable()

	private val payingInvoice: DetailInvoice

	override val memberId: Int
	override val orgId: Int
	override val total: String

	init
	{
		// Construction fails fast. A null intent or a missing "extra:invoice" key throws
		// IllegalArgumentException, and a null extras bundle throws NullPointerException from the
		// !!.
		val inv = intent ?: throw IllegalArgumentException("Intent is not present")

		if (!inv.extras!!.containsKey("extra:invoice"))
			throw IllegalArgumentException("VenueLocation is not present")

		payingInvoice = inv.getParcelableExtra("extra:invoice")
		memberId = payingInvoice.memberId
		orgId = payingInvoice.orgId
		// Formatted once at construction, so total is fixed for this view model's lifetime.
		total = AppUtil.formatCurrency(payingInvoice.currencySymbol, payingInvoice.total)
	}

	override fun onViewAttached(callback: Lifecycle.View)
	{
		// Throws ClassCastException if the view does not implement ConfirmPaymentLifecycle.View.
		view = callback as ConfirmPaymentLifecycle.View
	}

	override fun onViewDetached()
	{
		// Subscriptions are cancelled before the view is released, so pending requests stop
		// delivering results.
		RxUtils.clear(disposable)
		view = null
	}

	override val detailedInvoice: DetailInvoice get() = payingInvoice

	override fun getPaymentMethods()
	{
		view?.showRefreshing(true, false)

		disposable.add(paymentRepository.getCard(orgId, memberId)
			                       .subscribe(
				                       { info ->

					                       view?.showRefreshing(false, false)
					                       view?.getCardsSuccess(info.cards, info.autoPayEnabled)
				                       },
				                       { handleErrors(it) }
			                       ))
	}

	override fun getPayoutMethods()
	{
		view?.showRefreshing(true, false)
		disposable.add(venueRepository.getVenue(false)
			                       .subscribe(
				                       {
					                       view?.showRefreshing(false, false)
					                       // The loaded venue is only used for its payoutGateway,
					                       // which is passed to the view's addCardPressed.
					                       view?.addCardPressed(it.payoutGateway)
				                       },
				                       { handleErrors(it) }
			                       )
			)
	}

	override fun payInvoice(paymentId: Int)
	{
		view?.showRefreshing(true, false)

		// Unlike the other two requests, failure here skips handleErrors. It shows a toast through
		// the application context, so the toast appears even when no view is attached. On success,
		// refreshing stops with true as the second argument, and this is the only call that passes
		// true.
		disposable.add(paymentRepository.payInvoice(Integer.valueOf(payingInvoice.invoiceId), payingInvoice.orgId, payingInvoice.memberId, paymentId)
			               .subscribe(
				               { view?.showRefreshing(false, true) },
				               {
					               view?.showRefreshing(false, false)
					               Toast.makeText(app, R.string.ConfirmPayment_payment_failed, Toast.LENGTH_LONG)
						               .show()
				               }
			               )
		)
	}

	private fun handleErrors(t: Throwable)
	{
		if (t is VolleyNetworkException)
		{
			// Volley failures forward their own code, message and detail, and the !! throws if
			// either text is null. Any other failure maps to code -999 with fixed English text.
			view?.showError(t.code, t.errorMessage!!, t.detail!!)
		} else
		{
			view?.showError(-999, "Error on updating payment method", "Error occurred while updating payment method")
		}
		// Refreshing stops only after the error has been shown.
		view?.showRefreshing(false, false)
	}
}
