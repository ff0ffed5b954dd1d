/*
 * Identifies which payment processor a venue uses and which payout methods it offers.
 */
package prilatia.net.optixapp.payments.model

data class PayoutGateway(private val processorId: Int, val payoutMethods: List<String>) {

    companion object {
        const val NO_PAYMENT_TYPE = 0
        const val PAYMENT_TYPE_STRIPE = 1
        const val PAYMENT_TYPE_SPREEDLY = 2
    }

    fun payoutMethodAvailable(): Boolean {
        // Because && binds tighter than ||, Stripe always returns true, while Spreedly needs at
        // least one payout method; processor 0 or any other id returns false.
        return isStripe() || isSpreedly() && payoutMethods.isNotEmpty()
    }

    fun isSpreedly(): Boolean {
        return processorId == PAYMENT_TYPE_SPREEDLY
    }

    fun isStripe(): Boolean {
        return processorId == PAYMENT_TYPE_STRIPE
    }
}
