/*
 * A Parcelable place filled by Gson, holding a name, a height kept as a string, and a nested
 * Address.
 */
package prilatia.net.optixapp.feed.model

import android.annotation.SuppressLint
import android.os.Parcelable

import com.google.gson.annotations.Expose

import kotlinx.android.parcel.Parcelize

@Parcelize @SuppressLint("ParcelCreator")
data class Location(
    @field:Expose val name: String,
    @field:Expose val height: String,
    @field:Expose val address : Address
) : Parcelable
