/*
 * Shows the onboarding confirmation screen for a chosen plan and payment method, and hands the
 * price lookup and the subscription to a view model. onCreate injects the repositories, builds the
 * view model from them, attaches this activity as its view and restores state from the launch
 * intent. Every builder reads the plan from viewModel.getOnBoardingAssets(), so the layout can
 * only be built after that. buildInitialLayout fills the summary, plan and payment method sections
 * and wires the done button. buildPaymentListLayout ends with a price request, and
 * updatePaymentListLayout later swaps in the invoice figures. The done button and the payment
 * error retry both go through confirmPayment, which calls subscribeToPlan.
 */
package prilatia.net.optixapp.onboarding.onBoardingPayment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Calendar;

import javax.inject.Inject;

import prilatia.net.optixapp.R;
import prilatia.net.optixapp.PrilatiaApplication;
import prilatia.net.optixapp.activities.GenericActivity;
import prilatia.net.optixapp.activities.plans.PlanDetailActivity;
import prilatia.net.optixapp.api.APIAuthService;
import prilatia.net.optixapp.api.APIVenueService;
import prilatia.net.optixapp.dataModels.Invoice;
import prilatia.net.optixapp.dataModels.MemberPlan;
import prilatia.net.optixapp.dataModels.PaymentMethod;
import prilatia.net.optixapp.dataModels.User;
import prilatia.net.optixapp.onboarding.model.OnBoardingAssets;
import prilatia.net.optixapp.payments.PaymentRepository;
import prilatia.net.optixapp.plans.PlansRepository;
import prilatia.net.optixapp.user.UserRepository;
import prilatia.net.optixapp.utilities.ApiErrorDialogButton;
import prilatia.net.optixapp.utilities.ApiErrorDialogUtil;
import prilatia.net.optixapp.utilities.AppUtil;
import prilatia.net.optixapp.utilities.OptixNavUtils;
import prilatia.net.optixapp.venue.VenueRepository;

public class PlanPaymentConfirmationActivity extends GenericActivity implements PlanPaymentConfirmationLifecycle.View {
    /**
     * Intent extra key under which getStartingIntent stores the OnBoardingAssets.
     */
    public static final String ON_BOARDING_ASSETS = "on_boarding_assets";

    /**
     * Set by the members injector when onCreate calls getAppComponent().inject(this), so these
     * fields stay null before that call.
     */
    @Inject
    UserRepository userRepository;
    @Inject
    PlansRepository plansRepository;
    @Inject
    PaymentRepository paymentRepository;
    @Inject
    VenueRepository venueRepository;

    /**
     * Created in onCreate; its OnBoardingAssets hold the selected plan and payment method that
     * every builder and confirmPayment read.
     */
    private PlanPaymentConfirmationLifecycle.ViewModel viewModel;

    /**
     * A null onBoardingAssets just leaves the extra out of the intent.
     */
    public static Intent getStartingIntent(Context context, OnBoardingAssets onBoardingAssets) {
        Intent intent = new Intent(context, PlanPaymentConfirmationActivity.class);
        if (onBoardingAssets != null) {
            intent.putExtra(ON_BOARDING_ASSETS, onBoardingAssets);
        }

        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_plan_payment_confirmation);
        // Injection must come before the view model is built, because its constructor receives
        // these repository fields and would otherwise get nulls.
        getAppComponent().inject(this);

        viewModel = new PlanPaymentConfirmationViewModel(
                PrilatiaApplication.instance(this),
                venueRepository,
                userRepository,
                paymentRepository,
                plansRepository);

        viewModel.onViewAttached(this);
        // initState has to run before buildInitialLayout below, which reads selectedPlan and
        // paymentMethod from getOnBoardingAssets().
        viewModel.initState(getIntent());

        Toolbar myChildToolbar = (Toolbar) findViewById(R.id.toolbar);
        if (myChildToolbar != null) {
            setSupportActionBar(myChildToolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setDisplayShowTitleEnabled(false);
            myChildToolbar.setTitle(R.string.OnBoardingPlanPaymentConfirmation_toolbar);
        }

        User user = APIAuthService.getAuthenticatedUser(this);
        // -1 stands for no authenticated user and is passed on unchanged to the price and
        // subscription requests.
        int memberId = user != null ? user.memberId : -1;

        buildInitialLayout(memberId, viewModel.getOnBoardingAssets().selectedPlan, viewModel.getOnBoardingAssets().paymentMethod);
    }

    private void buildInitialLayout(final int memberId, final MemberPlan plan, PaymentMethod paymentMethod) {
        // Plan dates are kept as whole seconds; the same two calendars go to all three builders so
        // every section shows the same dates.
        Calendar startCalendar = AppUtil.getCalendarInstance(this, viewModel.getOnBoardingAssets().selectedPlan.effectiveDate,
                0);
        final Calendar endCalendar = AppUtil.getCalendarInstance(this, viewModel.getOnBoardingAssets().selectedPlan.expiryDate,
                0);

        buildPaymentListLayout(memberId, plan, startCalendar, endCalendar);
        buildSelectedPlanLayout(plan, startCalendar, endCalendar);
        buildPaymentMethodLayout(paymentMethod, plan, startCalendar, endCalendar);

        Button doneButton = findViewById(R.id.doneButton);
        // A free plan gets a "Confirm" label and others get the next label, but both buttons run
        // confirmPayment.
        if (plan.price == 0) {
            doneButton.setText("Confirm");
        } else {
            doneButton.setText(R.string.ScheduleConfirmation_next_button);
        }

        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmPayment(memberId, plan);
            }
        });
    }

    private void buildPaymentListLayout(int memberId, MemberPlan plan, Calendar startCalendar, Calendar endCalendar) {
        if (plan == null) {
            return;
        }

        LinearLayout m_paymentListTitleView = findViewById(R.id.payment_list_title);
        TextView m_titleTextView = m_paymentListTitleView.findViewById(R.id.titleTextView);
        m_titleTextView.setText(getString(R.string.OnBoardingPlanPaymentConfirmation_summary_title));

        LinearLayout m_paymentListLayout = findViewById(R.id.payment_list);
        // Placeholder row with an empty subtitle and amount, kept until updatePaymentListLayout
        // gets an invoice.
        View paymentItemView = CreatePaymentItemView(R.drawable.ic_plan, plan.planName, "", "");
        m_paymentListLayout.addView(paymentItemView);

        LinearLayout m_paymentListTotal = findViewById(R.id.plan_payment_total);
        View m_donutsTextView = m_paymentListTotal.findViewById(R.id.footerTextAreaLayout);
        m_donutsTextView.setVisibility(View.GONE);

        // Milliseconds are divided by 1000 and cast to int for the AppUtil date helpers, e.g.
        // 1,700,000,000,000 ms becomes 1,700,000,000 s, which fits below the int limit of
        // 2,147,483,647.
        final String start_date_string = AppUtil.dateStringYYYYMMDD(this, (int)(startCalendar.getTimeInMillis() / 1000L));

        // The end date is only sent when expiryDate is after effectiveDate; an equal or earlier
        // expiry sends null, matching the "No end Date" label in buildSelectedPlanLayout.
        String end_date_string = viewModel.getOnBoardingAssets().selectedPlan.expiryDate > viewModel.getOnBoardingAssets().selectedPlan.effectiveDate ? AppUtil.dateStringYYYYMMDD(this, (int)(endCalendar.getTimeInMillis() / 1000L)) : null;
        // Starts the price lookup for the chosen dates; nothing else in this method waits for its
        // answer.
        viewModel.getPlanPrice(memberId, plan.planId, start_date_string, end_date_string);
    }

    @Override
    public void updatePaymentListLayout(MemberPlan plan, Invoice invoice) {
        // A null invoice leaves the placeholder row and the totals as they are.
        if (invoice == null) {
            return;
        }
        LinearLayout m_paymentListLayout = findViewById(R.id.payment_list);
        // Clears the placeholder or an earlier invoice row, so each invoice replaces the row
        // instead of adding another.
        m_paymentListLayout.removeAllViews();

        // The row shows the invoice subtotal; the footer below shows subtotal and total, and
        // buildTaxLayout adds the tax.
        View paymentItemView = CreatePaymentItemView(R.drawable.ic_plan, plan.planName, invoice.description, AppUtil.formatCurrency(APIVenueService.venue.currencySymbol, invoice.subtotal));
        m_paymentListLayout.addView(paymentItemView);

        LinearLayout m_paymentListTotal = findViewById(R.id.plan_payment_total);
        TextView m_subTotalTextView = m_paymentListTotal.findViewById(R.id.subtotalTextView);
        m_subTotalTextView.setText(AppUtil.formatCurrency(invoice.currencySymbol, invoice.subtotal));
        TextView m_totalTextView = m_paymentListTotal.findViewById(R.id.totalTextView);
        m_totalTextView.setText(AppUtil.formatCurrency(invoice.currencySymbol, invoice.total));

        buildTaxLayout(invoice);
    }

    /**
     * Adds one tax title and one tax amount view; earlier ones are cleared first, so repeated
     * invoices do not add repeated tax rows.
     */
    private void buildTaxLayout(Invoice invoice) {
        LinearLayout m_taxTitleLayout = findViewById(R.id.taxTitleLayout);
        LinearLayout m_taxNumberLayout = findViewById(R.id.taxNumberLayout);
        m_taxTitleLayout.removeAllViews();
        m_taxNumberLayout.removeAllViews();

        // Inflating with the container but attachToRoot false applies its layout params without
        // adding the view; the views are added explicitly further down.
        TextView taxTitle = (TextView) LayoutInflater.from(PlanPaymentConfirmationActivity.this).inflate(R.layout.invoice_tax_title, m_taxTitleLayout, false);
        taxTitle.setText("Tax");

        TextView taxNumberTitle = (TextView) LayoutInflater.from(PlanPaymentConfirmationActivity.this).inflate(R.layout.invoice_tax_number_title, m_taxNumberLayout, false);
        taxNumberTitle.setText(AppUtil.formatCurrency(invoice.currencySymbol, invoice.tax));

        m_taxTitleLayout.addView(taxTitle);
        m_taxNumberLayout.addView(taxNumberTitle);

    }

    private void buildSelectedPlanLayout(final MemberPlan plan, final Calendar startDate, final Calendar endDate) {
        if (plan == null) {
            return;
        }

        String start_date_string = AppUtil.dateStringMMMD_YYYY(this, (int)(startDate.getTimeInMillis() / 1000L));

        // Same end date rule as the price request: when expiry is not after the start, the card
        // reads "No end Date".
        String end_date_string = viewModel.getOnBoardingAssets().selectedPlan.expiryDate > viewModel.getOnBoardingAssets().selectedPlan.effectiveDate ? AppUtil.dateStringMMMD_YYYY(this, (int)(endDate.getTimeInMillis() / 1000L)) : "No end Date";

        LinearLayout membershipPlanTitleView = findViewById(R.id.selected_plan_title);
        TextView m_titleTextView = membershipPlanTitleView.findViewById(R.id.titleTextView);
        m_titleTextView.setText(getString(R.string.OnBoardingPlanPaymentConfirmation_plans_title));

        LinearLayout membershipPlanLayout = findViewById(R.id.selected_plan);
        membershipPlanLayout.setBackgroundColor(Color.WHITE);

        View plan_status_bar = membershipPlanLayout.findViewById(R.id.status_bar);
        plan_status_bar.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.green_color));

        TextView m_onBoardingTitleTextView = membershipPlanLayout.findViewById(R.id.onBoarding_title);
        m_onBoardingTitleTextView.setText(plan.planName);

        TextView m_onBoardingSubTitleTextView = membershipPlanLayout.findViewById(R.id.onBoarding_sub_title);
        m_onBoardingSubTitleTextView.setText(start_date_string + " - " + end_date_string);

        TextView m_onBoardingEditTextView = membershipPlanLayout.findViewById(R.id.onBoarding_edit);
        m_onBoardingEditTextView.setText(R.string.OnBoardingPlanPaymentConfirmation_plans_edit);
        // Tapping the card writes the shown dates back into the shared selectedPlan before opening
        // PlanDetailActivity with that plan.
        membershipPlanLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MemberPlan memberPlan = viewModel.getOnBoardingAssets().selectedPlan;
                // This changes the MemberPlan held by the view model's assets, so every later
                // getOnBoardingAssets() reader, confirmPayment included, sees these values.
                memberPlan.effectiveDate = (int)(startDate.getTimeInMillis()/1000);
                memberPlan.expiryDate = (int)(endDate.getTimeInMillis()/1000);

                PlanDetailActivity.start(PlanPaymentConfirmationActivity.this, viewModel.getOnBoardingAssets().selectedPlan, true);
            }
        });
    }

    private void buildPaymentMethodLayout(PaymentMethod paymentMethod, MemberPlan plan, Calendar startCalendar, Calendar endCalendar) {
        LinearLayout m_selectedPaymentMethodTitleView = findViewById(R.id.selected_payment_method);
        // Without a payment method the section is made INVISIBLE, so it keeps its space, and the
        // invoice text is not set.
        if (paymentMethod == null) {
            m_selectedPaymentMethodTitleView.setVisibility(View.INVISIBLE);
            return;
        }

        ImageView iconImageView = m_selectedPaymentMethodTitleView.findViewById(R.id.paymentImageView);
        iconImageView.setImageResource(AppUtil.getCardImageResource(paymentMethod));

        TextView m_titleTextView = m_selectedPaymentMethodTitleView.findViewById(R.id.paymentNameTextView);
        m_titleTextView.setText(paymentMethod.typeName);

        TextView m_subTitleTextView = m_selectedPaymentMethodTitleView.findViewById(R.id.paymentIdTextView);
        m_subTitleTextView.setText(paymentMethod.last4);

        String start_date = AppUtil.dateStringDDDDMMMMDD(this, (int)(startCalendar.getTimeInMillis() / 1000L));
        String invoiceText = getString(R.string.OnBoardingPlanPaymentConfirmation_invoice_description) + " " + start_date;

        RelativeLayout m_invoiceDescLayout = findViewById(R.id.invoice_description_layout);
        TextView m_invoiceDescription = m_invoiceDescLayout.findViewById(R.id.invoice_description);
        m_invoiceDescription.setText(invoiceText);

        // The invoice description is filled in but its layout stays GONE, taking no space.
        m_invoiceDescLayout.setVisibility(View.GONE);

        m_selectedPaymentMethodTitleView.setVisibility(View.VISIBLE);
    }

    private View CreatePaymentItemView(int iconImageResourceId, String title, String subtitle, String amount) {
        // Inflated with a null parent; the caller adds the returned view to payment_list itself.
        View paymentItemView = this.getLayoutInflater().inflate(R.layout.list_item_w_icon_title_subtitle_amount, null);

        ImageView iconImageView = paymentItemView.findViewById(R.id.iconImageView);
        iconImageView.setBackgroundResource(iconImageResourceId);

        TextView m_titleTextView = paymentItemView.findViewById(R.id.titleTextView);
        m_titleTextView.setText(title);

        TextView m_subTitleTextView = paymentItemView.findViewById(R.id.subtitleTextView);
        m_subTitleTextView.setText(subtitle);

        TextView m_donutsTextView = paymentItemView.findViewById(R.id.amountTextView);
        m_donutsTextView.setText(amount);

        return paymentItemView;
    }

    /**
     * Recomputes the dates from the current selectedPlan instead of reusing buildInitialLayout's
     * calendars, so values written to the plan since then are used.
     */
    private void confirmPayment(final int memberId, final MemberPlan plan) {
        Calendar startCalendar = AppUtil.getCalendarInstance(this, viewModel.getOnBoardingAssets().selectedPlan.effectiveDate,
                0);
        final Calendar endCalendar = AppUtil.getCalendarInstance(this, viewModel.getOnBoardingAssets().selectedPlan.expiryDate,
                0);
        // Passed as the proRate argument of subscribeToPlan: true only when the plan starts today.
        final boolean isStartDateToday = AppUtil.isToday(getApplicationContext(), (int)(startCalendar.getTimeInMillis() / 1000L));

        String start_date_string = AppUtil.dateStringYYYYMMDD(getApplicationContext(), (int)(startCalendar.getTimeInMillis() / 1000L));
        // Same null end date rule as buildPaymentListLayout, so the price request and the
        // subscription use matching dates.
        String end_date_string = viewModel.getOnBoardingAssets().selectedPlan.expiryDate > viewModel.getOnBoardingAssets().selectedPlan.effectiveDate ? AppUtil.dateStringYYYYMMDD(getApplicationContext(), (int)(endCalendar.getTimeInMillis() / 1000L)) : null;
        viewModel.subscribeToPlan(memberId, plan.planId, start_date_string, end_date_string, isStartDateToday);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Pairs with onPause so the view model holds this view while the activity is resumed, in
        // addition to the attach done in onCreate.
        viewModel.onViewAttached(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        viewModel.onViewDetached();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // The view model writes its state into the same bundle the activity saves.
        viewModel.saveState(outState);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void showRefreshing(boolean refreshing, boolean withAnimation) {
        if (refreshing) {
            showLoadingScreen(withAnimation);
        } else {
            hideLoadingScreen(withAnimation);
        }
    }

    @Override
    public void showError(int httpStatus, String errorTitle, String message) {
        // In this general error dialog OK closes the screen.
        ApiErrorDialogButton dialogButton = new ApiErrorDialogButton(getString(R.string.apiError_OK), new Runnable() {
            @Override
            public void run() {
                close();
            }
        });
        ApiErrorDialogUtil dialog = new ApiErrorDialogUtil(this, httpStatus, errorTitle, message,
                getString(R.string.OnBoardingPlanPaymentConfirmation_fail), dialogButton, null, null);
    }

    @Override
    public void showPaymentError(int httpStatus, String errorTitle, String message) {
        // OK in the payment error dialog has an empty action, so the screen stays open for another
        // try.
        ApiErrorDialogButton firstDialogButton = new ApiErrorDialogButton(getString(R.string.apiError_OK), new Runnable() {
            @Override
            public void run() {

            }
        });
        ApiErrorDialogButton secondDialogButton = new ApiErrorDialogButton(getString(R.string.apiError_Retry), new Runnable() {
            @Override
            public void run() {
                // The user is read again on each retry, falling back to -1, and confirmPayment
                // uses the current selectedPlan.
                User user = APIAuthService.getAuthenticatedUser(PlanPaymentConfirmationActivity.this);
                int memberId = user != null ? user.memberId : -1;
                confirmPayment(memberId, viewModel.getOnBoardingAssets().selectedPlan);
            }
        });
        ApiErrorDialogUtil dialog = new ApiErrorDialogUtil(this, httpStatus, errorTitle, message,
                getString(R.string.OnBoardingPlanPaymentConfirmation_payment_fail), firstDialogButton, null, secondDialogButton);
    }

    @Override
    public void showToast(String message) {
        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
    }

    @Override
    public void nextOnBoarding() {
        // Forwards the view model's assets to the next onboarding page.
        OptixNavUtils.OnBoarding.nextOnBoardingPage(this, 2, viewModel.getOnBoardingAssets());
    }

    public void close() {
        this.finish();
    }

    @Override
    protected void loadingScreenAnimationCompleted() {
        // Each completed loading screen animation leads straight to the next onboarding page.
        super.loadingScreenAnimationCompleted(true);
        nextOnBoarding();
    }
}
