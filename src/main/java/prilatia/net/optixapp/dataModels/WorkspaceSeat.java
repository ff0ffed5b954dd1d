/*
 * Models one seat of a workspace, read from a server JSON object and passed between components as
 * a Parcel, with the Parcel constructor reading fields in the order writeToParcel writes them.
 */
package prilatia.net.optixapp.dataModels;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

public class WorkspaceSeat implements Parcelable {
    public final int seatId;
    public final int label;//the alias seat number
    public final boolean available;
    public final String availableFrom;
    public final int maxDuration;

    public WorkspaceSeat(JSONObject json) {
        this.seatId = json.optInt("seat_id", -1);
        this.label = json.optInt("label", -1);
        this.available = json.optBoolean("available", false);
        // With no fallback given, a missing key yields an empty string.
        this.availableFrom = json.optString("available_from");
        this.maxDuration = json.optInt("max_duration", -1);
    }

    /**
     * The availability flag is read as a whole int, 1 meaning true, to match writeToParcel, so
     * both sides must keep this int and the same field order.
     */
    public WorkspaceSeat(Parcel in) {
        this.seatId = in.readInt();
        this.label = in.readInt();
        if (in.readInt() == 1)
            this.available = true;
        else
            this.available = false;
        this.availableFrom = in.readString();
        this.maxDuration = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(seatId);
        dest.writeInt(label);
        if (available)
            dest.writeInt(1);
        else
            dest.writeInt(0);
        dest.writeString(availableFrom);
        dest.writeInt(maxDuration);
    }

    /**
     * Used by Workspace when reading its seats list from a parcel.
     */
    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
        public WorkspaceSeat createFromParcel(Parcel in) {
            return new WorkspaceSeat(in);
        }

        public WorkspaceSeat[] newArray(int size) {
            return new WorkspaceSeat[size];
        }
    };
}
