/*
 * Renders one RadioButton row per string and checks only the row whose position equals
 * selectedIndex. The adapter has no click handling of its own, so a new selectedIndex shows only
 * once the list redraws, for example after notifyDataSetChanged.
 */
package prilatia.net.optixapp.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RadioButton;

import java.util.ArrayList;

import prilatia.net.optixapp.R;

/**
 * Rows of radio buttons, one per value; the row at selectedIndex is checked.
 */
public class RadioListAdapter extends BaseAdapter {

    private final Context context;
    private final ArrayList<String> values;
    public int selectedIndex;

    public RadioListAdapter(Context context, ArrayList<String> values, int selectedIndex) {
        this.context = context;
        // A null list behaves as empty, so getCount returns 0.
        this.values = values != null ? values : new ArrayList<String>();
        this.selectedIndex = selectedIndex;
    }

    @Override
    public int getCount() {
        return values.size();
    }

    @Override
    public Object getItem(int position) {
        return values.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View rowView = convertView;
        if (rowView == null) {
            rowView = LayoutInflater.from(context).inflate(R.layout.list_item_radio_list, parent, false);
        }
        // The row layout's root must itself be a RadioButton, or this cast throws.
        RadioButton radioButton = (RadioButton) rowView;
        radioButton.setText(values.get(position));
        // A selectedIndex of -1, or one past the last row, checks no row.
        radioButton.setChecked(position == selectedIndex);
        return rowView;
    }
}
