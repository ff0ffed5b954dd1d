/*
 * Shows contact search suggestions in a list. loadSuggestionsFor stores the query and asks
 * ContactsMerger to load matches, passing this adapter as the ContactResult callback.
 * onContactsRetrieved then rebuilds the list: it drops items whose email address is in the added
 * set and, when the query is empty, every kind of entry except suggestions. It then asks the
 * hosting activity to reload. getView picks one of three row layouts through typeOf and reuses a
 * recycled row only when its holder was built for the same layout.
 */
package prilatia.net.optixapp.activities.bookings.comfirmation;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import prilatia.net.optixapp.R;
import prilatia.net.optixapp.activities.bookings.comfirmation.contacts.ContactItem;
import prilatia.net.optixapp.activities.bookings.comfirmation.contacts.ContactItemType;
import prilatia.net.optixapp.activities.bookings.comfirmation.contacts.ContactResult;
import prilatia.net.optixapp.activities.bookings.comfirmation.contacts.ContactsMerger;
import prilatia.net.optixapp.dataModels.User;
import prilatia.net.optixapp.utilities.AppUtil;
import prilatia.net.optixapp.utilities.InitialAvatarImage;
import prilatia.net.optixapp.widgets.CircleImageView;

/**
 * This class displays the contact suggestion results in a list
 */
class ContactSuggestionListAdapter extends BaseAdapter implements ContactResult {

    /**
     * Row layout codes returned by typeOf and stored in ViewHolder.type. Section rows (no result,
     * email and phone separators, suggestion header) use a title-only layout.
     */
    public static final int SEPARATOR_TYPE = 1;
    /**
     * Layout with avatar and title, used for PRILATIA_CONTACTS and SUGGESTION_CONTACTS.
     */
    public static final int SINGLE_LINE = 2;
    /**
     * Layout with avatar, title and subtitle, used for every other item type, which includes
     * PHONE_CONTACTS and EMAIL.
     */
    public static final int OTHER_TYPE = 3;

    /**
     * Loads matching contacts for a query and reports them back through onContactsRetrieved.
     */
    private ContactsMerger contactsMerger;

    //================================================================================
    // Public Methods
    //================================================================================

    /**
     * Constructor
     *
     * @param activity activity calling this adapter
     */
    public ContactSuggestionListAdapter(Activity activity) {
        activityWeakReference = new WeakReference<>(activity);
        suggestions = new ArrayList<>();
        addedSuggestions = new HashSet<>();

        // The merger receives the activity itself, taken from the weak reference just created, so
        // it is non-null at this point.
        contactsMerger = new ContactsMerger(activityWeakReference.get());
    }

    /**
     * Records the item's email address, so that onContactsRetrieved skips any later result with
     * the same address.
     */
    public void addSelectedSuggestion(ContactItem item) {
        if (addedSuggestions != null && !addedSuggestions.contains(item)) {
            addedSuggestions.add(item.getEmailAddress());
        }
    }

    /**
     * Drops the item's email address from the added set, so later results with that address can be
     * listed again.
     */
    public void removeSelectedSuggestion(ContactItem item) {
        if (addedSuggestions != null && !addedSuggestions.contains(item)) {
            addedSuggestions.remove(item.getEmailAddress());
        }
    }

    /**
     * Returns the first selectable contact in list order, skipping separators, headers and the
     * no-result row, or null when there is none. For example, [SUGGESTION_HEADER,
     * SUGGESTION_CONTACTS b] yields b.
     */
    public ContactItem getFirstContactItem(){
        ContactItem result = null;
        for(ContactItem i : suggestions) {
            if (i.type == ContactItemType.PRILATIA_CONTACTS ||
                    i.type == ContactItemType.SUGGESTION_CONTACTS ||
                    i.type == ContactItemType.PHONE_CONTACTS ||
                    i.type == ContactItemType.EMAIL) {
                result = i;
                break;
            }
        }
        return result;
    }
    //================================================================================
    // Overriding methods
    //================================================================================

    private int typeOf(ContactItem contactItem){
        // Only the types listed here map to the title-only section layout. Any type not named in
        // either branch falls through to OTHER_TYPE.
        if (contactItem.type == ContactItemType.NO_RESULT || contactItem.type == ContactItemType.EMAIL_SEPARATOR||
                contactItem.type == ContactItemType.PHONE_SEPARATOR || contactItem.type == ContactItemType.SUGGESTION_HEADER) {
            return SEPARATOR_TYPE;
        } else if (contactItem.type==ContactItemType.PRILATIA_CONTACTS || contactItem.type==ContactItemType.SUGGESTION_CONTACTS){
            return SINGLE_LINE;
        }

        return OTHER_TYPE;
    }

    @Override
    public int getCount() {
        return suggestions.size();
    }

    @Override
    public Object getItem(int position) {
        return suggestions.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder = null;

        ContactItem contactItem = suggestions.get(position);

        LayoutInflater layoutInflater = activityWeakReference.get().getLayoutInflater();
        // A recycled row carries the ViewHolder set as its tag. A holder of a different layout
        // type lacks the needed views, so that row is discarded and a new one is inflated below.
        if (convertView != null) {
            holder = (ViewHolder) convertView.getTag();
            // if ViewType is different from the last one, then set
            // convertView to null, so that the next part will load a new
            // one for us :)
            if (holder.type != typeOf(contactItem)) {
                convertView = null;
            }
        }

        if (convertView == null) {

            // Each branch finds only the views its layout has. SEPARATOR_TYPE holders have no
            // image view, and SINGLE_LINE holders have no email view, so the binding step further
            // down must only use fields that match the type.
            if (typeOf(contactItem) == SEPARATOR_TYPE) {
                convertView = layoutInflater.inflate(R.layout.list_section_dense_w_title, null);
                holder = new ViewHolder();
                holder.name = (TextView) convertView.findViewById(R.id.titleTextView);
                holder.type = typeOf(contactItem);
                convertView.setTag(holder);
            } else if (typeOf(contactItem) == SINGLE_LINE) {
                convertView = layoutInflater.inflate(R.layout.list_item_w_avatar_title, null);
                holder = new ViewHolder();
                holder.name = (TextView) convertView.findViewById(R.id.titleTextView);
                holder.imageView = (CircleImageView) convertView.findViewById(R.id.avatarImageView);
                holder.type = typeOf(contactItem);
                convertView.setTag(holder);
            } else {
                convertView = layoutInflater.inflate(R.layout.list_item_w_avatar_title_subtitle, null);
                holder = new ViewHolder();
                holder.name = (TextView) convertView.findViewById(R.id.titleTextView);
                holder.emailAddress = (TextView) convertView.findViewById(R.id.subtitleTextView);
                holder.imageView = (CircleImageView) convertView.findViewById(R.id.avatarImageView);
                holder.type = typeOf(contactItem);
                convertView.setTag(holder);
            }
        }

        // PHONE_CONTACTS and EMAIL map to OTHER_TYPE, so the holder here has the subtitle view
        // needed for the email address.
        if (contactItem.type == ContactItemType.PHONE_CONTACTS || contactItem.type == ContactItemType.EMAIL) {

            holder.name.setVisibility(View.VISIBLE);
            holder.emailAddress.setVisibility(View.VISIBLE);
            holder.imageView.setVisibility(View.VISIBLE);

            holder.name.setText(contactItem.getName());
            holder.emailAddress.setText(contactItem.getEmailAddress());

            // With the default photo, any pending image load on the recycled view is cancelled
            // first, so it cannot overwrite the generated avatar. The avatar is 40 dp wide, with
            // an initial taken from the first name, last name and email address.
            if (User.isUsingDefaultPhoto(contactItem.imagePath)) {
                AppUtil.cancelImage(activityWeakReference.get(), holder.imageView);
                holder.imageView.setImageBitmap(InitialAvatarImage.getBitmapFromInitial(activityWeakReference.get(),
                        User.getInitial(contactItem.getFirstname(), contactItem.getLastname(), contactItem.getEmailAddress()),
                        AppUtil.dpToPixel(40),
                        14,
                        R.color.white_primary,
                        R.color.black_secondary));
            } else {
                AppUtil.loadImage(activityWeakReference.get(), holder.imageView, contactItem.imagePath, R.drawable.sd_avatar_blue, null);
            }
        } else if (contactItem.type == ContactItemType.PRILATIA_CONTACTS || contactItem.type == ContactItemType.SUGGESTION_CONTACTS) {
            holder.name.setVisibility(View.VISIBLE);
            holder.imageView.setVisibility(View.VISIBLE);

            holder.name.setText(contactItem.getName());
            if (User.isUsingDefaultPhoto(contactItem.imagePath)) {
                AppUtil.cancelImage(activityWeakReference.get(), holder.imageView);
                holder.imageView.setImageBitmap(InitialAvatarImage.getBitmapFromInitial(activityWeakReference.get(),
                        User.getInitial(contactItem.getFirstname(), contactItem.getLastname(), contactItem.getEmailAddress()),
                        AppUtil.dpToPixel(40), 14, R.color.white_primary, R.color.black_secondary));
            } else {
                AppUtil.loadImage(activityWeakReference.get(), holder.imageView, contactItem.imagePath, R.drawable.sd_avatar_blue, null);
            }

        } else if (contactItem.type == ContactItemType.NO_RESULT) {
            // Section rows only set their title text. Their layouts have no avatar or subtitle.
            holder.name.setText(R.string.SearchInvitee_No_Result);
        } else if (contactItem.type == ContactItemType.PHONE_SEPARATOR) {
            holder.name.setText(R.string.SearchInvitee_device_contacts);
        } else if (contactItem.type == ContactItemType.EMAIL_SEPARATOR) {
            holder.name.setText(R.string.SearchInvitee_add_email);
        } else if (contactItem.type == ContactItemType.SUGGESTION_HEADER) {
            holder.name.setText(R.string.SearchInvitee_suggestion_header);
        }

        return convertView;
    }

    @Override
    public boolean isEnabled(int position) {
        ContactItemType type = ((ContactItem) getItem(position)).type;
        // Separators, headers and the no-result row cannot be clicked. Every contact row can.
        return type != ContactItemType.EMAIL_SEPARATOR && type != ContactItemType.PHONE_SEPARATOR
                && type != ContactItemType.NO_RESULT && type != ContactItemType.SUGGESTION_HEADER;
    }

    /**
     * Last query passed to loadSuggestionsFor. An empty value makes onContactsRetrieved keep only
     * suggestion entries.
     */
    private String currentSearch = "";

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public void onContactsRetrieved(@NonNull List<ContactItem> items) {
        // The list is rebuilt from scratch on each callback, so earlier results never mix with the
        // new ones.
        suggestions.clear();

        // Any item whose email address was already added is skipped before the type filter.
        if (addedSuggestions == null) {
            suggestions.addAll(items);
        } else {

            for (int i = 0; i < items.size(); i++) {
                ContactItem item = items.get(i);
                if (addedSuggestions.contains(item.getEmailAddress())) {
                    continue;
                }

                // With an empty query, only SUGGESTION_CONTACTS, SUGGESTION_HEADER and NO_RESULT
                // items pass. For example, [SUGGESTION_HEADER, PRILATIA_CONTACTS a,
                // SUGGESTION_CONTACTS b] becomes [SUGGESTION_HEADER, b].
                if ((item.type == ContactItemType.PRILATIA_CONTACTS || item.type == ContactItemType.PHONE_CONTACTS || item.type == ContactItemType.EMAIL
                        || item.type == ContactItemType.PHONE_SEPARATOR || item.type == ContactItemType.EMAIL_SEPARATOR) && currentSearch.isEmpty()) {
                    // don't do anything within if bracket here, avoid adding the item here
                } else {
                    suggestions.add(item);
                }
            }
        }

        // if only the suggestion header is left, remove it
        if (suggestions.size() == 1 && suggestions.get(0).type == ContactItemType.SUGGESTION_HEADER) {
            // For example, if b's email was already added, only the header remains and the list
            // ends up empty. The activity is cast to SearchInviteesActivity, so this adapter must
            // be created by that activity.
            suggestions.clear();
        }

        ((SearchInviteesActivity)activityWeakReference.get()).reloadData();
    }

    /**
     * The query is stored before loading begins, so the callback filters the results against this
     * query.
     */
    public void loadSuggestionsFor(String search) {
        currentSearch = search;
        contactsMerger.loadSuggestions(search, this);
    }

    //================================================================================
    // static subclass
    //================================================================================

    static class ViewHolder {
        /**
         * Title view, present in every layout.
         */
        TextView name;
        /**
         * Avatar view. It is null for SEPARATOR_TYPE rows.
         */
        CircleImageView imageView;
        /**
         * Subtitle view. It is set only for OTHER_TYPE rows.
         */
        TextView emailAddress;
        /**
         * Layout code from typeOf. getView compares it with the new item's type to decide whether
         * a recycled row can be reused.
         */
        int type;
    }

    //================================================================
    // member variables
    //================================================================

    private HashSet<String> addedSuggestions;

    /**
     * Rows currently shown. getCount, getItem and getView all index into this list, which is
     * replaced on each onContactsRetrieved call.
     */
    @NonNull
    private List<ContactItem> suggestions;

    /**
     * keep reference of parent activity to be informed
     */
    private WeakReference<Activity> activityWeakReference;
}
