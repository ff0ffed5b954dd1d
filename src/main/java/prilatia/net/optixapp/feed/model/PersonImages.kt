/*
 * Holds an author's image URLs at three sizes plus an integer has_image flag, parsed by Gson and
 * Parcelable so it can travel inside Person; each URL is nullable and defaults to empty.
 */
package prilatia.net.optixapp.feed.model

import android.annotation.SuppressLint
import android.os.Parcelable

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

import kotlinx.android.parcel.Parcelize

@SuppressLint("ParcelCreator")
@Parcelize
data class PersonImages(
    @SerializedName("has_image") @Expose val hasImage: Int,
    @SerializedName("thumb") @Expose val thumb: String? = "",
    @SerializedName("circle") @Expose val circle: String? = "",
    @SerializedName("large") @Expose val large: String? = "") : Parcelable
