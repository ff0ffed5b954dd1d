/*
 * Defines the contract between a payment methods screen and its view model. The view model holds
 * the user, an optional team and a focused payment method. initState seeds it from the launching
 * Intent, and it exposes actions for loading payment and payout methods, auto-pay, setting a
 * default, removing a method and updating the team's unit number, tax number and address. The View
 * receives the results as success or failure callbacks, plus refresh state and error display.
 */
package prilatia.net.optixapp.payments.ui

import android.content.Intent
import android.location.Address

import prilatia.net.optixapp.adapters.MainOptionItem
import prilatia.net.optixapp.dataModels.PaymentMethod
import prilatia.net.optixapp.dataModels.User
import prilatia.net.optixapp.payments.model.PayoutGateway
import prilatia.net.optixapp.teams.model.Organization
import prilatia.net.optixapp.utilities.Lifecycle

interface PaymentMethodsLifecycle {
    interface ViewModel : Lifecycle.ViewModel {

        val user: User
        /**
         * Nullable, so any team-based flow must handle a user with no organization.
         */
        val team: Organization?

        val id: Int
        val name: String
        val type: MainOptionItem.MainOptionItemType
        val fromActivity: Int

        var focusedPaymentMethod: PaymentMethod?

        var prevSelectedIndex: Int

        /**
         * The Intent is nullable, so implementations must tolerate being started without one.
         */
        fun initState(intent: Intent?)

        fun getPaymentMethods()
        fun getPayoutMethods()
        fun setAutoPayment(auto: Boolean)
        fun setPaymentDefaultButtonClicked()
        fun removePaymentButtonClicked()
        fun updateTeamUnitNumber(unitNumber: String)
        fun updateTeamTaxNumber(taxNumber: String)
        fun updateTeamAddress(address: Address?)
    }

    interface View : Lifecycle.View {
        fun addCardPressed(payoutGateway: PayoutGateway)
        /**
         * autoPayEnabled reflects the account's current setting.
         */
        fun getCardsSuccess(cards: List<PaymentMethod>, autoPayEnabled: Boolean)
        /**
         * Receives the auto-pay value that was requested, not the current setting.
         */
        fun setAutoPaymentFailed(autoPayValueSent: Boolean)
        fun setDefaultCardSuccess()
        fun setDefaultCardFailed()
        fun removeCardSuccess()
        /**
         * The two flags are separate, so refresh state can be shown with or without animation.
         */
        fun showRefreshing(refreshing: Boolean, animation: Boolean)
        fun showError(code: Int, message: String, detail: String)
    }
}
