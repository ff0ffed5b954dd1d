/*
 * Shows a set of selectable dates in a RecyclerView. Each item has a month abbreviation, day of
 * month and weekday initial, formatted in the given time zone. Tapping an item stores it as
 * selectedDate, redraws every item so matching dates turn white and the rest grey, then reports
 * the date through callback. dateEquals decides what matches, and getSelectedStartTimeIndex uses
 * the same test to find the selected position.
 */
package prilatia.net.optixapp.adapters;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import prilatia.net.optixapp.R;

public class DateAdapter extends RecyclerView.Adapter<DateAdapter.ViewHolder>
{
    private final Context context;
    /**
     * All three formatters use the constructor's time zone, so the text and the date matching
     * follow that zone rather than the device's.
     */
    private final DateFormat dateFormat;
    private final DateFormat dayFormat;
    private final DateFormat monthFormat;
    private final List<Date> datesArrayList;
    /**
     * Public and may be null, in which case no item is highlighted.
     */
    public Date selectedDate;
    /**
     * Must be set before any item is tapped, since the click handler calls it without a check.
     */
    public DateAdapterCallback callback;

    /**
     * Scans in order for the first date matching selectedDate. Returns -1 when nothing is selected
     * or no date matches.
     */
    public int getSelectedStartTimeIndex()
    {
        if (selectedDate != null)
        {
            for (int i = 0; i < datesArrayList.size(); i ++)
            {
                Date date = datesArrayList.get(i);
                if (dateEquals(date, selectedDate))
                    return i;
            }
        }

        return -1;
    }

    public DateAdapter(Context context, TimeZone timeZone, List<Date> datesArrayList, Date selectedDate)
    {
        super();
        this.datesArrayList = datesArrayList;
        this.monthFormat = new SimpleDateFormat("MMM", Locale.getDefault());
        this.monthFormat.setTimeZone(timeZone);
        this.dayFormat = new SimpleDateFormat("E", Locale.getDefault());
        this.dayFormat.setTimeZone(timeZone);
        this.dateFormat = new SimpleDateFormat("d", Locale.getDefault());
        this.dateFormat.setTimeZone(timeZone);
        this.context = context;
        this.selectedDate = selectedDate;
    }

    @Override
    public DateAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.date_item, parent, false);
        ViewHolder vh = new ViewHolder(view);
        view.setTag(vh);
        return vh;
    }

    @Override
    public void onBindViewHolder(final DateAdapter.ViewHolder holder, final int position)
    {
        final Date date = datesArrayList.get(position);

        holder.monthTextView.setText(monthFormat.format(date));
        holder.dateTextView.setText(dateFormat.format(date));
        // Keeps only the first character of the weekday abbreviation in the default locale, e.g.
        // "Tue" gives "T".
        holder.dayTextView.setText("" + dayFormat.format(date).charAt(0));


        // Colours are set in both branches because a recycled holder may still carry the other
        // state.
        if (selectedDate != null && dateEquals(date, selectedDate))
        {
            holder.monthTextView.setTextColor(ContextCompat.getColor(context, R.color.white));
            holder.dateTextView.setTextColor(ContextCompat.getColor(context, R.color.white));
            holder.dayTextView.setTextColor(ContextCompat.getColor(context, R.color.white));
        }
        else
        {
            holder.monthTextView.setTextColor(ContextCompat.getColor(context, R.color.ash_grey));
            holder.dateTextView.setTextColor(ContextCompat.getColor(context, R.color.ash_grey));
            holder.dayTextView.setTextColor(ContextCompat.getColor(context, R.color.ash_grey));
        }

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {
                // position is the one captured at bind time. notifyDataSetChanged rebinds every
                // item, so the previous highlight turns grey before the callback runs.
                selectedDate = datesArrayList.get(position);
                notifyDataSetChanged();
                callback.dateSelected(selectedDate);
            }
        });
    }

    @Override
    public int getItemCount()
    {
        return datesArrayList.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder
    {
        public TextView dateTextView;
        public TextView dayTextView;
        public TextView monthTextView;

        public ViewHolder(View itemView)
        {
            super(itemView);
            dateTextView = (TextView) itemView.findViewById(R.id.dateTextView);
            dayTextView = (TextView) itemView.findViewById(R.id.dayTextView);
            monthTextView = (TextView) itemView.findViewById(R.id.monthTextView);
        }
    }


    /**
     * Matches on month abbreviation and day of month in the adapter's time zone only, so the year
     * is not compared. For example, 3 May 2020 and 3 May 2021 count as equal.
     */
    private Boolean dateEquals(Date date, Date toCompare)
    {
        return monthFormat.format(date).equals(monthFormat.format(toCompare)) && dateFormat.format(date).equals(dateFormat.format(toCompare));
    }

    public interface DateAdapterCallback
    {
        void dateSelected(Date date);
    }
}
