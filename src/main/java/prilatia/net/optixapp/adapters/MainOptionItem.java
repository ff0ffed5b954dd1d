/*
 * Extends an option row with a kind, a numeric id, an optional image URL and an alert flag; the
 * constructors differ in whether the picture is a drawable resource or an image URL.
 */
package prilatia.net.optixapp.adapters;

import android.support.annotation.DrawableRes;

public class MainOptionItem extends OptionItem {

    public enum MainOptionItemType {
        AdminTeam,
        UserTeam,
        Personal,
        Organization,
        Header
    }

    public MainOptionItemType itemType;
    public int id;
    public String imageUrl;
    /**
     * Stays false unless the six-argument constructor sets it.
     */
    public boolean showAlert = false;

    public MainOptionItem(String title, String subtitle, @DrawableRes int resId, MainOptionItemType itemType, int id) {
        super(title, subtitle, resId);
        this.itemType = itemType;
        this.id = id;
    }

    public MainOptionItem(String title, String subtitle, String imageUrl, MainOptionItemType itemType, int id) {
        // -1 is passed as the resource id when the picture comes from imageUrl instead.
        super(title, subtitle, -1);
        this.imageUrl = imageUrl;
        this.itemType = itemType;
        this.id = id;
    }

    public MainOptionItem(String title, String subtitle, String imageUrl, MainOptionItemType itemType, int id, boolean showAlert) {
        super(title, subtitle, -1);
        this.imageUrl = imageUrl;
        this.itemType = itemType;
        this.id = id;
        this.showAlert = showAlert;
    }
}
