/*
 * Holds one invoice line, either built from its JSON object or restored from a Parcel, so that
 * DetailInvoice can keep its lines in a typed list and pass them between screens. writeToParcel
 * and the Parcel constructor must keep the same field order.
 */
package prilatia.net.optixapp.dataModels;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

/**
 * One line of an invoice: what was charged, its unit price and quantity. mpId / opId are the
 * member plan / organization plan the line bills, when it bills one.
 */
public class InvoiceDetailItem implements Parcelable {
    public final String name;
    public final String description;
    public final float price;
    public final float quantity;
    public final int mpId;
    public final int opId;

    public InvoiceDetailItem(JSONObject json) {
        // A missing key gives "" for the texts and 0 for the numbers; an id of 0 means the line
        // bills no plan.
        this.name = json.optString("name", "");
        this.description = json.optString("description", "");
        // The doubles are narrowed to float, so a price such as 0.1 is kept as the nearest float
        // value.
        this.price = (float) json.optDouble("price", 0);
        this.quantity = (float) json.optDouble("quantity", 0);
        this.mpId = json.optInt("mp_id", 0);
        this.opId = json.optInt("op_id", 0);
    }

    /**
     * Reads name, description, price, quantity, mpId and opId, the exact order writeToParcel
     * writes them.
     */
    protected InvoiceDetailItem(Parcel in) {
        this.name = in.readString();
        this.description = in.readString();
        this.price = in.readFloat();
        this.quantity = in.readFloat();
        this.mpId = in.readInt();
        this.opId = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.name);
        dest.writeString(this.description);
        dest.writeFloat(this.price);
        dest.writeFloat(this.quantity);
        dest.writeInt(this.mpId);
        dest.writeInt(this.opId);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<InvoiceDetailItem> CREATOR = new Parcelable.Creator<InvoiceDetailItem>() {
        @Override
        public InvoiceDetailItem createFromParcel(Parcel in) {
            return new InvoiceDetailItem(in);
        }

        @Override
        public InvoiceDetailItem[] newArray(int size) {
            return new InvoiceDetailItem[size];
        }
    };
}
