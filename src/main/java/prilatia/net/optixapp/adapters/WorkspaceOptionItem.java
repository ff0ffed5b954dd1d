/*
 * Carries an option's title, description and icon, plus a numeric id, a workspace type and an
 * optional remote image URL in place of an icon resource.
 */
package prilatia.net.optixapp.adapters;

import android.support.annotation.DrawableRes;

public class WorkspaceOptionItem extends OptionItem {

    public WorkspaceOptionItem(String title, String description, @DrawableRes int resIcon, WorkspaceOptionItemType itemType, int id) {
        super(title, description, resIcon);
        this.itemType = itemType;
        this.id = id;
    }

    public WorkspaceOptionItem(String title, String description, String imageUrl, WorkspaceOptionItemType itemType, int id) {
        // Passes -1 as the icon resource, since this item's picture comes from imageUrl instead.
        super(title, description, -1);
        this.imageUrl = imageUrl;
        this.itemType = itemType;
        this.id = id;
    }

    public int id;
    public String imageUrl;
    public enum WorkspaceOptionItemType { HOT_DESK, MEETING_ROOM, Header };
    public WorkspaceOptionItemType itemType;

}
