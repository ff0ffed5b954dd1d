/*
 * Routes a user to the next login screen once their status is known. LoginFlowUtil turns the
 * status, the venue and the containerApp flag into an integer code. showNextLoginFlow then either
 * shows a toast, opens a request-access, onboarding, password or login-method screen, or hands off
 * to a subclass through the abstract hooks. The bottom-sheet fragments call the remaining hooks on
 * their host activity.
 */
package prilatia.net.optixapp.login

import android.widget.Toast
import prilatia.net.optixapp.R
import prilatia.net.optixapp.Specialities
import prilatia.net.optixapp.activities.login.LoginBaseActivity
import prilatia.net.optixapp.api.APIVenueService
import prilatia.net.optixapp.dataModels.SocialLoginUserInfo
import prilatia.net.optixapp.login.model.LoginUserStatus
import prilatia.net.optixapp.utilities.OptixNavUtils

abstract class LoginContainerBaseActivity : LoginBaseActivity() {

    /**
     * A null status does nothing. A code other than 0 to 4 also does nothing, and then the loading
     * screen stays visible.
     */
    fun showNextLoginFlow(loginUserStatus: LoginUserStatus?,email: String, socialUserInfo: SocialLoginUserInfo?, isLoggedIn: Boolean, containerApp: Boolean) {
        if (loginUserStatus == null) {
            return
        }
        // Reads the venue from APIVenueService.venue, a static, at call time, so it must be set
        // before this runs.
        val loginPageFlow = LoginFlowUtil.getNextLoginPageFlow(Specialities.with(this),loginUserStatus.userStatus, APIVenueService.venue,containerApp)

        when (loginPageFlow) {
            0 -> {
                Toast.makeText(this@LoginContainerBaseActivity, getString(R.string.loginEmailActivity_no_member_request), Toast.LENGTH_LONG).show()
                hideLoadingScreen(false)
            }
            1 -> { //community access page
                hideLoadingScreen(false)
                // Without social info, the request-access page gets null first and last names;
                // with it, the social names are used.
                if (socialUserInfo == null) {
                    OptixNavUtils.Login.showRequestAccessPage(this@LoginContainerBaseActivity, email, null,null)
                } else {
                    OptixNavUtils.Login.showRequestAccessPage(this@LoginContainerBaseActivity, email, socialUserInfo.firstname,socialUserInfo.lastname)
                }
            }
            2 -> {
                hideLoadingScreen(false)
                // With a null user, case 2 hides the loading screen and opens nothing.
                if (loginUserStatus.user != null) {
                    // The method-selection screen appears only for an SSO venue, in the container
                    // app, when the login did not come through a social provider.
                    if (LoginFlowUtil.isSsoSignOn(APIVenueService.venue) && socialUserInfo == null && containerApp) {
                        OptixNavUtils.Login.showContainerAppLoginMethodSelectionScreen(this@LoginContainerBaseActivity, email, loginUserStatus.user)
                    } else {

                        // Copies the social names onto the status's user object before onboarding,
                        // changing the caller's LoginUserStatus in place.
                        if (socialUserInfo != null) {
                            loginUserStatus.user.firstname = socialUserInfo.firstname
                            loginUserStatus.user.lastname = socialUserInfo.lastname
                        }

                        OptixNavUtils.Login.showLoginOnboardingPage(this@LoginContainerBaseActivity, loginUserStatus.user)
                    }

                }
            }
            3 -> {
                // If already logged in, or when the login goes through a social provider, the
                // loading screen is not hidden here; the subclass hook carries on from there.
                if (isLoggedIn) {
                    getOnBoardingExtraAssets()
                } else {
                    if (socialUserInfo == null) {
                        hideLoadingScreen(false)
                        OptixNavUtils.Login.showPasswordInputPage(this@LoginContainerBaseActivity, email)
                    } else {
                        loginWithSocial()
                    }
                }
            }
            // Works like case 3, except that a non-social login opens the login-method screen with
            // no user instead of the password page.
            4 -> {
                if (isLoggedIn) {
                    getOnBoardingExtraAssets()
                } else {
                    if (socialUserInfo == null) {
                        hideLoadingScreen(false)
                        OptixNavUtils.Login.showContainerAppLoginMethodSelectionScreen(this@LoginContainerBaseActivity, email, null)
                    } else {
                        loginWithSocial()
                    }
                }
            }
        }
    }

    /**
     * Runs for codes 3 and 4 when isLoggedIn is true.
     */
    abstract fun getOnBoardingExtraAssets()

    /**
     * Called by both new-member bottom sheets from their register actions.
     */
    abstract fun loginFromNewMemberBottomFragment()

    abstract fun openNewMemberInvitedBottomFragment()

    abstract fun loginWithSocial()

}
