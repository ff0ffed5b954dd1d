/*
 * Holds a member's saved payment methods together with whether auto-pay is on.
 */
package prilatia.net.optixapp.payments.model

import prilatia.net.optixapp.dataModels.PaymentMethod

open class PaymentMethodInfo (
    val cards: List<PaymentMethod>,
    val autoPayEnabled: Boolean
)
