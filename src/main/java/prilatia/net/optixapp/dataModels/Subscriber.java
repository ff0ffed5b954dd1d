/*
 * Holds one subscriber record with ids, start and end timestamps, name, surname and email. The
 * record is parsed from a JSON object or restored from a Parcel, and all fields are public and
 * mutable.
 */
package prilatia.net.optixapp.dataModels;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

public class Subscriber implements Parcelable {

    public int opId;
    public int peopleId;
    public int startTimestamp;
    public int endTimestamp;
    public int userId;
    public String name;
    public String surname;
    public String email;

    /**
     * Read order must mirror writeToParcel: the five ints first, then name, surname and email.
     */
    public Subscriber(Parcel parcel){
        this.opId = parcel.readInt();
        this.peopleId = parcel.readInt();
        this.startTimestamp = parcel.readInt();
        this.endTimestamp = parcel.readInt();
        this.userId = parcel.readInt();
        this.name = parcel.readString();
        this.surname = parcel.readString();
        this.email = parcel.readString();
    }

    /**
     * Missing numeric keys become -1, so -1 in any id or timestamp means the key was absent.
     * optString without a fallback gives "" for a missing name, surname or email.
     */
    public Subscriber(JSONObject json) {
        this.opId = json.optInt("op_id", -1);
        this.peopleId = json.optInt("people_id", -1);
        this.startTimestamp = json.optInt("start_timestamp", -1);
        this.endTimestamp = json.optInt("end_timestamp", -1);
        this.userId = json.optInt("user_id", -1);
        this.name = json.optString("name");
        this.surname = json.optString("surname");
        this.email = json.optString("email");

    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.opId);
        dest.writeInt(this.peopleId);
        dest.writeInt(this.startTimestamp);
        dest.writeInt(this.endTimestamp);
        dest.writeInt(this.userId);
        dest.writeString(this.name);
        dest.writeString(this.surname);
        dest.writeString(this.email);
    }

    public static final Parcelable.Creator CREATOR
            = new Parcelable.Creator() {
        public Subscriber createFromParcel(Parcel in) {
            return new Subscriber(in);
        }

        public Subscriber[] newArray(int size) {
            return new Subscriber[size];
        }
    };

}
