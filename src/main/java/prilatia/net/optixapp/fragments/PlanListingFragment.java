/*
 * Shows one member plan as a two-faced card inside a pager item. The front face shows the price,
 * the billing period and one row per access entry. The back face shows the description and
 * restrictions, and a pair of animators flips between the two faces. The confirm button on the
 * front opens a start-date picker, but only when the host activity is PlanOnboardingActivity. The
 * picked date then leads to a fixed duration, a zero duration or a 0–12 number-picker value, and
 * finishPlanSelection uses it to stamp the effective and expiry dates on the plan, return the plan
 * to the caller and finish the activity. selectedPlan and selectedDate are shared across the
 * confirm click, the date listener and the picker callback, so these must run in that order.
 */
package prilatia.net.optixapp.fragments;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.animation.AnimatorSet;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.CardView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Calendar;

import prilatia.net.optixapp.R;
import prilatia.net.optixapp.api.APIVenueService;
import prilatia.net.optixapp.dataModels.Access;
import prilatia.net.optixapp.dataModels.MemberPlan;
import prilatia.net.optixapp.fragments.Dialogs.NumberPickerDialogFragment;
import prilatia.net.optixapp.onboarding.onBoardingPlan.PlanOnboardingActivity;
import prilatia.net.optixapp.utilities.AppUtil;
import prilatia.net.optixapp.utilities.FlipAnimation;

/**
 * Implements the number-picker callback so that the duration dialog, which has this fragment set
 * as its target, can hand its result back through onReturnNumber.
 */
public class PlanListingFragment extends Fragment implements NumberPickerDialogFragment.NumberPickerDialogInterface{

    private View rootLayout;
    private View cardFront;
    private View cardBack;
    private FlipAnimation flipAnimation;
    private FlipAnimation backflipAnimation;
    private LinearLayout frontCardView;
    private LinearLayout backCardView;
    /**
     * True while the back face is showing. flipCard reads it to choose the direction and toggles
     * it on every call.
     */
    private boolean mIsBackVisible = false;
    private LinearLayout accessDetailLayout;
    /**
     * These two animator sets are loaded once and retargeted on each flip, so both directions
     * reuse the same "out" and "in" animations.
     */
    private AnimatorSet mSetRightOut;
    private AnimatorSet mSetLeftIn;

    /**
     * Assigned only when confirm is clicked. The date listener and finishPlanSelection dereference
     * it, so they depend on that click having happened first.
     */
    private MemberPlan selectedPlan;
    /**
     * Created in buildInitialLayout and updated by the date listener. It seeds the picker's
     * initial date, so reopening the picker starts from the last chosen day.
     */
    private Calendar selectedDate;

    public PlanListingFragment() {
    }

    /**
     * Stores the plan under the "plan" key, which onCreateView reads back, so the fragment must be
     * built through this method for getArguments to be non-null.
     */
    public static PlanListingFragment newInstance(MemberPlan plan) {
        PlanListingFragment fragment = new PlanListingFragment();
        Bundle args = new Bundle();
        args.putParcelable("plan", plan);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.plan_viewpager_item, container, false);
        Bundle args = getArguments();
        MemberPlan plan = args.getParcelable("plan");
        buildInitialLayout(rootView, plan);
        if (savedInstanceState != null) {
            selectedPlan = savedInstanceState.getParcelable("selectedPlan");
            if (selectedDate != null && savedInstanceState.containsKey("selectedDate")) {
                selectedDate.setTimeInMillis(savedInstanceState.getLong("selectedDate"));
            }
        }
        // Animators and camera distance are set up only when both faces were found, which happens
        // only when a plan argument was present.
        if (cardFront != null && cardBack != null) {
            loadAnimations();
            changeCameraDistance();
        }
        return rootView;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("selectedPlan", selectedPlan);
        if (selectedDate != null) {
            outState.putLong("selectedDate", selectedDate.getTimeInMillis());
        }
    }

    @SuppressLint("NewApi")
    private void buildInitialLayout(View rootView, MemberPlan plan){
        if(plan == null){
            return;
        }
        // Initial start date comes from AppUtil's calendar, so the date picker first opens on the
        // current day in that calendar.
        selectedDate = AppUtil.getCalendarInstance(getContext());

        cardFront = rootView.findViewById(R.id.card_front);
        cardBack = rootView.findViewById(R.id.card_back);
        if (Build.VERSION.SDK_INT < 21) {
            cardFront.findViewById(R.id.shadow).setVisibility(View.VISIBLE);
            cardBack.findViewById(R.id.shadow).setVisibility(View.VISIBLE);
        }
        frontCardView = (LinearLayout) cardFront.findViewById(R.id.plan_card_front_layout);
        backCardView = (LinearLayout) cardBack.findViewById(R.id.plan_card_back_layout);
        buildFrontCardLayout(frontCardView, plan);
        buildBackCardLayout(backCardView, plan);
    }

    public void buildFrontCardLayout(LinearLayout layout, final MemberPlan memberPlan){

        if(memberPlan == null){
            return;
        }

        CardView mainView = (CardView) layout.findViewById(R.id.card_main_content);
        // Card height is 73% of the screen height, truncated to an int. For example, a 2000 px
        // screen gives 1460 px, and the same sizing is repeated for the back face.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                (int)((double) AppUtil.getScreenHeight(getContext()) * 0.73));
        params.setMargins(AppUtil.dpToPixel(2), AppUtil.dpToPixel(2), AppUtil.dpToPixel(2), AppUtil.dpToPixel(2));
        mainView.setLayoutParams(params);

        // Falls back to an empty symbol when there is no venue or no symbol, so prices and CAD
        // credits are then printed without one.
        String currencySymbol = "";
        if(APIVenueService.venue != null && APIVenueService.venue.currencySymbol != null){
            currencySymbol = APIVenueService.venue.currencySymbol;
        }

        TextView planTitle = (TextView) layout.findViewById(R.id.dialog_title_text_view);
        planTitle.setText(memberPlan.planName);

        TextView priceTextView = (TextView) layout.findViewById(R.id.price);
        TextView timePeriodTextView = (TextView) layout.findViewById(R.id.period);

        // A positive price shows the formatted amount, with "per <period>" for yearly or monthly
        // plans and the readable time period otherwise. A zero or negative price shows "Free" with
        // the readable period.
        if(memberPlan.price > 0.0f){
            priceTextView.setText(AppUtil.formatCurrency(currencySymbol, memberPlan.price));
            if(memberPlan.isYearlyPlan() || memberPlan.isMonthlyPlan()) {
                timePeriodTextView.setText(String.format("per %s", memberPlan.period));
            }else{
                timePeriodTextView.setText(memberPlan.timePeriodReadable());
            }
        }else{
            priceTextView.setText("Free");
            timePeriodTextView.setText(memberPlan.timePeriodReadable());
        }

        RelativeLayout moreButton = (RelativeLayout) layout.findViewById(R.id.more_info);
        moreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                flipCard();
            }
        });

        // With no access entries, the access section title itself carries the empty-state message.
        if(memberPlan.accessArrayList.size() == 0){
            TextView noPlanAccessTextView = (TextView) layout.findViewById(R.id.access_title);
            noPlanAccessTextView.setText("No Access available");
        }

        accessDetailLayout = (LinearLayout) layout.findViewById(R.id.access_detail_layout);

        // Builds one row per access entry. Null entries are skipped, but i still advances, so row
        // shading follows list position rather than the count of rows shown.
        if(memberPlan.accessArrayList != null && memberPlan.accessArrayList.size() > 0) {
            // "#.##" keeps at most two decimals and drops trailing zeros, so 10.0 prints as "10"
            // and 3.456 as "3.46".
            NumberFormat newFormat = new DecimalFormat("#.##");

            for (int i = 0; i < memberPlan.accessArrayList.size(); i++) {
                String title = "";
                String detail = "";
                String discount = null;
                // Stays -1 when the access has no credit limit. fillInItem treats only a value of
                // exactly 0 specially, so -1 simply passes through with "Unlimited".
                float credit = -1;
                Access tempAccess = memberPlan.accessArrayList.get(i);
                if (tempAccess != null) {
                    title = MemberPlan.getPlanName(tempAccess.name, tempAccess.locationId);
                    if (tempAccess.credit > -1) {
                        credit = tempAccess.credit;
                        // CAD credit puts the currency symbol in front of the amount. For example,
                        // credit 12.5 with "$" and period "month" gives "$12.5 per month", while
                        // other units give "4 hours per month"-style text from the unit's string
                        // form.
                        if (tempAccess.unit == Access.CreditUnit.CAD) {
                            detail = ("" + currencySymbol + newFormat.format(tempAccess.credit) + " per " + memberPlan.period);
                        }
                        else {
                            detail = ("" + newFormat.format(tempAccess.credit) + " " + tempAccess.unit + " per " + memberPlan.period);
                        }
                    } else {
                        detail = "Unlimited";
                    }

                    // A discount line is produced only for a positive discount. For example, 15
                    // gives "15% discount on extra usage", otherwise it stays null and fillInItem
                    // picks a shorter layout.
                    if (tempAccess.memberDiscount > 0) {
                        discount = newFormat.format(tempAccess.memberDiscount) + "% discount on extra usage";
                    }

                    accessDetailLayout.addView(fillInItem(title, detail, discount, false, i, credit));
                }
            }
        }

        Button confirmButton = (Button) layout.findViewById(R.id.confirm_button);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Captures the plan for the date listener and finishPlanSelection before any
                // dialog is shown.
                selectedPlan = memberPlan;
                // Outside PlanOnboardingActivity the click only records the plan and opens
                // nothing.
                if(getActivity() != null && getActivity() instanceof PlanOnboardingActivity) {
                    DatePickerDialog dialog = new DatePickerDialog(getContext(), R.style.DatePickerDialogTheme, dateListener, selectedDate.get(Calendar.YEAR), selectedDate.get(Calendar.MONTH), selectedDate.get(Calendar.DAY_OF_MONTH));
                    // Builds the start of the current day so that setMinDate stops earlier days
                    // from being picked while still allowing today.
                    Calendar cal = AppUtil.getCalendarInstance(getContext());
                    cal.set(Calendar.HOUR_OF_DAY, 0);
                    cal.set(Calendar.MINUTE, 0);
                    cal.set(Calendar.SECOND, 0);
                    dialog.getDatePicker().setMinDate(cal.getTimeInMillis());
                    TextView title = new TextView(getContext());
                    title.setText(getString(R.string.PlanCard_start_date));
                    title.setTextSize(16f);
                    title.setPadding(AppUtil.dpToPixel(24), AppUtil.dpToPixel(24), 0, AppUtil.dpToPixel(12));
                    title.setTextColor(ContextCompat.getColor(getContext(), R.color.white));
                    title.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.colorPrimary));
                    // A custom coloured TextView replaces the dialog's default title.
                    dialog.setCustomTitle(title);
                    dialog.show();
                }
            }
        });
    }

    public void buildBackCardLayout(LinearLayout layout, MemberPlan memberPlan){

        if(memberPlan == null){
            return;
        }

        CardView mainView = (CardView) layout.findViewById(R.id.card_main_content);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                (int)((double)AppUtil.getScreenHeight(getContext()) * 0.73));
        params.setMargins(AppUtil.dpToPixel(2), AppUtil.dpToPixel(2), AppUtil.dpToPixel(2), AppUtil.dpToPixel(2));
        mainView.setLayoutParams(params);

        TextView planTitle = (TextView) layout.findViewById(R.id.description);
        planTitle.setText(memberPlan.description);

        TextView restrictionsTextView = (TextView) layout.findViewById(R.id.restrictions);
        // The literal string "null" is treated the same as a missing value, and both hide the
        // restrictions heading and text.
        if(memberPlan.restrictions == null || memberPlan.restrictions.equals("null")){
            layout.findViewById(R.id.restrictions_title).setVisibility(View.GONE);
            restrictionsTextView.setVisibility(View.GONE);
        }else{
            restrictionsTextView.setText(memberPlan.restrictions);
        }

        RelativeLayout moreButton = (RelativeLayout) layout.findViewById(R.id.more_info);
        moreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                flipCard();
            }
        });
    }

    /**
     * Fades the front face's selection overlay in or out. It relies on frontCardView, so it may
     * only be called after the view was built with a plan.
     */
    public void setCardSelected(boolean isSelected){
        View card_selected = frontCardView.findViewById(R.id.card_selected);
        if(isSelected){
            card_selected.animate().alpha(1.0f).setDuration(FADE_ANIMATION_SPEED).start();
        }else{
            card_selected.animate().alpha(0.0f).setDuration(FADE_ANIMATION_SPEED).start();
        }
    }

    /**
     * Picks a layout from the data. The single-subtitle layout is used when there is no discount
     * or the detail is "Unlimited", and it shows "No credit available" for credit 0. Credit 0 with
     * a discount shows only the discount line. Otherwise the two-subtitle layout shows the detail
     * and then the discount. For example, credit 5 with "10% discount…" uses the two-subtitle
     * layout.
     */
    private View fillInItem(String title, String detail, String subDetail, boolean canSelect, int row, float credit) {
        View view;

        if(subDetail == null || detail.equalsIgnoreCase("Unlimited")) {
            // Rows are inflated without a parent; the caller adds them to accessDetailLayout.
            view = getActivity().getLayoutInflater().inflate(R.layout.list_item_center_w_title_subtitle, null);
            if (credit == 0) {
                ((TextView) view.findViewById(R.id.subtitleTextView)).setText("No credit available");
            } else {
                ((TextView) view.findViewById(R.id.subtitleTextView)).setText(detail);
            }
        }
        else if(credit == 0){
            view = getActivity().getLayoutInflater().inflate(R.layout.list_item_center_w_title_subtitle, null);
            ((TextView) view.findViewById(R.id.subtitleTextView)).setText(subDetail);
        }
        else {
            view = getActivity().getLayoutInflater().inflate(R.layout.list_item_center_w_title_subtitle_subtitle, null);
            ((TextView) view.findViewById(R.id.subtitleTextView)).setText(detail);
            ((TextView) view.findViewById(R.id.subSubtitleTextView)).setText(subDetail);
        }
        TextView cardTextView = (TextView) view.findViewById(R.id.titleTextView);
        cardTextView.setText(title);
        // Long access names are kept to one line and ellipsized at the end.
        cardTextView.setSingleLine(true);
        cardTextView.setEllipsize(TextUtils.TruncateAt.END);
        cardTextView.setPadding(AppUtil.dpToPixel(10), 0, AppUtil.dpToPixel(10), 0);

        // Alternate row shading
        if (row % 2 == 0) {
            // Rows 0, 2, 4… get the white-smoke background, and odd rows keep the layout's own
            // colour.
            View contentViewLayout = view.findViewById(R.id.contentViewLayout);
            contentViewLayout.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.white_smoke));
        }
        return view;
    }

    /**
     * Writes the picked day into selectedDate, zeroes the hour, minute and second fields, and then
     * routes by plan type. The fixed-contract check comes first, so any plan with a fixed duration
     * finishes immediately with its durationInDays. One-off plans finish with 0, yearly plans open
     * the yearly picker, and every other plan opens the monthly picker.
     */
    DatePickerDialog.OnDateSetListener dateListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            selectedDate.set(Calendar.YEAR, year);
            selectedDate.set(Calendar.MONTH, monthOfYear);
            selectedDate.set(Calendar.DAY_OF_MONTH, dayOfMonth);
            selectedDate.set(Calendar.HOUR, 0);
            selectedDate.set(Calendar.MINUTE, 0);
            selectedDate.set(Calendar.SECOND, 0);

            if(selectedPlan.hasFixedContractDuration()){
                int durationInDays = selectedPlan.durationInDays;
                finishPlanSelection(durationInDays);
            }else if(selectedPlan.isOneOffPlan()){
                finishPlanSelection(0);
            }else if (selectedPlan.isYearlyPlan()) {
                createNumberPickerDialog(getString(R.string.ScheduleCreate_duration), "", PLAN_DURATION_YEARLY_NUMBER_PICKER_FRAGMENT);
            }
            else {
                createNumberPickerDialog(getString(R.string.ScheduleCreate_duration), "", PLAN_DURATION_MONTHLY_NUMBER_PICKER_FRAGMENT);
            }
        }
    };

    private void createNumberPickerDialog(String title, String unit, int fragmentType){
        // Shows the dialog on the activity's fragment manager and sets this fragment as its
        // target.
        FragmentManager manager = getActivity().getSupportFragmentManager();
        ArrayList<Integer> numbers = new ArrayList<>();

        // Both duration types give the same list 0, 1, … 12 (13 values with an interval of 1). Any
        // other type gives an empty list and leaves defaultIndex at 0.
        if(fragmentType == PLAN_DURATION_MONTHLY_NUMBER_PICKER_FRAGMENT
                || fragmentType == PLAN_DURATION_YEARLY_NUMBER_PICKER_FRAGMENT){
            for (int count = 0 * DURATION_INTERVAL; count <= 12; count += DURATION_INTERVAL) {
                numbers.add(count);
            }
        }

        // Finds the index of the value 0, which is index 0 here, so the picker opens on the "no
        // end date" choice.
        int defaultIndex = 0;
        for(int scanIndex = 0; scanIndex < numbers.size(); scanIndex++ ){
            if(numbers.get(scanIndex) == 0){
                defaultIndex = scanIndex;
                break;
            }
        }

        NumberPickerDialogFragment numberPickerDialogFragment = NumberPickerDialogFragment.newInstance(title, numbers, defaultIndex, fragmentType);
        numberPickerDialogFragment.setTargetFragment(this, 0);
        numberPickerDialogFragment.show(manager, "numberPicker");
    }

    private void changeCameraDistance() {
        // Camera distance scales with screen density. For example, density 2.0 gives 16000, and a
        // large distance keeps the rotation of the flip animation from looking distorted.
        float distance = getResources().getDisplayMetrics().density * 8000;
        cardFront.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        cardBack.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        cardFront.setCameraDistance(distance);
        cardBack.setCameraDistance(distance);
    }

    private void loadAnimations() {
        // Loaded once per view creation. flipCard assumes both sets are present.
        mSetRightOut = (AnimatorSet) AnimatorInflater.loadAnimator(getContext(), R.animator.out_animation);
        mSetLeftIn = (AnimatorSet) AnimatorInflater.loadAnimator(getContext(), R.animator.in_animation);
    }

    public void flipCard() {
        // For a front-to-back flip, the front is animated out and the back in, and a listener
        // hides the front with GONE once its out animation ends.
        if (!mIsBackVisible) {

            mSetRightOut.setTarget(cardFront);
            mSetLeftIn.setTarget(cardBack);
            mSetRightOut.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animator) {

                }

                @Override
                public void onAnimationEnd(Animator animator) {
                    cardFront.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationCancel(Animator animator) {

                }

                @Override
                public void onAnimationRepeat(Animator animator) {

                }
            });

            mSetRightOut.start();
            mSetLeftIn.start();
            mIsBackVisible = true;
        } else {
            // The front must be made visible again before it can animate in. Removing the listener
            // stops the hide-front callback from firing at the end of this run and hiding the face
            // that is coming back.
            cardFront.setVisibility(View.VISIBLE);
            mSetRightOut.setTarget(cardBack);
            mSetLeftIn.setTarget(cardFront);
            mSetRightOut.removeAllListeners();
            mSetRightOut.start();
            mSetLeftIn.start();
            mIsBackVisible = false;
        }
    }

    /**
     * Passed as the picker's fragmentType. Both values build the same number list.
     */
    public static final int PLAN_DURATION_MONTHLY_NUMBER_PICKER_FRAGMENT = 10;
    public static final int PLAN_DURATION_YEARLY_NUMBER_PICKER_FRAGMENT = 11;

    /**
     * Step between choices in the duration list.
     */
    public static final int DURATION_INTERVAL = 1;

    @Override
    public void onReturnNumber(NumberPickerDialogFragment dialog, int number, int scheduleId, int tag){
        // The chosen number becomes the duration directly. The dialog, scheduleId and tag are not
        // used, so finishPlanSelection works out months versus years again from selectedPlan.
        finishPlanSelection(number);
    }

    /**
     * 0 gives "No end date", 1 gives "1 Month", 3 gives "3 Months", and negative values give an
     * empty string.
     */
    public static String getWhenMonthlyString(Context context, int numberOfMonths) {
        if(numberOfMonths == 0){
            return "No end date";
        }
        else if(numberOfMonths >= 1){
            if(numberOfMonths == 1) {
                return numberOfMonths + " Month";
            }
            else {
                return numberOfMonths + " Months";
            }
        }
        return "";
    }

    public static String getWhenYearlyString(Context context, int numberOfYears) {

        // Same mapping in years: 0 gives "No end date", 1 gives "1 Year", 2 gives "2 Years", and
        // negative values give "".
        if(numberOfYears == 0){
            return "No end date";
        }
        else if(numberOfYears >= 1){
            if(numberOfYears == 1) {
                return numberOfYears + " Year";
            }
            else {
                return numberOfYears + " Years";
            }
        }
        return "";
    }

    /**
     * Stamps the effective date from selectedDate's year, month and day. The expiry branch order
     * matches the date listener: fixed contracts add the duration in days, one-off plans get -1,
     * yearly plans add years and all others add months. For example, a yearly plan with picker
     * value 2 calls getEndTimeStamp with 2 and Calendar.YEAR.
     */
    public void finishPlanSelection(int duration){
        Intent intent = new Intent();
        int year = selectedDate.get(Calendar.YEAR);
        int month = selectedDate.get(Calendar.MONTH);
        int day = selectedDate.get(Calendar.DAY_OF_MONTH);
        selectedPlan.effectiveDate = AppUtil.getStartTimeStamp(getContext(), year, month, day);
        if(selectedPlan.hasFixedContractDuration()){
            selectedPlan.expiryDate = AppUtil.getEndTimeStamp(getContext(), year, month, day, duration, Calendar.DAY_OF_YEAR);
        }else if(selectedPlan.isOneOffPlan()){
            selectedPlan.expiryDate = -1;
        }else if (selectedPlan.isYearlyPlan()) {
            selectedPlan.expiryDate = AppUtil.getEndTimeStamp(getContext(), year, month, day, duration, Calendar.YEAR);
        }
        else {
            selectedPlan.expiryDate = AppUtil.getEndTimeStamp(getContext(), year, month, day, duration, Calendar.MONTH);
        }


        // The updated plan is returned under the same "plan" key that newInstance uses.
        intent.putExtra("plan", selectedPlan);
        // When this activity is hosted inside a parent activity, the result is set on the parent
        // instead of on the activity itself.
        if (getActivity().getParent() == null) {
            getActivity().setResult(Activity.RESULT_OK, intent);
        } else {
            getActivity().getParent().setResult(Activity.RESULT_OK, intent);
        }
        getActivity().finish();
    }

    /**
     * Duration in milliseconds of the selection-overlay fade in setCardSelected.
     */
    private static final int FADE_ANIMATION_SPEED = 346;
}
