/*
 * Extends the user model with invitation details: a status enum, a status message and thumbnail
 * and extra-large image paths. These extra fields are appended to the parent's parcel format.
 * Building from a User copies a subset of profile fields and seeds the two extra image paths from
 * the user's regular and large paths. Parcel reading runs the parent constructor first, so the
 * four extra fields must be read back in the order writeToParcel emits them after the parent's
 * data.
 */
package prilatia.net.optixapp.dataModels;

import android.os.Parcel;
import android.os.Parcelable;

public class Participant extends User {

    public enum InvitationStatus {
        ATTENDING,
        NOT_ATTENDING,
        MAYBE,
        UNKNOWN,
        NEW
    }

    public static int INVITATION_STATUS_PENDING = 1;
    public static int INVITATION_STATUS_GOING = 2;
    public static int INVITATION_STATUS_NOT_GOING = 3;
    public static int INVITATION_STATUS_MAYBE = 4;

    public String invitationStatusMsg;
    public String imageThumbPath;
    public String imageXLargePath;
    public InvitationStatus invitationStatus = InvitationStatus.UNKNOWN;

    /**
     * Only the listed fields are copied; memberId, typeId, phone, company, status, plans,
     * imageXLgPath and memberAnonymity keep the defaults from User(int). imageThumbPath and
     * imageXLargePath reuse the user's imagePath and imageLgPath.
     */
    public Participant(User user) {
        super(user.userId);
        this.firstname = user.firstname;
        this.lastname = user.lastname;
        this.title = user.title;
        this.email = user.email;
        this.city = user.city;
        this.country = user.country;
        this.imagePath = user.imagePath;
        this.imageLgPath = user.imageLgPath;
        this.imageThumbPath = user.imagePath;
        this.imageXLargePath = user.imageLgPath;
        this.teamAdmin = user.teamAdmin;
        this.peopleId = user.peopleId;
        this.orgId = user.orgId;
    }

    /**
     * The message and both extra image paths start null; invitationStatus starts UNKNOWN.
     */
    public Participant(int user_id){
        super(user_id);
    }

    public Participant(Parcel in){
        super(in);
        // invitationStatus must be non-null before writing: name() and valueOf() both throw on
        // null, so the field defaults to UNKNOWN for participants built from a User or user id.
        this.invitationStatus = InvitationStatus.valueOf(in.readString());
        this.invitationStatusMsg = in.readString();
        this.imageThumbPath = in.readString();
        this.imageXLargePath = in.readString();

    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // Written after the parent's fields, matching the read order in the Parcel constructor.
        dest.writeString(this.invitationStatus.name());
        dest.writeString(this.invitationStatusMsg);
        dest.writeString(this.imageThumbPath);
        dest.writeString(this.imageXLargePath);
    }

    /**
     * Same result as calling the copy constructor directly.
     */
    public static Participant changeUsertoParticipant(User user) {
        return new Participant(user);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Both methods are typed as User but build Participant objects, so a parcelled Participant
     * comes back as a Participant.
     */
    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
        @Override
        public User createFromParcel(Parcel in) {
            return new Participant(in);
        }

        @Override
        public User[] newArray(int size) {
            return new Participant[size];
        }
    };

}
