/*
 * Base activity for the app's screens. In onCreate it injects its database, preference and
 * venue-repository fields. If the static venue, locations or workspaces data are missing, it
 * starts refetching them and restarts the app at MainActivity in a cleared task. On every start it
 * may send the user to the updated terms screen. It also runs a full-screen loading overlay in a
 * separate window. The overlay appears after 500 ms or at once, and a one-second guard thread
 * defers any hide until it has been visible that long. Logout and venue switch share a teardown of
 * local data, beacons, daily sync and geofences, then route to a login or venue-list screen.
 */
package prilatia.net.optixapp.activities;

import android.app.ActionBar;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.widget.ProgressBar;
import android.widget.Toast;

import javax.inject.Inject;

import prilatia.net.optixapp.Features;
import prilatia.net.optixapp.R;
import prilatia.net.optixapp.PrilatiaApplication;
import prilatia.net.optixapp.Specialities;
import prilatia.net.optixapp.activities.login.LoginEmailActivity;
import prilatia.net.optixapp.activities.login.LoginMethodSelectionActivity;
import prilatia.net.optixapp.activities.login.LoginSsoActivity;
import prilatia.net.optixapp.activities.more.TermsUpdateActivity;
import prilatia.net.optixapp.api.APIAuthService;
import prilatia.net.optixapp.api.APIService;
import prilatia.net.optixapp.api.APIVenueService;
import prilatia.net.optixapp.beacons.BeaconsMachine;
import prilatia.net.optixapp.beacons.geofence.GeoFenceInitializer;
import prilatia.net.optixapp.injector.AppComponent;
import prilatia.net.optixapp.login.LoginContainerEmailActivity;
import prilatia.net.optixapp.login.LoginFlowUtil;
import prilatia.net.optixapp.notifications.NotificationUtils;
import prilatia.net.optixapp.services.BookingService;
import prilatia.net.optixapp.services.SyncManager;
import prilatia.net.optixapp.utilities.AppUtil;
import prilatia.net.optixapp.utilities.BezInterpolator;
import prilatia.net.optixapp.utilities.OptixDb;
import prilatia.net.optixapp.utilities.OptixNavUtils;
import prilatia.net.optixapp.utilities.PersistenceUtil;
import prilatia.net.optixapp.utilities.ResizeAnimation;
import prilatia.net.optixapp.utilities.analytics.AnalyticsActivity;
import prilatia.net.optixapp.utilities.rx.ResourceSubscriberAdapter;
import prilatia.net.optixapp.venue.VenueManager;
import prilatia.net.optixapp.venue.VenueManagerFactory;
import prilatia.net.optixapp.venue.VenueRepository;

/**
 * Implements the logout callbacks so that the APIAuthService logout started at the end of logout()
 * reports back here: a failure shows a toast and success does nothing.
 */
public abstract class GenericActivity extends AnalyticsActivity implements
        APIAuthService.APIAuthService_Logout {

    /**
     * These three fields are set by getAppComponent().inject(this) in onCreate and are null before
     * that call.
     */
    @Inject OptixDb optixDb;
    @Inject PersistenceUtil persistenceUtil;
    @Inject VenueRepository venueRepository;

    /* Toolbar */
    protected Toolbar toolbar;

    /* Loading screen */
    private View loadingScreen;
    /**
     * loadingScreenThread sleeps 500 ms before revealing the overlay.
     * loadingScreenDismissBlockingThread sleeps 1000 ms after the reveal, and while it is alive
     * hide requests are only recorded in the two flags below.
     */
    private Thread loadingScreenThread, loadingScreenDismissBlockingThread;
    /**
     * Non-null only while the 100 ms delayed removal posted by
     * loadingScreenAnimationCompleted(boolean) is pending; onPause checks it and leaves the
     * overlay to that runnable.
     */
    private Handler loadingScreenAnimationCompletionDismissHandler;
    /**
     * Set by hideLoadingScreen while the blocking thread is alive; read and reset to false by that
     * thread's UI-thread callback.
     */
    private boolean loadingScreenDismissalFlag = false;
    /**
     * Holds the animated choice of a deferred hide until the blocking thread applies it, then goes
     * back to true.
     */
    private boolean loadingScreenDismissalAnimationFlag = true;

    /* Default true. Only if certain activities don't need this check should this variable be false. Eg. LimitedSetupActivity. */
    protected boolean requireVenueInfo = true;

    /* Activity resume state */
    private boolean isResumed = false;

    /**
     * When false, onStart skips the terms check; changed only through
     * setAllowTermsAndConditionsCheck.
     */
    private boolean termsAndConditionsCheckEnabled = true;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Injection must come before recreateState, which uses venueRepository.
        getAppComponent().inject(this);

        // Called only for its effect; the returned instance is not kept.
        APIService.getInstance(getApplicationContext());

        // Returning here only ends this method, so a subclass's own onCreate body still runs after
        // super.onCreate even when the restart was fired.
        if (recreateState()) return;

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    /**
     * Returns true when it started a refresh and restart. A subclass that turns requireVenueInfo
     * off must do it before this runs, for example in a field initializer, since this is reached
     * from onCreate. If any of venue, venueLocations or workspaces is null, say after the process
     * was recreated, the three fetches start, their results are dropped into empty adapters, and
     * MainActivity is launched with NEW_TASK and CLEAR_TASK, which replaces the whole task
     * including this activity.
     */
    private Boolean recreateState() {
        //Get activity ready for when the application is brough back to the front from the background.
        //This could occur in the middle of the app's flow. (eg. LeaseActivity which needs venue and venue locations)
        //DO NOT PERFORM UI OPERATIONS IN THIS FUNCTION. Most things the UI displays are dependent on layouts which are called in onCreate()
        if (requireVenueInfo) {
            if ((APIVenueService.venue == null) ||
                    (APIVenueService.venueLocations == null) ||
                    (APIVenueService.workspaces == null)) {

                venueRepository.getWorkspaces(false).subscribeWith(new ResourceSubscriberAdapter<>());
                venueRepository.getVenue(false).subscribeWith(new ResourceSubscriberAdapter<>());
                venueRepository.getLocations(false).subscribeWith(new ResourceSubscriberAdapter<>());

                Intent intent = new Intent(this, MainActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);

                return true;
            }
        }
        return false;
    }

    /**
     * The component used for injection in onCreate; protected so a subclass can return a different
     * one.
     */
    protected AppComponent getAppComponent() {
        return PrilatiaApplication.appComponent(this);
    }

    //
    //
    // Activity lifecycle methods
    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every start, so coming back from the background or from another screen also
        // re-checks the accepted terms version.
        checkAcceptedTermsAndConditions();
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        // isResumed turns true only after onPostResume, not in onResume, and is cleared again in
        // onPause.
        isResumed = true;
    }
    // end Activity lifecycle methods
    //
    //

    @Override
    protected void onPause() {
        // While a delayed removal is pending, the overlay is left for that runnable to remove.
        // Otherwise a non-animated hide runs, which is itself only recorded if the one-second
        // guard thread is still alive.
        if (loadingScreenAnimationCompletionDismissHandler == null) {
            hideLoadingScreen(false);
        }

        isResumed = false;
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Non-animated hide; the overlay is then removed at once, even while the guard thread is
        // alive, so its window does not outlive the activity.
        hideLoadingScreen(false);
        removeLoadingScreen();
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // The toolbar's up button goes through onBackPressed, so pending requests are
                // cancelled and parent navigation applies.
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    //
    //
    // Activity resume state retrieval and overriding
    public boolean isActivityResumed() {
        return isResumed;
    }

    /**
     * Marks the activity resumed before onPostResume has run; the next onPause clears it again.
     */
    public void forceActivityResume() {
        isResumed = true;
    }
    //
    //

    protected void hideActionAndtitleBar() {
        // Android accepts requestWindowFeature only before the content view is set, so call this
        // before setContentView. Both the framework and the support action bars may be null and
        // are hidden separately.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        final ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.hide();
            actionBar.setDisplayShowTitleEnabled(false);
        }

        final android.support.v7.app.ActionBar supportActionBar = getSupportActionBar();
        if (supportActionBar != null) {
            supportActionBar.hide();
        }
    }

    protected void setupDefaultToolbar(@StringRes int titleRes) {
        setupDefaultToolbar(getString(titleRes));
    }

    protected void setupDefaultToolbar(String title) {
        // The layout must already be set and must contain R.id.toolbar; otherwise this throws
        // instead of failing later on a null toolbar.
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        if (toolbar == null) {
            throw new IllegalArgumentException("Could not find toolbar with id @toolbar in the layout. Check the XML file.");
        }

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        toolbar.setTitle(title);
    }

    /**
     * Clears regular cache and immediately logs out and clears auth cache.
     */
    public void logout() {
        // Order: local database and preferences are wiped, background work is stopped, the login
        // screen is started, and only then is the server logout sent. Container or network venues
        // go to the container email login. An SSO venue goes to method selection if email or
        // social sign-on is also on, else straight to SSO; any other venue gets email login.
        // Example: an SSO venue with emailSignOn true opens LoginMethodSelectionActivity.
        optixDb.clearAll();

        // A full flush here, unlike switchVenue, which flushes only the unread count.
        persistenceUtil.flush(); //Must also flush shared prefs

        BookingService.sync(this);

        NotificationUtils.clearDisplayedNotificationsIfAny(this);

        BeaconsMachine.shutdown(this);

        //Cancel daily sync when user hits logout
        SyncManager.cancelDailySync(this);

        //Cancel geofences.
        GeoFenceInitializer.release(GenericActivity.this);

        VenueManager venueManager = VenueManagerFactory.Companion.getInstance(this).getManager();
        Intent intent;
        if (venueManager.isOptixContainer() || venueManager.isNetwork()) {
            intent = new Intent(this, LoginContainerEmailActivity.class);
        } else if (LoginFlowUtil.isSsoSignOn(APIVenueService.venue)) {
            if (APIVenueService.venue.emailSignOn ||
                    APIVenueService.venue.socialSignOn) {
                intent = new Intent(this, LoginMethodSelectionActivity.class);
            } else {
                intent = new Intent(this, LoginSsoActivity.class);
            }
        } else {
            intent = new Intent(this, LoginEmailActivity.class);
        }
        // Clearing the task keeps the back button from returning to screens of the logged-out
        // session.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);

        // Sent after navigation; the outcome arrives through the callbacks below, with this
        // activity as the listener.
        new APIAuthService(this).logout(this, this);
    }

    /**
     * Clears regular cache and switches venues. Does not clear auth cache.
     */
    public void switchVenue() {
        // Performs the same teardown as logout, but it flushes only the unread count and sends no
        // server logout, so the auth cache survives. The current venue id is stored as the
        // switching venue, and then the venue list opens for the cached email address.
        optixDb.clearAll();

        persistenceUtil.flushOnlyUnreadCount(); //Must also flush shared prefs

        BookingService.sync(this);

        NotificationUtils.clearDisplayedNotificationsIfAny(this);

        BeaconsMachine.shutdown(this);

        //Cancel daily sync when user hits switch venue
        SyncManager.cancelDailySync(this);

        //Cancel geofences.
        GeoFenceInitializer.release(GenericActivity.this);

        VenueManager venueManager = VenueManagerFactory.Companion.getInstance(this).getManager();
        PersistenceUtil.setSwitchingVenueId(this, venueManager.getVenueId());
        OptixNavUtils.Login.showUserVenueList(this, APIAuthService.getCachedEmailAddress(this), null);
    }

    /**
     * Shows the app's regular loading screen with a progress bar and the default 500ms delay.
     */

    public void showLoadingScreen() {
        // Progress bar shown, 500 ms delay.
        showLoadingScreen(true, false);
    }

    /**
     * Shows the app's loading screen with a progress bar.
     *
     * @param immediate whether to show the loading screen without the 500ms delay
     */
    public void showLoadingScreen(boolean immediate) {
        showLoadingScreen(true, immediate);
    }

    /**
     * Shows the app's loading screen with an optional progress bar.
     *
     * @param progressBar whether the progress bar is visible
     * @param immediate   whether to show the loading screen without the 500ms delay
     */
    public void showLoadingScreen(boolean progressBar, boolean immediate) {
        // A non-null loadingScreen means an overlay is already shown or scheduled. A second call
        // then does nothing and only logs when immediate is true, so the first call's progress-bar
        // choice stands.
        if (loadingScreen == null) {
            Context context = getApplicationContext();
            LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            // Inflated without a parent because it goes into its own window, not into the activity
            // layout.
            loadingScreen = layoutInflater.inflate(R.layout.loading_screen, null);

            if (loadingScreen == null) {
                return;
            }

            ProgressBar progress = (ProgressBar) loadingScreen.findViewById(R.id.completion_progress_bar);
            if (progressBar) {
                progress.setVisibility(View.VISIBLE);
            } else {
                progress.setVisibility(View.INVISIBLE);
            }

            // Starts invisible, so on the delayed path the window is added now but shows nothing
            // until the 500 ms thread reveals it.
            loadingScreen.setVisibility(View.INVISIBLE);

            // A screen-sized application window that never takes key focus, since
            // FLAG_NOT_FOCUSABLE keeps key events such as back going to the activity window.
            WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams(
                    WindowManager.LayoutParams.MATCH_PARENT,
                    WindowManager.LayoutParams.MATCH_PARENT,
                    WindowManager.LayoutParams.TYPE_APPLICATION,
                    WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                    PixelFormat.TRANSLUCENT
            );
            layoutParams.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
            WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);

            // The window is added on both paths, so every overlay must later go through
            // removeLoadingScreen or the window stays attached.
            windowManager.addView(loadingScreen, layoutParams);
            if (immediate) {
                if (loadingScreen != null) {
                    loadingScreen.setVisibility(View.VISIBLE);

                    initiateDismissBlockingThread();
                }
            } else {
                // An interrupt from hideLoadingScreen or stopLoadingThread during the 500 ms sleep
                // ends up in the catch below, which skips the reveal and has the UI thread call
                // hideLoadingScreen(false) (a window removed off it races the UI thread's animation
                // of the overlay). The null check in the posted runnable covers a removal
                // that ran after the sleep ended but before the runnable did.
                loadingScreenThread = new Thread() {

                    @Override
                    public void run() {
                        try {
                            Thread.sleep(500);
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        if (loadingScreen != null) {
                                            loadingScreen.setVisibility(View.VISIBLE);

                                            initiateDismissBlockingThread();
                                        }
                                    } catch (Exception e) {
                                        Log.d("Exception", "loadingscreen1: " + e.toString());
                                    }
                                }
                            });
                        } catch (Exception e) {
                            Log.d("Exception", "loadingscreen2: " + e.toString());

                            interrupt();
                            runOnUiThread(() -> {
                            if (loadingScreen != null) {
                                hideLoadingScreen(false);
                            }
                            });
                        }
                    }
                };
                loadingScreenThread.start();
            }
        } else if (immediate) {
            AppUtil.debug("Another loading screen is already scheduled to be displayed");
        }
    }

    /**
     * Keeps the overlay up for at least one second after it appears. While this thread sleeps,
     * hideLoadingScreen only records its request; afterwards the UI-thread callback performs the
     * recorded hide and resets both flags. Example: an immediate show at 0 ms and a hide at 300 ms
     * leave the overlay until about 1000 ms. If no hide was recorded, the callback does nothing
     * and a later hide acts directly. Nothing here interrupts this thread.
     */
    private void initiateDismissBlockingThread() {
        loadingScreenDismissBlockingThread = new Thread() {

            @Override
            public void run() {
                try {
                    Thread.sleep(1000);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                Log.d("Exception", "loadingScreenDismissalFlag: " + loadingScreenDismissalFlag);

                                if (loadingScreenDismissalFlag && loadingScreen != null) {
                                    hideLoadingScreen(loadingScreenDismissalAnimationFlag);

                                    loadingScreenDismissalAnimationFlag = true;//set back the flag

                                    loadingScreenDismissalFlag = false;//set back the flag
                                }
                            } catch (Exception e) {
                                Log.d("Exception", "loadingscreen3: " + e.toString());
                            }
                        }
                    });
                } catch (Exception e) {
                    Log.d("Exception", "loadingscreen4: " + e.toString());
                }
            }
        };
        loadingScreenDismissBlockingThread.start();
    }

    /**
     * Interrupting the delayed reveal also removes the overlay, because the reveal thread's catch
     * calls hideLoadingScreen(false).
     */
    public void stopLoadingThread() {
        if (loadingScreenThread != null && loadingScreenThread.isAlive()) {
            loadingScreenThread.interrupt();
        }
    }

    /**
     * First cancels a pending delayed reveal. If the guard thread is alive, the request is only
     * recorded; otherwise the overlay goes now. The animated path resizes the completion tick
     * group to the progress bar's width and height over 350 ms with an ease-out curve. The
     * listener then sleeps 750 ms on the thread delivering the callback and calls
     * loadingScreenAnimationCompleted(), whose default just removes the overlay. Calling this with
     * no overlay and no live threads does nothing.
     */
    public void hideLoadingScreen(final boolean animated) {
        if (loadingScreenThread != null && loadingScreenThread.isAlive()) {
            loadingScreenThread.interrupt();
        }

        if (loadingScreenDismissBlockingThread != null && loadingScreenDismissBlockingThread.isAlive()) {
            //flag as true so timer knows to remove it after it is done executing
            loadingScreenDismissalFlag = true;
            loadingScreenDismissalAnimationFlag = animated;
        } else if (loadingScreen != null) {
            if (animated) {
                ViewGroup completionTickViewGroup = (ViewGroup) loadingScreen.findViewById(R.id.completion_tick_view_group);
                ProgressBar progress = (ProgressBar) loadingScreen.findViewById(R.id.completion_progress_bar);
                Animation animation = new ResizeAnimation(completionTickViewGroup, progress.getWidth(), progress.getHeight());
                animation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        try {
                            Thread.sleep(750);
                            loadingScreenAnimationCompleted();
                        } catch (Exception e) {
                            Log.d("exception", "Timer Error");
                        }
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
                animation.setInterpolator(new BezInterpolator().getEaseOutInterpolator());
                animation.setDuration(350);
                completionTickViewGroup.startAnimation(animation);
            } else {
                removeLoadingScreen();
            }
        }
    }

    /**
     * Runs the same tick-resize, 750 ms wait and completion call as hideLoadingScreen's animated
     * branch, but without the ease-out interpolator and without checking the reveal or guard
     * threads. The animated path needs loadingScreen to be non-null.
     */
    private void removeLoadingScreenWithAnimation(final boolean animated) {
        if (animated) {
            ViewGroup completionTickViewGroup = (ViewGroup) loadingScreen.findViewById(R.id.completion_tick_view_group);
            ProgressBar progress = (ProgressBar) loadingScreen.findViewById(R.id.completion_progress_bar);
            Animation animation = new ResizeAnimation(completionTickViewGroup, progress.getWidth(), progress.getHeight());
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    try {
                        Thread.sleep(750);
                        loadingScreenAnimationCompleted();
                    } catch (Exception e) {
                        Log.d("exception", "Timer Error");
                    }
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            animation.setDuration(350);
            completionTickViewGroup.startAnimation(animation);
        } else {
            removeLoadingScreen();
        }
    }

    /**
     * Removes the loading screen without any actions.
     */
    protected void removeLoadingScreen() {
        // Errors from removeView are logged and swallowed, and loadingScreen is cleared either
        // way, so the next showLoadingScreen inflates and adds a fresh overlay.
        if (loadingScreen != null) {
            WindowManager windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
            if (windowManager != null) {
                try {
                    if (loadingScreen != null) {
                        windowManager.removeView(loadingScreen);
                    }
                } catch (IllegalArgumentException e) {
                    Log.e("exception", "IllegalArgumentException loading screen error: " + e.toString());
                } catch (IllegalStateException e) {
                    Log.e("exception", "IllegalStateException loading screen error: " + e.toString());
                }
            }

            loadingScreen = null;
        }
    }

    /**
     * Life cycle where the loading screen's animation is completed (if any).
     */
    protected void loadingScreenAnimationCompleted() {
        // Hook called after the completion animation. An override that skips removeLoadingScreen
        // leaves the overlay window attached and blocks later shows, since loadingScreen stays
        // non-null.
        removeLoadingScreen();
    }

    /**
     * Life cycle where the loading screen's animation is completed (if any).
     */
    protected final void loadingScreenAnimationCompleted(boolean animated) {
        // The animated path posts removal 100 ms later on a Handler bound to the calling thread's
        // looper. The handler field stays set until the runnable runs, so onPause does not remove
        // the overlay first.
        if (animated) {
            // Remove the loading screen after a short delay
            loadingScreenAnimationCompletionDismissHandler = new Handler();
            loadingScreenAnimationCompletionDismissHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    loadingScreenAnimationCompletionDismissHandler = null;

                    removeLoadingScreen();
                }
            }, 100);
        } else {
            removeLoadingScreen();
        }
    }

    /**
     * Allows activities to turn off terms and conditions checking at accepted versions
     */
    protected void setAllowTermsAndConditionsCheck(boolean enabled) {
        this.termsAndConditionsCheckEnabled = enabled;
    }

    /**
     * Checks whether terms and updates require the user to accept the terms and navigates there if necessary.
     */
    private void checkAcceptedTermsAndConditions() {
        if (!termsAndConditionsCheckEnabled) {
            return;
        }

        // TermsUpdateActivity decides from the accepted terms version stored in preferences.
        boolean shouldRedirectToTermsAndConditions =
                TermsUpdateActivity.shouldDisplayUpdate(
                        PersistenceUtil.getAcceptedTermsAndConditionsVersion(this));

        if (shouldRedirectToTermsAndConditions) {
            OptixNavUtils.Misc.openUpdatedTermsAndConditionsScreen(this);
        }
    }

    @Override
    public void onBackPressed() {
        // Pending requests tied to this activity are cancelled before it is left.
        APIService.getInstance(this).cancelAllRequestsFromContext(this);

        // The default back behaviour runs only when no up-navigation to a parent took place.
        if (!OptixNavUtils.navigateUpToParentActivity(this)) {
            super.onBackPressed();
        }
    }

    @Override
    public void apiAuthService_LogoutFailed(int errorCode, String errorTitle, String errorDescription) {
        // Shows "title: description" as a long toast; the error code is not shown.
        Toast.makeText(this, errorTitle + ": " + errorDescription, Toast.LENGTH_LONG).show();
    }

    @Override
    public void apiAuthService_LogoutSuccess(boolean currentSessionOnly) {

    }


    /**
     * Delegates the flag lookup to Specialities for this context.
     */
    protected boolean hasSpeciality(String specialityFlag) {
        return Specialities.with(this).hasSpeciality(specialityFlag);
    }

    /**
     * Delegates the flag lookup to Features for this context.
     */
    protected boolean hasFeature(String featureFlag) {
        return Features.with(this).hasFeature(featureFlag);
    }

}
