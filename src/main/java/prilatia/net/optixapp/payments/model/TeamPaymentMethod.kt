/*
 * Ties the shared cards-and-auto-pay data to a team Organization, passing both values to
 * PaymentMethodInfo unchanged.
 */
package prilatia.net.optixapp.payments.model

import prilatia.net.optixapp.dataModels.PaymentMethod
import prilatia.net.optixapp.teams.model.Organization

class TeamPaymentMethod(
    val team: Organization,
    cards: List<PaymentMethod>,
    autoPayEnabled: Boolean
): PaymentMethodInfo(cards, autoPayEnabled)
