/*
 * Lists edit actions for a payment method in a bottom sheet: one row per code in the given list,
 * with each code mapped to a fixed title in getView. The list is kept by reference, and its order
 * is the row order.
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

public class PaymentMethodsBottomSheetAdapter extends BaseAdapter {

    /**
     * Codes placed in the list; a row's code decides its title.
     */
    public static final int PAYMENT_METHOD_EDIT_OPTION_REMOVE = 0;
    public static final int PAYMENT_METHOD_EDIT_OPTION_DEFAULT = 1;
    public static final int PAYMENT_METHOD_EDIT_OPTION_VERIFY = 2;

    private Context context;
    private ArrayList<Integer> list = new ArrayList<Integer>();

    public PaymentMethodsBottomSheetAdapter(Context context, ArrayList<Integer> list) {
        this.context = context;
        this.list = list;
    }


    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        // No item object is returned; a row's meaning is list.get(position).
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View rowView;
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A new row is inflated on every call; convertView is not reused.
        rowView = inflater.inflate(R.layout.list_item_w_icon_title, null);

        ImageView iconImageView = (ImageView) rowView.findViewById(R.id.iconImageView);
        TextView titleTextView = (TextView)rowView.findViewById(R.id.titleTextView);

        // The Integer from the list is unboxed for the comparison, so a null element throws
        // NullPointerException; a code outside the three constants leaves the layout's default
        // title.
        if (list.get(position) == PAYMENT_METHOD_EDIT_OPTION_REMOVE) {
            titleTextView.setText("Remove payment method");
        }
        else if (list.get(position) == PAYMENT_METHOD_EDIT_OPTION_DEFAULT) {
            titleTextView.setText("Set as default payment method");
        }
        else if (list.get(position) == PAYMENT_METHOD_EDIT_OPTION_VERIFY) {
            titleTextView.setText("Validate");
        }

        return rowView;
    }
}
