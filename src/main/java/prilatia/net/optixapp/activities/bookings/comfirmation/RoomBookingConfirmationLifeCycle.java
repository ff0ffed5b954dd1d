/*
 * Contract between the confirmation activity and its view model. View lists the callbacks the
 * model makes into the screen, and ViewModel lists the state and actions the screen drives: title,
 * notes, invitees, payment method, validation and booking creation. Both extend the shared
 * Lifecycle types.
 */
package prilatia.net.optixapp.activities.bookings.comfirmation;

import java.util.ArrayList;

import prilatia.net.optixapp.activities.bookings.comfirmation.contacts.ContactItem;
import prilatia.net.optixapp.bookings.model.BookingPaymentMethod;
import prilatia.net.optixapp.dataModels.BookingCost;
import prilatia.net.optixapp.dataModels.BookingInfo;
import prilatia.net.optixapp.utilities.Lifecycle;
import prilatia.net.optixapp.venue.venueLocation.VenueLocation;

public interface RoomBookingConfirmationLifeCycle {

  interface View extends Lifecycle.View {

    void buildLayout();

    void showRefreshing(boolean refreshing, boolean animated);

    void onBookingCreated(BookingInfo bookingInfo);

    void showError(Throwable error);

    void onBookingValidated();

    void showScreenTitle(String venueName);

    void showLocationInfo(VenueLocation location);
  }

  interface ViewModel extends Lifecycle.ViewModel {

    BookingCost getBookingConfirmationInfo();

    String getBookingTitle();
    String getBookingNotes();

    void setBookingTitle(String title);
    void setBookingNotes(String notes);

    /**
     * The activity sends this list to the invitee picker as the preselected contacts.
     */
    ArrayList<ContactItem> getCurrentInvitees();
    void addToCurrentInvitees(ContactItem contact);
    void clearCurrentInvitees();

    /**
     * Takes a boxed Boolean; the activity passes its createSkypeMeeting flag.
     */
    void createRoomBooking(Boolean createSkypeMeeting);

    BookingPaymentMethod getSelectedBookingPaymentMethod();

    void validateBooking();

    void setSelectedPaymentMethod(BookingPaymentMethod bookingPaymentMethod);
  }
}
