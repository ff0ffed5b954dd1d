/*
 * Backs a list-style menu from an in-memory list that only grows. addtoTypeArrayList appends a row
 * and tells the attached view to redraw. getView inflates a row layout or reuses one, then fills
 * in the icon and title of the row at that position. Row ids are just positions.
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

/**
 * Rows of a bottom sheet menu, each an icon and a title, in the order they were added.
 */
public class BottomSheetAdapter extends BaseAdapter {

    /**
     * One row: its title and the drawable resource of its icon.
     */
    public class BottomSheetType {
        public String title;
        /**
         * Passed straight to setImageResource, so it must be a valid drawable resource id.
         */
        public int id;
    }

    private final Context context;
    private final ArrayList<BottomSheetType> typeArrayList = new ArrayList<>();

    public BottomSheetAdapter(Context context) {
        this.context = context;
    }

    public void addtoTypeArrayList(BottomSheetType type) {
        typeArrayList.add(type);
        // Without this call, the attached list keeps its old row count until something else
        // refreshes it.
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return typeArrayList.size();
    }

    @Override
    public Object getItem(int position) {
        return typeArrayList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View rowView = convertView;
        if (rowView == null) {
            // Inflated with attachToRoot false; the parent is passed only so the row's layout
            // params resolve against it.
            rowView = LayoutInflater.from(context).inflate(R.layout.list_item_w_icon_title, parent, false);
        }
        BottomSheetType type = typeArrayList.get(position);
        ImageView iconImageView = (ImageView) rowView.findViewById(R.id.iconImageView);
        TextView titleTextView = (TextView) rowView.findViewById(R.id.titleTextView);
        iconImageView.setImageResource(type.id);
        titleTextView.setText(type.title);
        return rowView;
    }
}
