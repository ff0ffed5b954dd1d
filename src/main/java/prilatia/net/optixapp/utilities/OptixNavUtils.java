/*
 * Static helpers that build Intents and start activities across the app, grouped into nested
 * classes by area: feed, issue reporting, misc device settings, onboarding, login, connect,
 * organizations, bookings, payments and venue. The top-level methods handle up navigation,
 * deep-link intake and handing off to outside apps (browser, custom tab, dialer, email, maps), and
 * return a boolean saying whether a launch was made. Most helpers only pack extras and call
 * startActivity. Those taking an Activity and a request code use startActivityForResult, so the
 * result arrives in that activity's onActivityResult under the same code. OnBoarding is the one
 * multi-step flow: nextOnBoardingPage picks the next screen from a page constant and the assets,
 * and onBoardingFinished syncs services, stores the done flag and returns to HomeActivity.
 */
package prilatia.net.optixapp.utilities;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.support.customtabs.CustomTabsIntent;
import android.support.v4.app.NavUtils;
import android.support.v4.app.TaskStackBuilder;
import android.text.TextUtils;
import android.util.Patterns;
import android.webkit.URLUtil;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import prilatia.net.optixapp.activities.HomeActivity;
import prilatia.net.optixapp.activities.bookings.BookingEditActivity;
import prilatia.net.optixapp.activities.bookings.BookingInviteesActivity;
import prilatia.net.optixapp.activities.bookings.BookingSchedulerActivity;
import prilatia.net.optixapp.activities.bookings.MyRoomBookingsActivity;
import prilatia.net.optixapp.activities.bookings.MyRoomBookingsSchedulerActivity;
import prilatia.net.optixapp.activities.bookings.RoomBookingDetailActivity;
import prilatia.net.optixapp.activities.bookings.RoomDetailsActivity;
import prilatia.net.optixapp.activities.bookings.RoomListingActivity;
import prilatia.net.optixapp.activities.invoicing.AddressSearchActivity;
import prilatia.net.optixapp.activities.invoicing.DetailInvoiceActivity;
import prilatia.net.optixapp.activities.invoicing.InvoiceListActivity;
import prilatia.net.optixapp.activities.login.LoginOnboardingActivity;
import prilatia.net.optixapp.activities.login.LoginPasswordActivity;
import prilatia.net.optixapp.activities.login.LoginRequestAccessActivity;
import prilatia.net.optixapp.activities.more.CustomExtensionActivity;
import prilatia.net.optixapp.activities.more.TermsUpdateActivity;
import prilatia.net.optixapp.activities.more.UpgradePromptActivity;
import prilatia.net.optixapp.activities.onboarding.WelcomeActivity;
import prilatia.net.optixapp.activities.plans.PlanActivity;
import prilatia.net.optixapp.activities.schedule.ScheduleCreateActivity;
import prilatia.net.optixapp.beacons.ui.BeaconsListActivity;
import prilatia.net.optixapp.beacons.ui.PresenceStatusActivity;
import prilatia.net.optixapp.connect.ConnectService;
import prilatia.net.optixapp.connect.UserProfileViewActivity;
import prilatia.net.optixapp.connect.chat.ChatActivity;
import prilatia.net.optixapp.connect.chat.ChatConversation;
import prilatia.net.optixapp.connect.chat.ConversationsActivity;
import prilatia.net.optixapp.connect.directory.DirectoryActivity;
import prilatia.net.optixapp.connect.directory.Member;
import prilatia.net.optixapp.dataModels.BookingInfo;
import prilatia.net.optixapp.dataModels.Invoice;
import prilatia.net.optixapp.dataModels.Participant;
import prilatia.net.optixapp.dataModels.SocialLoginUserInfo;
import prilatia.net.optixapp.dataModels.User;
import prilatia.net.optixapp.dataModels.Workspace;
import prilatia.net.optixapp.feed.ui.CreatePostActivity;
import prilatia.net.optixapp.login.LoginContainerEmailActivity;
import prilatia.net.optixapp.login.LoginContainerMethodSelectionActivity;
import prilatia.net.optixapp.login.SearchVenueActivity;
import prilatia.net.optixapp.login.VenueListActivity;
import prilatia.net.optixapp.onboarding.OnboardingOverviewActivity;
import prilatia.net.optixapp.onboarding.model.OnBoardingAssets;
import prilatia.net.optixapp.onboarding.onBoardingPayment.PlanPaymentConfirmationActivity;
import prilatia.net.optixapp.onboarding.onBoardingPlan.PlanOnboardingActivity;
import prilatia.net.optixapp.onboarding.onBoardingUserDetails.UserDetailsOnboardingActivity;
import prilatia.net.optixapp.payments.ui.MainPaymentMethodsActivity;
import prilatia.net.optixapp.payments.ui.SpreedlyWebViewActivity;
import prilatia.net.optixapp.services.EmailDeepLinkService;
import prilatia.net.optixapp.services.InvoiceService;
import prilatia.net.optixapp.services.MemberStatusService;
import prilatia.net.optixapp.services.PlansService;
import prilatia.net.optixapp.teams.model.Organization;
import prilatia.net.optixapp.teams.ui.FlexSearchActivity;
import prilatia.net.optixapp.teams.ui.TeamDirectoryActivity;
import prilatia.net.optixapp.teams.ui.TeamOverviewActivity;
import prilatia.net.optixapp.teams.ui.TeamOverviewDetailActivity;
import prilatia.net.optixapp.teams.ui.TeamProfileActivity;
import prilatia.net.optixapp.teams.ui.TeamProfileFormActivity;
import prilatia.net.optixapp.user.ui.MyProfileActivity;
import prilatia.net.optixapp.utilities.analytics.Analytics;
import prilatia.net.optixapp.venue.feedback.ReportFeedbackGridActivity;
import prilatia.net.optixapp.venue.feedback.ReportFeedbackSummaryActivity;
import prilatia.net.optixapp.venue.feedback.WorkspaceSelectorActivity;
import prilatia.net.optixapp.venue.venueLocation.VenueLocationProfileActivity;
import prilatia.net.optixapp.venue.venueLocation.VenueLocationSelectionActivity;

/**
 * <p>Utility class that coordinates the navigation flow from activity to activity for the entire app.</p>
 */
public final class OptixNavUtils {

    /**
     * Private so the class cannot be instantiated; every member is static.
     */
    private OptixNavUtils() {
    }

    /**
     * Returns false when the manifest declares no parent for the current activity, so the caller
     * can fall back to something like finish(); otherwise it navigates and returns true.
     */
    public static boolean navigateUpToParentActivity(Activity currentActivity) {
        Intent upIntent = NavUtils.getParentActivityIntent(currentActivity);

        if (upIntent == null) return false;

        // When the parent belongs to another task, or this activity is the task root (nothing
        // beneath it to return to), a fresh back stack is built from the declared parent chain.
        // Otherwise navigateUpTo finishes down to the parent already in the stack.
        if (NavUtils.shouldUpRecreateTask(currentActivity, upIntent) || currentActivity.isTaskRoot()) {
            TaskStackBuilder.create(currentActivity)
                    .addNextIntentWithParentStack(upIntent)
                    .startActivities();
        } else {
            NavUtils.navigateUpTo(currentActivity, upIntent);
        }

        return true;
    }

    /**
     * Only a VIEW intent carrying an https URI counts as a deep link. A null intent, missing data,
     * another action or another scheme all return false so the caller carries on with its normal
     * launch. A true result means the URI was passed to EmailDeepLinkService.sync.
     */
    public static boolean navigateFromDeepLink(Context context, @Nullable Intent launchIntent) {
        if (launchIntent==null) {
            return false;
        }

        if (launchIntent.getData() == null) {
            return false;
        }

        if (!Intent.ACTION_VIEW.equals(launchIntent.getAction())) {
            return false;
        }

        Uri link = launchIntent.getData();

        //check if this is an actual deep link
        if (!"https".equals(link.getScheme())) {
            // An http link or a custom-scheme link ends here with false and is not tracked.
            return false;
        }

        //when it is an actual deep link, then track
        EmailDeepLinkService.sync(context, link);
        return true;
    }

    /**
     * Returns true only when an ACTION_VIEW was started for a URL that passes URLUtil.isValidUrl.
     * An empty url, a URL failing validation, or a device with no app to handle it all give false,
     * the last through the catch.
     */
    public static boolean openBrowser(Context context, String url) {

        if (TextUtils.isEmpty(url)) {
            return false;
        }

        try {
            //Prepend http if not already present so we can load the Uri in the browser for a valid URL
            if (!(url.startsWith("https://") || url.startsWith("http://"))) {
                url = "http://" + url;
            }

            if (URLUtil.isValidUrl(url)) {
                context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                return true;
            }
        } catch (ActivityNotFoundException e) {
            return false;
        }

        // Reached when the prefixed URL fails isValidUrl.
        return false;

    }

    /**
     * Applies the same scheme prefixing as openBrowser but skips validation and opens the page in
     * a Custom Tab built with default builder settings. Any non-empty url returns true once
     * launchUrl returns.
     */
    public static boolean openChromeTab(Context mContext, String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }

        if (!(url.startsWith("https://") || url.startsWith("http://"))) {
            url = "http://" + url;
        }
        CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
        CustomTabsIntent customTabsIntent = builder.build();
        customTabsIntent.launchUrl(mContext, Uri.parse(url));
        return true;

    }


    /**
     * The number must match Patterns.PHONE as a whole string (matches, not find), so text around a
     * number gives false. ACTION_DIAL only fills the dialer and places no call, so no call
     * permission is needed.
     */
    public static boolean openPhoneIntent(Context context, String phoneNumber) {

        if (TextUtils.isEmpty(phoneNumber)) {
            return false;
        }

        if (Patterns.PHONE.matcher(phoneNumber).matches()) {

            Intent chooserIntent = new Intent(Intent.ACTION_DIAL)
                    .setData(Uri.parse("tel:" + phoneNumber));

            try {
                context.startActivity(chooserIntent);
            } catch (ActivityNotFoundException e) {
                return false;
            }
            return true;
        }
        return false;
    }

    /**
     * The whole string must match Patterns.EMAIL_ADDRESS. ACTION_SENDTO with a mailto URI limits
     * the handlers to mail apps, and createChooser shows the picker every time instead of using a
     * remembered default.
     */
    public static boolean openEmailIntent(Context context, String emailAddress) {

        if (TextUtils.isEmpty(emailAddress)) {
            return false;
        }

        if (Patterns.EMAIL_ADDRESS.matcher(emailAddress).matches()) {

            Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", emailAddress, null));
            context.startActivity(Intent.createChooser(emailIntent, "Send email..."));
            return true;
        }

        return false;
    }

    /**
     * Builds a geo URI anchored at 0,0 whose query is the coordinates followed by Label in
     * parentheses, the form map apps use as the pin label. Locale.ENGLISH keeps the decimal point
     * a dot, since a comma-decimal default locale would corrupt the coordinate pair. For example,
     * 52.52f, 13.405f and "Desk" give "geo:0,0?q=52.520000,13.405000(Desk)", because %f prints six
     * decimals.
     */
    public static boolean openGoogleMapDirection(Context context, float latitude,
                                                 float longitude, String Label) {

        String uri = String.format(Locale.ENGLISH,"geo:0,0?q=%f,%f(%s)", latitude, longitude, Label);

        Intent intent = new Intent(Intent.ACTION_VIEW,
                Uri.parse(uri));
        // Pins the intent to the Google Maps package, so no other map app is offered.
        intent.setPackage("com.google.android.apps.maps");
        context.startActivity(intent);

        return true;
    }

    /**
     * CLEAR_TASK only takes effect together with NEW_TASK. The pair removes every activity in the
     * task and leaves HomeActivity as its only entry, so Back then leaves the app. NEW_TASK also
     * allows a non-Activity context.
     */
    public static void navigateToHomeAndClearStack(Context context) {
        Intent intent = new Intent(context, HomeActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * CLEAR_TOP alone finishes everything above an existing HomeActivity and brings it forward, or
     * adds a new one on top if none is in the stack. No NEW_TASK is set, so the context is
     * expected to be an Activity.
     */
    public static void navigateBackToHomeAndClearTop(Context context) {
        Intent intent = new Intent(context, HomeActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }

    public static final class Feed {
        public static void createNewPost(Context context) {
            final Intent intent = new Intent(context, CreatePostActivity.class);
            context.startActivity(intent);
        }
    }

    /**
     * Covers the issue-reporting steps: a grid to choose an issue, a summary for the chosen item,
     * and a workspace picker. The last two return results to the calling activity.
     */
    public static final class ReportIssue {

        public static void selectIssue(Context context) {
            Intent intent = new Intent(context, ReportFeedbackGridActivity.class);
            context.startActivity(intent);
        }

        /**
         * The summary screen's result reaches activity.onActivityResult under requestCode.
         */
        public static void specifyReportedIssue(Activity activity, int feedbackItemId, int requestCode) {
            Intent intent = ReportFeedbackSummaryActivity.getStartingIntent(activity, feedbackItemId);
            activity.startActivityForResult(intent, requestCode);
        }

        public static void attachWorkspaceLocationToIssue(Activity activity, int requestCode) {
            // Delegates to WorkspaceSelectorActivity.start, which receives the request code itself
            // along with the null and false arguments.
            WorkspaceSelectorActivity.start(activity, requestCode, null, false);
        }
    }

    public static final class Misc {

        /**
         * Extra key written by showBeacons. Any screen reading the flag must use this same string.
         */
        public static String INTENT_FORCE_REFRESH = "force_refresh";

        /**
         * Packs the URL under "url" and the label under "title". This overload writes no
         * "isClosable" extra at all, rather than writing false.
         */
        public static void openCustomExtensions(Context ctx, String url, String label) {
            Intent intent = new Intent(ctx, CustomExtensionActivity.class);
            intent.putExtra("url", url);
            intent.putExtra("title", label);
            ctx.startActivity(intent);
        }

        /**
         * Same extras as the shorter overload, plus "isClosable" carrying the given flag.
         */
        public static void openCustomExtensions(Context ctx, String url, String label, boolean isClosable) {
            Intent intent = new Intent(ctx, CustomExtensionActivity.class);
            intent.putExtra("url", url);
            intent.putExtra("title", label);
            intent.putExtra("isClosable", isClosable);
            ctx.startActivity(intent);
        }

        public static void openUpdatedTermsAndConditionsScreen(Context context) {
            context.startActivity(TermsUpdateActivity.getStartingIntent(context));
        }

        public static void openUpgradeRequiredScreen(Context context) {
            context.startActivity(UpgradePromptActivity.Companion.getStartingIntent(context));
        }

        /**
         * Delegates with false, so the force-refresh extra is always present on the intent.
         */
        public static void showBeacons(Context context) {
            showBeacons(context, false);
        }

        public static void showBeacons(Context context, boolean forceRefresh) {
            Intent intent = new Intent(context, BeaconsListActivity.class);
            intent.putExtra(INTENT_FORCE_REFRESH, forceRefresh);
            context.startActivity(intent);
        }

        public static void showPresenceStatus(Context context) {
            context.startActivity(PresenceStatusActivity.getStartingIntent(context));
        }

        /**
         * Some devices have no screen for this settings action. The ActivityNotFoundException
         * becomes a short toast instead of a crash.
         */
        public static void openBluetoothDeviceSettings(Context context) {
            //Open bluetooth on device
            try{
                context.startActivity(new Intent(Settings.ACTION_BLUETOOTH_SETTINGS));
            }catch(ActivityNotFoundException e){
                Toast.makeText(context, "Does your device have bluetooth?", Toast.LENGTH_SHORT).show();
            }
        }

        /**
         * Same pattern as the Bluetooth helper: a missing settings screen shows a toast instead of
         * crashing.
         */
        public static void openLocationDeviceSettings(Context context) {
            //Open location sources settings on device
            try{
                context.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
            }catch(ActivityNotFoundException e){
                Toast.makeText(context, "Does your device have any location sensors?", Toast.LENGTH_SHORT).show();
            }

        }

        /**
         * The annotation only informs lint. The SDK check below makes the method return silently
         * before Lollipop.
         */
        @TargetApi(android.os.Build.VERSION_CODES.LOLLIPOP)
        public static void openPushNotificationDeviceSettings(Context context){
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                return;
            }
            //Open push notification settings on device
            try{
                // Both the "app_package"/"app_uid" pair and the
                // "android.provider.extra.APP_PACKAGE" key are written because different platform
                // versions read different keys to find the app. Without a match, the screen cannot
                // show this app's notification settings.
                Intent intent = new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
                intent.putExtra("app_package", context.getPackageName());
                intent.putExtra("app_uid", context.getApplicationInfo().uid);
                intent.putExtra("android.provider.extra.APP_PACKAGE", context.getPackageName());
                context.startActivity(intent);
            }catch (ActivityNotFoundException e) {
                Toast.makeText(context, "Could not open notification settings.", Toast.LENGTH_SHORT).show();
            }
        }

        /**
         * Displays a screen name in the Twitter app if installed, otherwise a URL to
         * it on the web.
         *
         * @param context the activity context
         * @param handle the screen name
         * @return true if success, false otherwise
         */
        public static boolean openTwitterApp(Context context, String handle) {
            try {
                // The handle is inserted into the URI as given, without escaping. NEW_TASK lets
                // the launch work from a non-Activity context.
                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(String.format("twitter://user?screen_name=%s", handle)));
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(i);
                return true;
            } catch (Exception e) {

                return openBrowser(context, String.format("https://twitter.com/%s", handle));
            }
        }

        /**
         * The chips are copied into an ArrayList because putExtra needs a Serializable list type.
         * The request code is FlexSearchActivity.FLEX_SEARCH_RESULT, which the caller's
         * onActivityResult must test.
         */
        public static void openFlexSearch(Activity caller, List<String> currentChips, int searchType) {
            Intent intent = new Intent(caller, FlexSearchActivity.class);
            intent.putExtra("current_chips", new ArrayList<>(currentChips));
            intent.putExtra("flex_search_type", searchType);
            caller.startActivityForResult(intent, FlexSearchActivity.FLEX_SEARCH_RESULT);
        }
    }

    /**
     * Page identifiers passed to nextOnBoardingPage as currentPage, naming the step the user has
     * just reached or completed.
     */
    public static final class OnBoarding {
        public static final int LOGIN_COMPLETE = 0;
        public static final int ONBOARDING_OVERVIEW = 1;
        public static final int PLAN_PAYMENT = 2;
        public static final int HOME_SCREEN = 3;

        /**
         * When assets reports onboarding is not required, the flow finishes at once. Otherwise:
         * LOGIN_COMPLETE opens the overview if checkAllRequirements passes with false, else
         * finishes. ONBOARDING_OVERVIEW opens plan payment if a plan is required and was not
         * originally set, else finishes. PLAN_PAYMENT always finishes. An unlisted page value does
         * nothing.
         */
        public static void nextOnBoardingPage(Context context, int currentPage, OnBoardingAssets assets) {

            if(assets==null || !assets.onBoardingRequired ) {
                onBoardingFinished(context, assets);
                return;
            }

            if(assets==null) {
                onBoardingFinished(context, assets);
                return;
            }

            switch (currentPage) {

                case LOGIN_COMPLETE:
                    if(OnBoardingAssets.checkAllRequirements(context, assets, false)) {
                        openOnBoardingOverview(context, assets);
                    }
                    else {
                        onBoardingFinished(context, assets);
                    }
                    break;
                case ONBOARDING_OVERVIEW:
                    if(OnBoardingAssets.isPlanRequiredAndNotOriginallySet(assets)) {
                        openPlanPaymentOnboarding(context, assets);
                    }
                    else {
                        onBoardingFinished(context, assets);
                    }
                    break;
                case PLAN_PAYMENT:
                    onBoardingFinished(context, assets);
                    break;
                case HOME_SCREEN:
                    // Unlike the other branches, a failed check here does nothing. The user is
                    // already at home, and finishing would run member activation and restart
                    // HomeActivity again.
                    if(OnBoardingAssets.checkAllRequirements(context, assets, true)) {
                        openOnBoardingOverview(context, assets);
                    }
                    break;
            }
        }

        /**
         * @param context should be an activity
         */
        public static void openOnBoardingOverview(Context context, OnBoardingAssets assets) {
            context.startActivity(OnboardingOverviewActivity.getStartingIntent(context, assets));
        }


        /**
         * Differs from openPrivateUserDetailOnboarding only in passing true to getStartingIntent.
         * A null activity is ignored without any launch.
         */
        public static void openPublicUserDetailOnboarding(Activity activity, int requestCode, OnBoardingAssets assets) {
            if(activity!=null) {
                activity.startActivityForResult(UserDetailsOnboardingActivity.Companion.getStartingIntent(activity, assets, true), requestCode);
            }
        }

        /**
         * Passes false to getStartingIntent; the extras and request-code handling otherwise match
         * the public variant.
         */
        public static void openPrivateUserDetailOnboarding(Activity activity, int requestCode, OnBoardingAssets assets) {
            if(activity!=null) {
                activity.startActivityForResult(UserDetailsOnboardingActivity.Companion.getStartingIntent(activity, assets, false), requestCode);
            }
        }

        /**
         * Open the plan onboarding when the plan has not been set.
         * Required from user.
         *
         * @param activity The parent context
         * @param requestCode The requestCode for activity results
         */
        public static void openPlanOnboarding(Activity activity, int requestCode, OnBoardingAssets assets) {
            if(activity!=null) {
                activity.startActivityForResult(PlanOnboardingActivity.getStartingIntent(activity, assets), requestCode);
            }
        }

        /**
         * Started with plain startActivity, so no result returns to the caller.
         */
        public static void openPlanPaymentOnboarding(Context context, OnBoardingAssets assets) {
            context.startActivity(PlanPaymentConfirmationActivity.getStartingIntent(context, assets));
        }

        /**
         * Every path that ends onboarding runs through here. It starts member activation, writes
         * the done flag before navigating, and then picks how to return home.
         */
        public static void onBoardingFinished(Context context, OnBoardingAssets assets) {
            activateMember(context);

            //store in preferences that onboarding is done
            PersistenceUtil.setOnBoardingDone(context, true);

            // activeOnBoarding leads to CLEAR_TOP, returning to a HomeActivity already in the
            // stack. Otherwise the whole task is cleared and HomeActivity starts fresh.
            if(assets != null && assets.activeOnBoarding) {
                navigateBackToHomeAndClearTop(context);
            }
            else {
                navigateToHomeAndClearStack(context);
            }
            //tracking
            Analytics.Companion.getInstance(context).trackSignup("self_onboarding");
        }

        /**
         * Starts the sync calls for connect, invoices and plans, and starts the member status
         * service, all from the given context. onBoardingFinished calls it first on every finish
         * path.
         */
        public static void activateMember(Context context) {
            ConnectService.sync(context);
            InvoiceService.sync(context);
            PlansService.sync(context);
            MemberStatusService.start(context);
        }
    }

    public static final class Login {

        /**
         * With social login info, the email comes from that object and the email argument is
         * ignored, and the info itself travels under "socialUserInfo". Without it, only the passed
         * email is sent.
         */
        public static void showUserVenueList(Context context, String email, SocialLoginUserInfo socialLoginUser) {

            Intent intent = new Intent(context, VenueListActivity.class);

            if (socialLoginUser == null) {
                intent.putExtra("email", email);
            } else {
                intent.putExtra("email", socialLoginUser.getEmail());
                intent.putExtra("socialUserInfo", socialLoginUser);
            }

            context.startActivity(intent);
        }

        public static void showContainerAppLoginScreen(Context context) {
            context.startActivity(new Intent(context, LoginContainerEmailActivity.class));
        }

        /**
         * Null email or user values are left out, so the receiving screen finds the extra absent
         * rather than holding null.
         */
        public static void showContainerAppLoginMethodSelectionScreen(Context context, String email, User user) {
            Intent intent = new Intent(context, LoginContainerMethodSelectionActivity.class);
            if (email != null) {
                intent.putExtra("email", email);
            }
            if (user != null) {
                intent.putExtra("user", user);
            }
            context.startActivity(intent);
        }

        public static void showWelcomeScreen(Context context) {
            // CLEAR_TASK with NEW_TASK makes the welcome screen the only activity in the task, so
            // Back leaves the app.
            context.startActivity(new Intent(context, WelcomeActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK));
        }

        /**
         * Same email and social-info rule as showUserVenueList, sent to the venue search screen
         * instead.
         */
        public static void showSearchVenuePage(Context context, String email, SocialLoginUserInfo socialLoginUser) {

            Intent intent = new Intent(context, SearchVenueActivity.class);
            if(socialLoginUser == null) {
                intent.putExtra("email", email);

            } else {
                intent.putExtra("email", socialLoginUser.getEmail());
                intent.putExtra("socialUserInfo", socialLoginUser);
            }

            context.startActivity(intent);
        }

        public static void showPasswordInputPage(Context context, String email) {
            Intent intent = new Intent(context, LoginPasswordActivity.class);
            intent.putExtra("email", email);
            context.startActivity(intent);
        }

        /**
         * The email extra is always written, even when null. The first and last names are added
         * only when non-null.
         */
        public static void showRequestAccessPage(Context context, String email, String firstName, String lastName) {
            Intent intent = new Intent(context, LoginRequestAccessActivity.class);
            intent.putExtra("email", email);
            if (firstName != null) intent.putExtra("firstName", firstName);
            if (lastName != null) intent.putExtra("lastName", lastName);
            context.startActivity(intent);
        }

        public static void showLoginOnboardingPage(Context context, User user) {
            Intent intent = new Intent(context, LoginOnboardingActivity.class);
            intent.putExtra("user", user);
            context.startActivity(intent);
        }
    }

    public static final class Connect {
        public static void openDirectory(Context context) {
            context.startActivity(new Intent(context, DirectoryActivity.class));
        }

        public static void openChatHistory(Context context) {
            context.startActivity(new Intent(context, ConversationsActivity.class));
        }

        public static void openChat(Context context, ChatConversation chatConversation) {
            context.startActivity(ChatActivity.getStartingIntent(context, chatConversation));
        }

        public static void openChat(Context context, int userId, String userProfilePic, String userName) {
            context.startActivity(ChatActivity.getStartingIntent(context, userId, userProfilePic, userName));
        }

        public static void showMemberProfile(Context context, Member member) {
            Intent intent = new Intent(context, UserProfileViewActivity.class);
            // Both showMemberProfile overloads and the ForResult variant use the capitalised key
            // "Member".
            intent.putExtra("Member", member);
            context.startActivity(intent);
        }

        public static void showMemberProfile(Context context, User user) {
            Intent intent = new Intent(context, UserProfileViewActivity.class);
            // Converts the User into a Member on the spot. The arguments must follow the Member
            // constructor order, with three null slots between the image path and the company.
            intent.putExtra("Member", new Member(user.memberId, user.userId, user.firstname, user.lastname,
                    user.email, user.imageLgPath,
                    null, null, null, user.company, user.title));
            context.startActivity(intent);
        }

        /**
         * Same User-to-Member conversion as showMemberProfile, but the profile screen's result
         * returns under requestCode.
         */
        public static void showMemberProfileForResult(Activity activity, User user, int requestCode) {
            Intent intent = new Intent(activity, UserProfileViewActivity.class);
            intent.putExtra("Member", new Member(user.memberId, user.userId, user.firstname, user.lastname,
                    user.email, user.imageLgPath,
                    null, null, null, user.company, user.title));
            activity.startActivityForResult(intent, requestCode);
        }

        public static void showMyProfile(Context context, User user) {
            Intent intent = new Intent(context, MyProfileActivity.class);
            intent.putExtra("user", user);
            context.startActivity(intent);
        }

        /**
         * Unlike showMyProfile, no "user" extra is sent.
         */
        public static void showMyProfileForResult(Activity activity, int requestCode) {
            Intent intent = new Intent(activity, MyProfileActivity.class);
            activity.startActivityForResult(intent, requestCode);
        }
    }

    public static final class Organizations {
        public static void showTeamsOverView(Context context) {
            context.startActivity(TeamOverviewActivity.getStartingIntent(context));
        }

        public static void showTeamOverviewDetail(Context context, Organization organization) {
            context.startActivity(TeamOverviewDetailActivity.getStartingIntent(context, organization));
        }

        public static void showPlans(Context context) {
            context.startActivity(PlanActivity.getStartingIntent(context));
        }

        public static void showTeamProfilePage(Context context, int teamId) {
            context.startActivity(TeamProfileActivity.getStartingIntent(context, teamId));
        }

        public static void showProfileInputPage(Activity activity, Organization organizationData) {
            Intent intent = TeamProfileFormActivity.getStartingIntent(activity, organizationData);
            // The request code is TeamProfileFormActivity.TEAM_PROFILE_INPUT_ACTIVITY, so the
            // caller's onActivityResult must compare against that constant.
            activity.startActivityForResult(intent, TeamProfileFormActivity.TEAM_PROFILE_INPUT_ACTIVITY);
        }

        public static void showTeamDirectoryList(Context context) {
            context.startActivity(new Intent(context, TeamDirectoryActivity.class));
        }
    }

    public static final class Bookings {
        /**
         * Both extra keys come from RoomListingActivity's companion, so sender and receiver share
         * the names. Note that workspaceId is stored under the booking-spec key.
         */
        public static void planBooking(Context context, int workspaceId, String bookingType) {
            Intent intent = new Intent(context, RoomListingActivity.class);
            intent.putExtra(RoomListingActivity.Companion.getEXTRA_BOOKING_SPEC_ID(), workspaceId);
            intent.putExtra(RoomListingActivity.Companion.getEXTRA_BOOKING_TYPE(), bookingType);
            context.startActivity(intent);
        }

        public static void openScheduler(Context context, int workspaceId) {
            context.startActivity(BookingSchedulerActivity.getStartingIntent(context, workspaceId));
        }

        /**
         * Unlike the two-argument overload, this opens MyRoomBookingsSchedulerActivity with an
         * existing booking and date/time range, and returns its result under requestCode.
         */
        public static void openScheduler(Activity activity, int requestCode, BookingInfo bookingInfo, Workspace workspaceInfo, int startDate, int startTime, int endDate, int endTime) {
            activity.startActivityForResult(MyRoomBookingsSchedulerActivity.getStartingIntent(activity, bookingInfo, workspaceInfo, startDate, startTime, endDate, endTime), requestCode);
        }

        public static void showMyBookings(Context context, String bookingType) {
            context.startActivity(MyRoomBookingsActivity.getStartingIntent(context, bookingType));
        }

        public static void showBooking(Context context, BookingInfo bookingInfo, String type) {
            Intent intent = new Intent(context, RoomBookingDetailActivity.class);
            intent.putExtra("booking", bookingInfo);
            // The type reuses RoomListingActivity's booking-type key, so both screens read the
            // same name.
            intent.putExtra(RoomListingActivity.Companion.getEXTRA_BOOKING_TYPE(), type);
            context.startActivity(intent);
        }

        public static void showEditBooking(Context context, BookingInfo bookingInfo) {
            Intent intent = new Intent(context, BookingEditActivity.class);
            intent.putExtra("bookingInfo", bookingInfo);
            context.startActivity(intent);
        }

        public static void openScheduleRoomBooking(Context context, int roomId) {
            context.startActivity(ScheduleCreateActivity.getStartingIntent(context, roomId));
        }

        public static void openRoomDetails(Activity activity, int workspaceId, int requestCode) {
            Intent intent = new Intent(activity, RoomDetailsActivity.class);
            intent.putExtra("workspaceId", workspaceId);
            activity.startActivityForResult(intent, requestCode);
        }

        public static void openBookingParticipants(Context context, List<Participant> participants, int organizerUserId) {
            Intent intent = new Intent(context, BookingInviteesActivity.class);
            // Copied into an ArrayList because putParcelableArrayListExtra accepts only an
            // ArrayList of Parcelable items.
            intent.putParcelableArrayListExtra("participants", new ArrayList<Participant>(participants));
            intent.putExtra("organizer_user_id", organizerUserId);
            context.startActivity(intent);
        }
    }

    public static final class Payments {
        public static void showInvoices(Context context) {
            context.startActivity(InvoiceListActivity.getStartingIntent(context));
        }

        public static void showInvoiceDetail(Context context, Invoice invoice) {
            context.startActivity(DetailInvoiceActivity.getStartingIntent(context, invoice));
        }

        public static void showAllPaymentMethods(Context context) {
            context.startActivity(MainPaymentMethodsActivity.getStartingIntent(context));
        }

        public static void showAddressSearch(Activity activity, int requestCode, String defaultAddress) {
            activity.startActivityForResult(AddressSearchActivity.getStartingIntent(activity, defaultAddress), requestCode);
        }

        public static void showSpreedlyWebview(Activity activity, int cardType, int cardId, int buttonColor, String method) {
            // Both showSpreedlyWebview overloads use SPREEDLY_WEBVIEW_REQUEST_CODE, which the
            // calling activity must check in onActivityResult.
            activity.startActivityForResult(SpreedlyWebViewActivity.Companion.getIntent(activity, cardType, cardId, buttonColor, method), SpreedlyWebViewActivity.SPREEDLY_WEBVIEW_REQUEST_CODE);
        }

        /**
         * Same as the shorter overload, with containerViewId also passed to the intent factory.
         */
        public static void showSpreedlyWebview(Activity activity, int cardType, int cardId, int buttonColor, String method, int containerViewId) {
            activity.startActivityForResult(SpreedlyWebViewActivity.Companion.getIntent(activity, cardType, cardId, buttonColor, method, containerViewId), SpreedlyWebViewActivity.SPREEDLY_WEBVIEW_REQUEST_CODE);
        }
    }

    public static final class Venue {
        public static void showVenueLocationProfile(Context context, int venueLocationId) {
            Intent intent = new Intent(context, VenueLocationProfileActivity.class);
            // The location id travels under "venue_location_id", which the profile screen must
            // read under the same key.
            intent.putExtra("venue_location_id", venueLocationId);
            context.startActivity(intent);
        }

        public static void showVenueLocationSelection(Activity activity, int requestCode) {
            activity.startActivityForResult(new Intent(activity, VenueLocationSelectionActivity.class), requestCode);
        }
    }
}
