/*
 * Backs the payment methods screen. It loads the user's organizations, the user's own cards, and
 * the cards of a given list of teams, and forwards each result to the attached view. Requests
 * share one CompositeDisposable that is cleared on detach. Success paths do not reset refreshing,
 * but handleErrors always turns refreshing off.
 */
package prilatia.net.optixapp.payments.ui

import io.reactivex.Flowable
import io.reactivex.disposables.CompositeDisposable

import prilatia.net.optixapp.R
import prilatia.net.optixapp.PrilatiaApplication
import prilatia.net.optixapp.dataModels.exceptions.VolleyNetworkException
import prilatia.net.optixapp.payments.PaymentRepository
import prilatia.net.optixapp.teams.TeamRepository
import prilatia.net.optixapp.teams.model.Organization
import prilatia.net.optixapp.utilities.Lifecycle
import prilatia.net.optixapp.utilities.rx.RxUtils

class MainPaymentMethodsViewModel(private val app: PrilatiaApplication, private val paymentRepository: PaymentRepository, private val teamRepository: TeamRepository) :
	MainPaymentMethodsLifecycle.ViewModel
{
	private var view: MainPaymentMethodsLifecycle.View? = null
	private val disposable = CompositeDisposable()

	override fun onViewAttached(callback: Lifecycle.View)
	{
		// Throws ClassCastException if the view does not implement
		// MainPaymentMethodsLifecycle.View.
		view = callback as MainPaymentMethodsLifecycle.View
	}

	override fun onViewDetached()
	{
		RxUtils.clear(disposable)
		view = null
	}

	override fun getTeam()
	{
		view?.showRefreshing(true, false)
		disposable.add(teamRepository.getUserOrganizations(true)
			               .subscribe(
				               { view?.showTeam(it) },
				               { handleErrors(it) }
			               )
		)
	}

	override fun getUserPaymentMethods(memberId: Int)
	{
		view?.showRefreshing(true, false)
		// Passes -1 as the org id, whereas the confirm screen passes the invoice's own org.
		disposable.add(paymentRepository.getCard(-1, memberId)
			               .subscribe(
				               { view?.showUserPaymentMethods(it) },
				               { handleErrors(it) }
			               ))
	}

	override fun getTeamPaymentMethods(teams: List<Organization>)
	{
		view?.showRefreshing(true, false)
		// Emits each Organization separately and requests its cards. flatMap merges the results in
		// completion order, so the list may not follow the order of teams. toList delivers one
		// list once all requests finish. An empty teams list yields an empty list, and any single
		// failure fails the whole request.
		disposable.add(Flowable.just(teams)
			               .flatMapIterable { it }
			               .flatMap { paymentRepository.getCardsWithTeamInfo(it) }
			               .toList()
			               .subscribe(
				               { view?.showTeamPaymentMethods(it) },
				               { handleErrors(it) }
			               ))
	}

	private fun handleErrors(t: Throwable)
	{
		if (t is VolleyNetworkException)
		{
			// The !! throws if a Volley error has a null message or detail.
			view?.showError(t.code, t.errorMessage!!, t.detail!!)
		} else
		{
			// The generic message comes from a string resource, while the detail text is fixed
			// English.
			view?.showError(-999, app.getString(R.string.ConfirmPayment_fail_retrieve_payment_methods)!!, "Error occurred while retrieving payment method")
		}
		view?.showRefreshing(false, false)
	}
}
