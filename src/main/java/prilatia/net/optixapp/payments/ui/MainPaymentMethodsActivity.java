/*
 * Screen that lists payment methods grouped under headers: one Personal section for the signed-in
 * user and one section per team. On every resume it clears the list and runs a chain of view-model
 * callbacks: the user's cards arrive in showUserPaymentMethods, which requests the teams; showTeam
 * either requests each team's cards or, with no teams, opens the personal payment-method screen
 * directly. Rows are MainOptionItem objects in mainOptionItemArrayList, which the list adapter
 * reads by position. Tapping a Personal or AdminTeam row opens PaymentMethodsActivity for a
 * result; with no teams, any return from it closes this screen too.
 */
package prilatia.net.optixapp.payments.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

import org.jetbrains.annotations.NotNull;

import prilatia.net.optixapp.R;
import prilatia.net.optixapp.PrilatiaApplication;
import prilatia.net.optixapp.adapters.MainOptionItem;
import prilatia.net.optixapp.adapters.MainPaymentMethodsAdapter;
import prilatia.net.optixapp.api.APIAuthService;
import prilatia.net.optixapp.bookings.active.SimpleActiveBookingActivity;
import prilatia.net.optixapp.dataModels.PaymentMethod;
import prilatia.net.optixapp.dataModels.User;
import prilatia.net.optixapp.payments.PaymentRepository;
import prilatia.net.optixapp.payments.model.PaymentMethodInfo;
import prilatia.net.optixapp.payments.model.TeamPaymentMethod;
import prilatia.net.optixapp.teams.TeamRepository;
import prilatia.net.optixapp.teams.model.Organization;
import prilatia.net.optixapp.utilities.ApiErrorDialogButton;
import prilatia.net.optixapp.utilities.ApiErrorDialogUtil;

public class MainPaymentMethodsActivity extends SimpleActiveBookingActivity implements MainPaymentMethodsLifecycle.View {

    /**
     * Request code passed to startActivityForResult and matched in onActivityResult; it is not a
     * result code.
     */
    private int RESULT_CODE_PAYMENT_METHOD = 5;

    private User user;
    private ListView mainPaymentsListView;
    /**
     * Backing list for the adapter; items are appended in display order (header first, then its
     * row), and getTitleForMainOptionItem relies on that order.
     */
    private ArrayList<MainOptionItem> mainOptionItemArrayList;
    /**
     * Starts true and is set to false in showTeam when the user belongs to no team;
     * onActivityResult reads it to decide whether to finish.
     */
    private boolean haveOrganizations = true;
    private MainPaymentMethodsViewModel viewModel;

    @Inject
    PaymentRepository paymentRepository;

    @Inject
    TeamRepository teamRepository;

    public static Intent getStartingIntent(Context context) {
        Intent intent = new Intent(context, MainPaymentMethodsActivity.class);

        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main_payment_methods);

        // Injection must happen before the view model is built, because the view model is handed
        // the injected repositories.
        PrilatiaApplication.appComponent(this).inject(this);
        viewModel = new MainPaymentMethodsViewModel(
                PrilatiaApplication.instance(this),
                paymentRepository,
                teamRepository
        );
        // Attaching here as well as in onResume makes the view available to the view model from
        // the first frame; onPause detaches it.
        viewModel.onViewAttached(this);

        this.getIntent();

        // The authenticated user supplies memberId for loading personal cards and the image and id
        // for the Personal row.
        this.user = APIAuthService.getAuthenticatedUser(this);

        // Setup the toolbar
        setupDefaultToolbar(R.string.PaymentMethods_title);

        mainPaymentsListView = (ListView)findViewById(R.id.mainPaymentMethodsListView);
        getBottomSheetDelegate().setSheetOffsetForScrollableElement(mainPaymentsListView);

        mainOptionItemArrayList = new ArrayList<>();

        MainPaymentMethodsAdapter mainPaymentMethodsAdapter = new MainPaymentMethodsAdapter(this, mainOptionItemArrayList);
        // The adapter wraps the same ArrayList instance, so the click handler's position indexes
        // directly into mainOptionItemArrayList.
        mainPaymentsListView.setAdapter(mainPaymentMethodsAdapter);
        mainPaymentsListView.refreshDrawableState();

        mainPaymentsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Access model with position
                MainOptionItem item = mainOptionItemArrayList.get(position);

                // Header rows are ignored; only rows that stand for a payer open the detail
                // screen.
                if (item.itemType == MainOptionItem.MainOptionItemType.Personal ||
                        item.itemType == MainOptionItem.MainOptionItemType.AdminTeam){
                    pushPaymentMethodsActivity(item, true);
                }

            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();

        viewModel.onViewAttached(this);

        // Reloading on every resume means changes made in the detail screen show up when the user
        // returns.
        retrieveSelectedPaymentMethodForUser();
    }

    @Override
    protected void onPause() {
        super.onPause();

        viewModel.onViewDetached();
    }

    /**
     * Finds the header a row sits under by walking backwards from the row's index to the nearest
     * Header item. Example: for [Header "Personal", Personal row, Header "Team A", AdminTeam row],
     * selecting index 3 checks index 3 (not a header), then index 2 and returns "Team A". Returns
     * null if the list is empty, the item is not in it, or no header precedes it.
     */
    private String getTitleForMainOptionItem(MainOptionItem selectedMainOptionItem)
    {
        String titleString = null;

        // contains and indexOf use MainOptionItem equality; the contains check guarantees indexOf
        // will not return -1 below.
        if (mainOptionItemArrayList != null && mainOptionItemArrayList.size() > 0 && mainOptionItemArrayList.contains(selectedMainOptionItem))
        {
            int selectedIndex = mainOptionItemArrayList.indexOf(selectedMainOptionItem);

            while (selectedIndex >= 0) {
                MainOptionItem tempOptionItem = mainOptionItemArrayList.get(selectedIndex);

                if (tempOptionItem.itemType == MainOptionItem.MainOptionItemType.Header) {
                    titleString = tempOptionItem.title;
                    break;
                }

                selectedIndex--;
            }
        }

        return  titleString;
    }

    /**
     * Opens PaymentMethodsActivity for the row's id and type, passing the section header as the
     * title; the second argument is passed as null and the fifth as 0. The result comes back in
     * onActivityResult under RESULT_CODE_PAYMENT_METHOD.
     */
    private void pushPaymentMethodsActivity(MainOptionItem selectedMainOptionItem, boolean animateFlag)
    {
        // Not animated to allow for finish() on return to produce the smoothest animation possible
        Intent intent = PaymentMethodsActivity.Companion.getStartingIntent(
                this,
                null,
                selectedMainOptionItem.id,
                selectedMainOptionItem.itemType,
                0,
                this.getTitleForMainOptionItem(selectedMainOptionItem));

        if (!animateFlag) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        }

        startActivityForResult(intent, RESULT_CODE_PAYMENT_METHOD);
    }

    /**
     * Rebuilds the adapter over the current list instead of notifying the existing one, so the
     * ListView redraws from the list's current contents.
     */
    private void refreshListView(){
        MainPaymentMethodsAdapter mainPaymentMethodsAdapter = new MainPaymentMethodsAdapter(this, mainOptionItemArrayList);
        mainPaymentsListView.setAdapter(mainPaymentMethodsAdapter);
        mainPaymentsListView.refreshDrawableState();
    }

    @Override
    public void showTeam(@NotNull List<? extends Organization> organizations) {
        if (organizations.size() > 0) {
            viewModel.getTeamPaymentMethods(organizations);
        } else {

            haveOrganizations = false;

            // Only the first Personal row is used; the return stops the loop and leaves the list
            // unrendered, since this screen finishes when that activity returns. If no Personal
            // row exists, the list is shown as is.
            for (MainOptionItem item : mainOptionItemArrayList)
            {
                if (item.itemType == MainOptionItem.MainOptionItemType.Personal) {
                    hideLoadingScreen(false);
                    // Opened without animation, so the hand-off from this screen looks like a
                    // single transition.
                    pushPaymentMethodsActivity(item, false);
                    return;
                }
            }

            refreshListView();
            hideLoadingScreen(false);
        }
    }

    private void retrieveSelectedPaymentMethodForUser()
    {
        // Clearing first stops a resume from appending a second copy of every section to the rows
        // already shown.
        mainOptionItemArrayList.clear();
        refreshListView();

        viewModel.getUserPaymentMethods(user.memberId);
    }

    @Override
    public void showUserPaymentMethods(@NotNull PaymentMethodInfo userPaymentMethods) {
        // Adds the Personal header and row before asking for teams, so personal entries always
        // come before team sections in the list.
        addPersonalOptionItem(user, new ArrayList<>(userPaymentMethods.getCards()));
        viewModel.getTeam();
    }

    @Override
    public void showTeamPaymentMethods(@NotNull List<TeamPaymentMethod> paymentMethods) {
        // Each team gets its header and row in the order the view model returned them, after the
        // Personal entries.
        for (TeamPaymentMethod tmp : paymentMethods) {
            addOrganizationOptionItem(tmp.getTeam(), new ArrayList<>(tmp.getCards()));
        }

        MainPaymentMethodsAdapter mainPaymentMethodsAdapter =
                new MainPaymentMethodsAdapter(this, mainOptionItemArrayList);
        mainPaymentsListView.setAdapter(mainPaymentMethodsAdapter);
        refreshListView();
        // This is the end of the load chain when there are teams, so the loading screen is hidden
        // here.
        hideLoadingScreen(false);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == RESULT_CODE_PAYMENT_METHOD) {
            // With no teams the only payment method was the personal one, so any return
            // from it closes this screen as well.
            if (!haveOrganizations) {
                // if there are no organizations then just finish since there is only 1 payment method
                finish();
            }
        }
    }

    /**
     * Appends two rows for a team: a Header with the team's name and logo and id -1, then an
     * AdminTeam row carrying the organization id. The row's subtitle comes from the default card,
     * and its last flag is true when any card is unverified.
     */
    private void addOrganizationOptionItem(Organization organization, ArrayList<PaymentMethod> paymentMethods){
        mainOptionItemArrayList.add(new MainOptionItem(
                organization.name,
                "",
                organization.logo,
                MainOptionItem.MainOptionItemType.Header,
                -1
        ));

        PaymentMethod defaultPaymentMethod = null;

        Boolean isVerified = true;
        // If several cards are flagged default, the last one wins. Example: a default, verified
        // "Visa" with last4 1234 and an unverified second card give subtitle "Visa ending 1234"
        // and flag true. With no cards the subtitle is "" and the flag false.
        for (PaymentMethod paymentMethod : paymentMethods){
            if (paymentMethod.defaultCard) {
                defaultPaymentMethod = paymentMethod;
            }
            if (!paymentMethod.isVerified) {
                isVerified = false;
            }
        }

        if (defaultPaymentMethod == null) {
            mainOptionItemArrayList.add(new MainOptionItem(
                    "Team payment method",
                    "",
                    organization.logo,
                    MainOptionItem.MainOptionItemType.AdminTeam,
                    Integer.valueOf(organization.organizationId).intValue(),
                    !isVerified
            ));
        }
        else {
            mainOptionItemArrayList.add(new MainOptionItem(
                    "Team payment method",
                    defaultPaymentMethod.typeName + " ending " + defaultPaymentMethod.last4,
                    organization.logo,
                    MainOptionItem.MainOptionItemType.AdminTeam,
                    Integer.valueOf(organization.organizationId).intValue(),
                    !isVerified
            ));
        }
    }

    /**
     * Same two-row pattern as the team version, but for the user: a "Personal" Header with image
     * -1 and id -1, then a Personal row using the user's imagePath and memberId.
     */
    private void addPersonalOptionItem(User authenticatedUser, ArrayList<PaymentMethod> paymentMethods){
        mainOptionItemArrayList.add(new MainOptionItem(
                "Personal",
                "",
                -1,
                MainOptionItem.MainOptionItemType.Header,
                -1
        ));

        PaymentMethod defaultPaymentMethod = null;

        Boolean isVerified = true;
        // The default card sets the subtitle, with the last default-flagged card winning; one
        // unverified card is enough to turn the row's unverified flag on.
        for (PaymentMethod paymentMethod : paymentMethods){
            if (paymentMethod.defaultCard) {
                defaultPaymentMethod = paymentMethod;
            }
            if (!paymentMethod.isVerified) {
                isVerified = false;
            }
        }

        if (defaultPaymentMethod == null) {
            mainOptionItemArrayList.add(new MainOptionItem(
                    "Personal payment method",
                    "",
                    authenticatedUser.imagePath,
                    MainOptionItem.MainOptionItemType.Personal,
                    authenticatedUser.memberId,
                    !isVerified
            ));
        }
        else {

            mainOptionItemArrayList.add(new MainOptionItem(
                    "Personal payment method",
                    defaultPaymentMethod.typeName + " ending " + defaultPaymentMethod.last4,
                    authenticatedUser.imagePath,
                    MainOptionItem.MainOptionItemType.Personal,
                    authenticatedUser.memberId,
                    !isVerified
            ));
        }
    }

    @Override
    public void showError(int type, @NonNull String message, @NonNull String title) {
        // The load failed, show an error
        final ApiErrorDialogButton errorButton =
                new ApiErrorDialogButton(
                        getString(R.string.apiError_OK),
                        new Runnable() {
                            @Override
                            public void run() {
                            }
                        }
                );

        new ApiErrorDialogUtil(
                MainPaymentMethodsActivity.this,
                type,
                message,
                title,
                getString(R.string.ConfirmPayment_fail_retrieve_payment_methods),
                errorButton,
                null,
                null,
                errorButton
        );
    }

    @Override
    public void showRefreshing(boolean refreshing, boolean animated) {
        if (refreshing) {
            showLoadingScreen(animated);
        } else {
            hideLoadingScreen(animated);
        }
    }
}
