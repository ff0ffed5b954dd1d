/*
 * Defines the contract between the payment methods screen and its view model. The view model loads
 * teams, the user's payment methods and each team's payment methods, and the view receives each
 * result, refreshing changes and errors.
 */
package prilatia.net.optixapp.payments.ui

import prilatia.net.optixapp.payments.model.PaymentMethodInfo
import prilatia.net.optixapp.payments.model.TeamPaymentMethod
import prilatia.net.optixapp.teams.model.Organization
import prilatia.net.optixapp.utilities.Lifecycle

interface MainPaymentMethodsLifecycle
{
	interface ViewModel : Lifecycle.ViewModel
	{
		fun getTeam()
		fun getUserPaymentMethods(memberId: Int)
		fun getTeamPaymentMethods(teams: List<Organization>)
	}

	interface View : Lifecycle.View
	{
		// Callers that omit animation get true. The view models here always pass false explicitly.
		fun showRefreshing(refreshing: Boolean, animation: Boolean = true)
		fun showTeam(teams: List<Organization>)
		fun showUserPaymentMethods(paymentMethodInfo: PaymentMethodInfo)
		fun showTeamPaymentMethods(teamPaymentMethodList: MutableList<TeamPaymentMethod>)
		fun showError(code: Int, message: String, detail: String)
	}

}
