package prilatia.net.optixapp.login.model;

import prilatia.net.optixapp.dataModels.User;
import prilatia.net.optixapp.dataModels.UserStatus;

/**
 * What the email lookups found for the address typed on the login screen: the membership status
 * at the selected venue and, when the lookup by email finds an account, that user. Either may stay
 * null.
 */
public class LoginUserStatus {

    private User user;

    private UserStatus userStatus;

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }

    public UserStatus getUserStatus() {
        return userStatus;
    }

    public void setUserStatus(UserStatus userStatus) {
        this.userStatus = userStatus;
    }
}
