package prilatia.net.optixapp.dataModels;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import prilatia.net.optixapp.R;
import prilatia.net.optixapp.utilities.AppUtil;

/**
 * Opening hours of a venue location on one weekday. weekday is a Calendar constant (SUNDAY = 1
 * ... SATURDAY = 7); opening and closing times are minutes after midnight, with 1440 for the end
 * of the day, and -1 when the hours could not be read.
 */
public class OperationHour implements Parcelable {
    public final int weekday;
    public final String day;
    public final boolean isClosed;
    public final int openingAtDayMinutes;
    public final int closingAtDayMinutes;

    public OperationHour(int weekday, String day, boolean isClosed, int openAt, int closeAt) {
        this.weekday = weekday;
        this.day = day;
        this.isClosed = isClosed;
        this.openingAtDayMinutes = openAt;
        this.closingAtDayMinutes = closeAt;
    }

    /**
     * "Closed", or the opening and closing times in the device's clock format, e.g.
     * "9:00 AM - 6:00 PM".
     */
    public String getOperationHourAsString(Context context) {
        if (isClosed) {
            return context.getString(R.string.operationHour_closed);
        }
        return AppUtil.timeString(context, openingAtDayMinutes) + " - " + AppUtil.timeString(context, closingAtDayMinutes);
    }

    protected OperationHour(Parcel in) {
        this.weekday = in.readInt();
        this.day = in.readString();
        this.isClosed = in.readByte() != 0;
        this.openingAtDayMinutes = in.readInt();
        this.closingAtDayMinutes = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.weekday);
        dest.writeString(this.day);
        dest.writeByte(this.isClosed ? (byte) 1 : (byte) 0);
        dest.writeInt(this.openingAtDayMinutes);
        dest.writeInt(this.closingAtDayMinutes);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<OperationHour> CREATOR = new Parcelable.Creator<OperationHour>() {
        @Override
        public OperationHour createFromParcel(Parcel source) {
            return new OperationHour(source);
        }

        @Override
        public OperationHour[] newArray(int size) {
            return new OperationHour[size];
        }
    };
}
