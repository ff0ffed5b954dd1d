/*
 * Carries the booking search filters (capacity, group capacity, hourly price and amenities). It is
 * parcelable so it can be passed between Android components, and Gson serializes it, using only
 * the exposed fields.
 */
package prilatia.net.optixapp.bookings.model

import android.annotation.SuppressLint
import android.os.Parcelable

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

import kotlinx.android.parcel.Parcelize

import prilatia.net.optixapp.dataModels.Amenity

@SuppressLint("ParcelCreator")
@Parcelize
data class FilterSettings(
    @Expose val capacity: List<Int>,
    @Expose @SerializedName("booking_group_capacity") val groupCapacity: List<Int>,
    @Expose val priceHour: List<Double>,
    @Expose val amenities: List<Amenity>
) : Parcelable
