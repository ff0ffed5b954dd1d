/*
 * Lists an invoice's line items in a ListView, each row in one layout with name, total and
 * subtitle. Both the item list and the currency symbol come from the DetailInvoice given to the
 * constructor. Every row is disabled, so none can be clicked.
 */
package prilatia.net.optixapp.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import prilatia.net.optixapp.R;
import prilatia.net.optixapp.dataModels.DetailInvoice;
import prilatia.net.optixapp.dataModels.InvoiceDetailItem;
import prilatia.net.optixapp.utilities.AppUtil;

public class InvoiceDetailItemAdapter extends BaseAdapter
{
	private final int SECTION = 0;
	private final int CELL = 1;

	Context mContext;
	ArrayList<InvoiceDetailItem> invoiceDetailItemArrayList;
	private DetailInvoice detail;


	@Override
	public int getViewTypeCount()
	{
		return 2;
	}

	public InvoiceDetailItemAdapter(Context context, DetailInvoice detailInvoice)
	{
		this.mContext = context;
		// Keeps a reference to the invoice's own list, so getCount reflects that list's current
		// size.
		invoiceDetailItemArrayList = detailInvoice.invoiceDetailItemArrayList;
		this.detail = detailInvoice;
	}

	@Override
	public int getCount()
	{
		return invoiceDetailItemArrayList.size();
	}

	@Override
	public Object getItem(int position)
	{
		return invoiceDetailItemArrayList.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		return 0;
	}

	@Override
	public boolean isEnabled(int position)
	{
		return false;
	}

	@Override
	public int getItemViewType(int position)
	{
		// Every row uses CELL, so only one of the two declared view types is ever produced.
		return CELL;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		int type = getItemViewType(position);
		ItemViewHolder viewHolder;

		if (convertView == null)
		{
			viewHolder = new ItemViewHolder();

			LayoutInflater mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = mInflater.inflate(R.layout.list_item_w_title_value_subtitle, null);

			viewHolder.titleTextView = ((TextView) convertView.findViewById(R.id.titleTextView));
			viewHolder.valueTextView = ((TextView) convertView.findViewById(R.id.valueTextView));
			viewHolder.subtitleTextView = ((TextView) convertView.findViewById(R.id.subtitleTextView));

			convertView.setTag(viewHolder);
		}
		else
		{
			viewHolder = (ItemViewHolder) convertView.getTag();
		}

		if(type==CELL)
		{
			InvoiceDetailItem detailItem = invoiceDetailItemArrayList.get(position);
			viewHolder.titleTextView.setText(detailItem.name);
			// The row value is quantity times unit price, e.g. 3 × 12.5 gives 37.5 before currency
			// formatting.
			viewHolder.valueTextView.setText(AppUtil.formatCurrency(detail.currencySymbol, detailItem.quantity * detailItem.price));
			// Whole quantities drop the decimal part, e.g. 2.0 shows "2" while 1.5 stays "1.5".
			String qty = detailItem.quantity%1==0 ? String.valueOf((int) detailItem.quantity) : String.valueOf(detailItem.quantity);
			// Items with a positive mpId or opId get a "qty x price" line above the description,
			// e.g. "2 x " plus the formatted unit price. Other items show only the description.
			String subtitle = (detailItem.mpId > 0 || detailItem.opId > 0) ? qty + " x " + AppUtil.formatCurrency(detail.currencySymbol,detailItem.price) + "\n" + detailItem.description: detailItem.description;
			viewHolder.subtitleTextView.setText(subtitle);
		}

		return convertView;
	}

	static class ItemViewHolder
	{
		TextView titleTextView;
		TextView valueTextView;
		TextView subtitleTextView;
	}
}
