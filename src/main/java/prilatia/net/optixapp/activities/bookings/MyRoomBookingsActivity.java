/*
 * Lists the user's room or desk bookings in tabs, with the kind chosen by a booking-type extra
 * that defaults to room. onCreate inflates the layout, injects dependencies, reads the extra, sets
 * the title and wires a BookingsPagerAdapter to the tab layout. When the active-booking base class
 * reports a cancellation or an extension, the first tab's fragment is told to reload. The
 * create-booking action plans a new room or desk booking and then navigates to it.
 */
package prilatia.net.optixapp.activities.bookings;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.MenuItem;
import android.widget.Toast;

import javax.inject.Inject;

import prilatia.net.optixapp.R;
import prilatia.net.optixapp.adapters.BookingsPagerAdapter;
import prilatia.net.optixapp.bookings.BookingScheduler;
import prilatia.net.optixapp.bookings.BookingsRepository;
import prilatia.net.optixapp.bookings.active.SimpleActiveBookingActivity;
import prilatia.net.optixapp.bookings.model.ExtendedBookingCostInfo;
import prilatia.net.optixapp.dataModels.BookingInfo;
import prilatia.net.optixapp.dataModels.Workspace;
import prilatia.net.optixapp.fragments.MyBookingFilterFragment;
import prilatia.net.optixapp.utilities.OptixNavUtils;

public class MyRoomBookingsActivity extends SimpleActiveBookingActivity {
    public static int MAKE_FIRST_ROOM_BOOKING = 543;
    public static int MAKE_FIRST_DESK_BOOKING = 345;


    @Inject
    BookingsRepository bookingsRepository;

    ViewPager viewPager;
    BookingsPagerAdapter adapter;

    /**
     * Default used when the intent carries no booking-type extra; onCreate may overwrite it from
     * the intent.
     */
    private String bookingType = Workspace.BOOKING_TYPE_ROOM;


    /**
     * Builds the intent that opens this screen, storing the type under RoomListingActivity's extra
     * key, the same key onCreate reads back.
     */
    public static Intent getStartingIntent(Context context, String bookingType) {
        Intent intent = new Intent(context, MyRoomBookingsActivity.class);
        intent.putExtra(RoomListingActivity.Companion.getEXTRA_BOOKING_TYPE(), bookingType);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_room_bookings);
        setCoordinatorLayoutResId(R.id.activity_my_room_bookings);
        // Injection runs after the layout is set but before any code here touches
        // bookingsRepository.
        getAppComponent().inject(this);


        Bundle bundle = getIntent().getExtras();
        // getExtras can return null when the intent has no extras, hence the null check; a missing
        // key keeps the room default.
        if (bundle != null && bundle.containsKey(RoomListingActivity.Companion.getEXTRA_BOOKING_TYPE())) {
            bookingType = bundle.getString(RoomListingActivity.Companion.getEXTRA_BOOKING_TYPE(), Workspace.BOOKING_TYPE_ROOM);
        }

        // The comparison ignores case; a type that is neither room nor desk leaves the toolbar
        // without either title.
        if (bookingType.equalsIgnoreCase(Workspace.BOOKING_TYPE_ROOM))
            setupDefaultToolbar(R.string.activityMyRoomBookings_title);
        else if (bookingType.equalsIgnoreCase(Workspace.BOOKING_TYPE_DESK))
            setupDefaultToolbar(R.string.activityMyDeskBookings_title);

        final TabLayout tabLayout = (TabLayout)findViewById(R.id.tabLayout);

        viewPager = (ViewPager)findViewById(R.id.bookingPager);

        adapter = new BookingsPagerAdapter(this, getSupportFragmentManager(), bookingType);

        viewPager.setAdapter(adapter);
        // setupWithViewPager builds its tabs from the pager's adapter, so the adapter must be
        // attached first, as it is just above.
        tabLayout.setupWithViewPager(viewPager);


    }

    @NonNull
    @Override
    public String analyticsScreenTitle() {
        // Anything other than desk, including an unknown type, reports as the room screen.
        if (bookingType.equalsIgnoreCase(Workspace.BOOKING_TYPE_DESK)) {
            return "My desk bookings";
        } else {
            return "My room bookings";
        }
    }

    @Override
    public void showBookingCanceled() {
        super.showBookingCanceled();

        refreshBookingList();
    }

    @Override
    public void bookingExtended(BookingInfo info, ExtendedBookingCostInfo extendedBookingCostInfo) {
        super.bookingExtended(info, extendedBookingCostInfo);

        refreshBookingList();
    }

    /**
     * Asks the adapter for the item at position 0 and casts it to MyBookingFilterFragment; the
     * other tabs are not reloaded.
     */
    private void refreshBookingList() {
        try {
            MyBookingFilterFragment currentFragment = (MyBookingFilterFragment)adapter.instantiateItem(viewPager, 0);
            currentFragment.reloadMyBookings();
        } catch (Exception e) {
            Toast.makeText(this, "Unexpected error occurred. Please reload booking list.", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The toolbar's up button behaves like the back button.
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    public void onCreateBookingClicked() {
        int newBookingId;

        // Room passes false and desk passes true to the first-start-time calculation; any type
        // other than room takes the desk path. The id returned by the repository is what
        // planBooking receives, along with the type.
        if (bookingType.equalsIgnoreCase(Workspace.BOOKING_TYPE_ROOM)) {
            int timeStampToStartAt = BookingScheduler.calculateFirstPossibleStartTimestampForToday(this, false);
            newBookingId = bookingsRepository.planRoomBooking(timeStampToStartAt);
        } else {
            int timeStampToStartAt = BookingScheduler.calculateFirstPossibleStartTimestampForToday(this, true);
            newBookingId = bookingsRepository.planDeskBooking(timeStampToStartAt);
        }
        OptixNavUtils.Bookings.planBooking(this, newBookingId, bookingType);
    }
}
