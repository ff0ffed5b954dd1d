/*
 * Shows the venue's single sign-on page in a WebView and turns the page's final response into an
 * app login. Going to a URL on one of two response domains hides the WebView. When that page
 * finishes loading, injected JavaScript reads the first pre element and hands its inner HTML
 * through MyJavaScriptInterface to loginResponse, where APIAuthService parses it. A parsed login
 * starts a full sync and asks LoginPasswordViewModel to prepare app assets, and this activity, as
 * its LoginPasswordLifecycle.View, implements nextActivity, showRefreshing and showError.
 * Main-frame load errors and login failures both offer Cancel, which closes the activity, or
 * Retry, which reloads the sign-on page.
 */
package prilatia.net.optixapp.activities.login;

import android.annotation.TargetApi;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.Locale;

import javax.inject.Inject;

import prilatia.net.optixapp.R;
import prilatia.net.optixapp.PrilatiaApplication;
import prilatia.net.optixapp.activities.GenericActivity;
import prilatia.net.optixapp.api.APIAuthService;
import prilatia.net.optixapp.api.APIVenueService;
import prilatia.net.optixapp.dataModels.User;
import prilatia.net.optixapp.onboarding.model.OnBoardingAssets;
import prilatia.net.optixapp.payments.PaymentRepository;
import prilatia.net.optixapp.plans.PlansRepository;
import prilatia.net.optixapp.services.SyncManager;
import prilatia.net.optixapp.user.UserRepository;
import prilatia.net.optixapp.venueSettings.Constants;
import prilatia.net.optixapp.utilities.ApiErrorDialogButton;
import prilatia.net.optixapp.utilities.ApiErrorDialogUtil;
import prilatia.net.optixapp.utilities.OptixNavUtils;
import prilatia.net.optixapp.venue.VenueRepository;

public class LoginSsoActivity extends GenericActivity
    implements APIAuthService.APIAuthService_Login, LoginPasswordLifecycle.View {

  private WebView webView;
  /**
   * Registered with the WebView under the name ResponseViewer, the object the injected script
   * calls.
   */
  private MyJavaScriptInterface jsInterface;

  /**
   * Set by direct assignment in LoginSsoActivity_MembersInjector, so they cannot be private.
   */
  @Inject PaymentRepository paymentRepository;
  @Inject PlansRepository plansRepository;
  @Inject UserRepository userRepository;
  @Inject VenueRepository venueRepository;

  private LoginPasswordLifecycle.ViewModel viewModel;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // Must run before the view model is built below, because that uses the four injected
    // repositories, which stay null until this call.
    getAppComponent().inject(this);

    setContentView(R.layout.activity_login_sso);

    showLoadingScreen();

    setAllowTermsAndConditionsCheck(false);

    Toolbar toolbar = findViewById(R.id.toolbar);

    if (toolbar != null) {
      // When the venue offers neither email nor social sign-on, the toolbar is hidden, so no close
      // button is shown.
      if (!APIVenueService.venue.emailSignOn && !APIVenueService.venue.socialSignOn) {
        toolbar.setVisibility(View.GONE);
      } else {
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_close_dark);
        toolbar.setTitle(R.string.loginSsoActivity_title);
      }
    }

    viewModel = new LoginPasswordViewModel(PrilatiaApplication.instance(this),
        venueRepository,
        userRepository, paymentRepository, plansRepository);
    // Gives the view model this activity as its view straight away, and the View methods are
    // implemented at the end of this class.
    viewModel.onViewAttached(this);

    webView = findViewById(R.id.webview);
    final LoginSsoActivity self = this;

    webView.setWebViewClient(new WebViewClient() {
      @Override
      public boolean shouldOverrideUrlLoading(WebView view, String url) {

        // Hides the WebView as soon as navigation heads for a response host, so the raw response
        // page is not shown. Returning the superclass result (false by default) lets the WebView
        // load the URL itself.
        if (isSsoResponseUrl(url)) {
          webView.setVisibility(View.GONE);
        }

        showLoadingScreen(true);
        return super.shouldOverrideUrlLoading(view, url);
      }

      @TargetApi(Build.VERSION_CODES.N)
      @Override
      public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {

        String url = null;

        // The framework calls this overload only from API 24, so the check passes here. A null url
        // would just be treated as not a response URL.
        if (Build.VERSION.SDK_INT >= 21) {
          url = request.getUrl().toString();
        }

        if (isSsoResponseUrl(url)) {
          webView.setVisibility(View.GONE);
        }

        showLoadingScreen(true);
        return super.shouldOverrideUrlLoading(view, request);
      }

      @Override
      public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        hideLoadingScreen(false);

        // Once a response page has loaded, the script passes the inner HTML of its first pre
        // element to ResponseViewer.showHTML. If the page has no pre element,
        // getElementsByTagName('pre')[0] is undefined and the script throws, so showHTML is not
        // called.
        if (isSsoResponseUrl(url)) {
          webView.setVisibility(View.GONE);
          String js = "javascript:ResponseViewer.showHTML(document.getElementsByTagName('pre')[0].innerHTML);";
          webView.loadUrl(js);
        }
      }

      @TargetApi(Build.VERSION_CODES.M)
      @Override
      public void onReceivedError(WebView view, WebResourceRequest request,
                                  WebResourceError error) {
        super.onReceivedError(view, request, error);

        // Failed images, scripts and other subresources are ignored. Only a failed main page hides
        // the WebView and offers Cancel or Retry.
        if (!request.isForMainFrame()) {
          return;
        }

        hideLoadingScreen(false);
        webView.setVisibility(View.GONE);

        ApiErrorDialogButton btn1 = new ApiErrorDialogButton(
            getString(R.string.apiError_Cancel), new Runnable() {
          @Override
          public void run() {
            self.finish();
          }
        });

        ApiErrorDialogButton btn2 = new ApiErrorDialogButton(
            getString(R.string.apiError_Retry), new Runnable() {
          @Override
          public void run() {
            loadLoginPage();
          }
        });

        new ApiErrorDialogUtil(self, -100, null, null, null, null, btn1,
            btn2);
      }
    });

    WebSettings webSettings = webView.getSettings();
    webSettings.setJavaScriptEnabled(true);
    webSettings.setSaveFormData(true);
    webSettings.setBuiltInZoomControls(false);

    jsInterface = new MyJavaScriptInterface(this);
    webView.addJavascriptInterface(jsInterface, "ResponseViewer");

    loadLoginPage();
  }

  /**
   * True only for a non-null URL whose host, in lower case, is one of the two response domains or
   * a subdomain of one. The URL first goes through Constants.appUrl, and a result with no host is
   * rejected.
   */
  private static boolean isSsoResponseUrl(String url) {
    if (url == null) {
      return false;
    }
    String host = Uri.parse(Constants.appUrl(url)).getHost();
    if (host == null) {
      return false;
    }
    host = host.toLowerCase(Locale.ROOT);
    return isHostOrSubdomain(host, "app-host.example")
        || isHostOrSubdomain(host, "staging-host.example");
  }

  /**
   * The leading dot forces a whole-label match, so "sso.app-host.example" matches app-host.example
   * but "myapp-host.example" does not, even though it ends with the same text.
   */
  private static boolean isHostOrSubdomain(String host, String domain) {
    return host.equals(domain) || host.endsWith("." + domain);
  }

  /**
   * Used at start and by each Retry.
   */
  private void loadLoginPage() {
    showLoadingScreen();
    webView.loadUrl(APIVenueService.venue.ssoSignOnUrl);
  }

  /**
   * Reached from showHTML, which the WebView runs on its own JavaScript thread, not the main
   * thread. The response text goes to parseSsoLoginResponse with this activity as its
   * APIAuthService_Login listener.
   */
  public void loginResponse(String result) {

    jsInterface = null;

    APIAuthService authService = new APIAuthService(this);
    authService.parseSsoLoginResponse(result, this);
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {

    // Home is the close icon set on the toolbar in onCreate, and it just finishes the activity.
    switch (item.getItemId()) {
      case android.R.id.home:
        finish();
        return true;
    }

    return super.onOptionsItemSelected(item);
  }

  @Override
  public void apiAuthService_LoginSuccess(User user) {
    // Starts syncing everything, then asks the view model to prepare the app assets.
    SyncManager.syncAllNow(this);
    viewModel.prepareAppAssets();
  }

  @Override
  public void apiAuthService_LoginFailed(int code, String title, String desc) {

    hideLoadingScreen(false);
    webView.setVisibility(View.GONE);

    final LoginSsoActivity self = this;

    ApiErrorDialogButton btn1 = new ApiErrorDialogButton(getString(R.string.apiError_Cancel), new Runnable() {
      @Override
      public void run() {
        self.finish();
      }
    });

    ApiErrorDialogButton btn2 = new ApiErrorDialogButton
        (getString(R.string.apiError_Retry), new Runnable() {
          @Override
          public void run() {
            loadLoginPage();
          }
        });

    // Unlike the other dialogs here, this one fixes the code at 999 and passes the service's title
    // and desc after the fixed text "SSO login error".
    new ApiErrorDialogUtil(self, 999, "SSO login error", title, desc, null, btn1, btn2);
  }

  @Override
  public void nextActivity(final OnBoardingAssets onBoardingAssets) {
    // Opens onboarding at page index 0 with the given assets, then clears the loading screen.
    OptixNavUtils.OnBoarding.nextOnBoardingPage(this, 0, onBoardingAssets);
    hideLoadingScreen(false);
  }

  @Override
  public void showRefreshing(boolean show, boolean animated) {
    if (show) {
      showLoadingScreen(animated);
    } else {
      hideLoadingScreen(animated);
    }
  }

  @Override
  public void showError(int code, String title, String message) {

    // Errors that arrive while the activity is not resumed are dropped without a dialog. Retry
    // asks the view model for the onboarding extra assets again rather than repeating the login.
    if (!isActivityResumed()) {
      return;
    }

    ApiErrorDialogButton retry = new ApiErrorDialogButton(getString(R.string.apiError_Retry), () -> {
      viewModel.getOnBoardingExtraAssets();
    });

    new ApiErrorDialogUtil(this, code, title, message, null, retry);
  }

  private class MyJavaScriptInterface {

    private LoginSsoActivity caller;

    MyJavaScriptInterface(LoginSsoActivity ssoLoginActivity) {
      caller = ssoLoginActivity;
    }

    /**
     * The annotation is what exposes this method to page JavaScript on API 17 and later, and the
     * script in onPageFinished calls it with the response HTML.
     */
    @JavascriptInterface
    public void showHTML(String html) {
      caller.loginResponse(html);
    }
  }
}
