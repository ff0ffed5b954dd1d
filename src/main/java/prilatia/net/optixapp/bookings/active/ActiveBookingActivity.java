/*
 * Hosts an active-booking tray as a bottom sheet inside a CoordinatorLayout chosen by a subclass,
 * and relays the view model's results into it. onCreate builds the BottomSheetDelegate, injects
 * dependencies and creates the view model. onPostCreate then attaches the sheet to the container
 * whose id the subclass set during onCreate, and hides it until bookings are known. The view model
 * is attached in onResume and detached in onPause; its callbacks swap the tray fragment, hide the
 * sheet, or show toasts, dialogs and snackbars. Taps from the tray fragment and the extend dialog
 * go back through the view model, which answers through bookingExtended or showError.
 */
package prilatia.net.optixapp.bookings.active;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.CallSuper;
import android.support.annotation.IdRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.BottomSheetBehavior;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.Toast;

import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import javax.inject.Inject;

import org.jetbrains.annotations.NotNull;

import prilatia.net.optixapp.R;
import prilatia.net.optixapp.PrilatiaApplication;
import prilatia.net.optixapp.activities.GenericActivity;
import prilatia.net.optixapp.api.APIVenueService;
import prilatia.net.optixapp.bookings.BookingsRepository;
import prilatia.net.optixapp.bookings.model.ExtendedBookingCostInfo;
import prilatia.net.optixapp.dataModels.BookingInfo;
import prilatia.net.optixapp.dataModels.Workspace;
import prilatia.net.optixapp.utilities.ApiErrorDialogUtil;
import prilatia.net.optixapp.utilities.AppUtil;
import prilatia.net.optixapp.utilities.Dialogs;
import prilatia.net.optixapp.utilities.OptixNavUtils;
import prilatia.net.optixapp.venue.VenueRepository;
import prilatia.net.optixapp.venue.venueLocation.VenueLocation;
import prilatia.net.optixapp.widgets.BottomSheetDelegate;

public abstract class ActiveBookingActivity extends GenericActivity
    implements ActiveBookingLifecycle.View, ActiveBookingBottomSheetFragment.Callback,
    ExtendBookingDialogFragment.ExtendBookingDialogInterface {

  /**
   * Request code passed to ExtendBookingDialogFragment.newInstance whenever the extend dialog is
   * opened.
   */
  public static final int EXTEND_BOOKING_DIALOG_FRAGMENT = 12;

  @Inject BookingsRepository bookingsRepository;
  @Inject VenueRepository venueRepository;
  @Inject PrilatiaApplication app;

  private BottomSheetDelegate bottomSheetDelegate;
  private ActiveBookingViewModel viewModel;

  /**
   * Id of the CoordinatorLayout looked up in onPostCreate; it stays zero until a subclass sets it,
   * and then onPostCreate throws.
   */
  @IdRes
  private int containerResId;

  /**
   * Locks the sheet as non-hideable once it settles collapsed, so a swipe down from the peek state
   * cannot dismiss it; hideBottomSheet turns hiding back on before it hides.
   */
  private final BottomSheetBehavior
      .BottomSheetCallback
      internalCallback
  = new BottomSheetBehavior.BottomSheetCallback() {
    @Override
    public void onStateChanged(@NonNull View bottomSheet, int newState) {
      if (newState == BottomSheetBehavior.STATE_COLLAPSED) {
        bottomSheetDelegate.getBehaviour().setHideable(false);
      }
    }

    @Override
    public void onSlide(@NonNull View bottomSheet, float slideOffset) {
      // ignore
    }
  };

  @Override
  protected void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // The delegate must exist before onPostCreate attaches it and before any tray method reads its
    // behaviour.
    bottomSheetDelegate = new BottomSheetDelegate(this);
    // Injection has to come before the view model is built, because its constructor takes the
    // injected app and repositories.
    PrilatiaApplication.appComponent(this).inject(this);
    viewModel = new ActiveBookingViewModel(app, bookingsRepository, venueRepository);
  }

  @Override
  protected void onPostCreate(@Nullable Bundle savedInstanceState) {
    super.onPostCreate(savedInstanceState);
    // Runs after the whole onCreate chain, so containerResId and any content view set by a
    // subclass are already in place.
    View bottomTrayContainer = findViewById(containerResId);
    // A missing or non-coordinator container fails at once instead of leaving the delegate
    // unattached.
    if (bottomTrayContainer == null ||
        !( bottomTrayContainer instanceof CoordinatorLayout )) {
      throw new IllegalStateException("You must provide layout with Coordinator " +
          "layout in order to use bottom sheet for active booking tray. " +
          "Make sure you set coordinator layout resId in onCreate() of activity");
    } else {
      bottomSheetDelegate.attachToLayout((CoordinatorLayout) bottomTrayContainer);
    }

    // The collapsed height comes from the active_booking_bottom_panel_height dimension, truncated
    // to whole pixels by the int cast.
    bottomSheetDelegate.getBehaviour().setPeekHeight((int) getResources().getDimension(R.dimen.active_booking_bottom_panel_height));
    bottomSheetDelegate.addBottomSheetCallback(internalCallback);
    // we do not know whether there's active booking so go hide bottom sheet
    hideBottomSheet();
  }

  @Override
  protected void onRestoreInstanceState(Bundle savedInstanceState) {
    super.onRestoreInstanceState(savedInstanceState);
    // onRestoreInstanceState runs before onResume, so restored view model state is in place before
    // the view is attached.
    viewModel.restoreState(savedInstanceState);
  }

  @Override
  protected void onResume() {
    super.onResume();
    // Attaching here and detaching in onPause ties the view model's view to the period the
    // activity is in the foreground.
    viewModel.onViewAttached(this);
  }

  @Override
  protected void onPause() {
    super.onPause();
    viewModel.onViewDetached();
  }

  @Override
  protected void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    viewModel.saveState(outState);
  }

  @CallSuper
  @Override
  public void showActiveBooking(ActiveBookings bookings) {
    // Each call replaces the tray content with a fresh fragment under a fixed tag, which
    // showLoadingSpinner later finds. Subclasses that override must call super to keep this swap.
    getSupportFragmentManager()
        .beginTransaction()
        .replace(bottomSheetDelegate.getBottomSheetResIdentifier(),
            ActiveBookingBottomSheetFragment.instance(bookings),
            ActiveBookingBottomSheetFragment.getTAG())
        .commit();
  }

  @Override
  public void showNoActiveBooking() {
    // Skips the call when the sheet is already hidden, so repeated empty results do not reset
    // hideable and state again.
    if (BottomSheetBehavior.STATE_HIDDEN != bottomSheetDelegate.getBehaviour().getState()) {
      hideBottomSheet();
    }
  }

  @CallSuper
  @Override
  public void showBookingCanceled() {
    Toast.makeText(this, R.string.booking_active_ended_toast, Toast.LENGTH_SHORT).show();
  }

  @Override
  public void showError(Throwable e) {
    // Clears any spinner started by onUpdateReturn before the error dialog, so a failed extension
    // does not leave the tray spinning.
    showLoadingSpinner(false);
    ApiErrorDialogUtil.showSimpleFromException(this, e);
  }

  /***************************************************************************************************
   * Methods for modifying active booking tray behaviour
   **************************************************************************************************/

  public final BottomSheetDelegate getBottomSheetDelegate() {
    // Lets subclasses such as SimpleActiveBookingActivity route setContentView through the
    // delegate.
    return bottomSheetDelegate;
  }

  /**
   * <p>
   *   Set the id of coordinatorLayout used for displaying active bookings UI.
   * </p>
   * <p>
   *   <b>You must call this method in {@link ActiveBookingActivity#onCreate(Bundle)}</b>
   * </p>
   * @param containerResId resId of CoordinatorLayout for showing active booking panel.
   */
  public final void setCoordinatorLayoutResId(@IdRes int containerResId) {
    this.containerResId = containerResId;
  }

  public final void collapseBottomSheet() {
    bottomSheetDelegate.getBehaviour().setState(BottomSheetBehavior.STATE_COLLAPSED);
  }

  public final void expandBottomSheet() {
    bottomSheetDelegate.getBehaviour().setState(BottomSheetBehavior.STATE_EXPANDED);
  }

  public final void hideBottomSheet() {
    // The behaviour must be hideable before STATE_HIDDEN is set; internalCallback turns hiding off
    // again the next time the sheet collapses.
    bottomSheetDelegate.getBehaviour().setHideable(true);
    bottomSheetDelegate.getBehaviour().setState(BottomSheetBehavior.STATE_HIDDEN);
  }

  public final boolean hasActiveBooking() {
    // Decided from the sheet's visibility, not from the view model: any state other than hidden
    // counts as active, and false is returned before onCreate has built the delegate.
    return bottomSheetDelegate != null && bottomSheetDelegate.getBehaviour() != null &&
        bottomSheetDelegate.getBehaviour().getState() != BottomSheetBehavior.STATE_HIDDEN;
  }

  /***************************************************************************************************
   * Methods invoked when user interact with active booking UI.
   **************************************************************************************************/

  @Override
  public void onEndBookingClicked(@NotNull final BookingInfo info) {
    // Only the positive button cancels, using the info captured by the listener; the negative
    // listener does nothing, so that button only closes the dialog.
    Dialogs.DialogCreator dialog = new Dialogs.DialogCreator(this);
    dialog.alert(getString(R.string.active_booking_cancel_dialog_title),
        getString(R.string.active_booking_cancel_dialog_message));
    dialog.withPositive(getString(R.string.active_booking_cancel_dialog_title),
        new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {
            viewModel.cancelActiveBooking(info);
          }
        });
    dialog.withNegative("Close", new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int which) { }
    });

    dialog.show();
  }

  @Override
  public void onExtendBookingClicked(@NotNull final BookingInfo info) {
    // Collapses the tray before the extend dialog opens over it; the dialog's result comes back
    // through onUpdateReturn.
    collapseBottomSheet();
    FragmentManager fm = getSupportFragmentManager();
    ExtendBookingDialogFragment dialog = ExtendBookingDialogFragment.newInstance(info, EXTEND_BOOKING_DIALOG_FRAGMENT);
    dialog.show(fm, "extendBooking");
  }

  @Override
  public void onBookingClicked(@NotNull BookingInfo info, @Nullable Workspace workspace) {

    // Without a workspace there is nothing to open, so the tap is ignored.
    if (workspace == null) {
      return;
    }
    // Desk is matched ignoring case; every other type, including unknown ones, opens as a room.
    if (workspace.type.equalsIgnoreCase(Workspace.BOOKING_TYPE_DESK)) {
      OptixNavUtils.Bookings.showBooking(this, info, Workspace.BOOKING_TYPE_DESK);
    } else {
      OptixNavUtils.Bookings.showBooking(this, info, Workspace.BOOKING_TYPE_ROOM);
    }
  }

  public void showLoadingSpinner(boolean show) {
    Fragment fragment = getSupportFragmentManager()
        .findFragmentByTag(ActiveBookingBottomSheetFragment.getTAG());

    // Does nothing when no tray fragment has been shown under the tag yet.
    if (fragment != null && (fragment instanceof ActiveBookingBottomSheetFragment)) {
      ((ActiveBookingBottomSheetFragment) fragment).showSpinner(show);
    }
  }

  @Override
  public void onUpdateReturn(@NotNull BookingInfo bookingInfo, @NotNull ExtendedBookingCostInfo info) {
    // The spinner stays on until bookingExtended or showError turns it off.
    showLoadingSpinner(true);
    viewModel.extendBooking(bookingInfo, info);
  }

  @CallSuper
  @Override
  public void bookingExtended(@Nullable BookingInfo originalBooking, @Nullable ExtendedBookingCostInfo bookingInfo) {
    showLoadingSpinner(false);
    // Bookings are reloaded with force true even when the details are missing; the snackbar needs
    // both objects, so a null one ends the method after the reload.
    viewModel.loadActiveBookings(/* force */true);
    if (originalBooking == null || bookingInfo == null) {
      return;
    }
    String text;
    View layout = findViewById(android.R.id.content);
    TimeZone tz = AppUtil.getVenueTimezone(this, VenueLocation.getLocationFromWorkspaceId(bookingInfo.bookingCost.workspaceId));
    int mins = (int) bookingInfo.bookingCost.durationAs(TimeUnit.MINUTES);
    // The new end time is the check-in minute of the day in the venue timezone plus the booking
    // duration. For example, a 9:30 check-in gives 570, and a 150-minute booking makes 720, which
    // AppUtil.timeString formats.
    int newMins = AppUtil.getDayMinutes(this, bookingInfo.bookingCost.checkinTimestamp, tz) + mins;
    text = AppUtil.timeString(this, newMins);
    text = "Booking extended to " + text;

    float cost = bookingInfo.bookingCost.total;
    // When the new total is at least the original, the increase is shown: 30 against 20 gives 10.
    // A smaller new total is shown as it is, and equal totals give 0.
    if (cost >= originalBooking.costTotal) {
      cost = bookingInfo.bookingCost.total - originalBooking.costTotal;
    }

    // A zero cost ends the text with a plain period; any other cost is formatted with the currency
    // symbol of the static APIVenueService.venue.
    if (cost == 0.0) {
      text += ".";
    } else {
      text += " - " + AppUtil.formatCurrency(APIVenueService.venue.currencySymbol, cost) + " added to your invoice.";
    }
    Snackbar snackbar = Snackbar.make(layout, text, Snackbar.LENGTH_LONG);
    snackbar.show();
  }

  @Override
  public void onPeekLayoutClicked() {
    // A peek tap toggles the tray: when collapsed it expands, and from any other state, including
    // expanded, it collapses.
    if (BottomSheetBehavior.STATE_COLLAPSED == bottomSheetDelegate.getBehaviour().getState()) {
      expandBottomSheet();
    } else {
      collapseBottomSheet();
    }
  }
}
