/*
 * Shows one team and lets the user edit it: its name and logo, the website, Twitter, about,
 * industry and headquarter text, its specialties, members, plans, payment card and whether it is
 * hidden from the team directory. A team with no plans can also be deleted. The activity is the
 * view half of a view-model pair. onCreate draws every cell from the view model's cached team and
 * starts loads for detail, members, plans and cards. The view model then redraws parts through the
 * Lifecycle.View methods such as setUserList, setTeamPlans, setPaymentMethod and
 * setPrivacyDetails. Edits leave through TextInputDialogFragment, photoDelegate, the privacy
 * switch and child activities, and each one ends in a view-model update call. The view model is
 * attached in onCreate, onResume and onActivityResult and detached in onPause, and the current
 * team is handed back to the caller as a result extra on back or delete.
 */
package prilatia.net.optixapp.teams.ui;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.SwitchCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.flexbox.FlexboxLayout;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;

import javax.inject.Inject;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import prilatia.net.optixapp.R;
import prilatia.net.optixapp.PrilatiaApplication;
import prilatia.net.optixapp.activities.GenericActivity;
import prilatia.net.optixapp.activities.PhotoPickerActivityDelegate;
import prilatia.net.optixapp.activities.more.ProfilePhotoLifecycle;
import prilatia.net.optixapp.activities.plans.PlanDetailActivity;
import prilatia.net.optixapp.adapters.MainOptionItem;
import prilatia.net.optixapp.api.APIVenueService;
import prilatia.net.optixapp.dataModels.MemberPlan;
import prilatia.net.optixapp.dataModels.PaymentMethod;
import prilatia.net.optixapp.dataModels.User;
import prilatia.net.optixapp.fragments.Dialogs.TextInputDialogFragment;
import prilatia.net.optixapp.payments.PaymentRepository;
import prilatia.net.optixapp.payments.ui.PaymentMethodsActivity;
import prilatia.net.optixapp.services.ActiveOnBoardingCheckService;
import prilatia.net.optixapp.teams.TeamRepository;
import prilatia.net.optixapp.teams.model.Organization;
import prilatia.net.optixapp.teams.model.TeamMembership;
import prilatia.net.optixapp.utilities.ApiErrorDialogButton;
import prilatia.net.optixapp.utilities.ApiErrorDialogUtil;
import prilatia.net.optixapp.utilities.AppUtil;
import prilatia.net.optixapp.utilities.Dialogs;
import prilatia.net.optixapp.utilities.InitialAvatarImage;
import prilatia.net.optixapp.utilities.OptixNavUtils;
import prilatia.net.optixapp.utilities.OptixViewUtils;
import prilatia.net.optixapp.widgets.ChipView;
import prilatia.net.optixapp.widgets.CircleImageView;

/**
 * Serves as the view for TeamOverviewDetailLifecycle, the receiver of text from the edit dialog,
 * the target of profile photo results and the listener for specialty chips.
 */
public class TeamOverviewDetailActivity extends GenericActivity implements TeamOverviewDetailLifecycle.View,
    TextInputDialogFragment.TextInputDialogInterface,
    ProfilePhotoLifecycle.View, ChipView.ChipActionListener {

  /**
   * Request codes for the member-editing and payment-method child activities; onActivityResult
   * tells their results apart by these values.
   */
  public final static int OPEN_ADD_USER_LIST = 40280, OPEN_ADD_PAYMENT_LIST = 40282;
  /**
   * Dialog types. Each is passed into TextInputDialogFragment and comes back in onReturnText,
   * which stores it so that updateTeamDetails redraws only the edited cell.
   */
  public static final int CHANGE_TEAM_NAME = 7, CHANGE_TEAM_WEBSITE = 8, CHANGE_TEAM_TWITTER = 9, CHANGE_TEAM_ABOUT = 10, CHANGE_TEAM_INDUSTRY = 11, CHANGE_TEAM_HEADQUARTER = 12;
  /**
   * Stays Undefined until setTeamPlans runs. In that state deleteButtonClicked shows no dialog at
   * all.
   */
  public enum TeamStatus { Undefined, Active, InActive }
  @Inject TeamRepository teamRepository;
  @Inject PaymentRepository paymentRepository;
  /**
   * Every load and update goes through this object, and it holds the team that all cells read
   * through getTeam().
   */
  private TeamOverviewDetailLifecycle.ViewModel viewModel;
  private TeamStatus teamStatus;
  /**
   * Type of the last submitted edit. It starts as CHANGE_TEAM_NAME, so an updateTeamDetails call
   * before any edit refreshes the name title.
   */
  private int currentDialogFragmentType = CHANGE_TEAM_NAME;
  //--- backing photo call back
  private final PhotoPickerActivityDelegate photoDelegate = new PhotoPickerActivityDelegate();


  /**
   * The team travels as the "team" extra of the returned intent.
   */
  public static Intent getStartingIntent(Context context, Organization team) {
    Intent i = new Intent(context, TeamOverviewDetailActivity.class);
    i.putExtra("team", team);
    return i;
  }

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_team_overview_detail);
    // Injection has to come before the view model is built, because teamRepository and
    // paymentRepository are passed into its constructor.
    PrilatiaApplication.appComponent(this).inject(this);

    viewModel = new TeamOverviewDetailViewModel(PrilatiaApplication.instance(this), teamRepository, paymentRepository);
    viewModel.onViewAttached(this);
    // initState has to run before the first getTeam() below, since the toolbar and every cell are
    // filled from the team it sets up.
    viewModel.initState(getIntent());

    setupDefaultToolbar(viewModel.getTeam().name);

    // setup team detail cell view
    View detailCell = findViewById(R.id.team_detail_profile);
    detailCell.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        // The dialog is prefilled with the current name. The empty-string concatenation turns a
        // null name into the text "null" rather than passing null.
        CreateTextInputDialog(getString(R.string.TeamOverviewDetail_profile_title_change), "", "" + viewModel.getTeam().name, CHANGE_TEAM_NAME, true, false);
      }

    });
    // Kept in a field so that updateTeamDetails can change the title after a name edit without
    // looking the cell up again.
    profileCellTitle = (TextView)detailCell.findViewById(R.id.titleTextView);
    profileCellTitle.setText(viewModel.getTeam().name);
    profileCellTitle = (TextView)detailCell.findViewById(R.id.titleTextView);
    profileCellTitle.setText(viewModel.getTeam().name);
    ((TextView)detailCell.findViewById(R.id.subtitleTextView)).setText("Tap to edit name");
    profileCircleImageView = (CircleImageView)findViewById(R.id.team_detail_profile_circle_image);
    changeButton = (Button) findViewById(R.id.team_detail_profile_image_button);
    changeButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        showImageCaptureDialog();
      }
    });
      // ic_team_placeholder is passed to AppUtil.loadImage as the fallback image for the team
      // logo.
      AppUtil.loadImage(this, profileCircleImageView, viewModel.getTeam().logo , R.drawable.ic_team_placeholder, null);

    // setup team payment cell view
    if (!hasSpeciality("speciality.payment_methods_disabled") && APIVenueService.venue.payoutGateway.payoutMethodAvailable()) {
      LinearLayout paymentCell = (LinearLayout)findViewById(R.id.team_detail_payment_method_holder);
      paymentCell.setVisibility(View.VISIBLE);
      // Passing null draws the "No payment method" placeholder until getCardsForOrganization
      // delivers a card through setPaymentMethod.
      setPaymentMethod(null);
      viewModel.getCardsForOrganization();
    }

    // setup team delete button
    Button deleteButton = (Button) findViewById(R.id.delete_team_button);
      deleteButton.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          deleteButtonClicked();
        }
      });
    // Until the plans arrive, a tap on delete falls through both branches of deleteButtonClicked.
    teamStatus = TeamStatus.Undefined;

    //setup details cells
    setTeamDetails();

    //setup update user list
    setUserList();

    // Passing null wires the switch listener but leaves the switch in its layout state. The
    // membership is applied by a later call to this same method.
    setPrivacyDetails(null);

    //setup cameraDelegate
    photoDelegate.setResultCallback(new PhotoPickerActivityDelegate.ResultCallback() {
      @Override
      public void onSuccess(@NotNull File file) {
        showAttachedPicture(Uri.fromFile(file));
      }

      @Override
      public void onError(@NotNull Throwable error) {
        showAttachedPictureFailed();
      }
    });
    // The loading screen is raised before the three loads start. It comes down only through a
    // later showRefreshing(false, ...) call.
    showRefreshing(true, false);

    viewModel.getTeamDetail();
    viewModel.getTeamMember();
    viewModel.getTeamPlans();

    // Specialties are drawn from the cached team at once, before getTeamDetail returns.
    buildFieldFlexLayout(viewModel.getTeam());
  }

  @Override
  protected void onResume() {
    super.onResume();
    // Pairs with the detach in onPause, so the view model gets the view back each time the screen
    // returns.
    viewModel.onViewAttached(this);
  }

  @Override
  protected void onPause() {
    super.onPause();
    viewModel.onViewDetached();
  }

  @Override
  protected void onDestroy() {
    photoDelegate.release();
    super.onDestroy();
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    getMenuInflater().inflate(R.menu.action_menu_overflow, menu);
    // The shared overflow menu's action_my_booking item is retitled here, and
    // onOptionsItemSelected treats it as "open the team profile page".
    menu.findItem(R.id.action_my_booking).setTitle(getString(R.string.TeamOverviewDetail_see_team_profile));
    return true;
  }

  TextView profileCellTitle;
  CircleImageView profileCircleImageView;
  Button changeButton ;

  @Override
  public void setPaymentMethod(PaymentMethod paymentMethod) {

    View card = findViewById(R.id.team_detail_payment_method);
    TextView paymentNameTextView = (TextView) card.findViewById(R.id.paymentNameTextView);
    TextView paymentIdTextView = (TextView) card.findViewById(R.id.paymentIdTextView);
    TextView paymentBetweenTextView = (TextView) card.findViewById(R.id.paymentBetweenTextView);
    TextView paymentDefaultTextView = (TextView) card.findViewById(R.id.paymentDefaultTextView);
    ImageView paymentImageView = (ImageView) card.findViewById(R.id.paymentImageView);
    // The default label is made visible in both branches.
    paymentDefaultTextView.setVisibility(View.VISIBLE);

    if (paymentMethod != null) {
      paymentBetweenTextView.setVisibility(View.VISIBLE);
      paymentIdTextView.setVisibility(View.VISIBLE);
      paymentNameTextView.setText(paymentMethod.typeName);
      paymentIdTextView.setText(paymentMethod.last4);
      // Padding is reset here because the same ImageView may still carry the placeholder padding
      // set by an earlier null call.
      paymentImageView.setPadding(0, 0, 0, 0);
      paymentImageView.setImageResource(AppUtil.getCardImageResource(paymentMethod));

    } else {
      paymentBetweenTextView.setVisibility(View.GONE);
      paymentIdTextView.setVisibility(View.GONE);
      paymentNameTextView.setText("No payment method");
      paymentImageView.setImageResource(R.drawable.ic_payment_methods);
      // Only the placeholder icon is tinted; card images from getCardImageResource are shown as
      // they are.
      OptixViewUtils.tintDrawable(paymentImageView.getDrawable(), ContextCompat.getColor(this, R.color.black_secondary));
      paymentImageView.setPadding(0, AppUtil.dpToPixel(6), AppUtil.dpToPixel(6), AppUtil.dpToPixel(6));
    }

    // Tapping the card opens the payment methods screen. Its result may replace the team and
    // always reloads the cards.
    card.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        pushSetPaymentMethodActivity();
      }
    });

  }

  @Override
  public void setUserList() {
    // Returns at once while members are still null, so the call from onCreate draws nothing until
    // a later call brings the member list.
    if (viewModel.getMembers() == null) return;
    // setup team member list
    View card = findViewById(R.id.team_detail_user_list);
    ((ImageView) card.findViewById(R.id.iconImageView)).setBackgroundResource(R.drawable.ic_dark_capacity);
    RelativeLayout layout = (RelativeLayout) card.findViewById(R.id.contentLayout);
    // Old avatars are removed first so that a redraw after members reload replaces them instead of
    // stacking more.
    layout.removeAllViews();
    RelativeLayout sectionFooter = (RelativeLayout)card.findViewById(R.id.sectionBottomPadding);
    sectionFooter.setVisibility(View.VISIBLE);
    View sectionBottomBorder = card.findViewById(R.id.sectionBottomBorder);
    sectionBottomBorder.setVisibility(View.VISIBLE);

    // The measured width is 0 if the layout has not been measured yet.
    int containerWidth = layout.getMeasuredWidth();
    int iconWidth = AppUtil.dpToPixel(40);
    // imageOverlay is negative, so each step is iconWidth minus it: 40dp + 2dp = 42dp between left
    // edges, which leaves a 2dp gap between avatars.
    int imageOverlay = AppUtil.dpToPixel(-2);
    int borderWidth = AppUtil.dpToPixel(2);
    int counter = 0;

    for(int i =0; i <viewModel.getMembers().size();i++){
      RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(iconWidth, iconWidth);
      User user = viewModel.getMembers().get(i);
      CircleImageView imageView = new CircleImageView(this);
      imageView.setBorderWidth(borderWidth);
      imageView.setBorderColor(ContextCompat.getColor(getApplicationContext(), R.color.white));
      // Take a 200dp container: the left edges run 0, 42, 84, 126. At index 3 the test is 126 + 42
      // + 40 = 208 > 200, so with six members the fourth slot shows "+3" and the rest are skipped.
      // The last member is never turned into a badge, since a "+1" would take the same slot. With
      // a width of 0, any list of two or more collapses to one "+N" badge at index 0.
      if (counter+iconWidth-imageOverlay + iconWidth > containerWidth && i<viewModel.getMembers().size()-1){
        // no room left: show the count of remaining members and stop
        imageView.setImageBitmap(InitialAvatarImage.getBitmapFromInitial(getApplicationContext(),
            "+"+(viewModel.getMembers().size()-i), iconWidth, 12, R.color.white, R.color.black_secondary));
        // Setting i to the size ends the loop right after this badge is placed.
        i = viewModel.getMembers().size();
      }else{
        // Users still on the default avatar image get a bitmap of their initials instead. First
        // name Ann and last name Lee give "AL". The literal string "null" counts as missing, and
        // the email's first character is used only when both names give nothing.
        if(user.imagePath.contains("sd_avatar_blue.png")){
          String initial="";
          if(user.firstname!=null && !user.firstname.equals("null") && !user.firstname.equals("")){
            initial = initial + user.firstname.charAt(0);
          }
          if(user.lastname!=null && !user.lastname.equals("null") && !user.lastname.equals("")){
            initial = initial + user.lastname.charAt(0);
          }
          if (initial.length()==0 && user.email!=null && !user.email.equals("null") && !user.email.equals("")){
            initial = initial + user.email.charAt(0);
          }
          imageView.setImageBitmap(InitialAvatarImage.getBitmapFromInitial(getApplicationContext(),
              initial, iconWidth, 12, R.color.white, R.color.black_secondary));
        }else{
          AppUtil.loadImage(getApplicationContext(), imageView, user.imagePath, R.drawable.sd_avatar_blue, null);
        }
      }
      // Each avatar is placed by its left margin inside the RelativeLayout, so counter alone
      // decides its horizontal position.
      lp.setMargins(counter, 0, 0, 0);
      imageView.setLayoutParams(lp);
      layout.addView(imageView);
      counter = counter+iconWidth-imageOverlay;
    }

    // Tapping the row opens member editing with the current list. An OK result reloads the
    // members.
    card.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        pushAddUserActivity(viewModel.getMembers());
      }
    });
  }

  @Override
  public void buildFieldFlexLayout(final Organization team) {
    FlexboxLayout flexboxLayout = (FlexboxLayout) findViewById(R.id.flexboxLayout);
    // Cleared first, so repeated calls replace the chips rather than append to them.
    flexboxLayout.removeAllViews();

    // An empty list shows a prompt instead of chips.
    if (team.getTeamSpecialty().isEmpty()) {
      TextView textView = new TextView(this);
      textView.setTextSize(16);
      textView.setText("Add your team's specialties");
      textView.setPadding(AppUtil.dpToPixel(4), AppUtil.dpToPixel(14), AppUtil.dpToPixel(4), AppUtil.dpToPixel(14));
      textView.setTextColor(ContextCompat.getColor(TeamOverviewDetailActivity.this, R.color.black_quaternary));
      flexboxLayout.addView(textView);
    } else {
      for (String speciality : team.getTeamSpecialty()) {
        // Empty entries are skipped. A list holding only "" therefore shows neither chips nor the
        // prompt.
        if (!speciality.equals("")) {
          ChipView chip = new ChipView(this, speciality, 1);
          chip.setOnChipListener(this);
          flexboxLayout.addView(chip);
        }
      }
    }
    flexboxLayout.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Tapping anywhere on the layout opens the specialty search with the team's current list.
        OptixNavUtils.Misc.openFlexSearch(TeamOverviewDetailActivity.this, team.getTeamSpecialty(), FlexSearchActivity.FLEX_SEARCH_TYPE_TEAM_SPECIALTY);
      }
    });
  }

  @Override
  public void setTeamPlans(ArrayList<MemberPlan> teamPlans) {
    // setup team plan list
    LinearLayout planLayout = (LinearLayout)findViewById(R.id.team_detail_plan_layout);
    LinearLayout layout = (LinearLayout) findViewById(R.id.team_detail_plan_list);
    layout.removeAllViews();
    LayoutInflater inflater = getLayoutInflater();
    // Active or InActive follows the raw list size, declined plans included. A list of only
    // declined plans therefore marks the team Active and shows the section with no rows.
    if(teamPlans.size() == 0){
      planLayout.setVisibility(View.GONE);
      teamStatus = TeamStatus.InActive;
    }else{
      planLayout.setVisibility(View.VISIBLE);
      teamStatus = TeamStatus.Active;

    }
    for(int i=0; i < teamPlans.size(); i++) {
      final MemberPlan plan = teamPlans.get(i);
      // Declined plans get no row.
      if(plan.status != MemberPlan.MEMBERPLAN_DECLINED ) {
        LinearLayout addItemLayout = (LinearLayout) inflater.inflate(R.layout.list_item_w_icon_title_subtitle, null);
        ImageView imageView = (ImageView) addItemLayout.findViewById(R.id.iconImageView);
        TextView titleTextView = (TextView) addItemLayout.findViewById(R.id.titleTextView);
        TextView subtitleTextView = (TextView) addItemLayout.findViewById(R.id.subtitleTextView);
        RelativeLayout sectionFooter = (RelativeLayout)addItemLayout.findViewById(R.id.sectionBottomPadding);
        sectionFooter.setVisibility(View.VISIBLE);
        titleTextView.setText(plan.planName);
        // For example, symbol "$", total 250 and period "month" give "$250/month".
        String priceString = APIVenueService.venue.currencySymbol + plan.total + "/" + plan.period;
        subtitleTextView.setText(priceString);
        // Only the row at index 0 gets the plan icon.
        if(i==0) imageView.setBackgroundResource(R.drawable.ic_plan);
        addItemLayout.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            PlanDetailActivity.start(TeamOverviewDetailActivity.this, plan, false);
          }
        });
        layout.addView(addItemLayout);
      }
    }
  }

  @Override
  public void updateTeamDetails() {
    // Only the cell of the last submitted edit type is redrawn from the view model's team; any
    // other type changes nothing.
    if (currentDialogFragmentType == CHANGE_TEAM_NAME) profileCellTitle.setText(viewModel.getTeam().name);
    else if (currentDialogFragmentType == CHANGE_TEAM_WEBSITE) setupWebsiteLayout();
    else if (currentDialogFragmentType == CHANGE_TEAM_TWITTER) setupTwitterLayout();
    else if (currentDialogFragmentType == CHANGE_TEAM_ABOUT) setupAboutLayout();
    else if (currentDialogFragmentType == CHANGE_TEAM_INDUSTRY) setupIndustryLayout();
    else if (currentDialogFragmentType == CHANGE_TEAM_HEADQUARTER) setupHeadquarterLayout();
  }

  /**
   * Draws all five detail cells from the cached team. The same setup methods also serve
   * single-cell redraws in updateTeamDetails.
   */
  private void setTeamDetails() {
    // setup team detail details cells
    setupWebsiteLayout();
    setupTwitterLayout();
    setupAboutLayout();
    setupIndustryLayout();
    setupHeadquarterLayout();
  }

  private void setupWebsiteLayout(){
    View detailsCellA = findViewById(R.id.team_detail_details_website);
    ((TextView)detailsCellA.findViewById(R.id.titleTextView)).setText(R.string.TeamProfileInput_website_link_title);
    final TextView subtitleTextView = (TextView)detailsCellA.findViewById(R.id.subtitleTextView);
    subtitleTextView.setText(viewModel.getTeam().website);
    // A value that AppUtil.isNull rejects is replaced by the hint text.
    if(AppUtil.isNull(viewModel.getTeam().website)) subtitleTextView.setText(R.string.TeamOverviewDetail_website_hint);
    detailsCellA.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        // The value is read back from the cell when tapped, not taken from the team. findViewById
        // on the subtitle view returns that view itself because its id matches.
        String value = "" + ((TextView) subtitleTextView.findViewById(R.id.subtitleTextView)).getText();
        // The hint is turned back into "" so the dialog does not open prefilled with hint text.
        if(value.equals(getString(R.string.TeamOverviewDetail_website_hint))) value = "";
        // The website and Twitter cells pass true for singleLine, while about, industry and
        // headquarter pass false.
        CreateTextInputDialog("Change your website link", "Please enter a new website link", value, CHANGE_TEAM_WEBSITE, true, true);
      }
    });
  }

  private void setupTwitterLayout(){
    View detailsCellB = findViewById(R.id.team_detail_details_twitter);
    ((TextView)detailsCellB.findViewById(R.id.titleTextView)).setText(R.string.TeamProfileInput_twitter_title);
    final TextView subtitleTextView = (TextView)detailsCellB.findViewById(R.id.subtitleTextView);
    subtitleTextView.setText(viewModel.getTeam().twitter);
    if(AppUtil.isNull(viewModel.getTeam().twitter)) subtitleTextView.setText(R.string.TeamOverviewDetail_twitter_hint);
    detailsCellB.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        String value = "" + ((TextView) subtitleTextView.findViewById(R.id.subtitleTextView)).getText();
        // Same hint-to-empty rule as the website cell, checked against the Twitter hint.
        if(value.equals(getString(R.string.TeamOverviewDetail_twitter_hint))) value = "";

        CreateTextInputDialog("Change your Twitter handle", "Please enter a new Twitter handle", value, CHANGE_TEAM_TWITTER, true, true);
      }
    });
  }

  private void setupAboutLayout(){
    View detailsCellC = findViewById(R.id.team_detail_details_about);
    ((TextView) detailsCellC.findViewById(R.id.titleTextView)).setText(R.string.TeamProfileInput_about_title);
    final TextView subtitleTextView = (TextView)detailsCellC.findViewById(R.id.subtitleTextView);
    subtitleTextView.setText(viewModel.getTeam().profile);
    if(AppUtil.isNull(viewModel.getTeam().profile)) subtitleTextView.setText(R.string.TeamOverviewDetail_about_hint);
    detailsCellC.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        String value = "" + ((TextView) subtitleTextView.findViewById(R.id.subtitleTextView)).getText();
        // Same hint-to-empty rule, checked against the about hint.
        if(value.equals(getString(R.string.TeamOverviewDetail_about_hint))) value = "";

        CreateTextInputDialog("Change your team description", "Please enter a new team description", value, CHANGE_TEAM_ABOUT, false, true);
      }
    });
  }

  private void setupIndustryLayout(){
    View detailsCellD = findViewById(R.id.team_detail_details_industry);
    ((TextView) detailsCellD.findViewById(R.id.titleTextView)).setText(R.string.TeamProfileInput_industry_title);
    final TextView subtitleTextView = (TextView)detailsCellD.findViewById(R.id.subtitleTextView);
    subtitleTextView.setText(viewModel.getTeam().industry);
    if(AppUtil.isNull(viewModel.getTeam().industry)) subtitleTextView.setText(R.string.TeamProfileInput_industry_hint);
    detailsCellD.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        String value = "" + ((TextView) subtitleTextView.findViewById(R.id.subtitleTextView)).getText();
        // Industry uses the TeamProfileInput hint string, so the comparison here must use that
        // same resource.
        if(value.equals(getString(R.string.TeamProfileInput_industry_hint))) value = "";

        CreateTextInputDialog("Change your team industry", "Please enter a new team industry", value, CHANGE_TEAM_INDUSTRY, false, true);
      }
    });
  }

  private void setupHeadquarterLayout(){
    View detailsCellE = findViewById(R.id.team_detail_details_headquarter);
    ((TextView) detailsCellE.findViewById(R.id.titleTextView)).setText(R.string.TeamProfileInput_headquarter_title);
    final TextView subtitleTextView = (TextView)detailsCellE.findViewById(R.id.subtitleTextView);
    subtitleTextView.setText(viewModel.getTeam().headquarter);
    if(AppUtil.isNull(viewModel.getTeam().headquarter)) subtitleTextView.setText(R.string.TeamProfileInput_headquarter_hint);
    detailsCellE.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        String value = "" + ((TextView) subtitleTextView.findViewById(R.id.subtitleTextView)).getText();
        // Headquarter also compares against its TeamProfileInput hint string, matching the text
        // set above.
        if(value.equals(getString(R.string.TeamProfileInput_headquarter_hint))) value = "";

        CreateTextInputDialog("Change your headquarter industry", "Please enter a new team headquarter", value, CHANGE_TEAM_HEADQUARTER, false, true);
      }
    });
  }

  @Override
  public void teamDeleted() {
    Toast.makeText(this, "Team Deleted", Toast.LENGTH_SHORT).show();
    // Deletion returns the team under "deleted_team" instead of "team", so the caller can tell a
    // delete from a plain back.
    Intent resultIntent = createDeleteReturnIntent();
    // When the activity is embedded in a parent, the result is set on the parent instead.
    if (getParent() == null) {
      setResult(RESULT_OK, resultIntent);
    } else {
      getParent().setResult(RESULT_OK, resultIntent);
    }
    finish();
  }

  @Override
  public void setPrivacyDetails(@Nullable TeamMembership teamMembership) {
    //setup team detail privacy settings
    ViewGroup privacyCellViewB = (ViewGroup) findViewById(R.id.hideTeamCell);
    ((TextView) privacyCellViewB.findViewById(R.id.titleTextView)).setText(R.string.TeamOverviewDetail_hide_team_title);
    SwitchCompat switchPrivacy = (SwitchCompat) privacyCellViewB.findViewById(R.id.switchButton);
    switchPrivacy.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        // The switch means hidden, so the value sent is its inverse: checked sends false.
        viewModel.updateTeamMembership(!isChecked);
      }
    });
    // The listener is attached before setChecked, so a change of state here also calls it and
    // sends the loaded value back through updateTeamMembership.
    if(teamMembership!=null) switchPrivacy.setChecked(!teamMembership.listOnTeamDirectory());

  }

  private void CreateTextInputDialog(String title, String subtitle, String textValue, int dialogType, final boolean singleLine, boolean allowesetString){
    final Fragment prev = getFragmentManager().findFragmentByTag("dialog");
    // While a "dialog" fragment is showing, further taps open nothing, which keeps a double tap
    // from stacking two edit dialogs.
    if(prev != null && prev.isAdded()) return;

    final FragmentTransaction ft = getFragmentManager().beginTransaction();
    // Adding to the back stack lets back close the dialog before it closes the activity.
    ft.addToBackStack(null);
    int minLine = 1;
    // The dialog always starts with a minimum of one line. The type comes back in onReturnText
    // along with the text.
    final TextInputDialogFragment dialogFragment = TextInputDialogFragment.newInstance(title, subtitle, textValue, dialogType, minLine, allowesetString, false, false);
    dialogFragment.show(ft, "dialog");
  }

  private void pushAddUserActivity(ArrayList<User> members) {
    // Member editing opens in TYPE_EDIT mode with the team and its current member list.
    startActivityForResult( TeamAddUserActivity.getStartingIntent(this, null, viewModel.getTeam(), members, TeamAddUserActivity.TYPE_EDIT) , OPEN_ADD_USER_LIST);
  }

  private void pushSetPaymentMethodActivity() {
    // Payment methods open for the team's organizationId as an AdminTeam item. The result may
    // carry an updated team under "team".
    startActivityForResult(PaymentMethodsActivity.Companion.getStartingIntent(this, viewModel.getTeam(), viewModel.getTeam().organizationId,
        MainOptionItem.MainOptionItemType.AdminTeam, -1, null), OPEN_ADD_PAYMENT_LIST);
  }

  private void showImageCaptureDialog() {
    // Without permission the picker does not open. onRequestPermissionsResult reopens it once
    // the storage permission request comes back granted.
    if (!AppUtil.checkPermission(this)) {
      return;
    }

    Dialogs.with(this).items(getString(R.string.report_issue_attach_picture_dialog_title),
        new CharSequence[]{getString(R.string.report_issue_capture_photo),
            getString(R.string.report_issue_pick_from_gallery),
        },
        new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int which) {
        // which is the index of the tapped item in the array above: 0 for the camera, 1 for the
        // gallery.
        switch (which) {
          case 0: // capture photo
            // If openCamera returns false, the user sees the same failure toast as a failed pick.
            if (!photoDelegate.openCamera(TeamOverviewDetailActivity.this)) {
              showAttachedPictureFailed();
            }
            break;

          case 1: // pick from gallery
            photoDelegate.openGallery(TeamOverviewDetailActivity.this);
            break;
        }
      }
    })
        .show();
  }

  // Callback for permission
  @Override
  public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    // Only the first grant result is checked. A denial or an empty result leaves the picker
    // closed.
    if (requestCode == AppUtil.MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE && grantResults.length > 0
        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
      showImageCaptureDialog();
    }
  }

  @Override public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // onActivityResult runs before onResume, so the view is attached here ahead of the reloads
    // started below.
    viewModel.onViewAttached(this);

    // Non-OK results return early, so photoDelegate only ever sees successful camera and gallery
    // results.
    if(resultCode != RESULT_OK) {
      return;
    }
    if (requestCode == OPEN_ADD_USER_LIST) {
      // The "saved" flag decides only the toast; members are reloaded either way.
      if (data.getExtras().getBoolean("saved")) {
        Toast.makeText(getApplicationContext(), "Users updated successfully", Toast.LENGTH_SHORT).show();
      }
      viewModel.getTeamMember();

    }else if (requestCode == OPEN_ADD_PAYMENT_LIST) {
      Bundle param = data.getExtras();
      // An updated team is adopted only when the result carries one. Cards are reloaded either
      // way.
      if(param!=null && param.getParcelable("team")!=null){
        Organization team = param.getParcelable("team");
        if(team != null) viewModel.setTeam(team);
      }
      viewModel.getCardsForOrganization();
      ActiveOnBoardingCheckService.start(this);
    }else if(requestCode == PlanDetailActivity.REQUEST_CODE_PLAN_DETAIL_ACTIVITY) {
      viewModel.getTeamPlans();
    } else if (requestCode == FlexSearchActivity.FLEX_SEARCH_RESULT) {
      Bundle param = data.getExtras();
      // The saved specialty list is sent to updateSpecialty only when the result carries
      // "saved_chips".
      if(param!=null && param.getStringArrayList("saved_chips") != null){
        ArrayList<String> saved = param.getStringArrayList("saved_chips");
        if(saved != null) viewModel.updateSpecialty(saved);
      }
    }

    // Photo results are offered to photoDelegate last, after the request codes above.
    if (photoDelegate.onActivityResult(this, requestCode, resultCode, data)) {
      super.onActivityResult(requestCode, resultCode, data);
      return;
    }
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    int id = item.getItemId();
    // The toolbar home button goes through onBackPressed, so it returns the same result as back.
    if(id == android.R.id.home) {
      onBackPressed();
      return true;
    } else if (id == R.id.action_my_booking) {
      OptixNavUtils.Organizations.showTeamProfilePage(this , viewModel.getTeam().organizationId);
      return true;
    }
    return super.onOptionsItemSelected(item);
  }

  @Override
  public void onBackPressed() {
    // Always returns RESULT_OK with the current team, so the caller gets any edits even when the
    // user leaves with back.
    Intent resultIntent = createReturnIntent();
    if (getParent() == null) {
      setResult(RESULT_OK, resultIntent);
    } else {
      getParent().setResult(RESULT_OK, resultIntent);
    }
    finish();
  }

  private Intent createReturnIntent() {
    Intent returnIntent = new Intent();
    returnIntent.putExtra("team", viewModel.getTeam());
    return returnIntent;
  }

  private Intent createDeleteReturnIntent() {
    Intent deletedIntent = new Intent();
    deletedIntent.putExtra("deleted_team", viewModel.getTeam());
    return deletedIntent;
  }

  @Override public void onReturnText(TextInputDialogFragment textDialog, int type, String text) {
    showLoadingScreen();
    // The type is stored before the update starts, so that updateTeamDetails redraws the right
    // cell when the view model reports back.
    currentDialogFragmentType = type;
    // Input is trimmed, so "  acme.com " is sent as "acme.com".
    text = text.trim();
    viewModel.updateProfileDetail(text, type);
  }

  private void setPhotoImageView(Uri contentUri){
    // Shows the picked image right away from its local Uri.
    Picasso.with(this).load(contentUri).into(profileCircleImageView);
  }

  @Override
  public void showAttachedPictureFailed() {
    Toast.makeText(this, "Failed to get photo", Toast.LENGTH_LONG).show();
  }



  @Override
  public void showAttachedPicture(Uri contentUri) {
    setPhotoImageView(contentUri);
    // The picture is shown locally first and then handed to the view model through setTeamLogo.
    viewModel.setTeamLogo(contentUri);
  }

  private void deleteButtonClicked(){

    // Only a team with no plans can reach the confirm dialog. An Active team gets an explanation
    // instead, and Undefined does nothing.
    if(teamStatus == TeamStatus.InActive){
      showDeleteDialog(this, "Delete team?", "Are you sure you want to delete this team?");
    }else if (teamStatus == TeamStatus.Active) {
      showDialog(this, "Cannot delete team", "Your team is on a plan, please ask the venue administrator to assist with the cancellation");
    }
  }

  public void showDeleteDialog(Activity activity, String title, String message)
  {
    Dialogs.DialogCreator alert = new Dialogs.DialogCreator(this);
    alert.alert(title, message);
    alert.withOk(new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int which) {
        // Only OK calls deleteTeam; cancel just closes the dialog.
        viewModel.deleteTeam();
      }
    });
    alert.withCancel(new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int which) {
        return;
      }
    });
    alert.show();
  }

  public void showDialog(Activity activity, String title, String message)
  {
    Dialogs.DialogCreator alert = new Dialogs.DialogCreator(this);
    alert.alert(title, message);
    alert.withOk(new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int which) {}
    });
    alert.show();
  }

  @Override
  public void showRefreshing(boolean refreshing, boolean ignoreChanges) {
    // ignoreChanges is passed through unchanged to the base loading-screen methods.
    if(refreshing){
      showLoadingScreen(ignoreChanges);
    }else{
      hideLoadingScreen(ignoreChanges);
    }
  }

  @Override
  public void showError(int type, String title, String message) {
    // Errors that arrive while the activity is not resumed are dropped.
    if (!isActivityResumed()) {
      return;
    }
    // The OK button carries an empty Runnable, so it adds no action of its own.
    ApiErrorDialogButton apiErrorDialogButton2 = new ApiErrorDialogButton(getString(R.string.apiError_OK), new Runnable() {
      @Override
      public void run() {
      }
    });
    ApiErrorDialogUtil apiErrorDialogUtil = new ApiErrorDialogUtil(this, type, title, message, getString(R.string.TeamProfileInput_failed), apiErrorDialogButton2, null, null, null);
  }

  @Override
  public void onChipDeleteClicked(@NotNull String title) {
    // Chip events are only logged here.
    Log.i("chipview", "deleted: " + title);
  }

  @Override
  public void onChipClicked(@NotNull String title, int type) {
    Log.i("chipview", "clicked: " + title);
  }

  @Override
  public void onChipAddClicked(@NotNull String title) {
    Log.i("chipview", "clicked: " + title);
  }
}
