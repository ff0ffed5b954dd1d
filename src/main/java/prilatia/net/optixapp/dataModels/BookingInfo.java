/*
 * Holds one booking as parsed from a server JSON object and carries it between Android components
 * as a Parcelable. The JSON constructor fills every field and swaps missing keys for defaults such
 * as -1, an empty string or a no-plan marker. writeToParcel and the Parcel constructor must read
 * and write the same fields in the same order. addChildrenBooking turns a booking into a group:
 * the first call stores a snapshot of the booking itself, and each call adds the new booking's
 * costs and plan credit to this object's totals.
 */
package prilatia.net.optixapp.dataModels;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;

import prilatia.net.optixapp.utilities.AppUtil;
import prilatia.net.optixapp.venue.venueLocation.VenueLocation;

import timber.log.Timber;

public class BookingInfo implements  Parcelable{

	public final int bookingId;
	public final String bookingType;
	public String bookingTitle;
	public String notes;
	public int userId;
	public int wsId;
	public String wsName;
	/**
	 * Stored in seconds, while the JSON gives hours; read it through durationAs.
	 */
	private int durationInSeconds;
	public int checkinTime;
	public int checkoutTime;
	public int endedTime;
	public float costTotal;
	public float costTotalLocal;
	public float costTax;
	public int planId;
	public String planName;
	public MemberPlan.Type planType;
	public float planCreditUsed;
	public String skypeUrl;
	public String skypeTollNumber;
	public String skypeTollFreeNumber;
	public String skypePassCode;

	public ArrayList<Participant> participants;

	public String wsImageUrl;
	public float maximumBooking;

	public MemberPlan usedPlan;
	public boolean isNotPendingOwner;
	public int ownerStatus;


	/**
	 * Set to true by the first addChildrenBooking call; it is written to the parcel so that
	 * reading it back can tell a group from a single booking.
	 */
	private boolean hasChildrenBookings = false;
	public ArrayList<BookingInfo> childrenBookings;

	/**
	 * Not written to the parcel, so any copy made by parcelling, including the snapshot in
	 * addChildrenBooking, starts with no cached image.
	 */
	public Bitmap wsImageCache = null;   //a cached workspace image

	/**
	 * Converts by float division. For example, 5400 seconds gives 90 minutes or 1.5 hours; any
	 * other unit, such as milliseconds, throws.
	 */
	public float durationAs(TimeUnit unit) {
		if (TimeUnit.SECONDS == unit) return durationInSeconds;
		if (TimeUnit.MINUTES == unit) return durationInSeconds /60f;
		if (TimeUnit.HOURS == unit) return durationInSeconds /3600f;
		throw new IllegalArgumentException("Only supports seconds, minutes and hours");
	}

	/**
	 * Calling this twice with the same booking adds its costs twice, because nothing checks for
	 * duplicates.
	 */
	public void addChildrenBooking (BookingInfo binfo){
		// if there is no children booking already put current booking in children to have identical list
		if (!hasChildrenBookings) {
			// A parcel round trip makes a separate copy of this booking before any totals change,
			// so the first list entry keeps its own cost. The copy is written with the flag still
			// false, so its childrenBookings reads back as null.
			Parcel parcel = Parcel.obtain();
			writeToParcel(parcel, 0);
			parcel.setDataPosition(0);
			BookingInfo thisBooking  = CREATOR.createFromParcel(parcel);
			parcel.recycle();
			hasChildrenBookings=true;
			childrenBookings = new ArrayList<>();
			childrenBookings.add(thisBooking);
		}

		childrenBookings.add(binfo);
		// Totals build up on this object. For example, a booking costing 10 that gains a child
		// costing 5 ends with costTotal 15 and the list [copy at 10, child at 5].
		costTotal += binfo.costTotal;
		costTotalLocal += binfo.costTotalLocal;
		costTax +=binfo.costTax;
		planCreditUsed += binfo.planCreditUsed;
	}

	///returns the used plan with credit, discount, price and unit taken from the access matching binfo.planId
	public static MemberPlan returnAccessPlanInstead (BookingInfo binfo){
		// returnPlan is the same object as binfo.usedPlan, so the fields set below change the
		// booking's own plan; if usedPlan is null, null is returned.
		MemberPlan returnPlan = binfo.usedPlan;
		Access myD = null;
		if (binfo.usedPlan != null) {
			// Every access with a matching planId overwrites myD, so the last match in the list is
			// the one used.
			for (Access d : binfo.usedPlan.accessArrayList) {
				if (d.planId == binfo.planId) { //the same plan id's
					if (d.usages.size()>0){
						Usage e = d.usages.get(0);
			}
					myD = d;
		}}}
		if (myD != null){
			returnPlan.credit = myD.credit;
			returnPlan.memberDiscount = myD.memberDiscount;
			returnPlan.price = myD.price;
			// Days maps to DAY and Hours maps to HOUR; any other unit falls back to MONEY.
			if (myD.unit == Access.CreditUnit.Days) returnPlan.creditUnit = MemberPlan.CreditUnit.DAY;
			else if (myD.unit == Access.CreditUnit.Hours) returnPlan.creditUnit = MemberPlan.CreditUnit.HOUR;
			else returnPlan.creditUnit= MemberPlan.CreditUnit.MONEY;
		}

		return returnPlan;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Finds the venue timezone from the workspace id, turns the check-in and check-out timestamps
	 * into day minutes in that zone, and joins them as "start - end". Check-out goes through
	 * getDayMinutesWithHour0As24 instead of getDayMinutes.
	 */
	public String getBookingTimeString(Context context){
		TimeZone responseTimeZone = AppUtil.getVenueTimezone(context,
				VenueLocation.getLocationFromWorkspaceId(wsId));

		String startTime = AppUtil.timeString(context,AppUtil.getDayMinutes(context,
				checkinTime, responseTimeZone));
		String checkoutTimeStr = AppUtil.timeString(context,AppUtil.getDayMinutesWithHour0As24(
				context, checkoutTime, responseTimeZone));
		String times = startTime + " - " + checkoutTimeStr;

		return times;
	}

	/**
	 * participants is copied into a new list, so a null argument throws. The booking starts with
	 * an empty child list and is not a group.
	 */
	public BookingInfo( int bookingId, String bookingType, String bookingTitle, String notes,
						int userId, int wsId, String wsName, int durationInSeconds, int checkinTime,
						int checkoutTime, int endedTime, float costTotal, float costTotalLocal,
						float costTax, int planId, String planName,
						MemberPlan.Type planType, float planCreditUsed, String skypeUrl, String
				skypeTollNumber, String skypeTollFreeNumber, String skypePassCode,
						List<Participant> participants, String wsImageUrl, float maximumBooking,
						MemberPlan usedPlan, boolean isNotPendingOwner, int ownerStatus) {
		this.bookingId = bookingId;
		this.bookingType = bookingType;
		this.bookingTitle = bookingTitle;
		this.notes = notes;
		this.userId = userId;
		this.wsId = wsId;
		this.wsName = wsName;
		this.durationInSeconds = durationInSeconds;
		this.checkinTime = checkinTime;
		this.checkoutTime = checkoutTime;
		this.endedTime = endedTime;
		this.costTotal = costTotal;
		this.costTotalLocal = costTotalLocal;
		this.costTax = costTax;
		this.planId = planId;
		this.planName = planName;
		this.planType = planType;
		this.planCreditUsed = planCreditUsed;
		this.skypeUrl = skypeUrl;
		this.skypeTollNumber = skypeTollNumber ;
		this.skypeTollFreeNumber = skypeTollFreeNumber;
		this.skypePassCode = skypePassCode;
		this.participants = new ArrayList<Participant>(participants);
		this.wsImageUrl = wsImageUrl;
		this.maximumBooking =  maximumBooking;
		this.usedPlan = usedPlan;
		this.isNotPendingOwner = isNotPendingOwner;
		this.ownerStatus = ownerStatus;

		this.hasChildrenBookings = false;
		this.childrenBookings = new ArrayList<>();
	}

	/**
	 * The order here must match BookingInfo(Parcel) field for field; a change to one side without
	 * the other shifts every value read after it.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {

		dest.writeInt(bookingId);
		dest.writeString(bookingType);
		dest.writeString(bookingTitle);
		dest.writeString(notes);
		dest.writeFloat(maximumBooking);
		// The flag goes first, then the child list, which is written as a typed list by calling
		// writeToParcel on each child in turn.
		dest.writeByte( (byte) (hasChildrenBookings ? 1 : 0));
		dest.writeTypedList( this.childrenBookings);
		dest.writeInt(userId);
		dest.writeInt(wsId);
		dest.writeString(wsName);
		dest.writeInt(durationInSeconds);
		dest.writeInt(checkinTime);
		dest.writeInt(checkoutTime);
		dest.writeInt(endedTime);
		dest.writeFloat(costTotal);
		dest.writeFloat(costTotalLocal);
		dest.writeFloat(costTax);
		dest.writeString(planName);
		dest.writeInt(planId);
		// planType must not be null here, since name() is called on it; the reading side turns the
		// name back into the enum with valueOf.
		dest.writeString(planType.name());
		dest.writeFloat(planCreditUsed);
		dest.writeTypedList(participants);
		dest.writeString(wsImageUrl);
		dest.writeParcelable(usedPlan, flags);
		dest.writeString(skypeUrl);
		dest.writeString(skypeTollNumber);
		dest.writeString(skypeTollFreeNumber);
		dest.writeString(skypePassCode);
		dest.writeByte(isNotPendingOwner?(byte)1:0);
		dest.writeInt(ownerStatus);
	}


	public static final Parcelable.Creator<BookingInfo> CREATOR
			= new Parcelable.Creator<BookingInfo>() {
		@Override
		public BookingInfo createFromParcel(Parcel in) {
			return new BookingInfo(in);
		}

		@Override
		public BookingInfo[] newArray(int size) {
			return new BookingInfo[size];
		}
	};

	public BookingInfo(Parcel source) {
		bookingId = source.readInt();
		bookingType = source.readString();
		bookingTitle = source.readString();
		notes = source.readString();
		maximumBooking = source.readFloat();
		// The child list is always read so the parcel position stays in step. It is then dropped
		// to null when the flag is false, so a single booking that has been parcelled has null
		// childrenBookings instead of an empty list.
		hasChildrenBookings = (source.readByte() == 1);
		childrenBookings = new ArrayList<BookingInfo>();
		source.readTypedList( childrenBookings, BookingInfo.CREATOR);
		if (!hasChildrenBookings) childrenBookings= null;
		userId = source.readInt();
		wsId = source.readInt();
		wsName = source.readString();
		durationInSeconds = source.readInt();
		checkinTime = source.readInt();
		checkoutTime = source.readInt();
		endedTime = source.readInt();
		costTotal = source.readFloat();
		costTotalLocal = source.readFloat();
		costTax = source.readFloat();
		planName = source.readString();
		planId = source.readInt();
		planType = MemberPlan.Type.valueOf(source.readString() );
		planCreditUsed = source.readFloat();
		participants = new ArrayList<Participant>();
		source.readTypedList(participants, Participant.CREATOR);
		wsImageUrl = source.readString();
		// MemberPlan's class loader is passed so the nested Parcelable can be rebuilt.
		usedPlan = source.readParcelable(MemberPlan.class.getClassLoader());
		skypeUrl = source.readString();
		skypeTollNumber = source.readString();
		skypeTollFreeNumber = source.readString();
		skypePassCode = source.readString();
		isNotPendingOwner = (source.readByte() == 1);
		ownerStatus = source.readInt();
	}

	/**
	 * Each top-level and nested key is optional, and each field falls back to a default when its
	 * key is missing.
	 */
	public BookingInfo(JSONObject json) {

		this.bookingId = json.optInt("booking_id", -1);
		this.bookingTitle = json.optString("title", "");
		if (bookingTitle.compareTo("null") == 0)
			bookingTitle = ""; //a missing title can come back as the string "null"
		this.notes = json.optString("body", "");
		if (notes.compareTo("null") == 0) notes = "";
		this.userId = json.optInt("user_id", -1);
		this.wsId = json.optInt("ws_id", -1);
		this.wsName = json.optString("ws_name", "");
		// duration is given in hours and stored as whole seconds. For example, 1.5 becomes 5400,
		// and any fraction of a second is cut off by the int cast.
		this.durationInSeconds = (int) (json.optDouble("duration", 0) * 3600f);
		this.checkinTime = json.optInt("check_in_timestamp", -1);
		this.checkoutTime = json.optInt("check_out_timestamp", -1);
		this.endedTime = json.optInt("ended", -1);

		JSONObject planObj = json.optJSONObject("plan");
		// Without a plan object, the plan fields take no-plan defaults and planId is -1.
		if (planObj == null) {
			planName = "";
			planId = -1;
			planType = MemberPlan.Type.NO_PLAN;
			planCreditUsed = 0;
		} else {
			planName = planObj.optString("name", "");
			planId = planObj.optInt("plan_id", -1);
			planType = MemberPlan.getPlanType(planObj.optString("type", ""));
			planCreditUsed = (float) planObj.optDouble("credit_used", 0);
		}

		participants = new ArrayList<Participant>();
		JSONArray usersObj = json.optJSONArray("participants");
		if (usersObj != null) {
			for (int i = 0; i < usersObj.length(); i++) {
				JSONObject user = usersObj.optJSONObject(i);
				if (user != null) {
					int id = user.optInt("user_id", -1);
					Participant part = new Participant(id);
					part.firstname = user.optString("name", "");
					part.lastname = user.optString("surname", "");
					part.email = user.optString("email", "");

					//invitation status
					int status = user.optInt("status", -1);
					// Only the codes 2, 3 and 4 are mapped; any other value, including a missing
					// status (-1), becomes UNKNOWN.
					if (status == 2) part.invitationStatus =
							Participant.InvitationStatus.ATTENDING;
					else if (status == 3) part.invitationStatus =
							Participant.InvitationStatus.NOT_ATTENDING;
					else if (status == 4) part.invitationStatus =
							Participant.InvitationStatus.MAYBE;
					else part.invitationStatus = Participant.InvitationStatus.UNKNOWN;
					part.invitationStatusMsg = user.optString("status_text", "");  //full status message

					//image
					JSONObject partImg = user.optJSONObject("image");
					if (partImg == null) {
						part.imagePath ="";
						part.imageLgPath ="";
						part.imageThumbPath ="";
						part.imageXLargePath ="";
					} else {
						part.imageThumbPath = partImg.optString("thumb","");
						part.imageXLargePath = partImg.optString("xlarge","");
						// imagePath reuses the thumb path and imageLgPath reuses the xlarge path.
						part.imagePath = part.imageThumbPath;
						part.imageLgPath =  part.imageXLargePath;
					}

					participants.add(part);
				}
			}
		}

		JSONObject totalsObj = json.optJSONObject("totals");
		// Without a totals object, tax is 0 and the total comes from the top-level "total" key.
		// Inside totals, the keys are capitalised as "Tax" and "Total".
		if (totalsObj == null) {
			costTax = 0;
			costTotal = (float) json.optDouble("total", 0);
		} else {
			costTax = (float)totalsObj.optDouble("Tax", 0);
			costTotal = (float)totalsObj.optDouble("Total", 0);
		}
		costTotalLocal = (float) json.optDouble("total_local", 0);

		// With no default given, org.json returns an empty string when the key is missing.
		wsImageUrl = json.optString("image_large");

		// If MemberPlan parsing throws, the error is logged and usedPlan stays null.
		try {
			JSONObject planSubs = json.optJSONObject("plan_subscription");
			if (planSubs != null) {
				usedPlan = new MemberPlan(planSubs);
				//take the member discount from the matching access
				for (Access acc : usedPlan.accessArrayList) {
					if (acc.planId == planId) //found the correct Access
					{
						usedPlan.memberDiscount = acc.memberDiscount;
				}}

				} //else usedPlan stays null
		} catch (Exception exc) {
			Timber.e(exc);
		}

		JSONObject ws = json.optJSONObject("workspace");
		if (ws == null) {
			this.bookingType = Workspace.BOOKING_TYPE_DESK;
			this.maximumBooking = 0;
		} else {
			String realType = ws.optString("booked_as", "");
			// Only "room", in any letter case, gives the room type; every other value, and a
			// missing workspace object, gives the desk type.
			if (realType.equalsIgnoreCase("room"))
				this.bookingType = Workspace.BOOKING_TYPE_ROOM;
			else if (realType.equalsIgnoreCase("desk"))
				this.bookingType = Workspace.BOOKING_TYPE_DESK;
			else this.bookingType = Workspace.BOOKING_TYPE_DESK;

			this.maximumBooking = (float) ws.optDouble("maximum_booking", 0);

		}


		JSONObject skypeObj = json.optJSONObject("online_meeting");
		if (skypeObj == null) {
			skypeUrl = "";
			skypePassCode = "";
			skypeTollNumber = "";
			skypeTollFreeNumber = "";
		} else {
			skypeUrl = skypeObj.optString("join_url", "");
			skypeTollNumber = skypeObj.optString("toll_number", "");
			skypeTollFreeNumber = skypeObj.optString("toll_free_number", "");
			skypePassCode = skypeObj.optString("pass_code", "");
		}

		JSONObject invObj = json.optJSONObject("invitation");
		// Without an invitation object, the owner counts as pending and isNotPendingOwner is
		// false.
		if (invObj == null) {
			isNotPendingOwner = false;
			ownerStatus = Participant.INVITATION_STATUS_PENDING;
		} else {
			isNotPendingOwner = invObj.optBoolean("isNotPendingOwner", false);
			ownerStatus = invObj.optInt("status", Participant.INVITATION_STATUS_PENDING);
		}
	}
}
