/*
 * Base profile model with public mutable fields, empty-string and zero defaults, an immutable
 * userId, and a Parcel format that subclasses extend. It also offers static helpers for names,
 * initials and photo paths, plus checks against a Venue's host id and the cached login email.
 */
package prilatia.net.optixapp.dataModels;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import java.util.ArrayList;

import prilatia.net.optixapp.api.APIAuthService;
import prilatia.net.optixapp.utilities.AppUtil;

public class User implements Parcelable {
    /**
     * Boxed and not written to the parcel, so a restored User has it null.
     */
    public Boolean memberAnonymity;
    public String firstname = "";
    public String lastname = "";
    public String email = "";
    public int memberId;
    public String typeId;
    public String title = "";
    public String city = "";
    public String country = "";
    public String phone = "";
    public int status;
    public String imagePath = "";
    public String imageLgPath = "";
    public String imageXLgPath = "";
    public String company = "";
    public ArrayList<MemberPlan> plans = new ArrayList<>();
    public boolean teamAdmin = false;
    public int orgId = 0;
    public int peopleId = 0;
    public final int userId;

    public User(int userId) {
        this.userId = userId;
    }

    /**
     * Fields not passed here keep their declared defaults.
     */
    public User(int userId, String firstname, String lastname, String email, String image_path) {
        this.userId = userId;
        this.firstname = firstname;
        this.lastname = lastname;
        this.email = email;
        this.imagePath = image_path;
    }

    /**
     * Read order must mirror writeToParcel field for field; a mismatch misreads every later value.
     */
    public User(Parcel parcel) {
        userId = parcel.readInt();
        firstname = parcel.readString();
        lastname = parcel.readString();
        email = parcel.readString();
        memberId = parcel.readInt();
        typeId = parcel.readString();
        title = parcel.readString();
        city = parcel.readString();
        country = parcel.readString();
        phone = parcel.readString();
        imagePath = parcel.readString();
        imageLgPath = parcel.readString();
        imageXLgPath = parcel.readString();
        company = parcel.readString();
        // Relies on plans already holding the list from its initializer, which runs before this
        // constructor body.
        parcel.readTypedList(plans, MemberPlan.CREATOR);
        status = parcel.readInt();
        orgId = parcel.readInt();
        peopleId = parcel.readInt();
        // teamAdmin travels as an int; any value other than 1 reads back as false.
        if (parcel.readInt() == 1) {
            teamAdmin = true;
        } else {
            teamAdmin = false;
        }

    }

    public int describeContents() {
        return 0;
    }

    /**
     * Subclasses append their own fields after this method's output.
     */
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(userId);
        dest.writeString(firstname);
        dest.writeString(lastname);
        dest.writeString(email);
        dest.writeInt(memberId);
        dest.writeString(typeId);
        dest.writeString(title);
        dest.writeString(city);
        dest.writeString(country);
        dest.writeString(phone);
        dest.writeString(imagePath);
        dest.writeString(imageLgPath);
        dest.writeString(imageXLgPath);
        dest.writeString(company);
        dest.writeTypedList(plans);
        dest.writeInt(status);
        dest.writeInt(orgId);
        dest.writeInt(peopleId);
        if (teamAdmin) {
            dest.writeInt(1);
        } else {
            dest.writeInt(0);
        }

    }

    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {

        public User createFromParcel(Parcel in) {
            return new User(in);
        }

        public User[] newArray(int size) {
            return new User[size];
        }

    };

    /**
     * A null venue gives false; otherwise the venue's hostId must equal this user's id.
     */
    public boolean isVenueAdmin(@Nullable Venue venue) {
        return (venue != null && venue.hostId == this.userId);
    }

    /**
     * Uses the cached login email rather than this object's email field, and checks only its
     * ending.
     */
    public boolean isDebugUser(Context ctx) {
        String email = APIAuthService.getCachedEmailAddress(ctx);
        return email.endsWith("officehub.example");
    }

    /**
     * String.format prints null as "null", so a null lastname gives "Ana null".
     */
    public String getFullName() {
        return String.format("%s %s", firstname, lastname);
    }

    /**
     * Example: "Ana Maria Lee" gives three parts, and "a  b" gives ["a","","b"]. An empty string
     * gives [""]. Null is returned only when the name is all spaces, because split then yields no
     * elements.
     */
    public static String[] splitFullName(String name) {
        String[] split = name.split(" ");
        if (split.length >= 1) {
            //first name, middle name, last name
            return split;
        }
        return null;
    }


    /**
     * Example: ("ana","lee","x") gives "AL", and (null,null,"sam") gives "S". user_name is used
     * only when neither other name supplied a letter.
     */
    public static String getInitial(String user_first_name, String user_last_name, String user_name) {
        String initial = "";
        if (!AppUtil.isNull(user_first_name)) {
            initial += user_first_name.charAt(0);
        }
        if (!AppUtil.isNull(user_last_name)) {
            initial += user_last_name.charAt(0);
        }
        if (!AppUtil.isNull(user_name)) {
            if (initial.length() == 0) {
                initial += user_name.charAt(0);
            }
        }

        return initial.toUpperCase();
    }

    /**
     * Any path containing "null", such as "/img/null.png", also counts as the default photo.
     */
    public static boolean isUsingDefaultPhoto(String photo_path){
        return photo_path == null || photo_path.length() == 0 || photo_path.contains("sd_avatar_blue") || photo_path.contains("xlarge-user") || photo_path.contains("null");
    }

    /**
     * Null, "" and "null" in any letter case all give false.
     */
    public static boolean isNotNull(@Nullable String str) {
        return !TextUtils.isEmpty(str) && !"null".equalsIgnoreCase(str);
    }

}
