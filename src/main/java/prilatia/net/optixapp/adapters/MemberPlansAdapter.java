/*
 * Turns member plans into a sectioned list. The constructor walks the plans once and builds
 * displayObjects, in which String titles (an organization name, "Organization" or "Personal") come
 * before the plans they group, and every other method reads only that list. A String entry is a
 * disabled header row. Any other entry is a MemberPlan row showing the plan name, a price for plan
 * admins, a pending badge, and an organization logo or the user's picture on the first row of its
 * section. getView looks at neighbouring entries to decide logo and bottom-padding visibility.
 */
package prilatia.net.optixapp.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

import prilatia.net.optixapp.R;
import prilatia.net.optixapp.api.APIVenueService;
import prilatia.net.optixapp.dataModels.MemberPlan;
import prilatia.net.optixapp.teams.model.Organization;
import prilatia.net.optixapp.utilities.AppUtil;
import prilatia.net.optixapp.widgets.CircleImageView;

/**
 * Builds a flat list of String headers and MemberPlan rows in the constructor; headers are added
 * before the first plan, before each new organization's first plan and before the first personal plan.
 */
public class MemberPlansAdapter extends BaseAdapter {

    private final int SECTION = 0;
    private final int CELL = 1;
    private Context mContext;
    /**
     * Index in displayObjects of the first plan under the "Personal" header; -1 when there is
     * none.
     */
    private int firstPersonalCellIndex = -1;
    /**
     * Maps organization id to Organization for header names and logos; it may be null, and each
     * lookup checks for null, the key and the field.
     */
    private HashMap<Integer, Organization> integerOrganizationHashMap;
    /**
     * Image loaded for the first personal plan row, with ic_profile as the placeholder.
     */
    private String userProfileImageUrl = null;
    public ArrayList<Object> displayObjects = new ArrayList<>();

    public MemberPlansAdapter(Context context, ArrayList<MemberPlan> memberPlanArrayList,  HashMap<Integer, Organization> integerOrganizationHashMap, String userProfileImageUrl) {
        // Organization ids that already have a header; a later plan with one of these orgIds adds
        // no header.
        ArrayList<Integer> organizationIds = new ArrayList<>();
        this.integerOrganizationHashMap = integerOrganizationHashMap;
        this.userProfileImageUrl = userProfileImageUrl;
        mContext = context;
        if (memberPlanArrayList != null && memberPlanArrayList.size() > 0) {
            boolean showedTeamTitle = false;

            for (int i = 0; i < memberPlanArrayList.size(); i++) {
                MemberPlan memberPlan = memberPlanArrayList.get(i);
                // showedTeamTitle is still false at i == 0, so this branch runs only for the first
                // plan and sets the flag for all later ones.
                if (i == 0 && !showedTeamTitle) {
                    // For the first plan a positive mpId wins over opId; later plans test opId
                    // first.
                    if (memberPlan.mpId > 0) {
                        // Personal
                        displayObjects.add("Personal");
                        // The header sits at index 0, so this first plan will land at index 1.
                        firstPersonalCellIndex = i + 1;
                    } else {
                        // Team
                        if (memberPlan.opId > 0) {
                            // A first plan with neither a positive mpId nor a positive opId adds
                            // no header, so the list starts directly with a plan row.
                            if (!organizationIds.contains(new Integer(memberPlan.orgId))) {
                                organizationIds.add(new Integer(memberPlan.orgId));

                                // Falls back to the title "Organization" when the map is null,
                                // lacks the id, or the organization has no name.
                                if (integerOrganizationHashMap != null && integerOrganizationHashMap.containsKey(new Integer(memberPlan.orgId)) && integerOrganizationHashMap.get(new Integer(memberPlan.orgId)).name != null)
                                    displayObjects.add(integerOrganizationHashMap.get(new Integer(memberPlan.orgId)).name);
                                else
                                    displayObjects.add("Organization");
                            }
                        }
                    }
                    showedTeamTitle = true;
                } else {
                    // Plans of one organization that are not adjacent get no second header, so
                    // later ones fall under whatever header comes before them.
                    if (showedTeamTitle) {
                        // A new organization gets its own header; the first personal plan after
                        // team plans gets the "Personal" header.
                        if (memberPlan.opId > 0) {
                            if (!organizationIds.contains(new Integer(memberPlan.orgId))) {
                                organizationIds.add(new Integer(memberPlan.orgId));

                                if (integerOrganizationHashMap != null && integerOrganizationHashMap.containsKey(new Integer(memberPlan.orgId)) && integerOrganizationHashMap.get(new Integer(memberPlan.orgId)).name != null)
                                    displayObjects.add(integerOrganizationHashMap.get(new Integer(memberPlan.orgId)).name);
                                else
                                    displayObjects.add("Organization");
                            }
                        } else if (memberPlan.mpId > 0 && !displayObjects.contains("Personal")) {
                            displayObjects.add("Personal");
                            // size() at this moment is the index the plan will take once it is
                            // added below, e.g. 4 for the list [org title, plan, plan,
                            // "Personal"].
                            firstPersonalCellIndex = displayObjects.size();
                        }
                    }


                }
                // Every plan is added once, after any header it triggers, so each header directly
                // precedes the first plan it titles.
                displayObjects.add(memberPlan);
            }
        }
    }

    @Override
    public int getCount() {
        return displayObjects.size();
    }

    @Override
    public Object getItem(int i) {
        return displayObjects.get(i);
    }


    @Override
    public boolean isEnabled(int i) {
        return !(displayObjects.get(i) instanceof String);
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public int getItemViewType(int position) {
        if (displayObjects.get(position) instanceof String) {
            // Section header
            return SECTION;
        }
        // Member plan cell
        return CELL;
    }

    @Override
    public int getViewTypeCount() {
        // Header (string) and cell (regular list item)
        return 2;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {

        // Because getViewTypeCount returns 2, a recycled view always has the layout for this type,
        // so the holder fields used below are present.
        int type = getItemViewType(i);

        MemberPlanViewHolder holder;

        // Inflate the layout if there is no view to reuse
        if (view == null) {
            holder = new MemberPlanViewHolder();

            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            if (type == SECTION) {
                // Section header
                view = inflater.inflate(R.layout.list_section_w_title, null);
                holder.sectionTitleTextView = (TextView) view.findViewById(R.id.titleTextView);
                // Holds the header's top padding view, which every bind makes visible.
                holder.topBorderView = view.findViewById(R.id.sectionTopPadding);
            }
            else if (type == CELL){
                // Member plan cell
                view = inflater.inflate(R.layout.list_item_w_avatar_title_subtitle_unread_icon, null);
                holder.memberTitleTextView = (TextView) view.findViewById(R.id.titleTextView);
                holder.memberSubtitleTextView = (TextView) view.findViewById(R.id.subtitleTextView);
                holder.planImageView = (CircleImageView) view.findViewById(R.id.avatarImageView);
                holder.unreadCountTextView = (TextView) view.findViewById(R.id.unreadCountTextView);
                View bottomBorderView = view.findViewById(R.id.sectionBottomBorder);
                // Set only at inflation; nothing else changes it, so plan rows never show a bottom
                // border.
                bottomBorderView.setVisibility(View.GONE);
            }
            view.setTag(holder);
        } else {
            holder = (MemberPlanViewHolder) view.getTag();
        }

        if (type == CELL) {
            // Load the member plan for the row
            MemberPlan memberPlan = (MemberPlan) displayObjects.get(i);

            // Member plan display
            holder.memberTitleTextView.setText(memberPlan.planName);
            // Cleared first so a recycled view never keeps the previous plan's price; an
            // individualUsage other than 0 or 1 leaves it empty.
            holder.memberSubtitleTextView.setText("");
            if (memberPlan.individualUsage == 0)
                holder.memberSubtitleTextView.setText(memberPlan.getActualPriceFormatted(APIVenueService.venue.currencySymbol));
            else if (memberPlan.individualUsage == 1) {
                // A per-subscriber plan shows a price only when it has subscribers, passing their
                // count to the formatter.
                if (memberPlan.subscriberArrayList.size() > 0)
                    holder.memberSubtitleTextView.setText(memberPlan.getActualPriceFormatted(APIVenueService.venue.currencySymbol, memberPlan.subscriberArrayList.size()));
                else
                    holder.memberSubtitleTextView.setText("");
            }

            // Applied last, so for a non-admin the subtitle is always empty, whatever the usage
            // branch set.
            if (!memberPlan.isPlanAdmin) {
                holder.memberSubtitleTextView.setText("");
            }

            // Pending status indicator
            if (memberPlan.status == MemberPlan.MEMBERPLAN_PENDING) {
                // Pending plans show a "!" badge; the else branch hides it again for recycled
                // views.
                holder.unreadCountTextView.setVisibility(View.VISIBLE);
                holder.unreadCountTextView.setText("!");
            } else {
                holder.unreadCountTextView.setVisibility(View.GONE);
            }

            // Display organization logo if it's the first org plan row after a heading
            if (memberPlan.orgId > 0) {
                // Only an organization plan directly after a header shows the logo. Later plans of
                // the same organization, and any plan without a map entry or logo, keep the image
                // INVISIBLE so titles stay aligned.
                if (i - 1 >= 0 && displayObjects.get(i - 1) instanceof String) {
                    if (integerOrganizationHashMap != null && integerOrganizationHashMap.containsKey(new Integer(memberPlan.orgId)) && integerOrganizationHashMap.get(new Integer(memberPlan.orgId)).logo != null) {
                        String logoUrl = integerOrganizationHashMap.get(new Integer(memberPlan.orgId)).logo;
                        AppUtil.loadImage(mContext, holder.planImageView, integerOrganizationHashMap.get(new Integer(memberPlan.orgId)).logo, R.drawable.ic_team_placeholder,null);
                        holder.planImageView.setVisibility(View.VISIBLE);
                    } else
                        holder.planImageView.setVisibility(View.INVISIBLE);
                } else
                    holder.planImageView.setVisibility(View.INVISIBLE);
            } else if (memberPlan.mpId > 0 && i == firstPersonalCellIndex) {
                // Display authenticated user's image if it's a personal plan
                AppUtil.loadImage(mContext, holder.planImageView, userProfileImageUrl, R.drawable.ic_profile,null);
                // Only the plan at firstPersonalCellIndex shows the user's picture; other personal
                // plans fall to the invisible branch below.
                holder.planImageView.setVisibility(View.VISIBLE);
            } else {
                // Hide circle image view but keep its space
                holder.planImageView.setVisibility(View.INVISIBLE);
            }

            // Show the bottom padding if the cell is the last item in the list before a heading
            if (i + 1 < displayObjects.size() && displayObjects.get(i + 1) instanceof String) {
                // Padding appears only when the next entry is a header; in [org title, plan, plan,
                // "Personal", plan] only index 2 gets it, and the last row gets none because i + 1
                // reaches the size.
                View cellTopPadding = view.findViewById(R.id.sectionBottomPadding);
                cellTopPadding.setVisibility(View.VISIBLE);
            } else {
                view.findViewById(R.id.sectionBottomPadding).setVisibility(View.GONE);
            }

        } else if (type == SECTION) {
            String sectionTitle = (String) displayObjects.get(i);
            holder.sectionTitleTextView.setText(sectionTitle);

            // Show the top padding
            holder.topBorderView.setVisibility(View.VISIBLE);
        }

        return view;
    }

    /**
     * A header fills only sectionTitleTextView and topBorderView, and a plan row fills the other
     * four views, so which fields are non-null depends on the row's type.
     */
    static class MemberPlanViewHolder {
        TextView memberTitleTextView;
        TextView memberSubtitleTextView;
        TextView unreadCountTextView;
        TextView sectionTitleTextView;
        CircleImageView planImageView;
        View topBorderView;
        int type;
    }
}
