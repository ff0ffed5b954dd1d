/*
 * Pairs each booking with the workspace whose id matches its wsId, and can pass through a Parcel.
 * toMap keeps insertion order, so firstBooking returns the earliest matched booking in input
 * order. writeToParcel stores keys and values as two separate lists. The Parcel constructor reads
 * both lists back and rebuilds the map by matching them again.
 */
package prilatia.net.optixapp.bookings.active

import android.os.Parcel
import android.os.Parcelable
import prilatia.net.optixapp.dataModels.BookingInfo
import prilatia.net.optixapp.dataModels.Workspace

class ActiveBookings(bookingsInfos: List<BookingInfo>, workspaces: List<Workspace>) : Parcelable {

    // Bookings without a matching workspace are left out
    val bookings: Map<BookingInfo, Workspace> = bookingsInfos
            .mapNotNull { info ->
                Workspace.getWorkspace(workspaces, info.wsId)?.let { info to it }
            }
            .toMap()

    constructor(parcel: Parcel) : this(parcel.createTypedArrayList(BookingInfo.CREATOR), parcel.createTypedArrayList(Workspace.CREATOR))

    fun numberOfBookings(): Int = bookings.size

    fun workspace(): Workspace
            = workspace(firstBooking())

    /**
     * This throws for any BookingInfo that is not a key of the map, including one that had no
     * matching workspace.
     */
    fun workspace(bookingInfo: BookingInfo): Workspace
            = bookings[bookingInfo] ?: throw NullPointerException("Please only use bookingInfo from bookings Map")


    /**
     * This throws NoSuchElementException when the map is empty, and so does workspace() with no
     * argument.
     */
    fun firstBooking(): BookingInfo = bookings.keys.first()

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeTypedList(bookings.keys.toList())
        parcel.writeTypedList(bookings.values.toList())
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<ActiveBookings> {
        override fun createFromParcel(parcel: Parcel): ActiveBookings {
            return ActiveBookings(parcel)
        }

        override fun newArray(size: Int): Array<ActiveBookings?> {
            return arrayOfNulls(size)
        }
    }
}
