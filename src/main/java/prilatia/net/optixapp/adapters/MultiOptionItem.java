/*
 * Holds the data for one list row that can carry several values: a title, an icon resource and
 * either a list of sub-option strings or a list of contact entries, plus flags for editing,
 * required status and highlighting. Each list-taking constructor turns a null list into an empty
 * one, so code that reads the list it fills can call size() without a null check. The six-argument
 * constructor chains to the three-argument one before computing highlight.
 */
package prilatia.net.optixapp.adapters;

import android.support.annotation.DrawableRes;

import java.util.ArrayList;

import prilatia.net.optixapp.activities.bookings.comfirmation.contacts.ContactItem;

public class MultiOptionItem {

    public String title;
    public String subtitle;
    public ArrayList<String> subOptionsArray;
    public ArrayList<ContactItem> contactItemArray;
    public boolean highlight;
    public boolean highlightRequiredField;

    public int iconRes; // Use this for the drawable resource id (if any)
    /**
     * Stays -1 unless the contact-list constructor sets it.
     */
    public int selectedIndex = -1;
    public boolean editable = false;
    public boolean isRequired = false;

    public MultiOptionItem(String title, ArrayList<String> subOptionsArray, @DrawableRes int iconRes) {
        this.title = title;
        this.iconRes = iconRes;
        if(subOptionsArray==null)
            this.subOptionsArray = new ArrayList<>();
        else
            this.subOptionsArray = subOptionsArray;
    }

    /**
     * selectedIndex is stored as given;
     * subOptionsArray stays null here.
     */
    public MultiOptionItem(String title, ArrayList<ContactItem> contactItemArray, @DrawableRes int iconRes, int selectedIndex) {
        this.title = title;
        this.iconRes = iconRes;
        this.selectedIndex = selectedIndex;
        if(contactItemArray==null)
            this.contactItemArray = new ArrayList<>();
        else
            this.contactItemArray = contactItemArray;
    }

    /**
     * Copies only the title, the icon and the sub-options, each string into a new list, so edits
     * to either item's list do not reach the other; all other fields keep their declared defaults.
     */
    public MultiOptionItem(MultiOptionItem copy) {
        this.title = copy.title;
        this.iconRes = copy.iconRes;

        this.subOptionsArray = new ArrayList<>();
        if (copy.subOptionsArray != null) {
            for (String subtitle : copy.subOptionsArray) {
                this.subOptionsArray.add(new String(subtitle));
            }
        }
    }

    public MultiOptionItem(String title, ArrayList<String> subOptionsArray, @DrawableRes int iconRes, boolean editable, boolean isRequired, boolean highlightFlag) {
        this(title, subOptionsArray, iconRes);
        this.editable = editable;
        this.isRequired = isRequired;
        this.highlightRequiredField = highlightFlag;
        // All three conditions are needed. For example, a required item with the flag on and a
        // null list gets an empty list from the chained constructor, so size is 0 and highlight is
        // true.
        this.highlight = this.isRequired && highlightRequiredField && this.subOptionsArray.size() == 0;
    }

    public String getTitle() {
        return this.title;
    }
}
