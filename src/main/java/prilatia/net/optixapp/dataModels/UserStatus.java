package prilatia.net.optixapp.dataModels;

/**
 * Status of the logged in user and of their organization membership.
 */
public final class UserStatus {

    // status values
    public static final int ACTIVE = 1,
            PENDING = 2,
            DELETED = 3,
            LEADING = 5,
            NOT_FOUND = -1;


    // primary user status data
    public int userId;
    public int memberId;
    public int userStatus;

    public int memberStatus;

    public boolean userTermsOk = false;

    /**
     * Both ids must be positive and neither status may be DELETED. PENDING and LEADING statuses
     * still count as valid.
     */
    public boolean isValidOrganizationMember() {
        return userId > 0
                && memberId > 0
                && userStatus != DELETED
                && memberStatus != DELETED;
    }

    public boolean isPendingOptixUser() {
        return userStatus == PENDING;
    }
}
