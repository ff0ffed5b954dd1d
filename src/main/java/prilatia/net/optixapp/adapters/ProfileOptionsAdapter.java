/*
 * Renders a mixed list of profile entries in a RecyclerView: the class of each object in
 * mOptionItemsList picks a view type (header, single option, multi-value option, border or
 * footer). onCreateViewHolder inflates the matching layout, and onBindViewHolder fills it. Clicks
 * on option rows are forwarded by adapter position to a delegate, which is the hosting Activity
 * cast to ProfileOptionEvents when one is requested. On a UserProfileViewActivity, option rows use
 * different layouts and clickable subtitles get a different colour. Multi-value rows show each
 * non-empty string as a chip, followed by an input field.
 */
package prilatia.net.optixapp.adapters;

import android.app.Activity;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.flexbox.FlexboxLayout;

import java.util.List;

import prilatia.net.optixapp.R;
import prilatia.net.optixapp.connect.UserProfileViewActivity;
import prilatia.net.optixapp.widgets.ChipView;
import prilatia.net.optixapp.widgets.ModifiedEditText;

public class ProfileOptionsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * View type keys returned by getItemViewType and matched in onCreateViewHolder.
     */
    private final int SECTION = 0;
    private final int CELL = 1;
    private final int MULTI_CELL = 2;
    private final int BORDER = 3;
    private final int FOOTER = 4;

    private final LayoutInflater inflater;
    /**
     * Built once and applied to the icon of each single-option row, tinting it with the primary
     * colour.
     */
    private final PorterDuffColorFilter iconColorFilter;
    /**
     * The adapter reads this list directly, so changes to it show only after the RecyclerView is
     * notified.
     */
    private List<Object> mOptionItemsList;

    private ProfileOptionEvents delegate;
    private Activity mActivity;
    public boolean skillsEditted = false;


    public interface ProfileOptionEvents {
        void onOptionItemClicked(int position);
        void MultiOptionItemChanged(MultiOptionItem multiOptionItem);
    }

    public ProfileOptionsAdapter(Activity mActivity, List<Object> optionItems) {
        // Defaults to having a delegate, so the Activity must implement ProfileOptionEvents or the
        // cast in the other constructor throws ClassCastException.
        this(mActivity, optionItems, true);
    }

    public ProfileOptionsAdapter(Activity mActivity, List<Object> optionItems, boolean hasDelegate) {

        this.mActivity = mActivity;
        this.inflater = LayoutInflater.from(mActivity);
        this.mOptionItemsList = optionItems;
        this.iconColorFilter = new PorterDuffColorFilter(ContextCompat.getColor(mActivity, R.color.colorPrimary), PorterDuff.Mode.SRC_ATOP);

        // With hasDelegate false the delegate stays null, and every click handler below does
        // nothing.
        if(hasDelegate) {
            this.delegate = (ProfileOptionEvents) mActivity;
        }
    }

    public Object getItemAt(int index) {
        // An out-of-range index, such as one equal to the list size, returns null instead of
        // throwing.
        try {
            return mOptionItemsList.get(index);
        } catch (java.lang.IndexOutOfBoundsException e) {
            return null;
        }

    }

    @Override
    public int getItemCount() {
        return mOptionItemsList.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == SECTION) {
            return new SectionViewHolder(inflater.inflate(R.layout.list_section_dense_w_title, parent, false));
        } else if (viewType == CELL) {
            // The profile view screen uses a different single-row layout; other activities use the
            // standard one.
            if(mActivity instanceof UserProfileViewActivity ){
                return new SingleCellViewHolder(inflater.inflate(R.layout.list_item_w_title_subtitle_medium, parent, false));
            }
            return new SingleCellViewHolder(inflater.inflate(R.layout.list_item_w_title_subtitle, parent, false));
        } else if (viewType == MULTI_CELL) {
            if (mActivity instanceof UserProfileViewActivity) {
                return new MultiCellViewHolder(inflater.inflate(R.layout.list_item_w_text_flex_layout, parent, false));
            }
            return new MultiCellViewHolder(inflater.inflate(R.layout.list_item_w_flex_layout, parent, false));
        }else if(viewType == BORDER){
            return new BorderViewHolder(inflater.inflate(R.layout.list_item_border, parent, false));
        }else if(viewType == FOOTER) {
            return new FooterViewHolder(inflater.inflate(R.layout.list_footer_w_title, parent, false));
        }
            // Reached for the -1 that getItemViewType returns for objects of any other class.
            throw new IllegalArgumentException("Unknown item view type");
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        if(holder instanceof BorderViewHolder) {
            // Borders are disabled, so they take no clicks.
            holder.itemView.setEnabled(false);
        } else if (holder instanceof SectionViewHolder) {
            // The item is read at the holder's adapter position, while the top border below uses
            // the bind position.
            HeaderItem headerItem = (HeaderItem) mOptionItemsList.get(holder.getAdapterPosition());
            SectionViewHolder sectionVH = (SectionViewHolder) holder;
            sectionVH.titleTextView.setText(headerItem.getTitle());
            holder.itemView.setEnabled(false);
            // The first row hides its top border and padding; other rows set them visible again,
            // because a recycled holder may have them hidden.
            if (position == 0) {
                sectionVH.topBorder.setVisibility(View.GONE);
                sectionVH.topPadding.setVisibility(View.GONE);
            }else{
                sectionVH.topBorder.setVisibility(View.VISIBLE);
                sectionVH.topPadding.setVisibility(View.VISIBLE);
            }
        } else if (holder instanceof SingleCellViewHolder) {
            final SingleCellViewHolder singleVH = (SingleCellViewHolder) holder;
            OptionItem currItem = (OptionItem) mOptionItemsList.get(singleVH.getAdapterPosition());
            // Required items get an asterisk, so a title "Email" becomes "Email *".
            if (currItem.isRequired) {
                singleVH.titleTextView.setText(currItem.title + " *");
            } else {
                singleVH.titleTextView.setText(currItem.title);
            }

            // The title colour is reset before the highlight checks, so a recycled row does not
            // keep an earlier highlight.
            singleVH.titleTextView.setTextColor(ContextCompat.getColor(mActivity, R.color.black_primary));
            singleVH.subtitleTextView.setText(currItem.subtitle);

            // The highlight flag of a CustomOptionItem and the item's own highlight field can each
            // turn the title to the notification colour.
            if(currItem instanceof CustomOptionItem){
                if(((CustomOptionItem)currItem).getHighlight())
                    singleVH.titleTextView.setTextColor(ContextCompat.getColor(mActivity, R.color.in_app_notification_color));
            }

            if(currItem.highlight){
                singleVH.titleTextView.setTextColor(ContextCompat.getColor(mActivity, R.color.in_app_notification_color));
            }

            if (singleVH.iconView != null) {
                // 0 clears the icon a recycled row may still show.
                singleVH.iconView.setBackgroundResource(currItem.iconRes == OptionItem.NO_ICON ? 0 : currItem.iconRes);
            }
            // Clickable subtitles are coloured differently only on the profile view screen; all
            // other cases use the secondary colour.
            if(currItem.clickable && mActivity instanceof UserProfileViewActivity){
                singleVH.subtitleTextView.setTextColor(ContextCompat.getColor(mActivity, R.color.brandels_blue));
            }else{
                singleVH.subtitleTextView.setTextColor(ContextCompat.getColor(mActivity, R.color.black_secondary));
            }
            // The enabled state follows clickable, but the listener is set on every bind either
            // way.
            holder.itemView.setEnabled(currItem.clickable);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (delegate != null) {
                        // The position is read when the click happens, so it stays correct after
                        // items move.
                        delegate.onOptionItemClicked(holder.getAdapterPosition());
                     }
                }
            });
        } else if (holder instanceof MultiCellViewHolder) {
            MultiCellViewHolder multiVH = (MultiCellViewHolder) holder;
            // The multi-value row itself is disabled; its clicks come from the chip area and the
            // input field instead.
            final MultiOptionItem multiItem = (MultiOptionItem) mOptionItemsList.get(multiVH.getAdapterPosition());
            holder.itemView.setEnabled(false);
            if (multiVH.iconView != null) {
                // Unlike single rows, the icon resource is set as given, with no NO_ICON check.
                multiVH.iconView.setBackgroundResource(multiItem.iconRes);
            }
            if(multiVH.titleTextView != null){
                if (multiItem.isRequired) {
                    multiVH.titleTextView.setText(multiItem.title + " *");
                } else {
                    multiVH.titleTextView.setText(multiItem.title);
                }
                // The title colour is reset first, so a recycled holder does not keep an earlier
                // highlight.
                multiVH.titleTextView.setTextColor(ContextCompat.getColor(mActivity, R.color.black_primary));
                if(multiItem.highlight){
                    multiVH.titleTextView.setTextColor(ContextCompat.getColor(mActivity, R.color.in_app_notification_color));
                }
            }

            // Clears the chips of any earlier bind; this also detaches the input field, which is
            // why it is added back after the chips.
            multiVH.flexboxLayout.removeAllViews();


            // Create a new chip for each non-empty entry
            for(String s: multiItem.subOptionsArray){
                // Empty strings get no chip.
                if(!s.equals("")) {
                    ChipView chip = new ChipView(mActivity, s, 1);
                    multiVH.flexboxLayout.addView(chip);
                }
            }
            // Tapping the chip area or the input field both report this row's current position to
            // the delegate.
            multiVH.flexboxLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (delegate != null) {
                        delegate.onOptionItemClicked(holder.getAdapterPosition());
                    }

                }
            });
            multiVH.modifiedEditText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (delegate != null) {
                        delegate.onOptionItemClicked(holder.getAdapterPosition());
                    }
                }
            });
            // Add the ModifiedEditText at the end of the layout
            multiVH.modifiedEditText.setHint(R.string.profileUserSkills_hint);
            // Added last so the input field follows the chips.
            multiVH.flexboxLayout.addView(multiVH.modifiedEditText);
            // The input shows only when the item is editable and has no entries. Visibility is set
            // on every bind, so a recycled holder does not stay hidden.
            if (!multiItem.editable || multiItem.subOptionsArray.size()>0) {
                multiVH.modifiedEditText.setVisibility(View.GONE);
            } else {
                multiVH.modifiedEditText.setVisibility(View.VISIBLE);
            }

        } else if(holder instanceof FooterViewHolder) {
            // Footers are disabled and always hide their top border.
            FooterItem footerItem = (FooterItem) mOptionItemsList.get(holder.getAdapterPosition());
            FooterViewHolder footerVH = (FooterViewHolder) holder;
            footerVH.titleTextView.setText(footerItem.getTitle());
            holder.itemView.setEnabled(false);
            footerVH.topBorder.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // The checks run in order and the first matching class wins; any other object gives -1,
        // which onCreateViewHolder rejects.
        if (mOptionItemsList.get(position) instanceof HeaderItem) {
            return SECTION;
        } else if (mOptionItemsList.get(position) instanceof OptionItem) {
            return CELL;
        }else if (mOptionItemsList.get(position) instanceof MultiOptionItem){
            return MULTI_CELL;
        }else if(mOptionItemsList.get(position) instanceof ItemBorder){
            return BORDER;
        }else if(mOptionItemsList.get(position) instanceof FooterItem){
            return FOOTER;
        }else{
            return -1;
        }
    }

    /**
     * Very simple view holder for simple header titles
     */
    class SectionViewHolder extends RecyclerView.ViewHolder {

        /**
         * topBorder and topPadding are shown or hidden on each bind, depending on whether the
         * header is the first row.
         */
        final TextView titleTextView;
        final View topPadding;
        final View topBorder;

        public SectionViewHolder(View itemView) {
            super(itemView);
            titleTextView = (TextView) itemView.findViewById(R.id.titleTextView);
            topPadding = itemView.findViewById(R.id.sectionTopPadding);
            topBorder = itemView.findViewById(R.id.sectionTopBorder);
        }

    }

    /**
     * Very simple view holder for simple footers
     */
    class FooterViewHolder extends RecyclerView.ViewHolder {

        final TextView titleTextView;
        final View topPadding;
        final View topBorder;

        public FooterViewHolder(View itemView) {
            super(itemView);
            titleTextView = (TextView) itemView.findViewById(R.id.titleTextView);
            topPadding = itemView.findViewById(R.id.sectionTopPadding);
            topBorder = itemView.findViewById(R.id.sectionTopBorder);
        }

    }

    /**
     * View holder for simple OptionItems using title and subtitle
     */
    class SingleCellViewHolder extends RecyclerView.ViewHolder {
        final TextView titleTextView;
        final TextView subtitleTextView;
        /**
         * Null when the inflated layout has no view with that id, since findViewById then returns
         * null.
         */
        @Nullable
        final ImageView iconView;

        public SingleCellViewHolder(View itemView) {
            super(itemView);
            titleTextView = (TextView) itemView.findViewById(R.id.titleTextView);
            subtitleTextView = (TextView) itemView.findViewById(R.id.subtitleTextView);
            iconView = (ImageView) itemView.findViewById(R.id.iconImageView);

            // The tint is applied once, when the holder is created, and carries over to every
            // later bind.
            if (iconView != null) {
                iconView.setColorFilter(iconColorFilter);
            }
        }
    }

    /**
     * View holder for MultiOptionItems with ModifiedEditText
     */
    class MultiCellViewHolder extends RecyclerView.ViewHolder {
        final TextView titleTextView;
        @Nullable
        final ImageView iconView;

        final FlexboxLayout flexboxLayout;
        /**
         * Found inside the row's layout, then re-attached into the flex layout on each bind.
         */
        final ModifiedEditText modifiedEditText;

        public MultiCellViewHolder(View itemView) {
            super(itemView);
            titleTextView = (TextView) itemView.findViewById(R.id.titleTextView);
            iconView = (ImageView) itemView.findViewById(R.id.iconImageView);

            flexboxLayout = (FlexboxLayout) itemView.findViewById(R.id.flexboxLayout);
            modifiedEditText = (ModifiedEditText) itemView.findViewById(R.id.input_new_item_edit_text);
        }
    }

    /**
     * Has no views to look up; binding only disables the row.
     */
    class BorderViewHolder extends RecyclerView.ViewHolder{
        public BorderViewHolder(View itemView) {
            super(itemView);

        }
    }

}
