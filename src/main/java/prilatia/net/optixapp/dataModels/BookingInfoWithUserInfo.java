/*
 * Holds a booking together with the booking user's name, image and ids, filled either from a
 * server JSON object or field by field, and moves it between components as a Parcelable. Every
 * field is final and set once by one of three constructors. The Parcel constructor reads the
 * fields back in exactly the order writeToParcel writes them.
 */
package prilatia.net.optixapp.dataModels;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

public class BookingInfoWithUserInfo implements  Parcelable {

	public final int bookingId;
	public final String bookingTitle;
	public final int wsId;
	public final String wsName;
	public final int checkinTime;
	public final int checkoutTime;
	public final int userId;
	public final int memberId;
	public final String userFirstname;
	public final String userLastname;
	public final String userImagePath;
	public final int planId;

	/**
	 * The workspace id and name come from the nested "workspace" object; when that object is
	 * missing they fall back to -1 and an empty string.
	 */
	public BookingInfoWithUserInfo(JSONObject json) {    //constructor
		bookingId = json.optInt("booking_id", -1);
		bookingTitle = json.optString("title", "");

		JSONObject ws = json.optJSONObject("workspace");
		if (ws == null) {
			wsId = -1;
			wsName = "";
		} else {
			wsId = ws.optInt("ws_id", -1);
			wsName = ws.optString("name", "");
		}

		checkinTime = json.optInt("check_in_timestamp", -1);
		checkoutTime = json.optInt("check_out_timestamp", -1);

		// No default is given here, so org.json returns 0 for a missing user_id or member_id,
		// while the other ids fall back to -1.
		userId = json.optInt("user_id");
		memberId = json.optInt("member_id");
		userFirstname = json.optString("user_name", "");
		userLastname = json.optString("user_surname", "");
		userImagePath = json.optString("user_image", "");
		planId = json.optInt("plan_id", -1);
	}

		public BookingInfoWithUserInfo(int bookingId, String bookingTitle, int wsId, String wsName,
									   int checkinTime, int checkoutTime, int userId, int memberId,
									   String userFirstname, String userLastname,
									   String userImagePath, int planId) {
		this.bookingId = bookingId;
		this.bookingTitle = bookingTitle;
		this.wsId = wsId;
		this.wsName = wsName;
		this.checkinTime = checkinTime;
		this.checkoutTime = checkoutTime;
		this.userId = userId;
		this.memberId = memberId;
		this.userFirstname = userFirstname;
		this.userLastname = userLastname;
		this.userImagePath = userImagePath;
		this.planId = planId;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * The order must match BookingInfoWithUserInfo(Parcel) exactly, since each read takes the next
	 * value in the parcel.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(bookingId);
		dest.writeString(bookingTitle);
		dest.writeInt(wsId);
		dest.writeString(wsName);
		dest.writeInt(checkinTime);
		dest.writeInt(checkoutTime);
		dest.writeInt(userId);
		dest.writeInt(memberId);
		dest.writeString(userFirstname);
		dest.writeString(userLastname);
		dest.writeString(userImagePath);
		dest.writeInt(planId);
	}

	/**
	 * This Creator has no type parameter, so callers reading it through the raw type must cast the
	 * result.
	 */
	public static final Parcelable.Creator CREATOR
			= new Parcelable.Creator() {
		public BookingInfoWithUserInfo createFromParcel(Parcel in) {
			return new BookingInfoWithUserInfo(in);
		}
		public BookingInfoWithUserInfo[] newArray(int size) {
			return new BookingInfoWithUserInfo[size];
		}
	};

	// constructor (with help from a Parcel)
	public BookingInfoWithUserInfo(Parcel in) {
		bookingId = in.readInt();
		bookingTitle = in.readString();
		wsId = in.readInt();
		wsName = in.readString();
		checkinTime = in.readInt();
		checkoutTime = in.readInt();
		userId = in.readInt();
		memberId = in.readInt();
		userFirstname = in.readString();
		userLastname = in.readString();
		userImagePath = in.readString();
		planId = in.readInt();
	}
}
