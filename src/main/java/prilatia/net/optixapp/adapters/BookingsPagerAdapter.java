/*
 * Supplies a ViewPager with two tabbed pages of bookings, active and past. Each page is a new
 * MyBookingFilterFragment made with its filter mode and the booking type given to the constructor.
 * Titles are read once from string resources when the adapter is built.
 */
package prilatia.net.optixapp.adapters;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import prilatia.net.optixapp.R;
import prilatia.net.optixapp.fragments.MyBookingFilterFragment;

public final class BookingsPagerAdapter extends FragmentStatePagerAdapter
{
    public static final int PAGE_ACTIVE = 0;
    private static final int PAGE_PAST = 1;
    private static final int PAGES = 2;

    private final String bookingType;
    /**
     * Index 0 holds the active title and index 1 the past title, matching PAGE_ACTIVE and
     * PAGE_PAST. getPageTitle indexes it directly.
     */
    private final String[] PAGE_TITLES = new String[PAGES];

    public BookingsPagerAdapter(Context context, FragmentManager fm, String bookingType)
    {
        super(fm);
        PAGE_TITLES[0] = context.getString(R.string.activityMyBookingsTabActive);
        PAGE_TITLES[1] = context.getString(R.string.activityMyBookingsTabPast);
        this.bookingType = bookingType;
    }

    //region FragmentStatePagerAdapter Implementation
    @Override
    public Fragment getItem(int position)
    {
        // The state pager calls this when it needs to create a page fragment. Any position other
        // than 0 or 1 throws.
        switch (position)
        {
            case PAGE_ACTIVE:
                return MyBookingFilterFragment.newInstance(MyBookingFilterFragment.BookingFilterMode.Active, bookingType);
            case PAGE_PAST:
                return MyBookingFilterFragment.newInstance(MyBookingFilterFragment.BookingFilterMode.Past, bookingType);
            default:
                throw new IllegalArgumentException("Position is out of range of pages in this adapter.");
        }
    }

    @Override
    public CharSequence getPageTitle(int position)
    {
        return PAGE_TITLES[position];
    }

    @Override
    public int getCount()
    {
        return PAGES;
    }
    //endregion
}
