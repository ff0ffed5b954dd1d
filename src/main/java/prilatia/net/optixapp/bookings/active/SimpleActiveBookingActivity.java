/*
 * Gives the active-booking tray a default container. onCreate sets the coordinator id to
 * bottom_sheet_default_container before ActiveBookingActivity's onPostCreate looks it up.
 * setContentView hands the layout to the BottomSheetDelegate instead of the activity.
 */
package prilatia.net.optixapp.bookings.active;

import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.support.annotation.Nullable;

import prilatia.net.optixapp.R;

/**
 * <p>
 *   An abstract class for all activities that displays active booking UI as a bottom tray.
 * </p>
 * <p>
 *   In order to use other implementations of this class provide custom layout with id of
 *   CoordinatorLayout then call {@link ActiveBookingActivity#setCoordinatorLayoutResId(int)}
 * </p>
 */
public abstract class SimpleActiveBookingActivity extends ActiveBookingActivity {


  @Override
  protected void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Must run during onCreate, after super, because onPostCreate throws when no coordinator id
    // has been set.
    setCoordinatorLayoutResId(R.id.bottom_sheet_default_container);
  }

  @Override
  public void setContentView(@LayoutRes int layoutResID) {
    // Does not call super: the layout goes only to the delegate.
    getBottomSheetDelegate().setContentView(this, layoutResID);
  }


}
