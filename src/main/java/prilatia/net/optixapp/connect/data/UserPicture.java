/*
 * Holds the set of picture address strings for a user, filled by Gson from the JSON keys named on
 * each field and carried between Android components as a Parcelable. The getters pick one variant
 * per size. Each getter prefers the "@2x" string when it is non-empty and otherwise falls back to
 * the plain one. The parcel constructor and writeToParcel must handle the eight fields in the same
 * order.
 */
package prilatia.net.optixapp.connect.data;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public final class UserPicture implements Parcelable {

    /**
     * A key missing from the JSON leaves its field null, and the getters below accept that, so
     * every getter may return null.
     */
    @SerializedName("thumb") @Expose private String thumb;
    @SerializedName("thumb@2x") @Expose private String thumb2x;
    @SerializedName("image") @Expose private String large;
    @SerializedName("xlarge") @Expose private String xlarge;
    @SerializedName("large@2x") @Expose private String large2x;
    @SerializedName("circle") @Expose private String circle;
    @SerializedName("round") @Expose private String round;
    @SerializedName("circle@2x") @Expose private String circle2x;

    public UserPicture(String thumb, String thumb2x, String large, String xlarge, String large2x, String circle, String round, String circle2x) {
        this.thumb = thumb;
        this.thumb2x = thumb2x;
        this.large = large;
        this.xlarge = xlarge;
        this.large2x = large2x;
        this.circle = circle;
        this.round = round;
        this.circle2x = circle2x;
    }

    @Nullable
    public String getThumb() {
        // TextUtils.isEmpty treats null and "" alike, so thumb2x = "" with thumb = "a" returns
        // "a"; if both are empty, thumb itself is returned, possibly null.
        if(!TextUtils.isEmpty(thumb2x)) return thumb2x;
        else return thumb;
    }

    @Nullable
    public String getLarge() {
        // Only the "image" value is returned; large@2x is not consulted here but by getXlarge.
        return large;
    }

    @Nullable
    public String getXlarge() {
        // Picks large@2x before xlarge; for example, large2x = null and xlarge = "x" returns "x".
        if(!TextUtils.isEmpty(large2x)) return large2x;
        else {
            return xlarge;
        }
    }

    @Nullable
    public String getCircle() {
        // Tries three fields in turn: circle@2x, then circle, then round. The round value is
        // returned unchecked, so it may be null or empty.
        if(!TextUtils.isEmpty(circle2x)) return circle2x;
        else if(!TextUtils.isEmpty(circle)) return circle;
        else {
            return round;
        }
    }

    /**
     * Reads must follow the exact write order in writeToParcel; reordering either side silently
     * swaps values between fields instead of failing.
     */
    protected UserPicture(Parcel in) {
        thumb = in.readString();
        thumb2x = in.readString();
        large = in.readString();
        xlarge = in.readString();
        large2x = in.readString();
        circle = in.readString();
        round = in.readString();
        circle2x = in.readString();
    }

    /**
     * Android finds this static CREATOR by reflection to rebuild instances from a Parcel.
     */
    public static final Creator<UserPicture> CREATOR = new Creator<UserPicture>() {
        @Override
        public UserPicture createFromParcel(Parcel in) {
            return new UserPicture(in);
        }

        @Override
        public UserPicture[] newArray(int size) {
            return new UserPicture[size];
        }
    };

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(thumb);
        parcel.writeString(thumb2x);
        parcel.writeString(large);
        parcel.writeString(xlarge);
        parcel.writeString(large2x);
        parcel.writeString(circle);
        parcel.writeString(round);
        parcel.writeString(circle2x);
    }
}
