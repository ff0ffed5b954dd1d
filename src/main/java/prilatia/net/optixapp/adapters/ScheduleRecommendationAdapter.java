/*
 * Binds ScheduleBookingInfo entries to icon, title and subtitle rows, caching each row's child
 * views in a ViewHolder stored as the view's tag. The title is a relative day name or a full date
 * taken from the timestamp. The subtitle is a start-to-end time range built from the minute
 * fields. setMorePadding enlarges rows inflated after it is called.
 */
package prilatia.net.optixapp.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import prilatia.net.optixapp.R;
import prilatia.net.optixapp.dataModels.ScheduleBookingInfo;
import prilatia.net.optixapp.utilities.AppUtil;

/**
 * Rows of the recommended free times: the day (today, tomorrow or the date) as title and the
 * start and end time as subtitle. getItem returns the ScheduleBookingInfo of the row.
 */
public class ScheduleRecommendationAdapter extends BaseAdapter {
    private final Context context;
    private final ArrayList<ScheduleBookingInfo> scheduleBookingInfos;
    /**
     * Read only when a row is first inflated. Nothing sets it back to false.
     */
    private boolean morePadding = false;

    public ScheduleRecommendationAdapter(Context context, ArrayList<ScheduleBookingInfo> scheduleBookingInfos) {
        this.context = context;
        this.scheduleBookingInfos = scheduleBookingInfos;
    }

    @Override
    public int getCount() {
        return scheduleBookingInfos.size();
    }

    /**
     * Narrows the return type, so callers get a ScheduleBookingInfo without a cast.
     */
    @Override
    public ScheduleBookingInfo getItem(int position) {
        return scheduleBookingInfos.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.list_item_w_icon_title_subtitle, parent, false);
            if (morePadding) {
                // Added to the layout's own top and bottom padding, so each of those two sides
                // gets its original padding plus 8 dp.
                int extra = AppUtil.dpToPixel(8);
                convertView.setPadding(convertView.getPaddingLeft(), convertView.getPaddingTop() + extra,
                        convertView.getPaddingRight(), convertView.getPaddingBottom() + extra);
            }
            holder = new ViewHolder();
            holder.titleTextView = convertView.findViewById(R.id.titleTextView);
            holder.subtitleTextView = convertView.findViewById(R.id.subtitleTextView);
            holder.iconImageView = convertView.findViewById(R.id.iconImageView);
            convertView.setTag(holder);
        } else {
            // Every view this adapter hands out comes from the branch above, so the tag is always
            // a ViewHolder here.
            holder = (ViewHolder) convertView.getTag();
        }

        // For a row with dateMinute 540 and duration 90, the subtitle joins timeString(540) and
        // timeString(630) with a dash.
        ScheduleBookingInfo info = getItem(position);

        // Today is tested first, then a one-day difference. Any other day shows the full date.
        if (AppUtil.isToday(context, info.timestamp)) {
            holder.titleTextView.setText("Today");
        } else if (AppUtil.daysSinceToday(context, info.timestamp) == 1) {
            holder.titleTextView.setText("Tomorrow");
        } else {
            holder.titleTextView.setText(AppUtil.dateStringDDDDMMMMDD(context, info.timestamp));
        }

        // dateMinute and duration are both in minutes, so the end is their sum.
        holder.subtitleTextView.setText(AppUtil.timeString(context, info.dateMinute) + " - " + AppUtil.timeString(context, info.dateMinute + info.duration));
        holder.iconImageView.setBackgroundResource(R.drawable.ic_clock);

        return convertView;
    }

    /**
     * Affects only rows inflated after the call.
     */
    public void setMorePadding() {
        this.morePadding = true;
    }

    private static class ViewHolder {
        TextView titleTextView, subtitleTextView;
        ImageView iconImageView;
    }
}
