/*
 * Turns a flat list of section titles and invoices into ListView rows of two layouts. A String
 * entry becomes a dense header, and any other entry is cast to Invoice and shown with its due
 * date, number, status colour and text, billed party and total. getItemViewType picks the type
 * from the entry's class. getView uses that type both to choose the layout when inflating and to
 * decide which view-holder fields to fill when a row is reused. Headers are disabled, so only
 * invoice rows respond to clicks.
 */
package prilatia.net.optixapp.adapters;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.TimeZone;

import prilatia.net.optixapp.R;
import prilatia.net.optixapp.api.APIAuthService;
import prilatia.net.optixapp.api.APIVenueService;
import prilatia.net.optixapp.dataModels.Invoice;
import prilatia.net.optixapp.dataModels.User;
import prilatia.net.optixapp.utilities.AppUtil;

public class InvoicesAdapter extends BaseAdapter {

    /**
     * Values returned by getItemViewType; ListView requires them to stay within 0 to
     * getViewTypeCount() - 1.
     */
    private final int SECTION = 0;
    private final int CELL = 1;

    Context mContext;
    /**
     * Mixed list: String entries are section titles, and every other entry is cast to Invoice in
     * getView, so no third type may appear.
     */
    ArrayList<Object> invoicesArrayList;
    public InvoicesAdapter(Context context, ArrayList<Object> invoicesArrayList) {
        mContext = context;
        this.invoicesArrayList = invoicesArrayList;
    }

    @Override
    public int getCount() {
        return invoicesArrayList.size();
    }


    @Override
    public Object getItem(int i) {
        return invoicesArrayList.get(i);
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public int getItemViewType(int position) {
        if (invoicesArrayList.get(position) instanceof String) {
            // Section header
            return SECTION;
        }
        // Invoice cell
        return CELL;
    }

    @Override
    public int getViewTypeCount() {
        // Header (string) and cell (regular list item)
        return 2;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {

        // Found before recycling because getViewTypeCount returns 2, so ListView only hands back a
        // view inflated for the same type, and the holder fields used below exist in it.
        int type = getItemViewType(i);

        InvoiceViewHolder holder;

        // Inflate the layout
        if (view == null) {
            holder = new InvoiceViewHolder();
            if (type == SECTION) {
                view = ((LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                        .inflate(R.layout.list_section_dense_w_title, null);
                holder.dateMonthTextView = (TextView) view.findViewById(R.id.titleTextView);
                holder.sectionGridline = view.findViewById(R.id.sectionTopBorder);
            }
            else if (type == CELL){
                view = ((LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                        .inflate(R.layout.list_item_dense_w_date_title_subtitle_amount, null);
                holder.dateMonthTextView = (TextView) view.findViewById(R.id.dateMonthTextView);
                holder.dateDayTextView = (TextView) view.findViewById(R.id.dateDayTextView);
                holder.invoiceNameTextView = (TextView) view.findViewById(R.id.titleTextView);
                holder.subtitleNameTextView = (TextView) view.findViewById(R.id.subtitleTextView);
                holder.amountTextView = (TextView) view.findViewById(R.id.amountTextview);
                holder.statusTextView = (TextView) view.findViewById(R.id.statusTextView);
            }
            // Storing the holder on the view lets a recycled row skip the findViewById lookups.
            view.setTag(holder);
        } else {
            holder = (InvoiceViewHolder) view.getTag();
        }

        // Load data
        if (type == CELL) {
            // Load invoice details
            Invoice invoice = (Invoice) invoicesArrayList.get(i);

            // dueTimestamp is treated as seconds; the 1000L literal makes the multiplication long,
            // because in int any value above 2,147,483 seconds would overflow.
            Calendar prefCalendar = AppUtil.getCalendarInstance(TimeZone.getDefault());
            prefCalendar.setTimeInMillis(invoice.dueTimestamp * 1000L);


            // Calendar.MONTH is zero-based, so January is passed as 0.
            holder.dateMonthTextView.setText(AppUtil.month3Letters(mContext, prefCalendar.get(Calendar.MONTH)));
            // %02d pads single-digit days, so day 7 shows as "07".
            holder.dateDayTextView.setText(String.format("%02d", prefCalendar.get(Calendar.DAY_OF_MONTH)));
            holder.invoiceNameTextView.setText("Invoice #" + invoice.invoiceNumber);
            // Paid and void take precedence over the overdue flag; only an invoice in neither
            // status is coloured by overdue versus due.
            if (invoice.status == Invoice.InvoiceStatus.PAID) {
                holder.statusTextView.setTextColor(ContextCompat.getColor(mContext, R.color.invoice_paid));
            }
            else if (invoice.status == Invoice.InvoiceStatus.VOID) {
                holder.statusTextView.setTextColor(ContextCompat.getColor(mContext, R.color.invoice_void));
            }
            else if (invoice.overdue) {
                holder.statusTextView.setTextColor(ContextCompat.getColor(mContext, R.color.invoice_overdue));
            }
            else {
                holder.statusTextView.setTextColor(ContextCompat.getColor(mContext, R.color.invoice_due));
            }

            holder.statusTextView.setText(invoice.getStatusString(mContext).toUpperCase());
            // Organization name takes priority over the member name; with neither id at or above
            // zero the subtitle is left empty.
            if (invoice.orgId >= 0)
                holder.subtitleNameTextView.setText(APIVenueService.venue.getOrganizationName(invoice.orgId));
            else if (invoice.memberId >= 0) {
                // The name comes from the authenticated user through the invoiceUserName format
                // string, not from a lookup by memberId.
                User user = APIAuthService.getAuthenticatedUser(mContext);
                holder.subtitleNameTextView.setText(String.format(mContext.getString(R.string.invoiceUserName), user.firstname, user.lastname));
            }
            else
                holder.subtitleNameTextView.setText("");

            // The total uses the invoice's own currency symbol.
            holder.amountTextView.setText(AppUtil.formatCurrency(invoice.currencySymbol, invoice.total));

        } else if (type == SECTION) {

            // Load header
            String sectionTitle = (String) invoicesArrayList.get(i);

            // Set section top border visibility
            holder.sectionGridline.setVisibility(i == 0 ? View.GONE : View.VISIBLE);

            // Set section title
            holder.dateMonthTextView.setText(sectionTitle);
        }

        return view;
    }

    @Override
    public boolean isEnabled(int i) {
        // Headers return false, so only invoice rows can be clicked.
        return this.getItemViewType(i) == CELL;
    }

    /**
     * Caches one row's child views. A header fills only dateMonthTextView (its title) and
     * sectionGridline, while a cell fills the six text views, so which fields are non-null depends
     * on the row's type.
     */
    static class InvoiceViewHolder {
        TextView dateDayTextView;
        TextView dateMonthTextView;
        TextView invoiceNameTextView;
        TextView subtitleNameTextView;
        TextView statusTextView;
        TextView amountTextView;
        View sectionGridline;
        int type;
    }
}
