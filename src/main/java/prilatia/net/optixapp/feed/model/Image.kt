/*
 * A Parcelable image with width and height kept as strings that default to "0"; Gson fills only
 * its exposed fields.
 */
package prilatia.net.optixapp.feed.model

import android.annotation.SuppressLint
import android.os.Parcelable

import com.google.gson.annotations.Expose

import kotlinx.android.parcel.Parcelize

@Parcelize @SuppressLint("ParcelCreator")
data class Image(
    @field:Expose val width: String? = "0",
    @field:Expose val height: String? = "0",
    @field:Expose val url: String = ""
) : Parcelable
