/*
 * Declares the remote operations for bookings: reading, creating, updating and cancelling
 * bookings, answering invitations, pricing and plan checks, and searching workspace availability.
 * Almost every call returns an RxJava Single that carries one result or an error. The exception is
 * best-plan lookup, which returns a Flowable and can emit several plans. Times are passed as whole
 * seconds, with durations given separately rather than as end times.
 */
package prilatia.net.optixapp.bookings

import io.reactivex.Flowable
import io.reactivex.Single
import java.util.TimeZone
import prilatia.net.optixapp.api.APIBookingService
import prilatia.net.optixapp.bookings.model.BookingCosts
import prilatia.net.optixapp.bookings.model.BookingInfos
import prilatia.net.optixapp.bookings.model.ResourceAvailability
import prilatia.net.optixapp.dataModels.BookingInfo
import prilatia.net.optixapp.dataModels.BookingInfoWithUserInfo
import prilatia.net.optixapp.dataModels.Invoice
import prilatia.net.optixapp.dataModels.MemberPlan
import prilatia.net.optixapp.dataModels.Workspace

interface BookingsRemoteStorage {

    // Bookings CRUD

    fun getBooking(id: Int): Single<BookingInfo>

    /**
     * Results are narrowed by both a category and a time filter defined by the API service.
     */
    fun getBookings(category: APIBookingService.MyBookingsCategory,
                    timeFilter: APIBookingService.MyBookingsTimeFilter): Single<List<BookingInfo>>

    fun maybeBookingInvitation(bookingId: Int): Single<Boolean>

    /**
     * The time zone travels with the seconds timestamp, so the implementation gets both the
     * instant and the zone it should be read in.
     */
    fun getBookingsForWorkspace(workspaceId: Int, timestampInSeconds: Int, timeZone: TimeZone): Single<List<BookingInfoWithUserInfo>>

    /**
     * Takes the check-in and check-out seconds and a caller-supplied plan list, and streams the
     * chosen plans rather than a single result.
     */
    fun getBestMemberPlans(workspace: Workspace, checkinTime: Int, checkoutTime: Int, plans: ArrayList<MemberPlan>,
                           multiplier: Int): Flowable<MemberPlan>

    /**
     * Returns the costs for a candidate booking without creating it. Start time, booking id, plan
     * and best-plan flag may each be null, but the duration is always required.
     */
    fun validateBooking(workspacesIds: List<Int>,
                        startInSeconds: Int?,
                        bookingId: Int?,
                        durationInSecond: Int,
                        planId: Int?,
                        planType: MemberPlan.Type?,
                        useBestPlan: Int?): Single<BookingCosts>

    /**
     * Unlike validateBooking, the start time is required here and the duration is optional. The
     * result is BookingInfos, not a single booking.
     */
    fun createBooking(workspacesIds: List<Int>,
                      startInSeconds: Int,
                      durationInSecond: Int?,
                      planId: Int?,
                      planType: MemberPlan.Type?,
                      invoiceType: Invoice.Type?,
                      title: String?,
                      notes: String?,
                      participants: List<String>?,
                      skypeMeeting: Boolean?): Single<BookingInfos>

    /**
     * Every argument after bookingId defaults to null, so callers can pass by name only the values
     * they set. Kotlin does not let overriding implementations redeclare these defaults.
     */
    fun updateBooking(bookingId: Int,
                      startInSeconds: Int? = null,
                      durationInSecond: Int? = null,
                      endNow: Boolean? = null,
                      planId: Int? = null,
                      planType: MemberPlan.Type? = null,
                      title: String? = null,
                      notes: String? = null,
                      participants: List<String>? = null): Single<BookingInfos>

    fun acceptBookingInvitation(bookingId: Int): Single<Boolean>

    fun declineBookingInvitation(bookingId: Int): Single<Boolean>

    fun cancelBooking(bookingId: Int): Single<Boolean>

    // Availability

    fun getWorkspacesAvailability(organizationId: Int, venueId: Int, bookingType: String, fromInSeconds: Int, toInSeconds: Int,
                                  durationInSeconds: Int? = null, capacity: Int? = null, groupId: Int? = null, wsId: Int? = null,
                                  amenities: ArrayList<Int>? = null, lowHourlyPrice: Int? = null, highHourlyPrice: Int? = null,
                                  searchTitle: String? = null, onlyFavorite: Boolean? = null): Single<List<ResourceAvailability>>

}
