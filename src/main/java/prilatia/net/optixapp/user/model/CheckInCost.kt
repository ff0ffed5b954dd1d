/*
 * Builds the message shown about what a check-in costs, from an optional plan and an optional
 * invoice. Either one may be null.
 */
package prilatia.net.optixapp.user.model

import android.content.Context

import com.google.gson.annotations.Expose

import prilatia.net.optixapp.R
import prilatia.net.optixapp.utilities.AppUtil

data class CheckInCost(
    @Expose val invoice: Invoice?,
    @Expose val plan: Plan?
) {

    /**
     * Checks run in a fixed order. A plan whose credit is "unlimited" (in any case) gives null.
     * Any other plan gives the usage message, and the invoice is ignored. With no plan and no
     * invoice, the fallback text is used. With no plan, an invoice total of exactly 0 gives null.
     * For example, no plan and a total of 12.5 gives the invoice message with 12.5 formatted using
     * currencySymbol.
     */
    fun getCostMessage(context: Context, currencySymbol: String = ""): String? {
        return if (plan != null && "unlimited".equals(plan.credit, ignoreCase = true)) {
            null
        } else if (plan != null) {
            context.getString(R.string.check_in_dialog_message_plan_usage, plan.usage.used.toString(), plan.credit)
        } else if (invoice == null || invoice.total != 0f) {
            if (invoice != null) {
                context.getString(R.string.check_in_dialog_message_invoice_usage, AppUtil.formatCurrency(currencySymbol, invoice.total))
            } else {
                context.getString(R.string.check_in_dialog_message_fallback)
            }
        } else {
            null
        }
    }

    data class Invoice(
        @Expose val total: Float
    )

    /**
     * credit is a string, so it can hold the word "unlimited" as well as an amount.
     */
    data class Plan(
        @Expose val usage: PlanUsage,
        @Expose val credit: String
    )

    data class PlanUsage(
        @Expose val used: Int
    )

}
