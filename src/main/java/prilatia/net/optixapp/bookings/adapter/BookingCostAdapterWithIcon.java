/*
 * Builds the same cost-breakdown rows as BookingCostAdapter, but each row layout also carries an
 * icon. The constructor picks and builds BookingCostCell rows in the fixed order plan, rate, plan
 * usage, plan balance, overage, discount, tax and optional total. getView inflates an icon layout
 * chosen by the cell type and the padding flag, and reuses a recycled view only if it matches that
 * type. It shows the plan icon on row 0 and clears it on every other row. The class is marked
 * deprecated.
 */
package prilatia.net.optixapp.bookings.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import prilatia.net.optixapp.R;
import prilatia.net.optixapp.dataModels.BookingCost;
import prilatia.net.optixapp.dataModels.Invoice;
import prilatia.net.optixapp.dataModels.MemberPlan;

@Deprecated
public class BookingCostAdapterWithIcon extends BaseAdapter {
    /**
     * Read only at inflation time, so it affects single-line rows inflated after setMorePadding is
     * called and leaves existing views as they are.
     */
    private boolean morePadding = false;


    /**
     * @param showTotal    we don't always need to show the total row in places
     */
    public BookingCostAdapterWithIcon(final Context context, final BookingCost cost, final MemberPlan plan, final Invoice.Type selectedType,
                                      final boolean showTotal) {
        // Rows are appended in display order. showPlanRow always returns true, so position 0 is
        // always the plan row, and both isEnabled and the icon logic in getView depend on that.
        this.context = context;
        cellInfoArrayList = new ArrayList<>();

        if (BookingCostCell.showPlanRow(cost)) {
            cellInfoArrayList.add(BookingCostCell.buildPlanRow(context, cost, plan, selectedType));
        }

        if (BookingCostCell.showRateRow(cost, plan)) {
            cellInfoArrayList.add(BookingCostCell.buildRateRow(context, cost, plan));
        }

        if (BookingCostCell.showPlanUsageRow(plan)) {
            cellInfoArrayList.add(BookingCostCell.buildPlanUsageRow(context, cost));
        }

        if (BookingCostCell.showPlanBalanceRow(cost, plan)) {
            cellInfoArrayList.add(BookingCostCell.buildPlanBalanceRow(context, cost));
        }

        if (BookingCostCell.showOverageRow(cost, plan)) {
            cellInfoArrayList.add(BookingCostCell.buildOverageRow(context, cost, plan));
        }

        if (BookingCostCell.showDiscountRow(cost, plan)) {
            cellInfoArrayList.add(BookingCostCell.buildDiscountRow(context, cost, plan));
        }

        if (BookingCostCell.showTaxRow(cost)) {
            cellInfoArrayList.add(BookingCostCell.buildTaxRow(context, cost));
        }

        // The caller's flag is tested first, so showTotalRow's venue checks only run when a total
        // is wanted.
        if (showTotal && BookingCostCell.showTotalRow(context, cost)) {
            cellInfoArrayList.add(BookingCostCell.buildTotalRow(context, cost));
        }
    }

    public BookingCostAdapterWithIcon(final Context context, final BookingCost cost, final MemberPlan plan, final Invoice.Type selectedType) {
        // Convenience form that always omits the total row.
        this(context, cost, plan, selectedType, false);
    }

    @Override
    public int getCount() {
        return cellInfoArrayList.size();
    }

    @Override
    public BookingCostCell getItem(final int position) {
        return cellInfoArrayList.get(position);
    }

    @Override
    public long getItemId(final int position) {
        return 0;
    }

    @Override
    public boolean isEnabled(final int position) {
        // Only row 0 (the plan row) is enabled.
        return position == 0;
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        final BookingCostCell bcc = getItem(position);
        BookingCostCellViewHolder holder = null;
        // A recycled view is reused only when its holder type matches the cell type. Otherwise it
        // may have no subtitle view or may still carry red text, so it is discarded and reinflated
        // below.
        if (convertView != null) {
            holder = (BookingCostCellViewHolder) convertView.getTag();
            if (holder.type != bcc.type) {
                convertView = null;
            }
        }

        if (convertView == null) {
            holder = new BookingCostCellViewHolder();
            final LayoutInflater inflater = LayoutInflater.from(context);

            if (bcc.type == BookingCostCell.SINGLE_LINE_CELL) {
                if (morePadding) {
                    convertView = inflater.inflate(R.layout.list_item_w_icon_title_padding, parent, false);
                } else {
                    convertView = inflater.inflate(R.layout.list_item_w_icon_title, parent, false);
                }
            } else {
                // Normal and red cells share this two-line layout, so their holders always have a
                // subtitleTextView.
                convertView = inflater.inflate(R.layout.list_item_w_icon_title_subtitle, parent, false);
                holder.subtitleTextView = convertView.findViewById(R.id.subtitleTextView);
            }

            holder.titleTextView = convertView.findViewById(R.id.titleTextView);
            // Every layout variant is looked up for an iconImageView, so the code below assumes
            // the icon view exists in all three.
            holder.iconImageView = convertView.findViewById(R.id.iconImageView);
            holder.type = bcc.type;
            convertView.setTag(holder);
        }

        holder.titleTextView.setText(bcc.title);

        // Single-line holders have no subtitle view, so the subtitle is skipped for them.
        if (bcc.type != BookingCostCell.SINGLE_LINE_CELL) {
            holder.subtitleTextView.setText(bcc.subtitle);
        }

        // A view used at row 0 can be recycled for a later row of the same type. Clearing the
        // background on every other position stops the plan icon from showing up there.
        if (position == 0) {
            holder.iconImageView.setBackgroundResource(R.drawable.ic_plan);
        } else {
            holder.iconImageView.setBackground(null);
        }

        // The text colour is not reset for other types. A red view only comes back for red cells,
        // so the colour never leaks into other rows.
        if (bcc.type == BookingCostCell.RED_CELL) {
            holder.titleTextView.setTextColor(ContextCompat.getColor(context, R.color.alert_red));
            holder.subtitleTextView.setTextColor(ContextCompat.getColor(context, R.color.alert_red));
        }

        return convertView;
    }


    public void setMorePadding() {
        this.morePadding = true;
    }

    private class BookingCostCellViewHolder {
        TextView titleTextView, subtitleTextView;
        ImageView iconImageView;
        int type;
    }


    /**
     * The list is built once in the constructor and never changed, so the row count is fixed.
     */
    private Context context;
    private ArrayList<BookingCostCell> cellInfoArrayList;
}
