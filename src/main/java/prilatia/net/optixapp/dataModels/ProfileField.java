package prilatia.net.optixapp.dataModels;

import android.support.annotation.Nullable;

import org.json.JSONObject;

/**
 * How the venue wants one profile field (e.g. "phone", "city") handled, from
 * venues/options/profileFields/. The flags are ints where 1 means yes; Specialities stores them
 * under "profile.&lt;field&gt;.&lt;flag&gt;". A null object gives an empty field name and every
 * flag 0.
 */
public class ProfileField {
    private final String field;
    private final int isEditable;
    private final int isRequired;
    private final int displayProfile;
    private final int displayOnboarding;

    public ProfileField(@Nullable JSONObject json) {
        if (json == null) {
            json = new JSONObject();
        }
        this.field = json.optString("field", "");
        this.isEditable = json.optInt("is_editable", 0);
        this.isRequired = json.optInt("is_required", 0);
        this.displayProfile = json.optInt("display_profile", 0);
        this.displayOnboarding = json.optInt("display_onboarding", 0);
    }

    public String getField() {
        return field;
    }

    public int isEditable() {
        return isEditable;
    }

    public int isRequired() {
        return isRequired;
    }

    public int getDisplayProfile() {
        return displayProfile;
    }

    public int getDisplayOnboarding() {
        return displayOnboarding;
    }
}
