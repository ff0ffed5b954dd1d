/*
 * Says how a booking is paid: by a member plan or by an invoice type. Because the constructor is
 * private, the factories are the only way to build one, and each factory sets exactly one of the
 * two fields.
 */
package prilatia.net.optixapp.bookings.model

import kotlin.jvm.JvmStatic

import prilatia.net.optixapp.dataModels.Invoice
import prilatia.net.optixapp.dataModels.MemberPlan

class BookingPaymentMethod private constructor(val plan: MemberPlan? = null, val invoiceType: Invoice.Type? = null) {

    fun byPlan() = plan != null

    fun byInvoice() = invoiceType != null

    companion object {

        private val DEFAULT_INVOICE = Invoice.Type.INVOICE_TYPE_MEMBER

        @JvmStatic
        fun of(plan: MemberPlan) = BookingPaymentMethod(plan, null)

        @JvmStatic
        fun of(invoice: Invoice.Type) = BookingPaymentMethod(null, invoice)

        @JvmStatic
        fun default() = of(DEFAULT_INVOICE)

        /**
         * A plan takes priority over an invoice type. When both are null, the result falls back to
         * a member invoice.
         */
        @JvmStatic
        fun of(plan: MemberPlan?, invoice: Invoice.Type?) =
            plan?.let { of(it) } ?: invoice?.let { of(invoice) } ?: default()

        /**
         * A non-null plan still wins. Otherwise, any positive teamsCount selects an organization
         * invoice, so a count of 2 with no plan bills the organization.
         */
        @JvmStatic
        fun of(plan: MemberPlan? = null, teamsCount: Int) =
            if (teamsCount > 0) of(plan, Invoice.Type.INVOICE_TYPE_ORGANIZATION)
            else of(plan, Invoice.Type.INVOICE_TYPE_MEMBER)
    }
}
