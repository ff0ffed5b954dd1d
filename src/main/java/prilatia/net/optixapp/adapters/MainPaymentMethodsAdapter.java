/*
 * Shows MainOptionItem rows in three layouts chosen by item kind: headers, one-line rows for user
 * teams, and two-line rows with a subtitle and alert badge for the remaining kinds. getView first
 * checks whether a recycled view's holder matches the layout needed and inflates a new view when
 * it does not. It then binds the title, image, alert and padding visibility according to the kind
 * and the row's position. isEnabled limits clicks to personal, admin-team and user-team rows.
 */
package prilatia.net.optixapp.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import prilatia.net.optixapp.R;
import prilatia.net.optixapp.utilities.AppUtil;
import prilatia.net.optixapp.widgets.CircleImageView;

public class MainPaymentMethodsAdapter extends BaseAdapter {


    private Context context;
    private final LayoutInflater inflater;
    private ArrayList<MainOptionItem> optionItemList;

    /**
     * Stored in the holder's type to record which layout a view was inflated with.
     */
    private final int SECTION = 0;
    private final int CELL = 1;
    private final int ONE_LINE_CELL = 2;

    public MainPaymentMethodsAdapter(Context context, ArrayList<MainOptionItem> optionItemList) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.optionItemList = optionItemList;
    }

    @Override
    public int getCount() {
        return optionItemList.size();
    }

    @Override
    public MainOptionItem getItem(int position) {
        return optionItemList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {

        // Get the item at this position
        MainOptionItem item = getItem(position);

        MainPaymentViewHolder holder = null;

        // Check what kind of holder is now the current view
        if (view != null) {
            // getViewTypeCount is not overridden, so ListView may pass back any of the three
            // layouts. A view whose holder type does not match the item's kind is dropped, so a
            // header holder (whose subTextView is null) is never bound as a two-line cell.
            holder = (MainPaymentViewHolder) view.getTag();
            if (item.itemType == MainOptionItem.MainOptionItemType.Header) {

                if (holder.type != SECTION) view = null;
            } else if (item.itemType == MainOptionItem.MainOptionItemType.UserTeam) {

                if (holder.type != ONE_LINE_CELL) view = null;
            } else {

                if (holder.type != CELL) view = null;
            }
        }

        // Inflate the layout if the current holder is not right
        if (view == null) {
            holder = new MainPaymentViewHolder();

            if (item.itemType == MainOptionItem.MainOptionItemType.Header) {

                // Header section
                view = inflater.inflate(R.layout.list_section_w_title, parent, false);
                // The header's top border is shown at inflation and again on every bind.
                View sectionBorderView = view.findViewById(R.id.sectionTopBorder);
                sectionBorderView.setVisibility(View.VISIBLE);
                holder.type = SECTION;
                holder.mainTextView = (TextView) view.findViewById(R.id.titleTextView);
                holder.cellTopPadding = view.findViewById(R.id.sectionTopPadding);
                holder.cellTopBorder = view.findViewById(R.id.sectionTopBorder);

            } else if (item.itemType == MainOptionItem.MainOptionItemType.UserTeam) {

                view = inflater.inflate(R.layout.list_item_w_avatar_title, parent, false);
                View cellTopPadding = view.findViewById(R.id.sectionBottomPadding);
                cellTopPadding.setVisibility(View.VISIBLE);
                holder.mainImageView = (CircleImageView) view.findViewById(R.id.avatarImageView);
                holder.mainTextView = (TextView) view.findViewById(R.id.titleTextView);
                holder.cellBottomPadding = view.findViewById(R.id.sectionBottomPadding);
                View bottomBorderView = view.findViewById(R.id.sectionBottomBorder);
                bottomBorderView.setVisibility(View.VISIBLE);
                holder.type = ONE_LINE_CELL;
            } else {
                // Regular cell
                view = inflater.inflate(R.layout.list_item_w_avatar_title_subtitle_unread_icon, parent, false);
                // sectionBottomPadding is made visible here, but binding resets it on every call:
                // to INVISIBLE for two-line cells and by position for one-line cells.
                View cellTopPadding = view.findViewById(R.id.sectionBottomPadding);
                cellTopPadding.setVisibility(View.VISIBLE);
                holder.subTextView = (TextView) view.findViewById(R.id.subtitleTextView);
                holder.mainImageView = (CircleImageView) view.findViewById(R.id.avatarImageView);
                holder.mainTextView = (TextView) view.findViewById(R.id.titleTextView);
                holder.cellBottomPadding = view.findViewById(R.id.sectionBottomPadding);
                View bottomBorderView = view.findViewById(R.id.sectionBottomBorder);
                bottomBorderView.setVisibility(View.VISIBLE);
                holder.alertTextView = (TextView) view.findViewById(R.id.unreadCountTextView);
                holder.type = CELL;
            }
            view.setTag(holder);
        }

        // Personal, AdminTeam and Organization use the two-line cell layout, which is the only one with
        // subTextView and alertTextView set.
        if (item.itemType == MainOptionItem.MainOptionItemType.Personal || item.itemType == MainOptionItem.MainOptionItemType.AdminTeam || item.itemType == MainOptionItem.MainOptionItemType.Organization) {

            // Team differentiation cell
            holder.subTextView.setText(item.subtitle);
            holder.mainTextView.setText(item.title);
            // A URL that is null, empty or the literal text "null" loads the team placeholder;
            // otherwise the URL is loaded with 0 passed for the placeholder.
            if (item.imageUrl == null || item.imageUrl.isEmpty() || item.imageUrl.equals("null") || item.imageUrl.equals(""))
                AppUtil.loadImage(context, holder.mainImageView, "", R.drawable.ic_team_placeholder, null);
            else
                AppUtil.loadImage(context, holder.mainImageView, item.imageUrl, 0, null);
            // INVISIBLE hides the padding view but keeps its space.
            holder.cellBottomPadding.setVisibility(View.INVISIBLE);
            if (item.showAlert) {
                holder.alertTextView.setVisibility(View.VISIBLE);
                holder.alertTextView.setText("!");
            } else
                holder.alertTextView.setVisibility(View.GONE);
        } else if (item.itemType == MainOptionItem.MainOptionItemType.Header) {

            // Header cell
            holder.mainTextView.setText(item.title);
            holder.cellTopBorder.setVisibility(View.VISIBLE);
            // The first header drops its top padding so the list starts flush; later headers keep
            // space above them.
            if (position == 0)
                holder.cellTopPadding.setVisibility(View.GONE);
            else
                holder.cellTopPadding.setVisibility(View.VISIBLE);

        } else if (item.itemType == MainOptionItem.MainOptionItemType.UserTeam) {

            // One line cell for user team
            holder.mainTextView.setText(item.title);
            if (item.imageUrl == null || item.imageUrl.isEmpty() || item.imageUrl.equals("null") || item.imageUrl.equals(""))
                AppUtil.loadImage(context, holder.mainImageView, "", R.drawable.ic_team_placeholder, null);
            else
                AppUtil.loadImage(context, holder.mainImageView, item.imageUrl, 0, null);
            // Only a user-team row in the last position shows its bottom padding; other rows keep
            // the space but hide it.
            if (position == getCount() - 1)
                holder.cellBottomPadding.setVisibility(View.VISIBLE);
            else
                holder.cellBottomPadding.setVisibility(View.INVISIBLE);
        }
        return view;
    }

    @Override
    public boolean isEnabled(int position) {
        // Headers and Organization rows return false and cannot be clicked.
        return optionItemList.get(position).itemType == MainOptionItem.MainOptionItemType.Personal || optionItemList.get(position).itemType == MainOptionItem.MainOptionItemType.AdminTeam || optionItemList.get(position).itemType == MainOptionItem.MainOptionItemType.UserTeam;

    }

    /**
     * Caches one row's child views. type is SECTION, ONE_LINE_CELL or CELL, and fields that layout
     * lacks stay null; for example, alertTextView and subTextView exist only for CELL.
     */
    static class MainPaymentViewHolder {
        TextView mainTextView;
        TextView subTextView;
        TextView alertTextView;
        CircleImageView mainImageView;
        View cellTopPadding;
        View cellTopBorder;
        View cellBottomPadding;
        int type;
    }
}
