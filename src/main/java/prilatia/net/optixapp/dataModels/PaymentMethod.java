/*
 * Builds a card or bank-account record from a server JSON object and can move it across a Parcel.
 * Parsing derives a display type name, a CardType, the last digits shown, and the default and
 * verified flags. For bank accounts (type_id 2), typeName becomes a capitalised account type plus
 * " account". That text matches no brand in the chain below, so bank accounts end up with type
 * UNKNOWN. Missing integer keys fall back to 0 and missing card strings fall back to empty
 * strings.
 */
package prilatia.net.optixapp.dataModels;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

/**
 * Represents credit/debit cards and bank accounts
 */
public class PaymentMethod implements Parcelable {

    // Card types
    public static final String TYPE_CREDIT_CARD_STRING = "credit_card";
    public static final String TYPE_BANK_ACCOUNT_STRING = "bank_account";
    public static final String TYPE_VERIFY_BANK_ACCOUNT_STRING = "verify_bank_account";

    // Ints
    public static final int TYPE_CREDIT_CARD = 1;
    public static final int TYPE_BANK_ACCOUNT = 2;

    // Enum version
    public enum CardType {
        VISA,
        MASTER,
        AMEX,
        DISCOVER,
        JCB,
        DINERS,
        UNKNOWN
    }

    // Properties
    public boolean defaultCard;
    public boolean isVerified;
    /**
     * Derived from typeName in the JSON constructor rather than read from its own key.
     */
    public final CardType type;
    public final int typeId;
    public final String typeName;
    public final int paymentId;
    public final int processorId;
    public final String last4;

    public PaymentMethod(JSONObject json) {
        paymentId = json.optInt("pm_id", 0);
        processorId = json.optInt("processor_id", 0);
        typeId = json.optInt("type_id", 0);
        // Example: account_type "checking" becomes "Checking account". A missing key uses "Bank"
        // and gives "Bank account".
        if (typeId == TYPE_BANK_ACCOUNT) {
            String accountTypeName = json.optString("account_type", "Bank");
            // Accounts don't have card types
            if (accountTypeName.length() > 1) {
                accountTypeName = accountTypeName.substring(0, 1).toUpperCase()
                        + accountTypeName.substring(1);
            } else {
                accountTypeName = "";
            }
            accountTypeName += " account";
            typeName = accountTypeName;
        } else {
            typeName = json.optString("card_type", "");
        }
        String value;
        value = typeName;
        // Matching ignores case but needs the exact spelling, so "mastercard" gives MASTER while
        // "Master Card" gives UNKNOWN.
        if (value.compareToIgnoreCase("Visa") == 0) {
            type = CardType.VISA;
        } else if (value.compareToIgnoreCase("MasterCard") == 0) {
            type = CardType.MASTER;
        } else if (value.compareToIgnoreCase("American Express") == 0
                || value.compareToIgnoreCase("amex") == 0) {
            type = CardType.AMEX;
        } else if (value.compareToIgnoreCase("JCB") == 0) {
            type = CardType.JCB;
        } else if (value.compareToIgnoreCase("Discover") == 0) {
            type = CardType.DISCOVER;
        } else if (value.compareToIgnoreCase("Diners Club") == 0) {
            type = CardType.DINERS;
        } else {
            type = CardType.UNKNOWN;
        }
        // Bank accounts and cards keep their visible digits under different keys.
        if (typeId == TYPE_BANK_ACCOUNT) {
            last4 = json.optString("account_number_display_digits", "");
        } else {
            last4 = json.optString("last_four_digits", "");
        }
        // The first key present wins, even when it holds 0. For example,
        // {"main":0,"default_card":1} gives false.
        if (json.has("main")) {
            defaultCard = json.optInt("main", 0) == 1;
        } else if (json.has("default_card")) {
            defaultCard = json.optInt("default_card", 0) == 1;
        } else if (json.has("is_default")) {
            defaultCard = json.optInt("is_default", 0) == 1;
        } else {
            defaultCard = false;
        }
        // Only the value 1 counts as verified; 0, 2 or a missing key all give false.
        isVerified = json.optInt("is_verified", 0) == 1;
    }

    /* Parcel stuff */

    public int describeContents() {
        return 0;
    }

    /**
     * Read order must mirror writeToParcel. CardType travels as its name and is restored by
     * valueOf, and each boolean travels as a single byte.
     */
    public PaymentMethod(Parcel in) {
        paymentId = in.readInt();
        processorId = in.readInt();
        typeId = in.readInt();
        type = CardType.valueOf(in.readString());
        typeName = in.readString();
        last4 = in.readString();
        defaultCard = in.readByte() == 1;
        isVerified = in.readByte() == 1;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(paymentId);
        dest.writeInt(processorId);
        dest.writeInt(typeId);
        dest.writeString(type.name());
        dest.writeString(typeName);
        dest.writeString(last4);
        dest.writeByte((byte) (defaultCard ? 1 : 0));
        dest.writeByte((byte) (isVerified ? 1 : 0));
    }

    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {

        @Override
        public PaymentMethod createFromParcel(Parcel in) {
            return new PaymentMethod(in);
        }

        @Override
        public PaymentMethod[] newArray(int size) {
            return new PaymentMethod[size];
        }

    };

}
