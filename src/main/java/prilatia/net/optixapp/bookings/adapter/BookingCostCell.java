/*
 * Decides which rows of a booking cost breakdown appear and builds the text for each one. The
 * adapters call a show predicate for each row and, when it passes, the matching build factory.
 * That factory reads the BookingCost, the MemberPlan and the venue currency symbol from
 * APIVenueService.venue, and returns a cell whose title, subtitle, layout type and selectable flag
 * are final. Two things drive most choices: whether the plan is limited, and whether the booking
 * goes into overage (planOverusage above zero). For a limited plan, exactly one of the balance row
 * and the overage row appears.
 */
package prilatia.net.optixapp.bookings.adapter;

import android.content.Context;
import android.support.annotation.Nullable;

import prilatia.net.optixapp.R;
import prilatia.net.optixapp.Specialities;
import prilatia.net.optixapp.VenueSettings;
import prilatia.net.optixapp.api.APIVenueService;
import prilatia.net.optixapp.bookings.BookingCostUtil;
import prilatia.net.optixapp.dataModels.BookingCost;
import prilatia.net.optixapp.dataModels.Invoice;
import prilatia.net.optixapp.dataModels.MemberPlan;
import prilatia.net.optixapp.utilities.AppUtil;

/**
 * This represents a row in a BookingCostAdapter.
 */
public class BookingCostCell {

    /**
     * Layout kinds read by the adapters. NORMAL_CELL and RED_CELL use the two-line layout,
     * RED_CELL also turns both texts to the alert colour, and SINGLE_LINE_CELL has no subtitle
     * view.
     */
    static final int NORMAL_CELL = 0;
    static final int RED_CELL = 1;
    static final int SINGLE_LINE_CELL = 2;

    final String title;
    final String subtitle;
    final int type;
    /**
     * True only for cells made by buildPlanRow; every other factory passes false.
     */
    final boolean selectable;


    private BookingCostCell(final String title, final String subtitle, final int type, boolean selectable) {
        this.title = title;
        this.subtitle = subtitle;
        this.type = type;
        this.selectable = selectable;
    }


    /**
     * Returns true whatever the cost, so the plan row is always the first row and the adapters'
     * position-0 handling always refers to it.
     */
    static boolean showPlanRow(final BookingCost cost) {
        return true;
    }

    /**
     * Worked cases: an unlimited plan gives false, and a limited hourly plan with planOverusage 0
     * gives false because the plan covers the whole booking. An hourly plan with planOverusage
     * 1.5, a day or money plan, or no plan at all gives true.
     */
    static boolean showRateRow(final BookingCost cost, final MemberPlan plan) {
        if (BookingCostUtil.isPlanUnlimited(plan)) {
            return false;
        } else if (plan != null && cost.planTimeUnit == BookingCost.BookingCostTimeUnit.HOUR) {
            // Hourly booking. You don't need a rate row if everything is covered by the plan.
            if (cost.planOverusage <= 0.0f) {
                return false;
            }
        }

        return true;
    }

    static boolean showPlanUsageRow(final MemberPlan plan) {
        // Hidden both when there is no plan and when the plan is unlimited, since there is nothing
        // to deduct from.
        if (plan != null && !BookingCostUtil.isPlanUnlimited(plan)) {
            return true;
        }

        return false;
    }

    static boolean showPlanBalanceRow(final BookingCost cost, final MemberPlan plan) {
        // For a limited plan, this and showOverageRow split on the same test, planOverusage > 0,
        // so exactly one of the two rows appears. With no plan or an unlimited plan, neither
        // appears.
        if (plan != null && !BookingCostUtil.isPlanUnlimited(plan)) {
            // Hide the plan balance if the booking goes into overage.
            if (cost.planOverusage > 0.0f) {
                return false;
            }

            return true;
        }

        return false;
    }

    static boolean showOverageRow(final BookingCost cost, final MemberPlan plan) {
        if (plan != null && !BookingCostUtil.isPlanUnlimited(plan)) {
            // Hide the plan overage row if the booking does not go into overage.
            if (cost.planOverusage <= 0.0f) {
                return false;
            }

            return true;
        }

        return false;
    }

    static boolean showTaxRow(final BookingCost cost) {
        // Zero or negative tax hides the row.
        if (cost.taxTotal <= 0.0f) {
            return false;
        }
        return true;
    }

    /**
     * The plan check also keeps buildDiscountRow safe to call, because it reads
     * plan.memberDiscount without checking for null.
     */
    static boolean showDiscountRow(final BookingCost cost, final MemberPlan plan) {
        if (cost.planDiscount <= 0.0f) {
            return false;
        }

        // If no plan, then the row would look weird.
        return plan != null;
    }

    /**
     * Public, unlike the other predicates, and it accepts a null cost. The venue-wide switches are
     * tested before the cost. Only an exact total of 0.0f hides the row, so a negative total still
     * produces one.
     */
    public static boolean showTotalRow(Context context, @Nullable final BookingCost cost) {
        if (Specialities.with(context).hasSpeciality("speciality.payment_methods_disabled")) {
            return false;
        }

        if (!VenueSettings.with(context).hasAnyPaymentMethods()) {
            return false;
        }

        if (cost == null) {
            // booking is unpriced
            return false;
        }

        if (cost.total == 0.0f) {
            // booking does not cost anything
            return false;
        }

        return true;
    }

    /**
     * Format the rate in parentheses
     *
     * @param rate String
     * @param unit String
     * @return value in parentheses
     */
    private static String buildRateString(String rate, String unit) {
        // For rate "$10" and unit "hr" this returns "($10/hr)".
        return "(" + rate + "/" + unit + ")";
    }

    /**
     * With no plan the row is single-line, except on an organization invoice, where a subtitle is
     * added and the cell becomes two-line. With a plan, the title is the plan name and the
     * subtitle shows who the plan belongs to and what remains before this booking.
     */
    static BookingCostCell buildPlanRow(final Context context, final BookingCost cost, final MemberPlan plan, final Invoice.Type type) {
        String title;
        String subtitle = "";
        int cellType = NORMAL_CELL;

        if (plan == null) {
            title = context.getString(R.string.activityBookingDetailActivity_no_plan);
            cellType = SINGLE_LINE_CELL;

            if (type == Invoice.Type.INVOICE_TYPE_ORGANIZATION) {
                subtitle = context.getString(R.string.planSelection_add_to_teams_invoice);
                cellType = NORMAL_CELL;
            }
        } else {
            title = plan.planName;

            String planNameString;
            if (plan.getPlanType() == MemberPlan.Type.ORGANIZATION) {
                // Uses the organization's name only when orgId is positive and the venue knows
                // that organization; otherwise it falls back to the generic team label.
                if (plan.orgId > 0 && APIVenueService.venue.getOrganizationName(plan.orgId) != null) {
                    planNameString = APIVenueService.venue.getOrganizationName(plan.orgId);
                } else {
                    planNameString = context.getString(R.string.planSelection_team);
                }
            } else {
                planNameString = context.getString(R.string.planSelection_member);
            }

            // A negative planPackageTotal is treated as unlimited and takes priority over the unit
            // checks, so no balance is shown.
            if (cost.planPackageTotal < 0.0f) {
                subtitle = String.format(context.getString(R.string.planSelection_plan_unlimited), planNameString);
            } else {
                if (cost.planTimeUnit == BookingCost.BookingCostTimeUnit.HOUR) {
                    // planRemainingBefore is in hours here and is converted to whole minutes; for
                    // example, 2.5 hours becomes 150 minutes before formatting.
                    final String planBalanceString = AppUtil.durationLongString(context, (int) (cost.planRemainingBefore * 60.0f));
                    subtitle = String.format(context.getString(R.string.planSelection_plan_hours_available), planNameString, planBalanceString);
                } else {
                    // Every unit other than HOUR lands here and is shown as a currency amount.
                    final String planBalanceString = AppUtil.formatCurrency(APIVenueService.venue.currencySymbol, cost.planRemainingBefore);
                    subtitle = String.format(context.getString(R.string.planSelection_plan_dollar_available), planNameString, planBalanceString);
                }
            }
        }

        return new BookingCostCell(title, subtitle, cellType, true);
    }

    /**
     * The unit price and unit string are computed but do not reach the subtitle. Every branch
     * below builds the subtitle from the cost alone, and a plan unit not matched below leaves it
     * empty.
     */
    static BookingCostCell buildRateRow(final Context context, final BookingCost cost, final MemberPlan plan) {
        String title = context.getString(R.string.planSelection_rate);
        String subtitle = "";
        String unitPrice = BookingCostUtil.getUnitPrice(cost, plan);
        String unitString = BookingCostUtil.getUnitString(context, cost, plan);

        boolean selectable = false;

        // With no plan the subtitle is the pay-as-you-go subTotal. Under a plan it shows the
        // amount booked: hourly usage gets the plural label only when above 1, DAY always reads
        // "1" plus the day label whatever the usage, and MONEY formats usage as currency.
        if (plan == null) {
            // This is not a plan, just a payg rental.
            subtitle += AppUtil.formatCurrency(APIVenueService.venue.currencySymbol, cost.subTotal);
        } else if (cost.planTimeUnit == BookingCost.BookingCostTimeUnit.HOUR) {
            // Why do we care about the unit price?
            // If this is a plan booking and there is no overage, then everything is free so we don't care about the unit price.
            subtitle += cost.usage + (cost.usage > 1 ? context.getString(R.string.planSelection_hrs) : context.getString(R.string.planSelection_hr));
        } else if (cost.planTimeUnit == BookingCost.BookingCostTimeUnit.DAY) {
            // Why do we care about the unit price?
            // If this is a plan booking and there is no overage, then everything is free so we don't care about the unit price.
            subtitle += "1 " + context.getString(R.string.planSelection_day);
        } else if (cost.planTimeUnit == BookingCost.BookingCostTimeUnit.MONEY) {
            // Why do we care about the unit price?
            // If this is a plan booking and there is no overage, then everything is free so we don't care about the unit price.
            subtitle += AppUtil.formatCurrency(APIVenueService.venue.currencySymbol, cost.usage);
        }

        return new BookingCostCell(title, subtitle, NORMAL_CELL, selectable);
    }

    static BookingCostCell buildPlanUsageRow(final Context context, final BookingCost cost) {
        // The leading "-" marks an amount taken from the plan; for example, a money plan with
        // planUsed 20 gives "-" followed by the formatted 20. An unmatched unit leaves just "-".
        String subtitle = "-";
        float usage = cost.planUsed;

        if (cost.planTimeUnit == BookingCost.BookingCostTimeUnit.MONEY) {
            subtitle += AppUtil.formatCurrency(APIVenueService.venue.currencySymbol, usage);
        } else if (cost.planTimeUnit == BookingCost.BookingCostTimeUnit.HOUR) {
            // The plural label is used only above 1 hour, so 1 or 0.5 reads as singular.
            subtitle += usage + (usage > 1 ? context.getString(R.string.planSelection_hrs) : context.getString(R.string.planSelection_hr));
        } else if (cost.planTimeUnit == BookingCost.BookingCostTimeUnit.DAY) {
            // Always reports one day, whatever planUsed holds.
            subtitle += "1 " + context.getString(R.string.planSelection_day);
        }

        return new BookingCostCell(context.getString(R.string.planSelection_plan_usage), subtitle, NORMAL_CELL, false);
    }

    /**
     * Formats planRemaining in the plan's own unit and inserts it into the after-booking template;
     * an unmatched unit inserts an empty string.
     */
    static BookingCostCell buildPlanBalanceRow(final Context context, final BookingCost cost) {
        String twoLineCellString = "";

        if (cost.planTimeUnit == BookingCost.BookingCostTimeUnit.MONEY) {
            twoLineCellString += AppUtil.formatCurrency(APIVenueService.venue.currencySymbol, cost.planRemaining);
        } else if (cost.planTimeUnit == BookingCost.BookingCostTimeUnit.HOUR) {
            // Hours become whole minutes; for example, 1.25 becomes 75.
            twoLineCellString += AppUtil.durationLongString(context, (int) (cost.planRemaining * 60));
        } else if (cost.planTimeUnit == BookingCost.BookingCostTimeUnit.DAY) {
            // Days are truncated, so 3.7 shows as "3 days". The word comes from a literal here,
            // not from a string resource.
            twoLineCellString += (int) cost.planRemaining + " days";
        }

        return new BookingCostCell(context.getString(R.string.planSelection_after_booking), String.format(context.getString(R.string.planSelection_after_booking_remaining), twoLineCellString), NORMAL_CELL, false);
    }

    static BookingCostCell buildOverageRow(final Context context, final BookingCost cost, final MemberPlan plan) {
        // NOTE: This is overage in a plan
        final String unitPrice = BookingCostUtil.getUnitPrice(cost, plan);
        final String unitString = BookingCostUtil.getUnitString(context, cost, plan);
        final String title = context.getString(R.string.planSelection_plan_over_usage);
        // The amount shown is cost.subTotal, not planOverusage. RED_CELL makes the adapters draw
        // the row in the alert colour.
        final String subtitle = AppUtil.formatCurrency(APIVenueService.venue.currencySymbol, cost.subTotal);

        return new BookingCostCell(title, subtitle, RED_CELL, false);
    }

    static BookingCostCell buildDiscountRow(final Context context, final BookingCost cost, final MemberPlan plan) {
        // The title carries the member discount percentage with trailing zeros stripped, and the
        // amount is prefixed with "-" to show a reduction. plan must be non-null, which
        // showDiscountRow ensures.
        return new BookingCostCell(String.format(context.getString(R.string.planSelection_discount), AppUtil.removeAllTrailingZeros(plan.memberDiscount + "")), "-" + AppUtil.formatCurrency(APIVenueService.venue.currencySymbol, cost.planDiscount), NORMAL_CELL, false);
    }

    static BookingCostCell buildTaxRow(final Context context, final BookingCost cost) {
        // The title carries the tax percentage with trailing zeros stripped; the subtitle is the
        // tax total as currency.
        return new BookingCostCell(String.format(context.getString(R.string.planSelection_tax), AppUtil.removeAllTrailingZeros(cost.taxPercent + "")), AppUtil.formatCurrency(APIVenueService.venue.currencySymbol, cost.taxTotal), NORMAL_CELL, false);
    }

    static BookingCostCell buildTotalRow(final Context context, final BookingCost cost) {
        // cost must be non-null here. showTotalRow returns false for a null cost, so the adapters
        // never reach this call with one.
        return new BookingCostCell(context.getString(R.string.planSelection_total), AppUtil.formatCurrency(APIVenueService.venue.currencySymbol, cost.total), NORMAL_CELL, false);
    }
}
