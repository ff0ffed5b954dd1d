/*
 * Timeline entry for an invoice. It adds the invoice id, paid time, total and currency details to
 * the inherited title and timestamp, and is built when an item's type is invoice.
 */
package prilatia.net.optixapp.user.model

import com.google.gson.annotations.Expose

/**
 * title and timestamp pass straight to the TimelineItem constructor.
 */
class InvoiceTimelineItem(title: String, timestamp: Int,
                          @field:Expose
                          val invoiceId: Int,
                          @field:Expose
                          val paidTimestamp: Int,

                          @field:Expose
                          val total: Float,
                          @field:Expose
                          val currency: String,
                          @field:Expose
                          val currencySymbol: String) : TimelineItem(title, timestamp)
