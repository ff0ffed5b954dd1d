/*
 * Holds one invoice, built either from an org.json object or from a Parcel written by
 * writeToParcel in the same field order; in the JSON case missing keys fall back to empty strings,
 * 0, -1 or false. The numeric status is mapped once to InvoiceStatus, and getStatusString turns
 * that status plus the overdue and due flags into a localized label. The nested Type enum parses
 * the member and organization invoice kinds.
 */
package prilatia.net.optixapp.dataModels;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

import prilatia.net.optixapp.R;

public class Invoice implements Parcelable {



    public enum Type {
        INVOICE_TYPE_MEMBER("member"),
        INVOICE_TYPE_ORGANIZATION("organization");

        public final String stringValue;

        Type(String stringValue) {
            this.stringValue = stringValue;
        }

        /**
         * Compares case-insensitively, so "Organization" and "MEMBER" both match; any other value,
         * including null, throws IllegalArgumentException.
         */
        public static Type ofStringValue(String stringValue) {
            if ("organization".equalsIgnoreCase(stringValue)) {
                return INVOICE_TYPE_ORGANIZATION;
            } else if ("member".equalsIgnoreCase(stringValue)) {
                return INVOICE_TYPE_MEMBER;
            } else {
                throw new IllegalArgumentException("Unknown invoice type");
            }
        }
    }

    public enum InvoiceStatus {
        PENDING,
        PAID,
        VOID
    };

    public final String invoiceId;
    public final int memberId;
    public final String venueId;
    public Boolean memberAnonymity;
    public final int orgId;
    public final float subtotal;
    public final float tax;
    public final float total;
    public final int createdTimeStamp;
    public final int dueTimestamp;
    public final int paidTimestamp;
    public final InvoiceStatus status;
    public final String dueDate;
    public final String createdDate;
    public final String currency;
    public final Boolean overdue;
    public final Boolean due;
    public final String stripeUserId;
    public final String statusString;
    public final String currencySymbol;
    public final boolean prorated;
    public final String description;
    public final String invoiceNumber;


    public Invoice(JSONObject json){
        this.invoiceId = json.optString("invoice_id", "");
        // memberId and orgId fall back to -1 when absent, while the three timestamps fall back to
        // 0.
        this.memberId = json.optInt("member_id", -1);
        this.orgId = json.optInt("org_id", -1);
        this.venueId = json.optString("venue_id", "");
        this.subtotal = (float)json.optDouble("subtotal", 0);
        this.tax = (float)json.optDouble("tax", 0);
        this.total = (float)json.optDouble("total", 0);
        this.createdTimeStamp = json.optInt("created_timestamp", 0);
        this.dueTimestamp = json.optInt( "due_timestamp", 0);
        this.paidTimestamp = json.optInt("paid_timestamp", 0);
        // Only 1 and 2 have their own states; 0, a missing key or any other number becomes VOID,
        // e.g. status 3 gives VOID.
        int statusTmp = json.optInt("status", 0);
        if(statusTmp == 1)
            this.status = InvoiceStatus.PENDING;
        else if(statusTmp == 2)
            this.status = InvoiceStatus.PAID;
        else
            this.status = InvoiceStatus.VOID;
        this.dueDate = json.optString("due_date", "");
        this.createdDate = json.optString("created_date", "");
        this.currency = json.optString("currency", "");
        this.overdue = json.optBoolean("overdue", false);
        this.due = json.optBoolean("due", false);
        this.stripeUserId = json.optString("stripe_user_id", "");
        this.statusString = json.optString("status_string", "");
        this.currencySymbol = json.optString("currency_symbol", "");
        this.prorated = json.optBoolean("prorated", false);
        this.description = json.optString("item_description", "");
        this.invoiceNumber = json.optString("number", "");
    }


    /**
     * Checks in priority order: VOID, then PAID, then the overdue flag, then the due flag. For
     * example, a paid invoice that is also flagged overdue shows the paid label, and a pending
     * invoice that is neither overdue nor due gives an empty string.
     */
    public String getStatusString(Context context){
        if(this.status == InvoiceStatus.VOID)
            return context.getString(R.string.invoice_statusVoid);
        else if(this.status == InvoiceStatus.PAID)
            return context.getString(R.string.invoice_statusPaid);
        else if(this.overdue)
            return context.getString(R.string.invoice_statusOverdue);
        else if(this.due)
            return  context.getString(R.string.invoice_statusDue);

        else
            return "";
    }

    /**
     * Must read in the order writeToParcel writes. status is rebuilt with InvoiceStatus.valueOf
     * from the stored constant name, so a renamed constant no longer matches names already
     * written; each boolean is true for any non-zero byte.
     */
    public Invoice(Parcel in){
        this.invoiceId = in.readString();
        this.memberId = in.readInt();
        this.orgId = in.readInt();
        this.venueId = in.readString();
        this.subtotal = in.readFloat();
        this.tax = in.readFloat();
        this.total = in.readFloat();
        this.createdTimeStamp = in.readInt();
        this.dueTimestamp = in.readInt();
        this.paidTimestamp = in.readInt();
        this.status = InvoiceStatus.valueOf(in.readString());
        this.dueDate = in.readString();
        this.createdDate = in.readString();
        this.currency = in.readString();
        this.overdue = in.readByte() != 0;
        this.due = in.readByte() != 0;
        this.stripeUserId = in.readString();
        this.statusString = in.readString();
        this.currencySymbol = in.readString();
        this.prorated = in.readByte() != 0;
        this.description = in.readString();
        this.invoiceNumber = in.readString();
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.invoiceId);
        dest.writeInt(this.memberId);
        dest.writeInt(this.orgId);
        dest.writeString(this.venueId);

        dest.writeFloat(this.subtotal);
        dest.writeFloat(this.tax);
        dest.writeFloat(this.total);
        dest.writeInt(this.createdTimeStamp);
        dest.writeInt(this.dueTimestamp);
        dest.writeInt(this.paidTimestamp);
        // Writes the constant's name rather than its ordinal, so the Parcel constructor can read
        // it back with valueOf.
        dest.writeString(this.status.name());
        dest.writeString(this.dueDate);
        dest.writeString(this.createdDate);
        dest.writeString(this.currency);
        // Each boolean takes one byte, 1 for true and 0 for false.
        dest.writeByte(this.overdue ? (byte) 1 : (byte) 0);
        dest.writeByte(this.due ? (byte) 1 : (byte) 0);
        dest.writeString(this.stripeUserId);
        dest.writeString(this.statusString);
        dest.writeString(this.currencySymbol);
        dest.writeByte(this.prorated ? (byte) 1 : (byte) 0);
        dest.writeString(this.description);
        dest.writeString(this.invoiceNumber);
    }

    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
        @Override
        public Invoice createFromParcel(Parcel in) {
            return new Invoice(in);
        }

        @Override
        public Invoice[] newArray(int size) {
            return new Invoice[size];
        }
    };
}
