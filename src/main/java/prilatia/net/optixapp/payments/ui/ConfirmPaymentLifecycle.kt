/*
 * Defines the contract between the confirm-payment screen and its view model. The view calls
 * getPaymentMethods, getPayoutMethods and payInvoice, and the view model answers through
 * getCardsSuccess, addCardPressed, showRefreshing and showError.
 */
package prilatia.net.optixapp.payments.ui

import prilatia.net.optixapp.dataModels.DetailInvoice
import prilatia.net.optixapp.dataModels.PaymentMethod
import prilatia.net.optixapp.payments.model.PayoutGateway
import prilatia.net.optixapp.utilities.Lifecycle

interface ConfirmPaymentLifecycle {
    interface View : Lifecycle.View {
        fun getCardsSuccess(cards: List<PaymentMethod>, autoPayEnabled: Boolean)
        /**
         * Receives the gateway whose payoutMethods the view offers when adding a card.
         */
        fun addCardPressed(payoutGateway: PayoutGateway)
        fun showRefreshing(refreshing: Boolean, animation: Boolean)
        fun showError(code: Int, message: String, detail: String)
    }

    interface ViewModel : Lifecycle.ViewModel {
        val total: String
        val detailedInvoice: DetailInvoice
        val orgId: Int
        val memberId: Int
        fun getPaymentMethods()
        fun getPayoutMethods()
        fun payInvoice(paymentId: Int)
    }
}
