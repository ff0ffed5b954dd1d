/*
 * Holds one directory member's profile and presence, filled from JSON through the Gson field
 * annotations, from a database row, from a Parcel, or directly through the public constructor. The
 * database path is symmetric: toPairs writes the same eleven column names that the Cursor
 * constructor reads. Presence and images are not stored in that row, so a member rebuilt from the
 * database always has an empty-status presence and no images. The nested Presence and Location
 * types travel inside the member's Parcel. Equality and hashing go by user id alone, while sorting
 * goes by name.
 */
package prilatia.net.optixapp.connect.directory;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import prilatia.net.optixapp.dataModels.Image;
import prilatia.net.optixapp.utilities.AppUtil;

/**
 * Model class for member item
 */
public final class Member implements Parcelable, Comparable<Member> {
	public static final String MEMBER_STATE_AWAY = "away";
	public static final String MEMBER_STATE_IN_VENUE = "in_venue";
	public static final String MEMBER_STATE_IN_LOCATION = "in_location";
	public static final String MEMBER_STATE_UNKNOWN = "unknown";

	/**
	 * Status string plus an optional Location; the location is null unless it was filled from JSON
	 * or a Parcel.
	 */
	public static final class Presence implements Parcelable {
		public static final Creator<Presence> CREATOR = new Creator<Presence>() {
			@Override public Presence createFromParcel(Parcel in) { return new Presence(in); }
			@Override public Presence[] newArray(int size) { return new Presence[size]; }
		};

		//region fields
		@Expose
		public final String status;
		@Expose
		public Location location;
		//endregion

		public Presence(String state) {
			this.status = state;
			this.location = null;
		}

		/**
		 * Reads status then location, the same order writeToParcel uses; a null location written
		 * with writeParcelable reads back as null.
		 */
		protected Presence(Parcel in) {
			status = in.readString();
			location = in.readParcelable(Location.class.getClassLoader());
		}

		//region parcelable implementation
		@Override
		public int describeContents() { return 0; }

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			dest.writeString(status);
			dest.writeParcelable(location, flags);
		}
		//endregion
	}

	/**
	 * Location id and display name, both fixed once built.
	 */
	public static final class Location implements Parcelable {
		public static final Creator<Location> CREATOR = new Creator<Location>() {
			@Override public Location createFromParcel(Parcel in) { return new Location(in); }
			@Override public Location[] newArray(int size) { return new Location[size]; }
		};

		//region fields
		@Expose
		public final int id;
		@Expose
		public final String name;
		//endregion

		public Location(int id, String name) {
			this.id = id;
			this.name = name;
		}

		/**
		 * Reads the int id before the name, matching writeToParcel below.
		 */
		protected Location(Parcel in) {
			id = in.readInt();
			name = in.readString();
		}

		//region parcelable implementation
		@Override
		public int describeContents() { return 0; }

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			dest.writeInt(id);
			dest.writeString(name);
		}
		//endregion
	}

	/**
	 * Android calls this to rebuild a Member from a Parcel through the protected Parcel
	 * constructor.
	 */
	public static final Creator<Member> CREATOR = new Creator<Member>() {
		@Override
		public Member createFromParcel(Parcel in) {
			return new Member(in);
		}

		@Override
		public Member[] newArray(int size) {
			return new Member[size];
		}
	};
	//region fields
	@SerializedName("member_id")
	@Expose
	private final int memberId;
	@SerializedName("user_id")
	@Expose
	private final int userId;
	@Expose
	private final String name;
	@Expose
	private final String surname;
	@Expose
	private final String email;
	@SerializedName("image")
	@Expose
	private final String imageUrl;
	@Expose
	private final String status;
	@Expose
	private final String type;
	@Expose
	private final String profession;
	@Expose
	private final String company;
	@Expose
	private final String title;
	/**
	 * Nested image set from the "images" JSON key; it stays null for members built by the two
	 * public constructors, and getImageUrl falls back to its large URL.
	 */
	@Expose
	@SerializedName("images")
	private Image images;
	@Expose
	private final Presence presence;
	//endregion

	//region constructors
	public Member(int memberId, int userId, String name, String surname, String email, String imageUrl,
				  String status, String type, String profession, String company, String title) {
		this.memberId = memberId;
		this.userId = userId;
		this.name = name;
		this.surname = surname;
		this.email = email;
		this.imageUrl = imageUrl;
		this.status = status;
		this.type = type;
		this.profession = profession;
		this.company = company;
		this.title = title;
		// Starts presence with an empty status and no location, so a member built this way never
		// has a null presence.
		this.presence = new Presence("");
		this.images = null;
	}

	/**
	 * Expects every one of the eleven columns that toPairs writes, looked up by name, so column
	 * order in the query does not matter.
	 */
	public Member(Cursor c) {
		memberId = c.getInt(c.getColumnIndex("member_id"));
		userId = c.getInt(c.getColumnIndex("user_id"));
		name = c.getString(c.getColumnIndex("name"));
		surname = c.getString(c.getColumnIndex("surname"));
		email = c.getString(c.getColumnIndex("email"));
		// The database column is "image_url", while the JSON key for the same field is "image".
		imageUrl = c.getString(c.getColumnIndex("image_url"));
		status = c.getString(c.getColumnIndex("status"));
		type = c.getString(c.getColumnIndex("type"));
		profession = c.getString(c.getColumnIndex("profession"));
		company = c.getString(c.getColumnIndex("company"));
		title = c.getString(c.getColumnIndex("title"));
		// Presence and images have no columns, so they are reset here rather than read.
		presence = new Presence("");
		this.images = null;
	}

	/**
	 * Must read in exactly the order writeToParcel writes: two ints, nine strings, presence, then
	 * images; any change to one side must be made to the other.
	 */
	protected Member(Parcel in) {
		memberId = in.readInt();
		userId = in.readInt();
		name = in.readString();
		surname = in.readString();
		email = in.readString();
		imageUrl = in.readString();
		status = in.readString();
		type = in.readString();
		profession = in.readString();
		company = in.readString();
		title = in.readString();
		// Unlike the other constructors, this can leave presence null if a null was written.
		presence = in.readParcelable(Presence.class.getClassLoader());
		images = in.readParcelable(Image.class.getClassLoader());
	}
	//endregion

	//region getters
	public int getMemberId() {
		return memberId;
	}

	public int getUserId() {
		return userId;
	}

	public String getName() {
		return name;
	}

	public String getSurname() {
		return surname;
	}

	public String getEmail() {
		return email;
	}

	public String getImageUrl() {
		// Falls back only when AppUtil.isNull treats imageUrl as missing and a large image URL
		// exists. For example, if imageUrl is null and images.getLarge() is "big.png", it returns
		// "big.png". Otherwise it returns imageUrl as is, which may itself be null.
		if(AppUtil.isNull(imageUrl) && images != null && images.getLarge() != null) {
			return images.getLarge();
		}
		return imageUrl;
	}

	public Image getImages() {
		return images;
	}

	public String getStatus() {
		return status;
	}

	public String getType() {
		return type;
	}

	public String getProfession() {
		return profession;
	}

	public String getCompany() {
		return company;
	}

	public String getTitle() {
		return title;
	}

	// name and surname are optional fields; the separating space is only added when a name is present
	public String getFullName() { return (AppUtil.isNull(name) ? "" : name + " ") + (AppUtil.isNull(surname) ? "" : surname); }

	// @see getFullName, single character instead of the whole surname
	public String getFullInitial() { return (AppUtil.isNull(name) ? "" : name + " ") + (AppUtil.isNull(surname) ? "" : surname.substring(0,1)); }

	/**
	 * Null only for a member read from a Parcel that carried a null presence.
	 */
	public Presence getPresence() { return presence; }
	//endregion

	//region parcelable implementation
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Write order is the contract read back by the Parcel constructor.
		dest.writeInt(memberId);
		dest.writeInt(userId);
		dest.writeString(name);
		dest.writeString(surname);
		dest.writeString(email);
		dest.writeString(imageUrl);
		dest.writeString(status);
		dest.writeString(type);
		dest.writeString(profession);
		dest.writeString(company);
		dest.writeString(title);
		dest.writeParcelable(presence, flags);
		dest.writeParcelable(images, flags);
	}
	//endregion

	//region database representation
	public ContentValues toPairs() {
		// Goes through getImageUrl, so the stored image_url may be the large-image fallback. A
		// member read back through the Cursor constructor then has that URL as its own imageUrl
		// and null images.
		ContentValues values = new ContentValues();
		values.put("member_id", getMemberId());
		values.put("user_id", getUserId());
		values.put("name", getName());
		values.put("surname", getSurname());
		values.put("email", getEmail());
		values.put("image_url", getImageUrl());
		values.put("status", getStatus());
		values.put("type", getType());
		values.put("profession", getProfession());
		values.put("company", getCompany());
		values.put("title", getTitle());
		return values;
	}
	//endregion

	//region state dump
	@Override
	public String toString() {
		// Only ids and names are included; contact and profile fields are left out.
		return "Member{" +
				"memberId=" + memberId +
				", userId=" + userId +
				", name='" + name + '\'' +
				", surname='" + surname + '\'' +
				'}';
	}
	//endregion

	//region equality
	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;

		Member member = (Member) o;

		// Only userId decides equality, so two members with the same userId but a different
		// memberId or name count as equal.
		return userId == member.userId;

	}

	@Override
	public int hashCode() {
		// Uses userId directly, matching equals.
		return userId;
	}
	//endregion

	//region comparable implementation
	@Override
	public int compareTo(@NonNull Member another) {
		// Orders by name only. Two names that are both empty or null compare as 0. A null name
		// sorts after a non-null one, and so does an empty name, after a non-empty one.
		if(TextUtils.isEmpty(this.getName()) && TextUtils.isEmpty(another.getName())) return 0;
		else if (TextUtils.isEmpty(this.getName())) return 1;
		else if (TextUtils.isEmpty(another.getName())) return -1;
		// String.compareTo is case-sensitive, so "Zoe" sorts before "adam" because uppercase
		// letters come first in UTF-16. Members with equal names compare as 0 even when their
		// userIds differ.
		return this.getName().compareTo(another.getName());
	}
	//endregion

	public boolean hasImages() {
		// True only when images was set by JSON or a Parcel, since both public constructors leave
		// it null.
		return images != null;
	}
}
