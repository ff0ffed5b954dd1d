/*
 * Shows the onboarding checklist of user details, plan and payment method as a list. Each tapped
 * item goes to its own screen, and the list is rebuilt from the view model when that screen
 * returns a result. The activity acts as the view. OnboardingOverviewViewModel, built in onCreate
 * with the injected repositories, holds the OnBoardingAssets, decides which items exist and
 * whether onboarding is done, and calls back through methods such as refreshListView,
 * showRefreshing and showError. The view model is attached in onCreate and onResume and detached
 * in onPause. During active onboarding, back and home open a skip or required dialog instead of
 * simply leaving.
 */
package prilatia.net.optixapp.onboarding;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

import javax.inject.Inject;

import prilatia.net.optixapp.Features;
import prilatia.net.optixapp.R;
import prilatia.net.optixapp.PrilatiaApplication;
import prilatia.net.optixapp.activities.login.LoginBaseActivity;
import prilatia.net.optixapp.dataModels.MemberPlan;
import prilatia.net.optixapp.dataModels.UserDetail;
import prilatia.net.optixapp.onboarding.Adapter.OnBoardingOptionItem;
import prilatia.net.optixapp.onboarding.Adapter.OnBoardingOverviewListAdapter;
import prilatia.net.optixapp.onboarding.model.OnBoardingAssets;
import prilatia.net.optixapp.payments.PaymentRepository;
import prilatia.net.optixapp.payments.model.PayoutGateway;
import prilatia.net.optixapp.payments.ui.OptionSelectionBottomSheetFragment;
import prilatia.net.optixapp.payments.ui.SpreedlyWebViewActivity;
import prilatia.net.optixapp.plans.PlansRepository;
import prilatia.net.optixapp.user.UserRepository;
import prilatia.net.optixapp.utilities.ApiErrorDialogButton;
import prilatia.net.optixapp.utilities.ApiErrorDialogUtil;
import prilatia.net.optixapp.utilities.AppUtil;
import prilatia.net.optixapp.utilities.Dialogs;
import prilatia.net.optixapp.utilities.OptixNavUtils;
import prilatia.net.optixapp.utilities.PersistenceUtil;
import prilatia.net.optixapp.venue.VenueRepository;

public class OnboardingOverviewActivity extends LoginBaseActivity implements OnboardingOverviewLifecycle.View,
        OptionSelectionBottomSheetFragment.OptionsSelectionBottomSheetInterface {

    /**
     * Request codes passed to the plan and user-detail screens. onActivityResult tells their
     * results apart by these values, so they must differ from each other and from the payment web
     * view's request code.
     */
    private int RESULT_CODE_PLAN = 1546;
    private int RESULT_CODE_USER_DETAIL = 1548;

    /**
     * Intent extra keys under which getStartingIntent stores the assets and the active-onboarding
     * flag.
     */
    public static final String ON_BOARDING_ASSETS = "on_boarding_assets";
    public static final String ACTIVE_ON_BOARDING = "active_on_boarding";

    private OnBoardingOverviewListAdapter onboardingListAdapter;
    private Button doneButton;
    private ListView listView;
    private OnboardingOverviewLifecycle.ViewModel viewModel;
    private TextView titleTextView;
    @Inject
    VenueRepository venueRepository;
    @Inject
    PaymentRepository paymentRepository;
    @Inject
    UserRepository userRepository;

    @Inject
    PlansRepository plansRepository;

    /**
     * Raw payout method names of the gateway last passed to addCardPressed. onOptionClicked
     * indexes into this list, so its order must match the options offered to the user.
     */
    ArrayList<String> payoutMethods = new ArrayList<>();

    /**
     * With null assets the intent carries no extras and no flags. When onboarding is not active,
     * NEW_TASK and CLEAR_TASK clear the existing task so this screen becomes its root. During
     * active onboarding the screen is pushed on top of the current stack instead.
     */
    public static Intent getStartingIntent(Context context, OnBoardingAssets onBoardingAssets) {
        Intent intent = new Intent(context, OnboardingOverviewActivity.class);
        if(onBoardingAssets != null) {
            if(!onBoardingAssets.activeOnBoarding) {
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            }
            intent.putExtra(ON_BOARDING_ASSETS, onBoardingAssets);
            intent.putExtra(ACTIVE_ON_BOARDING, onBoardingAssets.activeOnBoarding);
        }
        return intent;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_onboarding_overview);

        // Injection must run before the view model is built, because the repository fields handed
        // to it are only filled here.
        PrilatiaApplication.appComponent(this).inject(this);

        viewModel = new OnboardingOverviewViewModel(PrilatiaApplication.instance(this), venueRepository, paymentRepository, userRepository,plansRepository);
        viewModel.onViewAttached(this);
        // initState runs before the toolbar and layout are set up, because both read the active
        // flag and the assets from the view model.
        viewModel.initState(getIntent());



        final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setDisplayShowTitleEnabled(false);
            // During active onboarding the up arrow shows a close icon instead. The press itself
            // is handled in onOptionsItemSelected.
            if (viewModel.getActiveOnBoarding()) {
                getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_close_dark);
            }
        }

        buildInitialLayout();
    }

    public void buildInitialLayout() {

        doneButton = (Button) findViewById(R.id.doneButton);
        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewModel.finishOnboarding(OnboardingOverviewActivity.this);
            }
        });

        // The text becomes Done only when checkPaymentMethodRequirements is true and
        // isPlanRequiredAndNotOriginallySet is false. Otherwise the layout's own text is kept.
        if(OnBoardingAssets.checkPaymentMethodRequirements(viewModel.getOnBoardingAssets()) && !OnBoardingAssets.isPlanRequiredAndNotOriginallySet(viewModel.getOnBoardingAssets())) {
            doneButton.setText("Done");
        }

        // Inflated without a parent because the ListView attaches it as a header, where it takes
        // raw position 0.
        View headerView = getLayoutInflater().inflate(R.layout.onboarding_header, null);

        // Active onboarding hides the logo and uses the continue title. The logo is still loaded
        // below into the now hidden view.
        if (viewModel.getOnBoardingAssets().activeOnBoarding) {
            headerView.findViewById(R.id.logo_image_view).setVisibility(View.GONE);
            TextView headerTitleLabel = (TextView) headerView.findViewById(R.id.title_text_view);
            headerTitleLabel.setText(R.string.OnBoardingOverview_title_continue);
        }

        ImageView image = (ImageView) headerView.findViewById(R.id.logo_image_view);
        loadVenueLogo(image);
        titleTextView = (TextView) headerView.findViewById(R.id.title_text_view);

        // An empty 56dp footer, matching the 56dp the done button slides by, so the last row can
        // scroll clear of the button.
        View footerView = new View(this);
        footerView.setLayoutParams(new AbsListView.LayoutParams(AppUtil.dpToPixel(56), AppUtil.dpToPixel(56)));
        listView = (ListView) findViewById(R.id.onBoarding_overview_list);
        // Header and footer are added as non-selectable, so they are not treated as checklist
        // rows.
        listView.addHeaderView(headerView, null, false);
        listView.addFooterView(footerView, null, false);

        refreshListView(viewModel.getOnBoardingOptionItems(viewModel.getOnBoardingAssets()));

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int rawPosition, long id) {

                // Raw positions count the header, so subtracting one maps them onto the item list.
                // For example, the first checklist row gives rawPosition 1 and index 0, while the
                // header gives -1 and is ignored.
                int position = rawPosition - 1;

                if (position < 0) {
                    return;
                }

                // The items are rebuilt from the current assets rather than read from the adapter.
                // This only works while they come out in the same order as the list last passed to
                // refreshListView.
                ArrayList<OnBoardingOptionItem> listItems = viewModel.getOnBoardingOptionItems(viewModel.getOnBoardingAssets());
                OnBoardingOptionItem item = listItems.get(position);

                if (item.itemType == OnBoardingOptionItem.OnBoardingOptionItemType.PublicUserDetail) {
                    OptixNavUtils.OnBoarding.openPublicUserDetailOnboarding(OnboardingOverviewActivity.this, RESULT_CODE_USER_DETAIL, viewModel.getOnBoardingAssets());
                }

                if (item.itemType == OnBoardingOptionItem.OnBoardingOptionItemType.PrivateUserDetail) {
                    OptixNavUtils.OnBoarding.openPrivateUserDetailOnboarding(OnboardingOverviewActivity.this, RESULT_CODE_USER_DETAIL, viewModel.getOnBoardingAssets());
                }

                if (item.itemType == OnBoardingOptionItem.OnBoardingOptionItemType.Plan) {
                    OptixNavUtils.OnBoarding.openPlanOnboarding(OnboardingOverviewActivity.this, RESULT_CODE_PLAN, viewModel.getOnBoardingAssets());
                }

                if (item.itemType == OnBoardingOptionItem.OnBoardingOptionItemType.PaymentMethod) {
                    // Payment method rows ask the view model for payout methods instead of
                    // navigating from here. addCardPressed below turns a gateway's methods into
                    // the card flow.
                    viewModel.getPayoutMethods();
                }
            }
        });
    }

    /**
     * Slides the done button in by resetting its translation to 0, or out by moving it 56dp down,
     * over 300 ms. It does nothing before buildInitialLayout has found the button.
     */
    public void showNextButton(boolean show) {

        if (doneButton == null) {
            return;
        }

        if (show) {
            doneButton.animate().translationY(AppUtil.dpToPixel(0)).setDuration(300);
        } else {
            doneButton.animate().translationY(AppUtil.dpToPixel(56)).setDuration(300);
        }
    }

    /**
     * Used when onboarding is required and skipping is not enabled, so logging out is the only way
     * to leave. Cancel just closes the dialog.
     */
    public void showRequiredDialog() {
        Dialogs.DialogCreator builder = new Dialogs.DialogCreator(this);
        builder.alert(getString(R.string.OnBoardingOverview_required_title), getString(R.string.OnBoardingOverview_required_description));
        builder.withCancel(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
            }
        });
        builder.withPositive(getString(R.string.OnBoardingOverview_logout), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                logout();
            }
        });
        builder.show();
    }

    /**
     * Used for the home button outside active onboarding. Confirming logs out, and cancel does
     * nothing.
     */
    public void showLogoutDialog() {
        Dialogs.DialogCreator builder = new Dialogs.DialogCreator(this);
        builder.alert(getString(R.string.OnBoardingOverview_logout_title), getString(R.string.OnBoardingOverview_logout_description));
        builder.withCancel(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
            }
        });
        builder.withPositive(getString(R.string.OnBoardingOverview_logout), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                logout();
            }
        });
        builder.show();
    }

    /**
     * Confirming finishes the screen and records the cancel time. finish() only schedules the
     * close, so the save that follows it still runs.
     */
    public void showCloseDialog() {
        Dialogs.DialogCreator builder = new Dialogs.DialogCreator(this);
        builder.alert(getString(R.string.OnBoardingOverview_skip_title), getString(R.string.OnBoardingOverview_skip_description));
        builder.withCancel(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
            }
        });
        builder.withPositive(getString(R.string.OnBoardingOverview_skip), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                close();
                PersistenceUtil.setOnBoardingCancelTime(OnboardingOverviewActivity.this);
            }
        });
        builder.show();
    }

    @Override
    public void addCardPressed(PayoutGateway gateway) {
        // The list is replaced rather than appended to, so indexes chosen later always refer to
        // this gateway's methods.
        payoutMethods.clear();
        payoutMethods.addAll(gateway.getPayoutMethods());
        ArrayList<String> options = new ArrayList<>();

        for (String method : payoutMethods) {
            // Only the display labels lose their underscores, so a name like a_b is shown as "a
            // b". The raw names stay in payoutMethods for the web view.
            options.add(method.replace("_" ," "));
        }

        // With exactly one method, the bottom sheet is skipped and index 0 is chosen at once. Any
        // other count, including zero, shows the sheet.
        if (payoutMethods.size() == 1) {
            onOptionClicked(0);
        } else {
            OptionSelectionBottomSheetFragment bottomSheet =
                    OptionSelectionBottomSheetFragment.newInstance("Choose a payment method", options);
            bottomSheet.show(getSupportFragmentManager(), bottomSheet.getTag());
        }
    }

    @Override
    public void onOptionClicked(int index) {
        // The index refers to payoutMethods, which has the same order as the labels built in
        // addCardPressed.
        String method = payoutMethods.get(index);
        // Team admins add a card for the organisation, passing -1 as the member id. Everyone else
        // adds it for the member, passing -1 as the organisation id.
        if(viewModel.getOnBoardingAssets().type == OnBoardingAssets.ON_BOARDING_TEAM_ADMIN) {
            OptixNavUtils.Payments.showSpreedlyWebview(this, -1,
                    viewModel.getOnBoardingAssets().orgId, venueRepository.getVenueId(), method);
        } else {
            OptixNavUtils.Payments.showSpreedlyWebview(this, viewModel.getOnBoardingAssets().memberId,
                    -1, venueRepository.getVenueId(), method);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case android.R.id.home:
                // Up behaves like back during active onboarding: skippable setups offer skip,
                // others offer only logout. Outside active onboarding, up offers logout instead of
                // going back.
                if(viewModel.getActiveOnBoarding()) {
                    if(Features.with(this).hasFeature("feature.enable_skip_required")) {
                        showCloseDialog();
                    } else {
                        showRequiredDialog();
                    }
                } else {
                    showLogoutDialog();
                }
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onBackPressed() {
        // Back leaves the screen normally only outside active onboarding. Inside it, the feature
        // flag picks the skip dialog or the logout-only dialog.
        if(viewModel.getActiveOnBoarding()) {
            if(Features.with(this).hasFeature("feature.enable_skip_required")) {
                showCloseDialog();
            } else {
                showRequiredDialog();
            }
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Pairs with the detach in onPause. Because onCreate already attached, the first resume
        // attaches again.
        viewModel.onViewAttached(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        viewModel.onViewDetached();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // The view model writes its state into the same bundle the framework then saves.
        viewModel.saveState(outState);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void showRefreshing(boolean showRefreshing, boolean showLoadingIndicators) {
        // showLoadingIndicators is passed unchanged to both the show and the hide call.
        if (showRefreshing) {
            showLoadingScreen(showLoadingIndicators);
        } else {
            hideLoadingScreen(showLoadingIndicators);
        }
    }

    @Override
    public void showError(int errorCode, String title, String message) {
        // The OK button of the error dialog finishes the activity, so acknowledging a load error
        // also leaves the screen.
        ApiErrorDialogButton hideLoadSettingButton = new ApiErrorDialogButton(
                getString(R.string.apiError_OK),
                new Runnable() {
                    @Override
                    public void run() {
                        close();
                    }
                }
        );

        new ApiErrorDialogUtil(this, errorCode, title, message, getString(R.string.OnBoardingOverview_failed), hideLoadSettingButton, null, null);
    }

    public void close() {
        finish();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Results other than RESULT_OK are ignored, so a cancelled child screen changes nothing.
        if(resultCode == RESULT_OK) {

            if(requestCode == RESULT_CODE_PLAN) {

                // A null plan leaves the state, list and message unchanged. A valid plan is
                // stored, the list rebuilt, and a confirmation toast shown.
                MemberPlan retrievedPlan = data.getExtras().getParcelable("plan");

                if(retrievedPlan != null)  {
                    viewModel.setSelectedPlan(retrievedPlan);
                    refreshListView(viewModel.getOnBoardingOptionItems(viewModel.getOnBoardingAssets()));
                    Toast.makeText(this, getString(R.string.OnBoardingOverview_plan_finished), Toast.LENGTH_LONG).show();
                }
            } else if(requestCode == SpreedlyWebViewActivity.SPREEDLY_WEBVIEW_REQUEST_CODE) {

                // After the card web view, the view model reloads the payment methods rather than
                // reading anything from data.
                viewModel.loadPaymentMethods();

            } else if(requestCode == RESULT_CODE_USER_DETAIL) {

                Bundle extras = data.getExtras();
                if (extras != null) {

                    // customProperties is read as a raw ArrayList, and isPublic defaults to false
                    // when absent. All three values go to the view model before the list is
                    // rebuilt.
                    ArrayList customProperties = extras.getParcelableArrayList("customProperties");
                    Boolean isPublic = extras.getBoolean("isPublic", false);
                    UserDetail userDetail = extras.getParcelable("userDetail");
                    viewModel.setSavedCustomProperties(customProperties, userDetail, isPublic);
                    refreshListView(viewModel.getOnBoardingOptionItems(viewModel.getOnBoardingAssets()));
                }
            }
        }
    }

    @Override
    public void refreshListView(ArrayList<OnBoardingOptionItem> onBoardingOptionItems) {
        // Swaps in a new adapter and then restores the scroll. index is the first visible row, and
        // top is its offset below the list padding. For example, a row whose top is at -12 with
        // 8px padding gives top -20, so it is put back 20px under the padding.
        onboardingListAdapter = new OnBoardingOverviewListAdapter(this, onBoardingOptionItems);

        int index = listView.getFirstVisiblePosition();
        View v = listView.getChildAt(0);
        int top = (v == null) ? 0 : (v.getTop() - listView.getPaddingTop());

        listView.setAdapter(onboardingListAdapter);
        listView.invalidate();
        listView.setSelectionFromTop(index, top);

        // new Handler() binds to the calling thread's looper, so the delayed update runs on that
        // same thread.
        Handler handler = new Handler();

        // wait before updating done button so user can actually see that things are done.
        if(viewModel.isOnBoardingDone(viewModel.getOnBoardingAssets())) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    titleTextView.setText(getString(R.string.OnBoardingOverview_title_complete));
                    showNextButton(true);
                }
            }, 500);
        } else {
            titleTextView.setText(getString(R.string.OnBoardingOverview_title_continue));
            showNextButton(false);
        }
    }
}
