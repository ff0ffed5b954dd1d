/*
 * Holds a beacon region's identifier, UUID, major and minor as plain strings, so regions from the
 * Estimote and AltBeacon libraries share one parcelable form. The factory functions convert each
 * library's region. The parcel constructor reads the four strings back in the order writeToParcel
 * writes them.
 */
package prilatia.net.optixapp.beacons.model

import android.os.Parcel
import android.os.Parcelable
import com.estimote.coresdk.observation.region.beacon.BeaconRegion
import com.google.gson.annotations.Expose
import org.altbeacon.beacon.Region

class RegionInfo(
        @Expose val identifier: String,
        @Expose val proximityUUID: String,
        @Expose val major: String,
        @Expose val minor: String) : Parcelable {

    companion object {

        @JvmField
        val CREATOR: Parcelable.Creator<RegionInfo> = object : Parcelable.Creator<RegionInfo> {
            override fun createFromParcel(source: Parcel): RegionInfo {
                return RegionInfo(source)
            }

            override fun newArray(size: Int): Array<RegionInfo?> {
                return arrayOfNulls(size)
            }
        }

        /**
         * Major and minor go through toInt before toString, so a numeric value of 5 is stored as
         * "5".
         */
        fun fromEstimoteRegion(region: BeaconRegion): RegionInfo {
            return RegionInfo(
                    region.identifier,
                    region.proximityUUID.toString(),
                    region.major.toInt().toString(),
                    region.minor.toInt().toString())
        }

        /**
         * Any null identifier or ID part becomes an empty string, so a region that matches any
         * major yields a major of "".
         */
        fun fromAltBeaconRegion(region: Region): RegionInfo {
            return RegionInfo(

                    region.uniqueId ?: "",
                    region.id1?.toString() ?: "",
                    region.id2?.toString() ?: "",
                    region.id3?.toString() ?: "")
        }

    }

    /**
     * Reads in the same order writeToParcel writes; reordering either side swaps fields, and
     * reading a null string throws NullPointerException.
     */
    protected constructor(p: Parcel) : this(
            p.readString()!!,
            p.readString()!!,
            p.readString()!!,
            p.readString()!!)

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(identifier)
        dest.writeString(proximityUUID)
        dest.writeString(major)
        dest.writeString(minor)
    }

    override fun toString(): String {
        return "RegionInfo{" +
                "identifier='" + identifier + '\'' +
                ", proximityUUID='" + proximityUUID + '\'' +
                ", major='" + major + '\'' +
                ", minor='" + minor + '\'' +
                '}'
    }

}
