/*
 * Picks the next login page from the user's status, the app's specialities and the venue, and
 * returns one of five int codes. The checks run in a fixed order. Non-members end at the
 * request-access page or the no-access message. Pending users go to account creation. Everyone
 * else gets SSO selection or the password page.
 */
package prilatia.net.optixapp.login;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import prilatia.net.optixapp.Specialities;
import prilatia.net.optixapp.dataModels.UserStatus;
import prilatia.net.optixapp.dataModels.Venue;

public class LoginFlowUtil {

    public static final int SHOW_NO_ACCESS_MESSAGE = 0;
    public static final int SHOW_REQUEST_ACCESS_PAGE = 1;
    public static final int SHOW_CREATE_NEW_USER_PAGE = 2;
    public static final int SHOW_PASSWORD_PAGE = 3;
    public static final int SHOW_SSO_SELECTION_PAGE = 4;


    /**
     * For example, a valid member who is not pending, at a venue with ssoSignOn true but with
     * allowSso false, gets SHOW_PASSWORD_PAGE, which is 3.
     */
    public static int getNextLoginPageFlow(
            @NonNull Specialities specialities,
            @NonNull UserStatus userStatus,
            @Nullable Venue venue,
            boolean allowSso
    ) {

        // For a non-member the later checks never run. Only the request_membership speciality
        // decides between codes 1 and 0.
        if (!userStatus.isValidOrganizationMember()) {
            if (specialities.hasSpeciality("speciality.request_membership")) {
                return SHOW_REQUEST_ACCESS_PAGE;
            } else {
                return SHOW_NO_ACCESS_MESSAGE;
            }
        }


        if (userStatus.isPendingOptixUser()) {
            return SHOW_CREATE_NEW_USER_PAGE;
        }

        if (isSsoSignOn(venue) && allowSso) {
            return SHOW_SSO_SELECTION_PAGE;
        } else {
            return SHOW_PASSWORD_PAGE;
        }
    }

    public static boolean isSsoSignOn(@Nullable Venue venue) {
        // A null venue counts as not using SSO.
        return venue != null && venue.ssoSignOn;
    }

}
