/*
 * Renders one CheckBox row per string. A row is checked when its position appears in the public
 * selectedIndexes list. That list is read on every bind, so a change to it shows once the list
 * redraws.
 */
package prilatia.net.optixapp.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;

import java.util.ArrayList;

import prilatia.net.optixapp.R;

/**
 * Rows of check boxes, one per value; the rows whose positions are in selectedIndexes are checked.
 */
public class SelectionListAdapter extends BaseAdapter {

    private final Context context;
    private final ArrayList<String> values;
    public ArrayList<Integer> selectedIndexes;

    public SelectionListAdapter(Context context, ArrayList<String> values, ArrayList<Integer> selectedIndexes) {
        this.context = context;
        this.values = values != null ? values : new ArrayList<String>();
        // Null values and null selections both become empty lists, so getView needs no null
        // checks.
        this.selectedIndexes = selectedIndexes != null ? selectedIndexes : new ArrayList<Integer>();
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
            rowView = LayoutInflater.from(context).inflate(R.layout.list_item_selection_list, parent, false);
        }
        CheckBox checkBox = (CheckBox) rowView;
        checkBox.setText(values.get(position));
        // position is boxed to an Integer and contains compares by equals, so a list holding 3
        // checks row 3. Duplicate indexes change nothing.
        checkBox.setChecked(selectedIndexes.contains(position));
        return rowView;
    }
}
