/*
 * Array adapter for strings whose selected-item view uses the custom spinner item layout and shows
 * the string at the given position; dropdown rows are left to ArrayAdapter's own handling of the
 * resource passed in.
 */
package prilatia.net.optixapp.widgets;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

import prilatia.net.optixapp.R;

public class CustomSpinnerAdapter extends ArrayAdapter<String> {

    private List<String> spinnerItems;
    private LayoutInflater inflater;


    public CustomSpinnerAdapter(Context context, int resource, List<String> objects) {
        super(context, resource, objects);
        spinnerItems = objects;
        inflater = LayoutInflater.from(context);
    }


    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        // A recycled view is reused as it is and only its text is replaced.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.custom_spinner_item, parent, false);
        }

        TextView tv = convertView.findViewById(R.id.spinner_text);
        tv.setText(spinnerItems.get(position));
        return convertView;
    }
}
