/*
 * Shows a list of OptionItem rows in a RecyclerView and reports taps and switch toggles through
 * optional listeners. setItems replaces the list and triggers a full rebind. getItemViewType picks
 * a layout, onCreateViewHolder inflates it into one of two holder types, and onBindViewHolder
 * copies the item's title, subtitle and tinted icon onto it. This class itself reports only the
 * plain option type, so the header, amount and switch layouts are reached only when a subclass
 * overrides getItemViewType. Listeners are read when an event fires, so they can be set or cleared
 * after binding.
 */
package prilatia.net.optixapp.adapters;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import prilatia.net.optixapp.R;
import prilatia.net.optixapp.utilities.OptixViewUtils;

public class OptionItemRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final Context context;
    private final LayoutInflater inflater;

    protected static final int VIEW_TYPE_HEADER = 1;
    protected static final int VIEW_TYPE_OPTION_ITEM = 0;
    protected static final int VIEW_TYPE_OPTION_ITEM_AMOUNT = 2;
    protected static final int VIEW_TYPE_OPTION_SWITCH = 3;

    @Nullable
    private ItemClickListener itemClickListener;
    @Nullable
    private SwitchClickListener switchClickListener;

    /**
     * Always a list the adapter owns: setItems copies into a new ArrayList, so later changes to
     * the caller's list are not seen until setItems is called again.
     */
    private List<OptionItem> items;

    public OptionItemRecyclerAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.items = new ArrayList<>();
    }

    public void setItems(List<OptionItem> items) {
        this.items = new ArrayList<>(items);
        notifyDataSetChanged();
    }

    public void setItems(OptionItem[] items) {
        this.items = new ArrayList<>(Arrays.asList(items));
        notifyDataSetChanged();
    }

    public void setItemClickListener(@Nullable ItemClickListener clickListener) {
        this.itemClickListener = clickListener;
    }

    public void setSwitchClickListener(@Nullable SwitchClickListener switchClickListener) {
        this.switchClickListener = switchClickListener;
    }

    /**
     * Throws IndexOutOfBoundsException for a position outside 0..getItemCount()-1.
     */
    public OptionItem getItemAtPosition(int pos) {
        return items.get(pos);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // The header layout is bound through OptionItemViewHolder. Views missing from a layout
        // come back null from findViewById, which is why subtitle, icon and amount are nullable.
        if (VIEW_TYPE_HEADER == viewType) {
            return new OptionItemViewHolder(inflater.inflate(
                    R.layout.list_section_w_title, parent, false));
        }

        if (VIEW_TYPE_OPTION_ITEM == viewType) {
            return new OptionItemViewHolder(inflater.inflate(
                    R.layout.list_item_w_icon_title_subtitle, parent, false));
        } else if (VIEW_TYPE_OPTION_ITEM_AMOUNT == viewType) {
            return new OptionItemViewHolder(inflater.inflate(
                    R.layout.list_item_w_icon_title_subtitle_amount, parent, false));
        } else if (VIEW_TYPE_OPTION_SWITCH == viewType) {
            return new OptionSwitchViewHolder(inflater.inflate(
                    R.layout.list_item_w_icon_title_switch, parent, false));
        }

        // Reached for any view type outside the four constants, such as a new value returned by an
        // overriding getItemViewType.
        throw new IllegalArgumentException("Unknown view type!");
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        OptionItem optionItem = getItemAtPosition(position);

        // The holder's own type decides the cast, so the cast always matches the class created in
        // onCreateViewHolder.
        int viewType = holder.getItemViewType();
        if (VIEW_TYPE_OPTION_SWITCH == viewType) {
            OptionSwitchViewHolder vh = (OptionSwitchViewHolder)holder;
            vh.titleTextView.setText(optionItem.title);

            // The icon is cleared when the new item has NO_ICON, so a recycled holder does not
            // keep the previous drawable.
            if(vh.iconImageView != null && optionItem.iconRes != OptionItem.NO_ICON ) {
                Drawable drawable = ContextCompat.getDrawable(context, optionItem.iconRes);
                int color = getIconDrawableTintColor(position);
                OptixViewUtils.tintDrawable(drawable, color);
                vh.iconImageView.setImageDrawable(drawable);
            } else if (vh.iconImageView != null) {
                vh.iconImageView.setImageDrawable(null);
            }

            if(vh.switchButton != null) {
                // setChecked fires the listener set in the holder; the binding flag keeps that
                // call from being reported to switchClickListener.
                vh.binding = true;
                // For switch rows, the clickable field serves as the checked state.
                vh.switchButton.setChecked(optionItem.clickable);
                vh.binding = false;
            }
        } else {
            OptionItemViewHolder vh = (OptionItemViewHolder)holder;
            // A row that is not clickable does not pass taps to the click listener set on
            // itemView.
            vh.itemView.setClickable(optionItem.clickable);
            vh.titleTextView.setText(optionItem.title);
            if(vh.subtitleTextView != null) {
                vh.subtitleTextView.setText(optionItem.subtitle);
            }

            if(vh.iconImageView != null && optionItem.iconRes != OptionItem.NO_ICON ) {
                Drawable drawable = ContextCompat.getDrawable(context, optionItem.iconRes);
                int color = getIconDrawableTintColor(position);
                OptixViewUtils.tintDrawable(drawable, color);
                vh.iconImageView.setImageDrawable(drawable);
            }
        }
    }


    /**
     * Used as the tint for every icon; a subclass can override it to vary the colour by position.
     */
    protected int getIconDrawableTintColor(int position) {
        return ContextCompat.getColor(context, R.color.black_secondary);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Every row uses the plain option layout here; the other view types appear only through an
        // override.
        return VIEW_TYPE_OPTION_ITEM;
    }

    public final class OptionItemViewHolder extends RecyclerView.ViewHolder {
        public final TextView titleTextView;
        @Nullable public final TextView subtitleTextView;
        @Nullable public final ImageView iconImageView;
        @Nullable public final TextView amountTextView;

        OptionItemViewHolder(View itemView) {
            super(itemView);
            titleTextView = (TextView)itemView.findViewById(R.id.titleTextView);
            subtitleTextView = (TextView)itemView.findViewById(R.id.subtitleTextView);
            iconImageView = (ImageView) itemView.findViewById(R.id.iconImageView);
            amountTextView = (TextView) itemView.findViewById(R.id.amountTextView);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (itemClickListener != null) {
                        // getAdapterPosition returns RecyclerView.NO_POSITION (-1) while the
                        // adapter has pending updates, so the listener may receive -1.
                        itemClickListener.onItemClicked(getAdapterPosition());
                    }
                }
            });
        }

    }

    protected final class OptionSwitchViewHolder extends RecyclerView.ViewHolder {

        public final TextView titleTextView;
        @Nullable public final ImageView iconImageView;
        @Nullable public final SwitchCompat switchButton;
        /**
         * True only during the setChecked call in onBindViewHolder.
         */
        private boolean binding;

        OptionSwitchViewHolder(View itemView) {
            super(itemView);
            titleTextView = (TextView)itemView.findViewById(R.id.titleTextView);
            iconImageView = (ImageView) itemView.findViewById(R.id.mainImageView);
            switchButton = (SwitchCompat)itemView.findViewById(R.id.switchButton);

            switchButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (switchClickListener != null && !binding) {
                        // Reports only changes made outside binding, such as a user toggle, not
                        // the programmatic ones made while rebinding.
                        switchClickListener.onSwitchClicked(isChecked, getAdapterPosition());
                    }
                }
            });
        }
    }

    public interface ItemClickListener {
        void onItemClicked(int position);
    }

    public interface SwitchClickListener {
        void onSwitchClicked(boolean isChecked, int position);
    }
}
