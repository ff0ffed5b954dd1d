/*
 * Supplies a three-tab view pager in which each page is a ResourceListingFragment for the same
 * booking spec id, filtered to today, tomorrow or a chosen date. getItem builds a new fragment for
 * a position when the pager needs one. instantiateItem and destroyItem keep a position-to-fragment
 * map in step with the pages the pager currently holds, so getFragmentAtPosition can reach a live
 * page. Positions outside 0 to 2 throw IllegalArgumentException in getItem and getPageTitle.
 */
package prilatia.net.optixapp.bookings.resource;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.util.SparseArray;
import android.view.ViewGroup;

public class ResourceListingTabPagerAdapter extends FragmentPagerAdapter {

    public static final int TABS_COUNT = 3;
    public static final int TAB_TODAY = 0;
    public static final int TAB_TOMORROW = 1;
    public static final int TAB_LATER = 2;

    /**
     * Holds only fragments the pager has instantiated and not yet destroyed, keyed by tab
     * position.
     */
    private SparseArray<Fragment> registeredFragments = new SparseArray<>();
    private final int bookingSpecId;

    public ResourceListingTabPagerAdapter(FragmentManager fm, int bookingSpecId) {
        super(fm);
        this.bookingSpecId = bookingSpecId;
    }

    @Override
    public ResourceListingFragment getItem(int position) {
        ResourceListingFragment retVal;
        switch (position) {
            case TAB_TODAY:
                retVal = ResourceListingFragment.newInstance(bookingSpecId, ResourceListingFragment.FilterType.TODAY);
                break;
            case TAB_TOMORROW:
                retVal = ResourceListingFragment.newInstance(bookingSpecId, ResourceListingFragment.FilterType.TOMORROW);
                break;
            case TAB_LATER:
                // The third tab uses the DATE filter, which matches its DATE title.
                retVal = ResourceListingFragment.newInstance(bookingSpecId, ResourceListingFragment.FilterType.DATE);
                break;
            default:
                throw new IllegalArgumentException("Unsupported number of items in view pager");
        }
        return retVal;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The superclass may hand back a fragment the fragment manager already holds instead of
        // calling getItem, so the map records this return value rather than whatever getItem
        // built.
        Fragment fragment = (Fragment) super.instantiateItem(container, position);
        registeredFragments.put(position, fragment);
        return fragment;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Dropping the entry stops getFragmentAtPosition from returning this page once the pager
        // releases it.
        registeredFragments.remove(position);
        super.destroyItem(container, position, object);
    }

    public ResourceListingFragment getFragmentAtPosition(int position) {
        // Throws for any position with no live fragment, including a valid tab the pager has not
        // instantiated yet or has already destroyed.
        if (registeredFragments.get(position) == null) {
            throw new IllegalArgumentException("Illegal position to get fragment from pager adapter on: " + position);
        }
        return (ResourceListingFragment) registeredFragments.get(position);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Generate title based on item position
        switch (position) {
            case TAB_TODAY:
                return "TODAY"; //TODO need to have these translated (either using Utility methods / moment)
            case TAB_TOMORROW:
                return "TOMORROW";
            case TAB_LATER:
                return "DATE";
            default:
                throw new IllegalArgumentException("Unsupported number of items in view pager on: " + position);
        }
    }

    @Override
    public int getCount() {
        // Fixed at three; it must match the cases in getItem and getPageTitle, or the pager will
        // ask for a position that throws.
        return TABS_COUNT;
    }
}
