/*
 * Keeps per-venue feature flags and per-field profile settings as integers in one
 * SharedPreferences file, where 1 means on. The two writeSpecialities overloads copy values from a
 * Membership or from ProfileOptions into both the preferences and an in-memory map. hasSpeciality
 * reads the map first and falls back to disk for keys not written in this process. A single shared
 * instance is created on the first call to with().
 */
package prilatia.net.optixapp;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.NonNull;

import java.util.HashMap;
import java.util.Map;

import prilatia.net.optixapp.dataModels.ProfileField;
import prilatia.net.optixapp.dataModels.ProfileOptions;
import prilatia.net.optixapp.venue.Membership;

public final class Specialities {
    public static final String PAYMENT_METHODS_DISABLED = "speciality.payment_methods_disabled";
    public static final String PAYMENT_METHODS_REQUIRED = "speciality.payment_methods_required";
    public static final String REQUIRE_AUTO_PAYMENTS = "require_auto_payments";
    public static final String SOCIAL_LOGIN_ENABLED = "social_login_enabled";
    public static final String REQUEST_MEMBERSHIP = "speciality.request_membership";
    public static final String MEMBER_PLAN_REQUIRED = "speciality.require_member_plan";
    public static final String SUBSCRIPTION_OPEN_MEMBERSHIP = "speciality.subscription_open_membership";
    public static final String ENABLE_CANCEL_CHECKINS ="speciality.enable_checkins_cancel";
    private static Specialities singleton;
    private final SharedPreferences prefs;
    private final Map<String, Integer> specialitiesMap = new HashMap<>();

    /**
     * Uses double-checked creation; only the first caller's context is used to open the
     * preferences file, and contexts passed later are ignored.
     */
    public static Specialities with(Context context) {
        if (singleton == null) {
            synchronized (Specialities.class) {
                if (singleton == null) {
                    singleton = new Specialities(context);
                }
            }
        }
        return singleton;
    }

    private Specialities(Context context) {
        prefs = context.getSharedPreferences("prilatia.net.optixapp.workup.speciality",
                0);
    }

    /**
     * A null key throws IllegalArgumentException; any other key, including one never written,
     * gives false unless its stored value is 1.
     */
    public boolean hasSpeciality(String key) {

        boolean hasSpeciality = false;
        if(key != null){
            hasSpeciality = isSpecialityEnabled(key);
        } else {
            throw new IllegalArgumentException("Unknown speciality");
        }
        return hasSpeciality;
    }

    public void writeSpecialities(ProfileOptions profileOptions){
        SharedPreferences.Editor editor = prefs.edit();

        // Field settings go under keys built from the API field name; for a field named email, the
        // required flag is stored as profile.email.is_required.
        for (int i = 0; i < profileOptions.getProfileFields().size(); i++) {

            ProfileField field = profileOptions.getProfileFields().get(i);

            //Keys refer to the API names
            final String fieldKey = "profile." + field.getField();

            write(editor, fieldKey + ".is_editable", field.isEditable());
            write(editor, fieldKey + ".is_required", field.isRequired());
            write(editor, fieldKey + ".display_profile", field.getDisplayProfile());
            write(editor, fieldKey + ".display_onboarding", field.getDisplayOnboarding());
        }
        // One apply covers every key written in the loop, and the map was already updated as each
        // key was written.
        editor.apply();
    }

    public void writeSpecialities(@NonNull Membership membership) {
        SharedPreferences.Editor editor = prefs.edit();
        // The keys below are the public constants, so callers pass the same names to
        // hasSpeciality.
        write(editor, PAYMENT_METHODS_DISABLED, membership.disablePayments);
        write(editor, PAYMENT_METHODS_REQUIRED, membership.requirePaymentMethod);
        write(editor, REQUIRE_AUTO_PAYMENTS, membership.requireAutopayments);
        write(editor, SOCIAL_LOGIN_ENABLED, membership.socialLogin);
        write(editor, REQUEST_MEMBERSHIP, membership.requestMembership);
        write(editor, MEMBER_PLAN_REQUIRED, membership.requireMemberPlan);
        write(editor, SUBSCRIPTION_OPEN_MEMBERSHIP, membership.enableMemberSubscribe);
        write(editor, ENABLE_CANCEL_CHECKINS, membership.enableCheckinsCancel);
        editor.apply();
    }

    private void write(SharedPreferences.Editor editor, String key, int value) {
        editor.putInt(key, value);
        // Mirroring into the map makes the value visible to isSpecialityEnabled in this process
        // regardless of when apply reaches disk.
        specialitiesMap.put(key, value);
    }

    private boolean isSpecialityEnabled(String key) {
        // Keys not yet written in this process are read from disk. Keys written in this process
        // are read from the map.
        if (!specialitiesMap.containsKey(key)) {
            // Absent keys default to 0, and only exactly 1 counts as enabled; a stored 2, for
            // example, reads as disabled.
            return prefs.getInt(key, 0) == 1;
        } else {
            return specialitiesMap.containsKey(key) && specialitiesMap.get(key) == 1;
        }
    }
}
