package prilatia.net.optixapp.bookings;

import android.content.Context;
import android.support.annotation.NonNull;

import prilatia.net.optixapp.Features;
import prilatia.net.optixapp.R;
import prilatia.net.optixapp.Specialities;
import prilatia.net.optixapp.api.APIVenueService;
import prilatia.net.optixapp.dataModels.BookingCost;
import prilatia.net.optixapp.dataModels.MemberPlan;
import prilatia.net.optixapp.dataModels.Workspace;
import prilatia.net.optixapp.utilities.AppUtil;

/**
 * Pricing helpers that read the shared APIVenueService workspaces and venue state instead of
 * taking them as arguments.
 */
public class BookingCostUtil {
  public static boolean hideBookingCostAdapter(Context context){

    // The plans feature alone forces the adapter to show; otherwise it hides only when payment
    // methods are disabled.
    if(Features.with(context).hasFeature("feature.plans")){
      return false;
    }

    if(!Specialities.with(context).hasSpeciality("speciality.payment_methods_disabled")){
      return false;
    }

    return true;
  }

  public static boolean isPlanUnlimited(MemberPlan selectedPlan){
    if(selectedPlan == null){
      return false;
    }
    return selectedPlan.isUnlimitedCredit();
  }

  public static String getUnitPrice(BookingCost selectedCost, MemberPlan selectedPlan) {

    // case of error
    if(APIVenueService.workspaces == null || APIVenueService.workspaces.size() == 0
            || selectedCost == null) {

      return "";
    }

    // case 1 : unlimited
    if(selectedCost.planTimeUnit == BookingCost.BookingCostTimeUnit.MONEY
            && selectedCost.total == 0f && selectedCost.usage == 0f) {

      // A money plan with zero total and zero usage counts as unlimited and shows the currency
      // symbol followed by 0, whatever the workspace price.
      return APIVenueService.venue.currencySymbol + "0";
    }

    // case 2 :
    // 2.1) rate is consistent with the list of service. fine.
    // 2.2) if mismatch:
    //              if rate is day, correct in day
    //              else "correct" as hour, should be always
    Workspace selectedWs = null;
    // No break, so if several workspaces share the id, the last match wins.
    for (Workspace ws: APIVenueService.workspaces) {
      if(selectedCost.workspaceId == ws.wsId) {
        selectedWs = ws;
      }
    }

    if(selectedWs == null) {
      return "";
    }

    if(isDayRate(selectedWs, selectedCost, selectedPlan)) {
      return AppUtil.formatCurrency(APIVenueService.venue.currencySymbol, selectedWs.priceDay);
    } else {
      return AppUtil.formatCurrency(APIVenueService.venue.currencySymbol, selectedWs.priceHour);
    }
  }

  public static String getUnitString(Context cxt, BookingCost selectedCost, MemberPlan selectedPlan) {

    // case of error
    if(APIVenueService.workspaces == null || APIVenueService.workspaces.size() == 0
            || selectedCost == null) {

      return "";
    }

    // 1) rate is consistent with the list of service. fine.
    // 2) if mismatch:
    //              if rate is day, correct in day
    //              else "correct" as hour, should be always
    Workspace selectedWs = null;
    for (Workspace ws: APIVenueService.workspaces) {
      if(selectedCost.workspaceId == ws.wsId) {
        selectedWs = ws;
      }
    }

    if(selectedWs == null) {
      return "";
    }

    if(isDayRate(selectedWs, selectedCost, selectedPlan)){
      return cxt.getString(R.string.planSelection_day);
    } else {
      return cxt.getString(R.string.planSelection_hr);
    }
  }

  /**
   * Decides day versus hour pricing; every path that is not day falls back to hour. Returns false
   * whenever the workspace has no positive day price.
   */
  public static boolean isDayRate(@NonNull Workspace selectedWs, @NonNull BookingCost selectedCost, MemberPlan selectedPlan) {

    if(selectedWs.priceDay <= 0f) {
      return false;
    }

    if(selectedPlan == null) {
      // without a plan, compare the per-seat subtotal with the day price
      if(selectedCost.subTotal / selectedCost.seatNumber == selectedWs.priceDay) {
        return true;
      }
    } else {

      if(selectedCost.planTimeUnit == BookingCost.BookingCostTimeUnit.HOUR) {
        if(selectedCost.rate == BookingCost.BookingCostTimeUnit.DAY) {
          return true;
        }
      } else if(selectedCost.planTimeUnit == BookingCost.BookingCostTimeUnit.MONEY) {
        // TOP PRIORITY: plan speaks if exists
        if(selectedCost.rate == BookingCost.BookingCostTimeUnit.DAY) {
          return true;
        }

        // then check usage / seatnumber : very handy in case of money plans
        if(selectedCost.usage / selectedCost.seatNumber == selectedWs.priceDay) {
          return true;
        }
      }

    }

    return false;
  }
}
