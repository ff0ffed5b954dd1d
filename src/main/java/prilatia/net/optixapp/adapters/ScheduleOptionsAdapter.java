/*
 * Binds a mixed list of Object rows to two layouts, chosen by runtime type. A MultiOptionItem gets
 * the invitees layout; any other row is cast to OptionItem. getViewTypeCount and getItemViewType
 * make the ListView recycle each layout only into rows of the same kind. getView rebuilds the
 * invitees row's chips from scratch on every bind.
 */
package prilatia.net.optixapp.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.flexbox.FlexboxLayout;

import java.util.ArrayList;

import prilatia.net.optixapp.R;
import prilatia.net.optixapp.activities.bookings.comfirmation.contacts.ContactItem;
import prilatia.net.optixapp.activities.bookings.comfirmation.contacts.ContactViewFactory;

/**
 * Rows of the schedule create screen. An OptionItem is a title/subtitle row with an icon; a
 * MultiOptionItem is the invitees row, whose contacts are shown as chips in a flexbox (or the
 * "add invitees" prompt when there are none). Tapping the invitees row is reported to the
 * context, which must implement ScheduleOptionEvents; OptionItem taps go through the ListView's
 * item click listener.
 */
public class ScheduleOptionsAdapter extends BaseAdapter {

    public interface ScheduleOptionEvents {
        void MultiOptionItemClicked();
    }

    private static final int VIEW_TYPE_OPTION_ITEM = 0;
    private static final int VIEW_TYPE_MULTI_OPTION_ITEM = 1;

    private final Context context;
    /**
     * Held by reference, so the owner's edits show after notifyDataSetChanged. Every entry must be
     * a MultiOptionItem or an OptionItem, or getView's cast fails.
     */
    private final ArrayList<Object> items;

    public ScheduleOptionsAdapter(Context context, ArrayList<Object> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // Must equal the number of distinct values getItemViewType can return, here 0 and 1.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // Uses the same instanceof test as getView, so a recycled view always has the layout its
        // row needs.
        return items.get(position) instanceof MultiOptionItem ? VIEW_TYPE_MULTI_OPTION_ITEM : VIEW_TYPE_OPTION_ITEM;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Object item = getItem(position);
        LayoutInflater inflater = LayoutInflater.from(context);

        if (item instanceof MultiOptionItem) {
            MultiOptionItem multiOptionItem = (MultiOptionItem) item;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.list_item_schedule_invitees, parent, false);
                // The prompt view is kept in the tag because removeAllViews below detaches it from
                // the flexbox, and findViewById on the row can no longer reach a detached view.
                convertView.setTag(convertView.findViewById(R.id.add_invitees_text));
            }

            ImageView iconImageView = convertView.findViewById(R.id.invitees_icon);
            TextView addInviteesTextView = (TextView) convertView.getTag();
            FlexboxLayout flexboxLayout = convertView.findViewById(R.id.invitees_flexbox);

            iconImageView.setBackgroundResource(multiOptionItem.iconRes);
            addInviteesTextView.setText(multiOptionItem.title);

            // The chips are rebuilt on every bind; the prompt takes their place when the list is
            // empty.
            flexboxLayout.removeAllViews();
            // This cast means the context given to this adapter must be an Activity, or binding
            // the invitees row throws.
            ContactViewFactory contactViewFactory = new ContactViewFactory((Activity) context);
            if (multiOptionItem.contactItemArray != null) {
                for (ContactItem contact : multiOptionItem.contactItemArray) {
                    // Null contacts are skipped, so an array holding only nulls still shows the
                    // prompt.
                    if (contact != null) {
                        View contactView = contactViewFactory.createView(contact);
                        contactView.setEnabled(false);
                        flexboxLayout.addView(contactView);
                    }
                }
            }
            if (flexboxLayout.getChildCount() == 0) {
                flexboxLayout.addView(addInviteesTextView);
            }

            // A new listener replaces the old one on each bind. If the context does not implement
            // ScheduleOptionEvents, the tap does nothing.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (context instanceof ScheduleOptionEvents) {
                        ((ScheduleOptionEvents) context).MultiOptionItemClicked();
                    }
                }
            });
            return convertView;
        }

        OptionItem optionItem = (OptionItem) item;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.list_item_w_icon_title_subtitle, parent, false);
        }

        TextView titleTextView = convertView.findViewById(R.id.titleTextView);
        TextView subtitleTextView = convertView.findViewById(R.id.subtitleTextView);
        ImageView iconImageView = convertView.findViewById(R.id.iconImageView);

        titleTextView.setText(optionItem.title);
        subtitleTextView.setText(optionItem.subtitle);
        // The else branch matters for recycled rows: without it, a row with NO_ICON would keep the
        // icon of the row its view showed last.
        if (optionItem.iconRes != OptionItem.NO_ICON) {
            iconImageView.setBackgroundResource(optionItem.iconRes);
        } else {
            iconImageView.setBackground(null);
        }

        return convertView;
    }
}
