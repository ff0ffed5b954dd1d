/*
 * Shows the public plans from the onboarding assets as swipeable cards, with a strip of dots
 * beneath them, one dot per plan. onCreate injects the repositories, builds the view model, hands
 * it the intent and the assets' public plans, then builds the pager and the dot strip from that
 * list. When a page is selected, its card fragment is selected and the strip is scrolled by whole
 * dot widths plus corrections, so that with many plans the selected dot stays in a window of
 * seven. The view model follows resume and pause, and API errors open a dialog whose button closes
 * the screen.
 */
package prilatia.net.optixapp.onboarding.onBoardingPlan;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

import prilatia.net.optixapp.R;
import prilatia.net.optixapp.PrilatiaApplication;
import prilatia.net.optixapp.activities.GenericActivity;
import prilatia.net.optixapp.adapters.PlanSelectorListAdapter;
import prilatia.net.optixapp.dataModels.MemberPlan;
import prilatia.net.optixapp.onboarding.model.OnBoardingAssets;
import prilatia.net.optixapp.payments.PaymentRepository;
import prilatia.net.optixapp.plans.PlansRepository;
import prilatia.net.optixapp.user.UserRepository;
import prilatia.net.optixapp.utilities.ApiErrorDialogButton;
import prilatia.net.optixapp.utilities.ApiErrorDialogUtil;
import prilatia.net.optixapp.utilities.AppUtil;
import prilatia.net.optixapp.venue.VenueRepository;

public class PlanOnboardingActivity extends GenericActivity implements PlanOnboardingLifecycle.View {

    LinearLayoutManager layoutManager;
    RecyclerView recyclerView;
    /**
     * Adapter for the dot strip; onPageSelected reads and updates its selected dot and its scroll
     * counter.
     */
    private TabDotListAdapter listAdapter;
    private PlanOnboardingLifecycle.ViewModel viewModel;

    private ViewPager viewPager;
    private PlanSelectorListAdapter planSelectorListAdapter;


    @Inject VenueRepository venueRepository;
    @Inject UserRepository userRepository;
    @Inject PaymentRepository paymentRepository;
    @Inject PlansRepository plansRepository;


    /**
     * Puts the assets under the key both view models read back in initState; with null assets no
     * extra is added, but onCreate needs them because it reads their public plan list.
     */
    public static Intent getStartingIntent(@NonNull Context context, @Nullable OnBoardingAssets assets) {
        final Intent intent = new Intent(context, PlanOnboardingActivity.class);
        if (assets != null) {
            intent.putExtra("on_boarding_assets", assets);
        }
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_plan_card_selector_onboarding);
        // Injection has to come before the view model is built, because the repository fields
        // passed to it are filled here.
        getAppComponent().inject(this);

        final Intent intent = getIntent();
        viewModel = new PlanOnboardingViewModel(
                PrilatiaApplication.instance(this),
                venueRepository,
                userRepository,
                paymentRepository,
                plansRepository);

        // The view is attached before initState so the view model has a view and a disposable
        // container from the start; onResume attaches it again later.
        viewModel.onViewAttached(this);
        viewModel.initState(getIntent());

        //initiate publicPlanList here
        viewModel.setPublicPlanList(viewModel.getOnBoardingAssets().publicPlans);

        final Toolbar toolbar = (Toolbar)findViewById(R.id.toolbar);
        if(toolbar != null)
        {
            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setDisplayShowTitleEnabled(false);
            toolbar.setTitle(R.string.OnBoardingOverview_plan_title);
        }
        // The layout is built from the list the view model now holds, which is the same list
        // object as the assets' public plans.
        showCardLayout(viewModel.getPublicPlanList());
    }

    @Override
    public void showCardLayout(final ArrayList<MemberPlan> planArrayList) {
        // Selecting position 0 requires a non-empty plan list, since the view model calls get(0)
        // on it.
        viewModel.setSelectedPlan(0);
        viewPager = (ViewPager)findViewById(R.id.viewPager);

        planSelectorListAdapter = new PlanSelectorListAdapter(getSupportFragmentManager(), this, planArrayList);
        viewPager.setAdapter(planSelectorListAdapter);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                planSelectorListAdapter.selectFragment(position);
                // Example, taking ITEM_SIZE as 60 pixels: with the strip scrolled by 130 pixels,
                // offset is 130 % 60 = 10, so the strip sits 10 pixels past a dot boundary.
                int scrollOffset =recyclerView.computeHorizontalScrollOffset();
                final int offset = scrollOffset % TabDotListAdapter.ITEM_SIZE;
                if(position > listAdapter.getSelectedPosition()){
                    // Moving forward, difference becomes the distance to the next boundary, 60 -
                    // 10 = 50; since 50 exceeds 0.8 * 60 = 48, it is set to 0 as if the strip were
                    // already aligned.
                    int difference = offset;
                    if(difference > 0)
                        difference = TabDotListAdapter.ITEM_SIZE - offset;
                    if(difference > 0.8*TabDotListAdapter.ITEM_SIZE)
                        difference = 0;
                    // The strip scrolls only while the new page is more than three dots from both
                    // ends: with 10 plans, forward moves to pages 4 to 6 scroll it, so the first
                    // and last dots are reached without moving the window.
                    if(position > Math.floor(3) && position < planArrayList.size() - Math.floor(3)) {
                        // The counter is raised before calculateExtraOffset so that, when both
                        // agree, no extra width is added: moving to page 4 raises it from 0 to 1,
                        // calculateExtraOffset also computes 4 - 3 = 1 and returns 0, and the
                        // strip scrolls by one dot plus difference.
                        listAdapter.incrementActualScrollPosition();
                        recyclerView.smoothScrollBy(TabDotListAdapter.ITEM_SIZE + difference + listAdapter.calculateExtraOffset(position), 0);
                    }
                }else if (position < listAdapter.getSelectedPosition()){
                    int difference = offset;
                    // Moving back, the offset itself is the distance to the previous boundary,
                    // again set to 0 when above 80 percent of a dot.
                    if(difference > 0.8*TabDotListAdapter.ITEM_SIZE)
                        difference = 0;
                    // The bounds are shifted by one from the forward case: with 10 plans, backward
                    // moves to pages 3 to 5 scroll the strip.
                    if(position > Math.floor(3)-1 && position < planArrayList.size() - (Math.floor(3)+1)) {
                        listAdapter.decrementActualScrollPosition();
                        recyclerView.smoothScrollBy(-(TabDotListAdapter.ITEM_SIZE + difference  + listAdapter.calculateExtraOffset(position)), 0);
                    }
                }
                // Updated last, because both branches above compare the new page with the
                // previously selected dot.
                listAdapter.setSelected(position);

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // The page change listener does not run for the page shown first, so the first card
        // fragment is selected here.
        viewPager.post(new Runnable() {
            @Override
            public void run() {
                //execute after viewpager has been laid out
                planSelectorListAdapter.selectFragment(0);
            }
        });

        // With clipping off and 40dp of side padding, the neighbouring cards show at the pager's
        // edges, with 16dp between cards.
        viewPager.setClipToPadding(false);
        viewPager.setPadding(AppUtil.dpToPixel(40), 0, AppUtil.dpToPixel(40), 0);
        viewPager.setPageMargin(AppUtil.dpToPixel(16));

        layoutManager = new LinearLayoutManager(this,LinearLayoutManager.HORIZONTAL,false);
        recyclerView  = (RecyclerView)findViewById(R.id.tabRecyclerView);
        recyclerView.setLayoutManager(layoutManager);
        ViewGroup.LayoutParams params = recyclerView.getLayoutParams();
        // ITEM_SIZE is this 150dp width divided by NUMBER_OF_ITEMS; with seven plans or fewer the
        // strip keeps its layout width.
        if(planArrayList.size() > 7) {

            params.width = AppUtil.dpToPixel(150); //7 icons only at a time
            recyclerView.setLayoutParams(params);
        }
        // Every touch is intercepted and then left unhandled, so the strip cannot be dragged and
        // moves only with the pager.
        recyclerView.addOnItemTouchListener(new RecyclerView.SimpleOnItemTouchListener() {
            @Override
            public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
                return true;
            }
        });

        listAdapter = new TabDotListAdapter(this, planArrayList);
        recyclerView.setAdapter(listAdapter);
    }


    /**
     * Draws one dot per plan, highlights the dot at selectedPosition, and keeps a scroll counter
     * that onPageSelected and calculateExtraOffset keep in step with the strip.
     */
    private static final class TabDotListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        static final int NUMBER_OF_ITEMS = 7;
        /**
         * Computed once when the class loads, with integer division; for example, if 150dp came to
         * 420 pixels, each dot would be 60 pixels wide.
         */
        static final int ITEM_SIZE = AppUtil.dpToPixel(150)/NUMBER_OF_ITEMS;
        private final LayoutInflater inflater;
        private int selectedPosition = 0;
        private final ArrayList<MemberPlan> planArrayList;
        private int actualScrollPosition = 0;

        TabDotListAdapter(@NonNull Context context, @NonNull ArrayList<MemberPlan> arrayList){
            inflater = LayoutInflater.from(context);
            planArrayList = arrayList;
        }

        public void setSelected(int position){
            selectedPosition = position;
            // notifyDataSetChanged rebinds every dot, which moves the highlight from the old dot
            // to the new one.
            notifyDataSetChanged();
        }
        public int getSelectedPosition(){
            return selectedPosition;
        }
        public void incrementActualScrollPosition() {
            actualScrollPosition++;
        }
        public void decrementActualScrollPosition() {
            actualScrollPosition--;
        }
        public int getActualScrollPosition() {
            return actualScrollPosition;
        }
        /**
         * Maps a page to a window start: below 3 it is 0, above size - 3 it is size, otherwise
         * position - 3, as NUMBER_OF_ITEMS / 2 is 3 by integer division. If that differs from the
         * counter, the counter takes it and one extra dot width is returned so the strip catches
         * up; otherwise 0 is returned.
         */
        public int calculateExtraOffset(int position) {
            int newPosition;
            if(position < Math.floor(NUMBER_OF_ITEMS/2)) //if 0 to floor (NUMBER_OF_ITEMS/2), no changes to be made
                newPosition = 0;
            else if(position > planArrayList.size() - Math.floor(NUMBER_OF_ITEMS/2))
                newPosition = planArrayList.size();
            else newPosition = position - (int)Math.floor(NUMBER_OF_ITEMS/2);

            if(newPosition != actualScrollPosition) {
                actualScrollPosition = newPosition;
                return ITEM_SIZE;
            } else {
                return 0;
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = inflater.inflate(R.layout.tab_dot_layout,parent,false);
            ViewGroup.LayoutParams params = view.getLayoutParams();
            // Each dot is ITEM_SIZE wide, so seven dots fill the 150dp strip used for longer
            // lists.
            params.width = ITEM_SIZE;
            return new TabDot(view);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List<Object> payloads) {
            // Payloads are ignored, so every partial update does a full bind.
            onBindViewHolder(holder,position);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            TabDot tabDot = (TabDot)holder;
            if(selectedPosition == position)
            {
                tabDot.view.setBackgroundResource(R.drawable.tab_indicator_selected);
            }else {
                tabDot.view.setBackgroundResource(R.drawable.tab_indicator_default);
            }
            // The position is stored on the item view as a string tag.
            tabDot.itemView.setTag(""+position);
        }

        @Override
        public int getItemCount() {
            return planArrayList.size();
        }


        @Override
        public int getItemViewType(int position) {
            return 0;
        }

        class TabDot extends RecyclerView.ViewHolder{
            View view;

            TabDot(View itemView) {
                super(itemView);

                view = itemView.findViewById(R.id.tabDot);
            }
        }
    }




    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch(item.getItemId()) {
            case android.R.id.home:
                // The toolbar's up arrow, enabled in onCreate, acts as back.
                onBackPressed();
                return true;

            default: return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Pairs with onPause; each attach gives the view model a new disposable container.
        viewModel.onViewAttached(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        viewModel.onViewDetached();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        viewModel.saveState(outState);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void showRefreshing(boolean refreshing, boolean writingApi) {
        if (refreshing) {
            // writingApi is passed through to the base activity's loading screen methods.
            showLoadingScreen(writingApi);
        } else {
            hideLoadingScreen(writingApi);
        }
    }

    @Override
    public void showError(int code, String message, String detail) {
        // The dialog's OK button closes this activity.
        final ApiErrorDialogButton button = new ApiErrorDialogButton(getString(R.string.apiError_OK), new Runnable() {
            @Override
            public void run() {
                close();
            }
        });

        final ApiErrorDialogUtil builder = new ApiErrorDialogUtil(this,
                code,
                message,
                detail,
                getString(R.string.OnBoardingPlan_fail),
                button,
                null,
                null
        );
    }

    public void close() {
        finish();
    }

}
