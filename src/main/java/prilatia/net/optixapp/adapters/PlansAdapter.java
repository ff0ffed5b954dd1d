/*
 * Builds the rows of a plan-picking list as a flat list of PlanSelectionCellInfo entries, each
 * tagged with a cell type, and renders them in getView. updatePlanList rebuilds the rows, while
 * selectedPlan and selectedInvoice hold the current choice. setSelectedPlan and setSelectedInvoice
 * change that choice and redraw, and getView compares each row against it to check its radio
 * button. Rows built as not selectable (section headers and the no-plans text) are reported as
 * disabled through isEnabled. The type kept in each view holder decides whether a recycled row
 * view can be reused.
 */
package prilatia.net.optixapp.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RadioButton;
import android.widget.TextView;

import java.util.ArrayList;

import prilatia.net.optixapp.R;
import prilatia.net.optixapp.api.APIVenueService;
import prilatia.net.optixapp.dataModels.Invoice;
import prilatia.net.optixapp.dataModels.MemberPlan;
import prilatia.net.optixapp.utilities.AppUtil;

public class PlansAdapter extends BaseAdapter {

    // Types of cells in this adapter
    public static final int SECTION = 0;
    /**
     * Cell type keys matched in getView, each picking a layout; TEXT_CELL falls to the final else
     * branch there.
     */
    public static final int PLAN_CELL = 1;
    public static final int NO_PLAN_CELL_MEMBER_INVOICE = 2;
    public static final int TEXT_CELL = 3;
    public static final int MEMBER_DISCOUNT_PLAN_CELL = 4;
    public static final int NO_PLAN_CELL_TEAM_INVOICE = 5;

    private Context mContext;
    private ArrayList<PlanSelectionCellInfo> cellInfoList = new ArrayList<>();

    /**
     * Null means no plan is chosen; the invoice rows can show as checked only in that state.
     */
    private MemberPlan selectedPlan;
    private Invoice.Type selectedInvoice;


    public PlansAdapter(Context context, MemberPlan initialSelectedPlan, Invoice.Type initialSelectedInvoice) {
        mContext = context;

        selectedPlan = initialSelectedPlan;
        selectedInvoice = initialSelectedInvoice;

    }

    /**
     * Replaces the whole row list in a fixed order: header, then plan rows or a text row, then an
     * optional second header with invoice rows. For example, two plans with only a member invoice
     * give five rows: header, plan, plan (last in section), header, member invoice (last in
     * section).
     */
    public void updatePlanList(ArrayList<MemberPlan> planList, MemberPlan initialSelectedPlan, Invoice.Type initialSelectedInvoice, boolean givesMemberInvoice, boolean givesTeamInvoice) {
        selectedPlan = initialSelectedPlan;
        selectedInvoice = initialSelectedInvoice;

        cellInfoList = new ArrayList<>();
        cellInfoList.add(new PlanSelectionCellInfo(
                SECTION,
                mContext.getString(R.string.planSelection_available_plans),
                false //selectable
        ));
        // An empty plan list shows a non-selectable text row instead of plan rows, so the first
        // section is never empty.
        if (planList.size() == 0) {
            cellInfoList.add(new PlanSelectionCellInfo(
                    TEXT_CELL,
                    mContext.getString(R.string.planSelection_no_plans_available),
                    false //selectable
            ));
        } else {
            for (MemberPlan plan : planList) {
                PlanSelectionCellInfo planCellInfo;
                // Plans with a positive memberDiscount get the layout with an extra line for the
                // discount.
                if (plan.memberDiscount > 0) {
                    planCellInfo = new PlanSelectionCellInfo(
                            MEMBER_DISCOUNT_PLAN_CELL,
                            plan,
                            true //selectable
                    );
                } else {
                    planCellInfo = new PlanSelectionCellInfo(
                            PLAN_CELL,
                            plan,
                            true //selectable
                    );
                }
                cellInfoList.add(planCellInfo);
            }
        }
        // Show last and pad if section has invoices to be added
        if (givesMemberInvoice || givesTeamInvoice) {
            // Marks the last row of the plan section so it gets bottom padding before the invoice
            // section; the list is non-empty here because the header was added first.
            cellInfoList.get(cellInfoList.size() - 1).isLastRowInSection = true;
        }

        // Show "do not use any plan" and "add to invoice" cells
        if (givesMemberInvoice || givesTeamInvoice){
            cellInfoList.add(new PlanSelectionCellInfo(
                    SECTION,
                    mContext.getString(R.string.planSelection_use_no_plan),
                    false //selectable
            ));
        }
        if (givesMemberInvoice) {
            cellInfoList.add(new PlanSelectionCellInfo(
                    NO_PLAN_CELL_MEMBER_INVOICE,
                    mContext.getString(R.string.planSelection_add_to_invoice),
                    true //selectable
            ));
        }
        if (givesTeamInvoice) {
            cellInfoList.add(new PlanSelectionCellInfo(
                    NO_PLAN_CELL_TEAM_INVOICE,
                    mContext.getString(R.string.planSelection_add_to_teams_invoice),
                    true //selectable
            ));
        }

        // Show last and pad
        cellInfoList.get(cellInfoList.size() - 1).isLastRowInSection = true;


        // Tells the attached list to redraw with the new rows and selection.
        notifyDataSetChanged();
    }

    /**
     * Passing null clears the plan choice, which lets an invoice row show as checked.
     */
    public void setSelectedPlan(MemberPlan plan) {
        this.selectedPlan = plan;
        this.notifyDataSetChanged();
    }

    public void setSelectedInvoice(Invoice.Type invoice) {
        this.selectedInvoice = invoice;
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return cellInfoList.size();
    }

    @Override
    public boolean isEnabled(int position) {
        // Section headers and the text row return false, so the list treats them as not clickable.
        return cellInfoList.get(position).selectable;
    }

    @Override
    public PlanSelectionCellInfo getItem(int position) {
        return cellInfoList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so ids cannot tell rows apart.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        PlanSelectionCellInfo cellInfo = getItem(position);
        PlanSelectionViewHolder holder = null;

        // A recycled view is reused only when it was inflated for the same cell type; otherwise it
        // is dropped, because its holder lacks the views the other layout needs.
        if (convertView != null) {
            holder = (PlanSelectionViewHolder) convertView.getTag();
            if (holder.type != cellInfo.type) {
                convertView = null;
            }
        }

        if (convertView == null) {
            holder = new PlanSelectionViewHolder();
            holder.type = cellInfo.type;
            LayoutInflater inflater = (LayoutInflater) mContext
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            if (cellInfo.type == SECTION) {
                // Inflated with no parent, so the layout's own root layout parameters are not
                // applied against the list.
                convertView = inflater.inflate(R.layout.list_section_w_title, null);
                holder.sectionGridline = convertView.findViewById(R.id.sectionTopBorder);
                holder.titleTextView = (TextView) convertView.findViewById(R.id.titleTextView);
            } else if (cellInfo.type == PLAN_CELL) {
                convertView = inflater.inflate(R.layout.list_item_w_radio_title_subtitle, null);
                holder.subtitleTextView = (TextView) convertView.findViewById(R.id.subtitleTextView);
                holder.radioButton = (RadioButton) convertView.findViewById(R.id.radioButton);
                holder.titleTextView = (TextView) convertView.findViewById(R.id.titleTextView);
                holder.bottomPadding = (ViewGroup) convertView.findViewById(R.id.sectionBottomPadding);
            } else if (cellInfo.type == MEMBER_DISCOUNT_PLAN_CELL) {
                convertView = inflater.inflate(R.layout.list_item_w_radio_title_subtitle_subtitle, null);
                holder.subtitleTextView = (TextView) convertView.findViewById(R.id.subtitleTextView);
                holder.subSubtitleTextView = (TextView) convertView.findViewById(R.id.subSubtitleTextView);
                holder.radioButton = (RadioButton) convertView.findViewById(R.id.radioButton);
                holder.titleTextView = (TextView) convertView.findViewById(R.id.titleTextView);
                holder.bottomPadding = (ViewGroup) convertView.findViewById(R.id.sectionBottomPadding);
            } else if (cellInfo.type == NO_PLAN_CELL_MEMBER_INVOICE || cellInfo.type == NO_PLAN_CELL_TEAM_INVOICE) {
                convertView = inflater.inflate(R.layout.list_item_w_radio_title, null);
                holder.radioButton = (RadioButton) convertView.findViewById(R.id.radioButton);
                holder.titleTextView = (TextView) convertView.findViewById(R.id.titleTextView);
                holder.bottomPadding = (ViewGroup) convertView.findViewById(R.id.sectionBottomPadding);
            } else{
                // The text row reuses the radio layout with the button made INVISIBLE, which keeps
                // its space so the text lines up with the other rows.
                convertView = inflater.inflate(R.layout.list_item_w_radio_title, null);
                holder.radioButton = (RadioButton) convertView.findViewById(R.id.radioButton);
                holder.radioButton.setVisibility(View.INVISIBLE);
                holder.titleTextView = (TextView) convertView.findViewById(R.id.titleTextView);
                holder.bottomPadding = (ViewGroup) convertView.findViewById(R.id.sectionBottomPadding);
            }
            convertView.setTag(holder);
        }

        if (cellInfo.type == SECTION) {
            // The first header hides its top gridline; later headers show it to separate sections.
            holder.sectionGridline.setVisibility(position != 0 ? View.VISIBLE : View.GONE);
            holder.titleTextView.setText((String) cellInfo.content);
        } else if (cellInfo.type == PLAN_CELL || cellInfo.type == MEMBER_DISCOUNT_PLAN_CELL) {

            MemberPlan plan = (MemberPlan) cellInfo.content;
            String organizationName = "";
            String shortExpiryString = "";
            String planName = plan.planName;

            holder.titleTextView.setText(planName);
            // A match needs all four ids to be equal, so a different MemberPlan object for the
            // same plan still shows as checked.
            holder.isSelected = (selectedPlan != null && plan.planId == selectedPlan.planId && plan.orgId == selectedPlan.orgId
                    && plan.mpId == selectedPlan.mpId && plan.opId == selectedPlan.opId);

            // Get org and org name
            if (plan.opId > 0) {
                // Reached for a positive opId: the organization name comes from the venue, and a
                // null or empty name falls back to the team label.
                organizationName = APIVenueService.venue.getOrganizationName(plan.orgId);
                if (organizationName == null || organizationName.compareTo("") == 0)
                    organizationName = mContext.getString(R.string.planSelection_team);
            }
            else{
                // Plans without a positive opId are labelled as member plans.
                organizationName = mContext.getString(R.string.planSelection_member);
            }

            // Availability string
            if (plan.isUnlimitedCredit()) {
                holder.subtitleTextView.setText(String.format(mContext.getString(
                        R.string.planSelection_plan_unlimited), organizationName));
            } else {
                if (plan.creditUnit == MemberPlan.CreditUnit.HOUR) {

                    // Hour credit is turned into minutes before formatting; 1.5 hours gives 90,
                    // and the cast drops any fraction of a minute.
                    String remainingCredits = AppUtil.durationLongString(mContext, (int)(plan.creditRemaining * 60));
                    holder.subtitleTextView.setText(String.format(mContext.getString(
                            R.string.planSelection_plan_hours_available), organizationName, remainingCredits));
                } else {
                    // Any other credit unit is shown as a money amount with the venue's currency
                    // symbol.
                    holder.subtitleTextView.setText(String.format(mContext.getString(
                            R.string.planSelection_plan_dollar_available), organizationName,
                            AppUtil.formatCurrency(APIVenueService.venue.currencySymbol, plan.creditRemaining)));
                }
            }

            // Expiry string
            if (plan.expiryDate > 0) {
                // Only a positive expiryDate adds an expiry note.
                String expiry = AppUtil.dateStringMMMD_YYYY(mContext, plan.expiryDate);
                shortExpiryString = String.format(mContext.getString(R.string.planSelection_expiry), expiry);
                // The expiry note is appended after the availability text, separated by a space.
                holder.subtitleTextView.setText(holder.subtitleTextView.getText() + " " + shortExpiryString);
            }

            // The check state and padding are set on every bind because row views are recycled.
            holder.radioButton.setChecked(holder.isSelected);
            holder.bottomPadding.setVisibility(cellInfo.isLastRowInSection?View.VISIBLE:View.GONE);

            // Show any discounts
            if (cellInfo.type == MEMBER_DISCOUNT_PLAN_CELL && plan.memberDiscount > 0) {
                // Shows the discount value with a percent sign appended.
                holder.subSubtitleTextView.setText(String.format(mContext.getString(
                        R.string.planSelection_plan_member_discount_available), plan.memberDiscount+"%"));
            }

        } else if (cellInfo.type == NO_PLAN_CELL_MEMBER_INVOICE) {
            holder.titleTextView.setText((String)cellInfo.content);
            // The member invoice row is checked only when no plan is chosen and the member invoice
            // type is selected.
            holder.radioButton.setChecked(selectedPlan == null && selectedInvoice == Invoice.Type.INVOICE_TYPE_MEMBER);
            holder.bottomPadding.setVisibility(cellInfo.isLastRowInSection?View.VISIBLE:View.GONE);
        } else if (cellInfo.type == NO_PLAN_CELL_TEAM_INVOICE) {
            holder.titleTextView.setText((String)cellInfo.content);
            // The team invoice row is checked only when no plan is chosen and the organization
            // invoice type is selected.
            holder.radioButton.setChecked(selectedPlan == null && selectedInvoice == Invoice.Type.INVOICE_TYPE_ORGANIZATION);
            holder.bottomPadding.setVisibility(cellInfo.isLastRowInSection ? View.VISIBLE : View.GONE);
        } else {
            holder.titleTextView.setText((String) cellInfo.content);
            holder.bottomPadding.setVisibility(cellInfo.isLastRowInSection?View.VISIBLE:View.GONE);

        }
        return convertView;
    }


    /**
     * Stored as the row view's tag; type records which layout the view was inflated for, and
     * fields a layout does not have stay null.
     */
    static class PlanSelectionViewHolder {
        TextView titleTextView;
        TextView subtitleTextView;
        TextView subSubtitleTextView;
        RadioButton radioButton;
        ViewGroup bottomPadding;
        View sectionGridline;
        boolean isSelected;
        int type;
    }

    public static class PlanSelectionCellInfo {
        public final int type;
        public final Object content;
        public final boolean selectable;
        /**
         * Set by updatePlanList after construction; it decides whether the row shows its bottom
         * padding.
         */
        boolean isLastRowInSection;

        public PlanSelectionCellInfo(int type, Object content, boolean selectable) {
            this.type = type;
            this.content = content;
            this.selectable = selectable;
        }
    }
}
