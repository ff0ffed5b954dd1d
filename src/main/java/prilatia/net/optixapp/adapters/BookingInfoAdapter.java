/*
 * Shows bookings in a ListView from one mixed list, where String entries are section headings and
 * BookingInfo entries are booking rows. getItemViewType picks the kind from each element's class,
 * and isEnabled and getView follow that choice. As a result headings can't be clicked and each
 * kind gets its own layout. Booking rows show month, two-digit day, workspace name and a start–end
 * time range, all in the venue time zone found from the booking's workspace id.
 */
package prilatia.net.optixapp.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.TimeZone;

import prilatia.net.optixapp.R;
import prilatia.net.optixapp.dataModels.BookingInfo;
import prilatia.net.optixapp.utilities.AppUtil;
import prilatia.net.optixapp.venue.venueLocation.VenueLocation;

public class BookingInfoAdapter extends BaseAdapter
{
	/**
	 * View type codes from getItemViewType. ListView recycling needs them to stay within
	 * 0..getViewTypeCount()-1.
	 */
	private final int SECTION = 0;
	private final int CELL = 1;

	Context mContext;
	ArrayList<Object> bookingInfoArrayList;

	@Override
	public int getViewTypeCount()
	{
		// Two kinds, matching SECTION and CELL. ListView then only passes back a convertView of
		// the same kind as the row being drawn, so the holder cast and its fields stay valid.
		return 2;
	}

	public BookingInfoAdapter(Context context, ArrayList<Object> bookingInfoArrayList)
	{
		this.mContext = context;
		this.bookingInfoArrayList = bookingInfoArrayList;

	}

	@Override
	public int getCount()
	{
		return bookingInfoArrayList.size();
	}

	@Override
	public Object getItem(int position)
	{
		return bookingInfoArrayList.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		return 0;
	}

	@Override
	public boolean isEnabled(int position)
	{
		int type = getItemViewType(position);
		if(type == SECTION)
			return false;

		return true;
	}

	@Override
	public int getItemViewType(int position)
	{
		// Any element that is not a String counts as a booking and is later cast to BookingInfo,
		// so the list must hold only these two classes.
		if(bookingInfoArrayList.get(position) instanceof String)
			return SECTION;
		else
			return CELL;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		int type = getItemViewType(position);
		BookingInfoViewHolder viewHolder;

		if (convertView == null)
		{
			viewHolder = new BookingInfoViewHolder();

			if(type==SECTION)
			{
				LayoutInflater mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = mInflater.inflate(R.layout.list_section_dense_w_title, null);
				// Heading rows put their title in the holder's dateMonthTextView slot.
				viewHolder.dateMonthTextView = ((TextView) convertView.findViewById(R.id.titleTextView));

				viewHolder.sectionGridline = convertView.findViewById(R.id.sectionTopBorder);
			}
			else if(type==CELL)
			{
				LayoutInflater mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = mInflater.inflate(R.layout.list_item_dense_w_date_title_subtitle, null);

				viewHolder.dateMonthTextView = ((TextView) convertView.findViewById(R.id.dateMonthTextView));
				viewHolder.dateDayTextView = ((TextView) convertView.findViewById(R.id.dateDayTextView));
				viewHolder.nameTextView= ((TextView) convertView.findViewById(R.id.titleTextView));
				viewHolder.timeTextView= ((TextView) convertView.findViewById(R.id.subtitleTextView));

			}
			convertView.setTag(viewHolder);
		}
		else
		{
			viewHolder = (BookingInfoViewHolder) convertView.getTag();
		}

		if(type==CELL)
		{
			BookingInfo bookingInfo = (BookingInfo) bookingInfoArrayList.get(position);

			// checkinTime is in seconds. Multiplying by the long 1000L avoids int overflow, e.g.
			// 1500000000 s becomes 1500000000000 ms.
			Calendar bookingDate = AppUtil.getCalendarInstance(AppUtil.getVenueTimezone(mContext, VenueLocation.getLocationFromWorkspaceId(bookingInfo.wsId)));
			bookingDate.setTimeInMillis(bookingInfo.checkinTime * 1000L);
			viewHolder.dateMonthTextView.setText(AppUtil.month3Letters(mContext, bookingDate.get(Calendar.MONTH)));
			// Zero-pads the day, e.g. 5 becomes "05".
			viewHolder.dateDayTextView.setText(String.format("%02d", bookingDate.get(Calendar.DAY_OF_MONTH)));
			viewHolder.nameTextView.setText(bookingInfo.wsName);

			TimeZone venueTimezone = AppUtil.getVenueTimezone(mContext, VenueLocation.getLocationFromWorkspaceId(bookingInfo.wsId));
			String startTime = AppUtil.timeString(mContext, AppUtil.getDayMinutes(mContext, bookingInfo.checkinTime, venueTimezone));
			// The checkout time goes through a different day-minutes helper than the checkin time
			// before both are formatted.
			String endTime = AppUtil.timeString(mContext, AppUtil.getDayMinutesWithHour0As24(mContext, bookingInfo.checkoutTime, venueTimezone));

			viewHolder.timeTextView.setText(startTime + " - " + endTime);
		}
		else if(type==SECTION)
		{
			String dateTitle = (String) bookingInfoArrayList.get(position);
			// Hides the border above a heading only on the first row, so the list does not open
			// with a gridline.
			int visibility = position==0 ? View.GONE : View.VISIBLE;
			viewHolder.sectionGridline.setVisibility(visibility);
			viewHolder.dateMonthTextView.setText(dateTitle);
		}

		return convertView;
	}

	static class BookingInfoViewHolder
	{
		int type;
		TextView dateMonthTextView;
		TextView dateDayTextView;
		TextView nameTextView;
		TextView timeTextView;
		View sectionGridline;
	}
}
