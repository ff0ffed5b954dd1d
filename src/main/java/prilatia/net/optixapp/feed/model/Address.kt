/*
 * Postal address in four string parts, exposed to Gson and made Parcelable by @Parcelize, which is
 * why the ParcelCreator lint is suppressed.
 */
package prilatia.net.optixapp.feed.model

import android.annotation.SuppressLint
import android.os.Parcelable

import com.google.gson.annotations.Expose

import kotlinx.android.parcel.Parcelize

@SuppressLint("ParcelCreator")
@Parcelize
data class Address(@Expose val streetAddress: String, @Expose val addressLocality: String,
    @Expose val addressRegion: String, @Expose val addressCountry: String) : Parcelable {
}
