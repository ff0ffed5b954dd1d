/*
 * Contract between the venue selection screen and its view model. The View side only renders what
 * it is told: venue lists, refresh indicators, errors, onboarding assets and the next screen. The
 * ViewModel side holds the email and social login details and does the loading, searching,
 * membership checks and login.
 */
package prilatia.net.optixapp.login;

import android.content.Intent;
import android.support.annotation.NonNull;

import java.util.List;

import prilatia.net.optixapp.dataModels.SocialLoginUserInfo;
import prilatia.net.optixapp.login.model.LoginUserStatus;
import prilatia.net.optixapp.login.model.VenueListItem;
import prilatia.net.optixapp.onboarding.model.OnBoardingAssets;
import prilatia.net.optixapp.utilities.Lifecycle;

public interface VenueSelectorLifecycle {

  /**
   * Extends Lifecycle.View, so an implementation must also meet that shared view contract.
   */
  interface View extends Lifecycle.View {

    void showNextActivity(LoginUserStatus loginUserStatus);

    void openNewMemberBottomFragment();

    void showOnBoardingResult(OnBoardingAssets assets);

    void showRefreshing(boolean isRefreshing);

    void showFullRefreshing(boolean isRefreshing, boolean forcedLogout);

    void showVenues(@NonNull List<VenueListItem> venues);

    void showError(int requestId, String message, String title);
  }

  /**
   * Extends Lifecycle.ViewModel, so implementations also fulfil the shared view model contract.
   */
  interface ViewModel extends Lifecycle.ViewModel {

    void initState(Intent intent);

    void loadVenues();

    void loadVenueNetwork(boolean surpressLoading);

    void setEmail(String email);

    void setSocialUserInfo(SocialLoginUserInfo userInfo);

    SocialLoginUserInfo getSocialUserInfo();

    void openNextActivity(int venueId);

    void containerAppLogin();

    void loginWithSocial();

    String getEmail();

    void checkMembership(int venueId);

    void getOnBoardingExtraAssets();

    void searchVenues(String search);

    boolean isLoadingFullVenue();


  }


}
