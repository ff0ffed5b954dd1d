/*
 * Holds a check-in record's ids, timestamps and checked-in flag, and moves it between components
 * as a Parcelable. The flag is written as an int, and the Parcel constructor reads the fields back
 * in the same order writeToParcel writes them.
 */
package prilatia.net.optixapp.dataModels;

import android.os.Parcel;
import android.os.Parcelable;

@Deprecated
public class CheckinStatus implements  Parcelable{

	public int checkinId = 0;
	public int userId = 0;
	public long checkinTimestamp = 0;
	public long checkoutTimestamp = 0;
	public boolean checkedin = false;

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(checkinId);
		dest.writeInt(userId);
		dest.writeLong(checkinTimestamp);
		dest.writeLong(checkoutTimestamp);
		// The boolean is stored as the int 1 or 0.
		if (checkedin) dest.writeInt(1);
		else  dest.writeInt(0);
	}

	public static final Parcelable.Creator CREATOR
			= new Parcelable.Creator() {
		public CheckinStatus createFromParcel(Parcel in) {
			return new CheckinStatus(in);
		}

		public CheckinStatus[] newArray(int size) {
			return new CheckinStatus[size];
		}
	};

	// constructor (with help from a Parcel)
	public CheckinStatus(Parcel in) {
		checkinId = in.readInt();
		userId = in.readInt();
		checkinTimestamp = in.readLong();
		checkoutTimestamp = in.readLong();
		int i = in.readInt();
		// Only 1 reads back as true; any other value reads as false.
		if (i == 1) checkedin = true;
		else checkedin = false;
	}

	/**
	 * Only the id is set; the other fields keep their zero and false defaults.
	 */
	public CheckinStatus(int id) { checkinId = id;
	}
}
