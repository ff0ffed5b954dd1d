/*
 * Feeds a list of onboarding steps into a ListView, with one row per OnBoardingOptionItem. Each
 * row shows the item's title, subtitle and edit label, and a status bar coloured by whether that
 * step is done. getView inflates a row only when no recycled view is passed in. It caches the
 * looked-up child views in a holder stored as the view's tag, so reused rows skip the lookups.
 */
package prilatia.net.optixapp.onboarding.Adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import java.util.ArrayList;

import prilatia.net.optixapp.R;

public class OnBoardingOverviewListAdapter extends BaseAdapter {
    /**
     * Held by reference, so the row count and every row's data come straight from the caller's
     * list each time the list view asks.
     */
    ArrayList<OnBoardingOptionItem> optionItemList;
    Context mContext;

    public OnBoardingOverviewListAdapter(Context context, ArrayList<OnBoardingOptionItem> onBoardingOptionItems) {
        mContext = context;
        optionItemList = onBoardingOptionItems;
    }

    @Override
    public int getCount() {
        return optionItemList.size();
    }

    @Override
    public OnBoardingOptionItem getItem(int position) {
        return optionItemList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so ids cannot tell rows apart.
        return 0;
    }

    @Override
    public boolean isEnabled(int position) {
        // Every row accepts clicks, with no step ever disabled.
        return true;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        OnBoardingViewHolder holder;

        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.onboarding_item, null);
            // well set up the ViewHolder
            holder = new OnBoardingViewHolder();
            holder.titleTextView = convertView.findViewById(R.id.onBoarding_title);
            holder.subTitleTextView = convertView.findViewById(R.id.onBoarding_sub_title);
            holder.editTextView = convertView.findViewById(R.id.onBoarding_edit);
            holder.statusBar = convertView.findViewById(R.id.status_bar);
            // store the holder with the view.
            convertView.setTag(holder);
        } else {
            // we've just avoided calling findViewById() on resource everytime
            // just use the viewHolder
            holder = (OnBoardingViewHolder) convertView.getTag();
        }

        // object item based on the position
        OnBoardingOptionItem item = optionItemList.get(position);
        // A null entry returns the view without binding, so a recycled row keeps the text and
        // colour of the item it last showed.
        if(item == null) {
            return convertView;
        }
        // assign values if the object is not null
        holder.titleTextView.setText(item.getTitle());
        holder.subTitleTextView.setText(item.subtitle);
        holder.editTextView.setText(item.editTitle);
        // Done steps get the green bar and all others the light salmon one. Both branches set a
        // colour because a recycled row may still carry the other one.
        if(item.onBoardingDone) {
            holder.statusBar.setBackgroundColor(ContextCompat.getColor(mContext.getApplicationContext(), R.color.green_color));
        } else {
            holder.statusBar.setBackgroundColor(ContextCompat.getColor(mContext.getApplicationContext(), R.color.light_salmon));
        }

        return convertView;
    }

    /**
     * Cached child views of one row, created once per inflated row and reused through the view's
     * tag.
     */
    private class OnBoardingViewHolder {
        TextView titleTextView;
        TextView subTitleTextView;
        Button editTextView;
        View statusBar;
    }
}
