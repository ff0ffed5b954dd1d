/*
 * Describes one floor plan of a venue: its ids, name, width, image file name and URL, and the
 * beacons placed on it. Gson fills the exposed fields from JSON keys such as floorplan_id. The
 * Parcelable part lets the object travel between Android components by writing and reading the
 * fields in one fixed order.
 */
package prilatia.net.optixapp.beacons.floorPlan;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

import prilatia.net.optixapp.dataModels.DashboardBeacon;

public class FloorPlan implements Parcelable {

    @Expose
    @SerializedName("floorplan_id")
    public final int floorPlanId;
    @Expose
    @SerializedName("venue_id")
    public final int venueId;
    @Expose
    @SerializedName("name")
    public final String name;
    @Expose
    @SerializedName("width")
    public final int width;
    @Expose
    @SerializedName("filename")
    public final String fileName;
    @Expose
    @SerializedName("url")
    public final String fileUrl;
    @Expose
    @SerializedName("beacons")
    public final List<DashboardBeacon> beacons;

    public FloorPlan(int floorPlanId, int venueId, String name, int width, String fileName, String fileUrl) {
        this.floorPlanId = floorPlanId;
        this.venueId = venueId;
        this.name = name;
        this.width = width;
        this.fileName = fileName;
        this.fileUrl = fileUrl;
        // Plans built directly start with no beacons, in a mutable list that beacons can be added
        // to later.
        this.beacons = new ArrayList<>();
    }

    public FloorPlan(Parcel in) {
        // Reads must follow the order of writeToParcel exactly; reordering either side shifts
        // every later field.
        floorPlanId = in.readInt();
        venueId = in.readInt();
        name = in.readString();
        width = in.readInt();
        fileName = in.readString();
        fileUrl = in.readString();
        beacons = new ArrayList<>();
        in.readTypedList(beacons, DashboardBeacon.CREATOR);
    }

    @Override
    public int describeContents() {
        // Zero flags that the parcel carries no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(floorPlanId);
        dest.writeInt(venueId);
        dest.writeString(name);
        dest.writeInt(width);
        dest.writeString(fileName);
        dest.writeString(fileUrl);
        dest.writeTypedList(beacons);
    }

    /**
     * Android looks up this public static CREATOR by name when unparcelling a FloorPlan.
     */
    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
        @Override
        public FloorPlan createFromParcel(Parcel in) {
            return new FloorPlan(in);
        }

        @Override
        public FloorPlan[] newArray(int size) {
            return new FloorPlan[size];
        }
    };
}
