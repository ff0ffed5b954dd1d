/*
 * Fragment that loads the user's past or active bookings, for rooms or desks, through
 * APIBookingService and lists them in a ListView grouped under month headers. newInstance puts the
 * mode and booking type into the arguments, onCreate reads them back and builds the service, and
 * onCreateView wires pull-to-refresh, row taps and a hidden empty-state message. onActivityCreated
 * creates the DelayedSwipeRefresh that reloadMyBookings relies on, and onStart then starts a load.
 * Results arrive through the success or failure callback, which rebuilds displayList and the
 * adapter or shows the full-size message.
 */
package prilatia.net.optixapp.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;

import prilatia.net.optixapp.R;
import prilatia.net.optixapp.activities.bookings.MyRoomBookingsActivity;
import prilatia.net.optixapp.activities.bookings.RoomBookingDetailActivity;
import prilatia.net.optixapp.activities.bookings.RoomListingActivity;
import prilatia.net.optixapp.adapters.BookingInfoAdapter;
import prilatia.net.optixapp.api.APIBookingService;
import prilatia.net.optixapp.bookings.active.ActiveBookingActivity;
import prilatia.net.optixapp.dataModels.BookingInfo;
import prilatia.net.optixapp.dataModels.Workspace;
import prilatia.net.optixapp.utilities.AppUtil;
import prilatia.net.optixapp.utilities.rx.DelayedSwipeRefresh;
import prilatia.net.optixapp.widgets.WarningMessageLayout;

public class MyBookingFilterFragment extends Fragment implements APIBookingService.APIBookingService_GetMyBookings {
    /**
     * Argument key under which newInstance stores the filter mode and onCreate reads it back.
     */
    public static final String BOOKING_FILTER_TYPE = "booking_filter_type";

    public enum BookingFilterMode {
        Past, Active;
    }

    private ListView bookingInfoListView;

    private APIBookingService bookingService;
    /**
     * Mixed rows in display order: month header strings and BookingInfo items. ListView positions
     * index straight into it. It stays null until the first successful load.
     */
    private ArrayList<Object> displayList;
    private BookingInfoAdapter adapter;
    private FullsizeMessageFragment fullsizeMessage;
    private BookingFilterMode mode;

    /**
     * Room is the default when no arguments or no booking-type extra were supplied.
     */
    private String bookingType = Workspace.BOOKING_TYPE_ROOM;

    private DelayedSwipeRefresh delayedSwipeRefresh;
    private SwipeRefreshLayout swipeRefreshLayout;

    public MyBookingFilterFragment(){
        super();
    }

    public static MyBookingFilterFragment newInstance(BookingFilterMode mode, String bookingType) {
        MyBookingFilterFragment fragment = new MyBookingFilterFragment();
        Bundle args = new Bundle();
        args.putSerializable(BOOKING_FILTER_TYPE, mode);
        // The String is stored as a Serializable, and onCreate reads it back with getString.
        args.putSerializable(RoomListingActivity.Companion.getEXTRA_BOOKING_TYPE(), bookingType);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getArguments();
        if (getArguments() != null) {
            // If this argument is absent, mode stays null, and reloadMyBookings then fetches past
            // bookings because only Active selects the active filter.
            mode = (BookingFilterMode) getArguments().getSerializable(BOOKING_FILTER_TYPE);

            bookingType = getArguments().getString(RoomListingActivity.Companion.getEXTRA_BOOKING_TYPE(), Workspace.BOOKING_TYPE_ROOM);
        }
        // The service is built with the fragment's context, and each request names this fragment
        // as the receiver of its callbacks.
        bookingService = new APIBookingService(getContext());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_my_booking_filter, container, false);

        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.bookingSwipeRefresh);
        // Pull-to-refresh reruns the same query as onStart.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                reloadMyBookings();
            }
        });

        bookingInfoListView = (ListView) view.findViewById(R.id.bookingInfoListView);
        bookingInfoListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Header rows are strings, so only booking rows open the detail screen, which
                // receives the booking and the current booking type.
                if (displayList.get(position) instanceof BookingInfo) {
                    Intent intent = new Intent(getActivity(), RoomBookingDetailActivity.class);
                    intent.putExtra("booking", (BookingInfo) displayList.get(position));
                    intent.putExtra(RoomListingActivity.Companion.getEXTRA_BOOKING_TYPE(), bookingType);
                    startActivity(intent);
                }
            }
        });

        // The empty-state message is a child fragment declared in the layout. It stays hidden
        // until a load returns nothing or fails.
        fullsizeMessage = (FullsizeMessageFragment) getChildFragmentManager().findFragmentById(R.id.fullsize_message_fragment);
        fullsizeMessage.getView().setVisibility(View.GONE);

        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // When hosted by ActiveBookingActivity, the list is handed to that activity's bottom-sheet
        // delegate as its scrollable element.
        if (getActivity() instanceof ActiveBookingActivity) {
            ((ActiveBookingActivity) getActivity()).getBottomSheetDelegate().setSheetOffsetForScrollableElement(bookingInfoListView);
        }
        // Created here, after onCreateView has set swipeRefreshLayout. It must exist before
        // reloadMyBookings runs, which first happens from onStart.
        delayedSwipeRefresh = DelayedSwipeRefresh.from(swipeRefreshLayout, 300, 800);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Reloading on every start refreshes the list whenever the user comes back, for example
        // from the detail screen.
        reloadMyBookings();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * Picks one of four queries: Active mode gives ACTIVE and any other mode gives PAST, while a
     * booking type equal to the room type (ignoring case) gives ROOM and any other type gives
     * DESK.
     */
    public void reloadMyBookings() {
        delayedSwipeRefresh.setRefreshing(true);
        if (mode == BookingFilterMode.Active) {
            if(bookingType.equalsIgnoreCase(Workspace.BOOKING_TYPE_ROOM)){
                bookingService.getMyBookings(APIBookingService.MyBookingsTimeFilter.ACTIVE, APIBookingService.MyBookingsCategory.ROOM, this);
            }else{
                bookingService.getMyBookings(APIBookingService.MyBookingsTimeFilter.ACTIVE, APIBookingService.MyBookingsCategory.DESK, this);
            }
        }else{
            if(bookingType.equalsIgnoreCase(Workspace.BOOKING_TYPE_ROOM)){
                bookingService.getMyBookings(APIBookingService.MyBookingsTimeFilter.PAST, APIBookingService.MyBookingsCategory.ROOM, this);
            }else {
                bookingService.getMyBookings(APIBookingService.MyBookingsTimeFilter.PAST, APIBookingService.MyBookingsCategory.DESK, this);
            }
        }
    }

    @Override
    public void apiBookingService_getMyBookingsSuccess(ArrayList<BookingInfo> bookingInfos) {
        // The response can arrive after the fragment is detached. Then getContext is null, and the
        // method returns before touching any views.
        if (getContext() == null) {
            return;
        }

        delayedSwipeRefresh.setRefreshing(false);

        // The old adapter and list are discarded so that no rows from an earlier load survive into
        // this one.
        if (adapter != null) {
            adapter = null;
        }
        displayList = null;
        displayList = new ArrayList<>();

        // Past bookings are sorted newest first (descending checkinTime). Every other mode is
        // sorted oldest first.
        if (bookingInfos != null && bookingInfos.size() > 0) {
            if (mode == BookingFilterMode.Past) {
                Collections.sort(bookingInfos, new Comparator<BookingInfo>() {
                    @Override
                    public int compare(BookingInfo o1, BookingInfo o2) {
                        return Integer.valueOf(o2.checkinTime).compareTo(o1.checkinTime);
                    }
                });
            } else {
                Collections.sort(bookingInfos, new Comparator<BookingInfo>() {
                    @Override
                    public int compare(BookingInfo o1, BookingInfo o2) {
                        return Integer.valueOf(o1.checkinTime).compareTo(o2.checkinTime);
                    }
                });
            }

            // Insert a month header whenever the year/month changes between consecutive bookings
            Calendar calendar = AppUtil.getCalendarInstance(getContext());
            // -1 can never equal a year*100+month key, so the first booking always gets a header.
            int lastNumericDate = -1;
            for (int idx = 0; idx < bookingInfos.size(); idx++) {
                BookingInfo bookingInfo = bookingInfos.get(idx);
                // checkinTime is in seconds, so it is multiplied by 1000L to give milliseconds in
                // long arithmetic.
                calendar.setTimeInMillis(bookingInfo.checkinTime * 1000L);
                // Multiplying the year by 100 keeps the zero-based month (0–11) in the last two
                // digits, so two bookings share a key only when both year and month match.
                int currNumericDate = calendar.get(Calendar.YEAR) * 100 + calendar.get(Calendar.MONTH);

                if (currNumericDate != lastNumericDate) {
                    // Because the list is sorted, each month's bookings are contiguous, and every
                    // month gets exactly one header ahead of its first booking.
                    displayList.add(AppUtil.dateStringMMMMYYYY(getContext(), bookingInfo.checkinTime));
                    lastNumericDate = currNumericDate;
                }

                displayList.add(bookingInfos.get(idx));
            }
            // An adapter is built only when bookings exist. Otherwise it stays null and the list
            // shows nothing.
            adapter = new BookingInfoAdapter(getContext(), displayList);
        }

        // The list is first cleared, then given the new adapter, which may be null.
        bookingInfoListView.setAdapter(null);
        bookingInfoListView.setAdapter(adapter);

        // The list is empty only when no bookings arrived, because each booking adds at least
        // itself to displayList.
        if (displayList.size() == 0) {
            fullsizeMessage.getView().setVisibility(View.VISIBLE);
            if (mode == BookingFilterMode.Past) {
                fullsizeMessage.setType(WarningMessageLayout.MessageType.NO_PAST_BOOKINGS);
            } else {
                // The active empty state also shows a make-a-booking button. Its action runs only
                // when the host activity is MyRoomBookingsActivity.
                fullsizeMessage.setType(WarningMessageLayout.MessageType.NO_ACTIVE_BOOKINGS,
                        getString(R.string.fullsizeMessageFragment_Make_a_booking), () -> {
                            if (getActivity() instanceof MyRoomBookingsActivity) {
                                ((MyRoomBookingsActivity) getActivity()).onCreateBookingClicked();
                            }
                        });
            }
        } else {
            fullsizeMessage.getView().setVisibility(View.GONE);
        }
    }

    @Override
    public void apiBookingService_getMyBookingFailed(int statusCode, String rawMessage, String userMessage) {
        // The same detach guard applies here. The list is then cleared and the message shown
        // without calling setType, so it keeps whatever type it was last given. displayList is
        // left unchanged.
        if (getContext() == null) {
            return;
        }

        delayedSwipeRefresh.setRefreshing(false);

        if (adapter != null) {
            adapter = null;
        }
        bookingInfoListView.setAdapter(null);
        fullsizeMessage.getView().setVisibility(View.VISIBLE);
    }

}
