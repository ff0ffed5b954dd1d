package prilatia.net.optixapp.dataModels;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * An invoice as its details call returns it: the list fields of Invoice plus the title, the
 * lines, the taxes grouped by rate, the notes and the venue's tax number and payment
 * instructions.
 */
public class DetailInvoice extends Invoice {
    public final String name;
    public final String notes;
    public final String taxNumber;
    public final String paymentInstructions;
    /**
     * Tax amount per rate, keyed by the rate as the server writes it (e.g. "10"), in the server's
     * order.
     */
    public final Map<String, Double> taxGroup = new LinkedHashMap<>();
    public final ArrayList<InvoiceDetailItem> invoiceDetailItemArrayList = new ArrayList<>();

    public DetailInvoice(JSONObject invoice) {
        super(invoice);
        this.name = invoice.optString("name", "");
        // Null in the JSON means no text; optString would give "null".
        this.notes = invoice.isNull("notes") ? "" : invoice.optString("notes", "");
        this.taxNumber = invoice.isNull("tax_number") ? "" : invoice.optString("tax_number", "");
        this.paymentInstructions = invoice.isNull("payment_instructions") ? "" : invoice.optString("payment_instructions", "");

        JSONObject taxes = invoice.optJSONObject("tax_group");
        if (taxes != null) {
            Iterator<String> rates = taxes.keys();
            while (rates.hasNext()) {
                String rate = rates.next();
                taxGroup.put(rate, taxes.optDouble(rate, 0));
            }
        }

        JSONArray items = invoice.optJSONArray("items");
        if (items != null) {
            for (int i = 0; i < items.length(); i++) {
                JSONObject item = items.optJSONObject(i);
                if (item != null) {
                    invoiceDetailItemArrayList.add(new InvoiceDetailItem(item));
                }
            }
        }
    }

    /**
     * Must read in the same order writeToParcel writes, after Invoice's own fields.
     */
    public DetailInvoice(Parcel in) {
        super(in);
        this.name = in.readString();
        this.notes = in.readString();
        this.taxNumber = in.readString();
        this.paymentInstructions = in.readString();
        int taxCount = in.readInt();
        for (int i = 0; i < taxCount; i++) {
            String rate = in.readString();
            taxGroup.put(rate, in.readDouble());
        }
        in.readTypedList(invoiceDetailItemArrayList, InvoiceDetailItem.CREATOR);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(this.name);
        dest.writeString(this.notes);
        dest.writeString(this.taxNumber);
        dest.writeString(this.paymentInstructions);
        dest.writeInt(taxGroup.size());
        for (Map.Entry<String, Double> tax : taxGroup.entrySet()) {
            dest.writeString(tax.getKey());
            dest.writeDouble(tax.getValue());
        }
        dest.writeTypedList(invoiceDetailItemArrayList);
    }

    public static final Parcelable.Creator<DetailInvoice> CREATOR = new Parcelable.Creator<DetailInvoice>() {
        @Override
        public DetailInvoice createFromParcel(Parcel in) {
            return new DetailInvoice(in);
        }

        @Override
        public DetailInvoice[] newArray(int size) {
            return new DetailInvoice[size];
        }
    };
}
