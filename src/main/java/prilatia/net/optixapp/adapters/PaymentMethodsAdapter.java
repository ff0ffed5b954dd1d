/*
 * Drives a ListView of payment methods: a section header, one row per PaymentMethod, an add-card
 * row and, when showOptions is set, an options header and a switch row. getCount, getItem and
 * getItemViewType all map positions to rows by arithmetic on paymentMethods.size(), so the three
 * must change together. Selection is stored in each method's defaultCard flag. The setters change
 * that flag and getView reads it, showing it as a radio button in ConfirmType or as highlighted
 * text with a default label in EditType. Each setter calls notifyDataSetChanged so the list
 * redraws.
 */
package prilatia.net.optixapp.adapters;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.Switch;
import android.widget.TextView;

import java.util.ArrayList;

import prilatia.net.optixapp.R;
import prilatia.net.optixapp.dataModels.PaymentMethod;
import prilatia.net.optixapp.utilities.AppUtil;

public class PaymentMethodsAdapter extends BaseAdapter {
    /**
     * Row type codes 0..3. getViewTypeCount returns 4, and ListView requires every type from
     * getItemViewType to be below that count.
     */
    private final static int SECTION = 0;
    private final static int PAYMENT_METHOD_CELL = 1;
    private final static int TITLE_CELL = 2;
    private final static int SWITCH_CELL = 3;

    private String headerName;
    private boolean showOptions;

    /**
     * Held by reference: defaultCard changes and removals made here also change the caller's list.
     */
    ArrayList<PaymentMethod> paymentMethods;
    Context mContext;
    private PaymentMethodAdapterCallback callback;
    private AdapterType type;


    public enum AdapterType
    {
        ConfirmType,
        EditType
    }

    public interface PaymentMethodAdapterCallback {
        void paymentMethodSelected(PaymentMethod paymentMethod, int index);
    }

    public PaymentMethodsAdapter(Context context,
                                 ArrayList<PaymentMethod> paymentMethods,
                                 String header,
                                 boolean showOptions,
                                 PaymentMethodAdapterCallback callback,
                                 AdapterType type)
    {
        mContext = context;
        this.paymentMethods = paymentMethods;
        this.headerName = header;
        this.showOptions = showOptions;
        this.callback = callback;
        this.type = type;
    }

    public void setPaymentMethods(ArrayList<PaymentMethod> paymentMethods)
    {
        this.paymentMethods = paymentMethods;
        notifyDataSetChanged();
    }

    /**
     * Marks only the entry at index as default and clears all others; an index of -1, or any index
     * outside the list, leaves no entry marked.
     */
    public void setSelectedPaymentMethodIndex(int index)
    {
        for (int i = 0; i < paymentMethods.size(); i ++) {
            if (i == index)
                paymentMethods.get(i).defaultCard = true;
            else
                paymentMethods.get(i).defaultCard = false;
        }
        notifyDataSetChanged();
    }

    /**
     * Marks the first entry that equals method; other entries keep their current defaultCard
     * value. A null method throws NullPointerException on the equals call.
     */
    public void SetSelectedPaymentMethod(PaymentMethod method)
    {
        for (int i = 0; i < paymentMethods.size(); i ++) {
            if (method.equals(paymentMethods.get(i))) {
                paymentMethods.get(i).defaultCard = true;
                break;
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Removes the first equal entry. A null list or a method that is not in it is skipped, but the
     * list still redraws.
     */
    public void removePaymentMethod(PaymentMethod paymentMethod)
    {
        if (paymentMethods != null && paymentMethods.contains(paymentMethod))
            paymentMethods.remove(paymentMethod);

        notifyDataSetChanged();
    }

    /**
     * Returns the index of the first entry with defaultCard set, or -1 when there is none.
     */
    public int getSelectedPaymentMethodIndex()
    {
        for (int i = 0; i < paymentMethods.size(); i ++) {
            if (paymentMethods.get(i).defaultCard)
                return i;
        }
        return -1;
    }

    public int getNumberOfPaymentOptions()
    {
        if (paymentMethods != null) {
            return paymentMethods.size();
        }

        return 0;
    }

    /**
     * Returns null for a null or empty list; for a non-empty list, an out-of-range index throws
     * IndexOutOfBoundsException.
     */
    public PaymentMethod getPaymentOptionAtIndex(int index)
    {
        if (paymentMethods!=null && paymentMethods.size()>0)
        {
            return paymentMethods.get(index);
        }

        return null;
    }

    /**
     * For example, 2 methods give 6 rows with showOptions and 4 without.
     */
    @Override
    public int getCount() {
        // The count is the header (1), the number of payment methods, the add payment method cell,
        // and if showOptions is true the Options header and one switch cell
        if (showOptions)
            return paymentMethods.size() + 4;
        else
            return paymentMethods.size()+2;
    }

    @Override
    public Object getItem(int position) {
        // Returns the header string at 0, a PaymentMethod for 1..size, and string resources after
        // that. getView casts these by row type, so the branch chosen here must match the one in
        // getItemViewType.
        if (position == 0)
        {
            return headerName;
        }
        else if (position <= paymentMethods.size())
        {
            return paymentMethods.get(position - 1);
        }
        else
        {
            // This is the case where we need to show the add Credit Card cell
            if (position == (paymentMethods.size()+1))
            {
                return mContext.getString(R.string.PaymentMethods_Add_Card);
            }
            else if (showOptions)
            {
                if (position == (paymentMethods.size()+2))
                {
                    return mContext.getString(R.string.PaymentMethods_Options);
                }
                else
                {
                    return mContext.getString(R.string.PaymentMethods_pay_automatically);
                }
            }
        }
        // Reached only for positions past the add-card row when showOptions is false, which lie
        // beyond getCount.
        return "";
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public int getItemViewType(int position) {

        // If it's the 0 index then it's the title header
        if (position == 0)
        {
            return SECTION;
        }
        else if (position <= paymentMethods.size())
        {
            // Payment method
            return PAYMENT_METHOD_CELL;
        }
        else
        {
            // This is the case where we need to show the add Credit Card cell
            if (position == (paymentMethods.size()+1))
            {
                return TITLE_CELL;
            }
            else if (showOptions)
            {
                if (position == (paymentMethods.size()+2))
                {
                    return SECTION;
                }
                else
                {
                    return SWITCH_CELL;
                }
            }
        }
        // Fallback for positions past the add-card row when showOptions is false.
        return TITLE_CELL;
    }

    @Override
    public int getViewTypeCount() {
        return 4;
    }

    @Override
    public boolean isEnabled(int position) {
        // Only payment rows and title rows respond to taps; both section headers and the switch
        // row are disabled.
        if (getItemViewType(position) == TITLE_CELL || getItemViewType(position) == PAYMENT_METHOD_CELL)
            return true;
        else
            return false;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        int type = getItemViewType(position);

        GenericViewHolder holder = null;

        if (convertView != null)
        {
            // A recycled view is reused only if its holder's type matches this row; otherwise a
            // new view is inflated. The cast expects every view's tag to be a holder set by this
            // method.
            if (((GenericViewHolder) convertView.getTag()).type != type)
            {
                convertView = null;
            }
            else
            {
                holder = (GenericViewHolder) convertView.getTag();
            }
        }

        if (convertView == null)
        {

            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            if (type == SECTION)
            {
                holder = new SectionHeaderViewHolder();
                // Inflated with a null parent, so the layout params of the XML root element are
                // not applied.
                convertView = inflater.inflate(R.layout.list_section_w_title, null);
                // The header layout's top border is hidden in this list.
                convertView.findViewById(R.id.sectionTopBorder).setVisibility(View.INVISIBLE);
                ((SectionHeaderViewHolder)holder).titleTextView = (TextView) convertView.findViewById(R.id.titleTextView);
            }
            else if (type == PAYMENT_METHOD_CELL)
            {
                holder = new PaymentMethodCellViewHolder();
                convertView = inflater.inflate(R.layout.list_item_payment_method, null);
                ((PaymentMethodCellViewHolder)holder).iconImageView = (ImageView) convertView.findViewById(R.id.paymentImageView);
                ((PaymentMethodCellViewHolder)holder).brandTextView = (TextView) convertView.findViewById(R.id.paymentNameTextView);
                ((PaymentMethodCellViewHolder)holder).betweenTextView = (TextView) convertView.findViewById(R.id.paymentBetweenTextView);
                ((PaymentMethodCellViewHolder)holder).numberTextView = (TextView) convertView.findViewById(R.id.paymentIdTextView);
                ((PaymentMethodCellViewHolder)holder).defaultTextView = (TextView) convertView.findViewById(R.id.paymentDefaultTextView);
                ((PaymentMethodCellViewHolder)holder).radioButton = (RadioButton) convertView.findViewById(R.id.paymentRadioButton);
                ((PaymentMethodCellViewHolder)holder).radioButton.setFocusable(false);
                ((PaymentMethodCellViewHolder)holder).alertButton = (TextView) convertView.findViewById(R.id.paymentAlertButton);
            }
            else if (type == TITLE_CELL)
            {
                holder = new TitleCellViewHolder();
                convertView = inflater.inflate(R.layout.list_item_w_icon_title, null);

                ((TitleCellViewHolder)holder).iconImageView = (ImageView) convertView.findViewById(R.id.iconImageView);
                ((TitleCellViewHolder)holder).titleTextView = (TextView)convertView.findViewById(R.id.titleTextView);
                ((TitleCellViewHolder)holder).paddingView = convertView.findViewById(R.id.sectionBottomPadding);
            }
            else if (type == SWITCH_CELL)
            {
                holder = new SwitchCellViewHolder();
                convertView = inflater.inflate(R.layout.list_item_w_icon_title_switch, null);

                ((SwitchCellViewHolder)holder).iconImageView = (ImageView) convertView.findViewById(R.id.iconImageView);
                ((SwitchCellViewHolder)holder).titleTextView = (TextView)convertView.findViewById(R.id.titleTextView);
                ((SwitchCellViewHolder)holder).switchButton = (Switch) convertView.findViewById(R.id.switchButton);
            }

            // Stored as the tag so later calls can check the holder's type and reuse its views.
            convertView.setTag(holder);
        }

        if (type == PAYMENT_METHOD_CELL)
        {
            PaymentMethodCellViewHolder cardHolder = (PaymentMethodCellViewHolder)holder;
            // getItem returns a PaymentMethod for every position typed PAYMENT_METHOD_CELL.
            PaymentMethod paymentMethod = (PaymentMethod)getItem(position);
            int imageRes = AppUtil.getCardImageResource(paymentMethod);
            cardHolder.iconImageView.setImageResource(imageRes);
            cardHolder.brandTextView.setText(paymentMethod.typeName);
            cardHolder.numberTextView.setText(paymentMethod.last4);

            // ConfirmType shows a radio button, checked only for the default card. EditType hides
            // it and marks the default card with colorPrimary text and a visible default label.
            if (this.type == AdapterType.ConfirmType) {
                ((PaymentMethodCellViewHolder)holder).radioButton.setVisibility(View.VISIBLE);
                ((PaymentMethodCellViewHolder)holder).defaultTextView.setVisibility(View.GONE);
                if (paymentMethod.defaultCard)
                    ((PaymentMethodCellViewHolder) holder).radioButton.setChecked(true);
                else
                    ((PaymentMethodCellViewHolder) holder).radioButton.setChecked(false);
            }
            else {
                ((PaymentMethodCellViewHolder)holder).radioButton.setVisibility(View.GONE);
                // Both branches set every colour and the label's visibility, so a recycled row
                // does not keep the look of the card it showed before.
                if (paymentMethod.defaultCard) {
                    ((PaymentMethodCellViewHolder) holder).brandTextView.setTextColor(ContextCompat.getColor(mContext,R.color.colorPrimary));
                    ((PaymentMethodCellViewHolder) holder).betweenTextView.setTextColor(ContextCompat.getColor(mContext,R.color.colorPrimary));
                    ((PaymentMethodCellViewHolder) holder).numberTextView.setTextColor(ContextCompat.getColor(mContext,R.color.colorPrimary));
                    ((PaymentMethodCellViewHolder) holder).defaultTextView.setVisibility(View.VISIBLE);
                } else {
                    ((PaymentMethodCellViewHolder) holder).brandTextView.setTextColor(ContextCompat.getColor(mContext,R.color.black_primary));
                    ((PaymentMethodCellViewHolder) holder).betweenTextView.setTextColor(ContextCompat.getColor(mContext,R.color.black_tertiary));
                    ((PaymentMethodCellViewHolder) holder).numberTextView.setTextColor(ContextCompat.getColor(mContext,R.color.black_primary));
                    ((PaymentMethodCellViewHolder) holder).defaultTextView.setVisibility(View.GONE);
                }

                // An unverified card shows the alert marker; a verified one hides it.
                if (paymentMethod.isVerified) {
                    ((PaymentMethodCellViewHolder) holder).alertButton.setVisibility(View.GONE);
                }
                else {
                    ((PaymentMethodCellViewHolder) holder).alertButton.setVisibility(View.VISIBLE);
                    ((PaymentMethodCellViewHolder) holder).alertButton.setText("!");
                }
            }
        }
        else if (type == SECTION)
        {
            SectionHeaderViewHolder sectionHolder = (SectionHeaderViewHolder)holder;
            sectionHolder.titleTextView.setText((String)getItem(position));
        }
        else if (type == TITLE_CELL)
        {
            TitleCellViewHolder cellHolder = (TitleCellViewHolder)holder;
            // Every TITLE_CELL shows the add icon, including the fallback position.
            cellHolder.iconImageView.setBackgroundResource(R.drawable.ic_add);
            cellHolder.titleTextView.setText((String)getItem(position));
            cellHolder.paddingView.setVisibility(View.VISIBLE);
        }
        else if (type == SWITCH_CELL)
        {
            SwitchCellViewHolder cellHolder = (SwitchCellViewHolder)holder;
            cellHolder.iconImageView.setBackgroundResource(R.drawable.ic_pay_invoice);
            cellHolder.titleTextView.setText((String)getItem(position));
            // The switch is always shown checked, whatever its previous state.
            cellHolder.switchButton.setChecked(true);
        }

        return convertView;
    }

    static class PaymentMethodCellViewHolder extends GenericViewHolder
    {
        ImageView iconImageView;
        TextView brandTextView;
        TextView betweenTextView;
        TextView numberTextView;
        TextView defaultTextView;
        RadioButton radioButton;
        Button deleteButton;
        TextView alertButton;

        public PaymentMethodCellViewHolder()
        {
            type = PAYMENT_METHOD_CELL;
        }
    }

    static class SectionHeaderViewHolder extends GenericViewHolder
    {
        TextView titleTextView;

        public SectionHeaderViewHolder()
        {
            type = SECTION;
        }
    }

    static class SwitchCellViewHolder extends GenericViewHolder
    {
        ImageView iconImageView;
        TextView titleTextView;
        Switch switchButton;

        public SwitchCellViewHolder()
        {
            type = SWITCH_CELL;
        }
    }

    static class TitleCellViewHolder extends GenericViewHolder
    {
        ImageView iconImageView;
        TextView titleTextView;
        View paddingView;

        public TitleCellViewHolder()
        {
            type = TITLE_CELL;
        }
    }

    /**
     * Base for the row holders. Each subclass constructor sets type, and getView compares it with
     * the current row's type before reusing a view.
     */
    static class GenericViewHolder
    {
        int type;
    }
}
