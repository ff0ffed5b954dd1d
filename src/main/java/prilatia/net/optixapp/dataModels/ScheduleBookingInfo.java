/*
 * Holds a booking draft and moves it across a Parcel. The draft has five fixed scheduling ints, an
 * editable title and notes, attending and not-attending invitee lists, and a private list of
 * available workspaces. removeUserFromList drops every entry for one user id from both invitee
 * lists. The workspace list is replaced only through setAvailableWorkspace.
 */
package prilatia.net.optixapp.dataModels;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import prilatia.net.optixapp.activities.bookings.comfirmation.contacts.ContactItem;

/**
 * Booking draft passed between screens; the parcel carries title and notes, so both survive
 * a round trip.
 */
public class ScheduleBookingInfo implements Parcelable {

    /**
     * Final, so these ints are fixed by whichever constructor runs.
     */
    public final int duration;
    public final int dateIndex;
    public final int bestIndex;
    public final int dateMinute;
    public final int timestamp;

    public String title = "";
    public String notes = "";
    /**
     * Both constructors leave these lists non-null and empty until filled.
     */
    public ArrayList<ContactItem> attendingInvitees = new ArrayList<>();
    public ArrayList<ContactItem> notAttendingInvitees = new ArrayList<>();
    private ArrayList<Workspace> availableWorkspace = new ArrayList<>();


    public ScheduleBookingInfo(int duration, int dateIndex, int bestIndex, int dateMinute, int timestamp){
        this.duration = duration;
        this.dateIndex = dateIndex;
        this.bestIndex = bestIndex;
        this.dateMinute = dateMinute;
        this.timestamp = timestamp;
    }

    /**
     * Field order must match writeToParcel, title first, then notes, then the five ints, then the three lists.
     */
    public ScheduleBookingInfo(Parcel in){
        this.title = in.readString();
        this.notes = in.readString();
        this.duration = in.readInt();
        this.dateIndex = in.readInt();
        this.bestIndex = in.readInt();
        this.dateMinute =in.readInt();
        this.timestamp = in.readInt();
        // readTypedList fills the list it is given, so a list must exist before each read.
        this.attendingInvitees = new ArrayList<>();
        in.readTypedList(this.attendingInvitees, ContactItem.CREATOR);
        this.notAttendingInvitees = new ArrayList<>();
        in.readTypedList(this.notAttendingInvitees, ContactItem.CREATOR);
        this.availableWorkspace = new ArrayList<>();
        in.readTypedList(this.availableWorkspace, Workspace.CREATOR);
    }

    /**
     * Keeps the caller's list object itself, so later changes made through either reference show
     * up in both places.
     */
    public void setAvailableWorkspace(ArrayList<Workspace> workspace){
        this.availableWorkspace = workspace;
    }

    /**
     * Returns the internal list, not a copy; adding to it changes this draft and what gets
     * parcelled.
     */
    public ArrayList<Workspace> getAvailableWorkspace(){
        return availableWorkspace;
    }

    /**
     * Removing at i shifts the next item into i, so the index steps back and that item is
     * checked as well.
     */
    public void removeUserFromList(int userId){
        // Example: for ids [5,5,7] with userId 5, i=0 removes the first 5 and i drops back to 0.
        // The second 5 is then removed the same way, and 7 is kept.
        for(int i=0; i< this.attendingInvitees.size(); i++){
            if(this.attendingInvitees.get(i).getUserId() == userId){
                this.attendingInvitees.remove(i--);
            }
        }

        // This loop reads the userId field directly, while the first loop calls getUserId().
        for(int i=0; i< this.notAttendingInvitees.size(); i++){
            if(this.notAttendingInvitees.get(i).userId == userId){
                this.notAttendingInvitees.remove(i--);
            }
        }

    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeString accepts null, so a null title or notes comes back as null rather than "".
        dest.writeString(this.title);
        dest.writeString(this.notes);
        dest.writeInt(this.duration);
        dest.writeInt(this.dateIndex);
        dest.writeInt(this.bestIndex);
        dest.writeInt(this.dateMinute);
        dest.writeInt(this.timestamp);
        dest.writeTypedList(this.attendingInvitees);
        dest.writeTypedList(this.notAttendingInvitees);
        dest.writeTypedList(this.availableWorkspace);
    }

    public static final Parcelable.Creator CREATOR
            = new Parcelable.Creator() {
        public ScheduleBookingInfo createFromParcel(Parcel in) {
            return new ScheduleBookingInfo(in);
        }

        public ScheduleBookingInfo[] newArray(int size) {
            return new ScheduleBookingInfo[size];
        }
    };

}
