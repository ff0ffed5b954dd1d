/*
 * Builds a fixed list of booking cost rows from the cost, the selected plan and the invoice type,
 * and shows them in a RecyclerView. Each row comes from a BookingCostCell show/build pair, and the
 * pairs are checked in a fixed order, so that order is the order of rows on screen. A row's type
 * picks both the layout in onCreateViewHolder and the binding in onBindViewHolder. Selectable rows
 * receive the shared clickListener when they are bound.
 */
package prilatia.net.optixapp.bookings.adapter

import android.content.Context
import android.support.v4.content.ContextCompat
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import prilatia.net.optixapp.R
import prilatia.net.optixapp.dataModels.BookingCost
import prilatia.net.optixapp.dataModels.Invoice
import prilatia.net.optixapp.dataModels.MemberPlan

class BookingCostRecyclerAdapter(private val context: Context,
                                 bookingCost: BookingCost?,
                                 selectedPlan: MemberPlan?,
                                 selectedInvoice: Invoice.Type?,
                                 showTotal: Boolean = false) : RecyclerView.Adapter<BookingCostRecyclerAdapter.ViewHolder>() {
    /**
     * This is attached only to selectable rows, and only while they are bound, so assigning it
     * later does not reach rows that are already bound.
     */
    var clickListener: View.OnClickListener? = null
    private val inflater = LayoutInflater.from(context)

    /**
     * The list is built once during construction and never rebuilt, so later changes to the inputs
     * do not change the rows; toList gives a read-only snapshot.
     */
    private val cellInfoList = run {
        val list = mutableListOf<BookingCostCell>()
        if (BookingCostCell.showPlanRow(bookingCost)) {
            list.add(BookingCostCell.buildPlanRow(context, bookingCost, selectedPlan, selectedInvoice))
        }
        if (BookingCostCell.showRateRow(bookingCost, selectedPlan)) {
            list.add(BookingCostCell.buildRateRow(context, bookingCost, selectedPlan))
        }
        // Whether the plan usage row appears depends only on the selected plan, not on the cost.
        if (BookingCostCell.showPlanUsageRow(selectedPlan)) {
            list.add(BookingCostCell.buildPlanUsageRow(context, bookingCost))
        }
        if (BookingCostCell.showPlanBalanceRow(bookingCost, selectedPlan)) {
            list.add(BookingCostCell.buildPlanBalanceRow(context, bookingCost))
        }
        if (BookingCostCell.showOverageRow(bookingCost, selectedPlan)) {
            list.add(BookingCostCell.buildOverageRow(context, bookingCost, selectedPlan))
        }
        if (BookingCostCell.showDiscountRow(bookingCost, selectedPlan)) {
            list.add(BookingCostCell.buildDiscountRow(context, bookingCost, selectedPlan))
        }
        if (BookingCostCell.showTaxRow(bookingCost)) {
            list.add(BookingCostCell.buildTaxRow(context, bookingCost))
        }
        // The total row needs both the showTotal flag, which defaults to false, and
        // BookingCostCell's own check.
        if (showTotal) {
            if (BookingCostCell.showTotalRow(context, bookingCost)) {
                list.add(BookingCostCell.buildTotalRow(context, bookingCost))
            }
        }
        list.toList()
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val cellInfo = getItem(position)

        holder.titleTextView.text = cellInfo.title

        // type 2 rows have a title only
        if (cellInfo.type != 2) {
            // Title-only rows skip this step, and the safe call covers layouts that have no
            // subtitle view.
            holder.subtitleTextView?.text = cellInfo.subtitle
        }
        // type 1 rows are shown as alerts
        if (cellInfo.type == 1) {
            holder.titleTextView.setTextColor(ContextCompat.getColor(context, R.color.alert_red))
            holder.subtitleTextView?.setTextColor(ContextCompat.getColor(context, R.color.alert_red))
        }

        // Rows that are not selectable get no click listener here.
        if (cellInfo.selectable)
            holder.itemView.setOnClickListener(clickListener)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view: View

        // viewType is the cell's type from getItemViewType: 2 gives the title-only layout, and any
        // other value, such as 0 or 1, gives the title-plus-subtitle layout.
        view = if (viewType == 2) inflater.inflate(R.layout.list_item_w_title, parent, false) else inflater.inflate(R.layout.list_item_w_title_subtitle, parent, false)

        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        return cellInfoList.size
    }

    override fun getItemViewType(position: Int): Int {
        return getItem(position).type
    }

    fun getItem(position: Int): BookingCostCell {
        return cellInfoList[position]
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val titleTextView: TextView = itemView.findViewById(R.id.titleTextView)
        /**
         * This is nullable because the title-only layout may lack this view, and findViewById then
         * returns null.
         */
        val subtitleTextView: TextView? = itemView.findViewById(R.id.subtitleTextView)
    }
}
