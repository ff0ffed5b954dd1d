/*
 * Pages one PlanListingFragment per MemberPlan and keeps a map from page position to the fragment
 * currently alive there. getItem adds to the map as the pager builds pages, and destroyItem
 * removes entries as pages are torn down. selectFragment then pushes the selection to every mapped
 * page, marking only the chosen one as selected.
 */
package prilatia.net.optixapp.adapters;

import android.content.Context;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import prilatia.net.optixapp.dataModels.MemberPlan;
import prilatia.net.optixapp.fragments.PlanListingFragment;

public class PlanSelectorListAdapter extends FragmentStatePagerAdapter {
        Context mContext;
        ArrayList<MemberPlan> planArrayList;
        /**
         * Holds only pages whose fragments exist now, keyed by pager position.
         */
        HashMap<Integer, PlanListingFragment > fragmentHashMap;

        public PlanSelectorListAdapter(FragmentManager fm, Context context, ArrayList<MemberPlan> planlist) {
            super(fm);
            this.mContext = context;
            this.planArrayList = planlist;
            fragmentHashMap = new HashMap<>();
        }

        @Override
        public PlanListingFragment getItem(int position) {
            // A null plan entry or an empty list yields no fragment and no map entry.
            if(planArrayList.size()>0 && planArrayList.get(position)!=null) {
                PlanListingFragment fragment = PlanListingFragment.newInstance(planArrayList.get(position));
                fragmentHashMap.put(position, fragment);
                return fragment;
            }
            return null;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            super.destroyItem(container, position, object);
            // Dropping the entry keeps selectFragment from reaching fragments whose page is gone.
            fragmentHashMap.remove(position);
        }

        @Override
        public int getCount() {
            return planArrayList.size();
        }

        /**
         * Pages not yet created are not in the map, so they do not get this selection.
         */
        public void selectFragment(int selectedPosition) {
            for (Map.Entry<Integer, PlanListingFragment> entry : fragmentHashMap.entrySet())
            {
                PlanListingFragment fragment = entry.getValue();
                if(fragment!=null){
                    if(selectedPosition == entry.getKey()){
                        fragment.setCardSelected(true);
                    }else{
                        fragment.setCardSelected(false);
                    }
                }
            }
        }
    }
