/*
 * Holds an organization or team record that can be filled three ways: by Gson through the @Expose
 * fields, by hand from an org.json object, or from a Parcel when passed between Android
 * components. String fields default to "" and the id to -1, and each optString call in the JSON
 * constructor falls back to "", so that path never stores a null string. writeToParcel and the
 * Parcel constructor must handle the same fields in the same order, since a Parcel carries no
 * field names. The two getters turn the raw twitter value into a handle and guard the specialties
 * list against null.
 */
package prilatia.net.optixapp.teams.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Nullable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import prilatia.net.optixapp.connect.directory.Member;

/**
 * Model for Team and Organisation data.
 */
public class Organization implements Parcelable {

    /**
     * -1 marks an organization with no server id; the JSON constructor keeps -1 when "org_id" is
     * missing.
     */
    @Expose
    @SerializedName("org_id")
    public int organizationId = -1;
    @Expose
    public String name = "";
    @Expose
    public String address = "";
    @Expose
    public String address2 = "";
    @Expose
    public String city = "";
    @Expose
    public String postcode = "";
    @Expose
    public String country = "";
    @Expose
    @SerializedName("tax_number")
    public String taxNumber = "";
    @Expose
    public String profile = "";
    @Expose
    public String industry = "";
    @Expose
    @SerializedName("hq_city")
    public String headquarter = "";
    @Expose
    public String website = "";
    @Expose
    public String twitter = "";
    @Expose
    public String facebook = "";
    @Expose
    public String status = "";
    @Expose
    public String created = "";
    @Expose
    public String hasLogo = "";
    public String admin = "";
    @Expose
    public String logo = "";

    /**
     * -1 means the member count is unknown; of the three ways to fill this object, only the Parcel
     * constructor sets it.
     */
    public int memberSize = -1;
    @Expose
    public String membershipStatus = "";
    @Expose
    public String paymentMethodExempt = "";
    @Expose
    @SerializedName("memberships")
    @Nullable
    public List<TeamMembership> memberShips;
    @Expose
    @SerializedName("people")
    @Nullable
    public List<Member> members;
    /**
     * Starts as an empty list so that the Parcel constructor can fill it in place with
     * readStringList.
     */
    @Expose
    @Nullable
    public List<String> specialties = new ArrayList<>();

    public Organization(int orgId) {
        this.organizationId = orgId;
    }

    public Organization(JSONObject obj) {
        this(obj, false);
    }

    /**
     * When orgObjFlat is true the fields come from obj itself, otherwise from its "organization"
     * child; if that child is absent, every field keeps its declared default.
     */
    public Organization(JSONObject obj, boolean orgObjFlat) {
        JSONObject orgObj = orgObjFlat ? obj : obj.optJSONObject("organization");
        if (orgObj != null) {
            organizationId = orgObj.optInt("org_id", -1);

            name = orgObj.optString("name", "");
            hasLogo = orgObj.optString("has_logo", "");
            logo = orgObj.optString("logo", "");
            admin = orgObj.optString("admin", "");
            address = orgObj.optString("address", "");
            address2 = orgObj.optString("address2", "");
            city = orgObj.optString("city", "");
            postcode = orgObj.optString("postcode", "");
            country = orgObj.optString("country", "");
            taxNumber = orgObj.optString("tax_number", "");
            profile = orgObj.optString("profile", "");
            industry = orgObj.optString("industry", "");
            headquarter = orgObj.optString("hq_city", "");
            website = orgObj.optString("website", "");
            twitter = orgObj.optString("twitter", "");
            facebook = orgObj.optString("facebook", "");
            status = orgObj.optString("status", "");
            created = orgObj.optString("created", "");
            membershipStatus = orgObj.optString("membership_status", "");
            paymentMethodExempt = orgObj.optString("payment_method_exempt", "");

            // Specialties are read from the outer obj, not orgObj, so in nested mode the
            // "specialties" array sits beside "organization"; a missing array leaves an empty
            // list.
            specialties = new ArrayList<>();
            JSONArray specialtiesArr = obj.optJSONArray("specialties");
            if (specialtiesArr != null) {
                for (int i = 0; i < specialtiesArr.length(); i++) {
                    specialties.add(specialtiesArr.optString(i, ""));
                }
            }

        }
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; memberShips and members are not
     * part of the Parcel form and stay null here.
     */
    public Organization(Parcel in) {
        organizationId = in.readInt();
        name = in.readString();
        address = in.readString();
        address2 = in.readString();
        city = in.readString();
        postcode = in.readString();
        country = in.readString();
        taxNumber = in.readString();
        profile = in.readString();
        industry = in.readString();
        headquarter = in.readString();
        website = in.readString();
        twitter = in.readString();
        facebook = in.readString();
        status = in.readString();
        created = in.readString();
        hasLogo = in.readString();
        admin = in.readString();
        logo = in.readString();

        memberSize = in.readInt();
        membershipStatus = in.readString();
        paymentMethodExempt = in.readString();

        // readStringList appends into the list made by the field initializer, which runs before
        // this body, so the target list is never null.
        in.readStringList(specialties);
    }

    public static final Creator<Organization> CREATOR = new Creator<Organization>() {
        @Override
        public Organization createFromParcel(Parcel in) {
            return new Organization(in);
        }

        @Override
        public Organization[] newArray(int size) {
            return new Organization[size];
        }
    };

    /**
     * Returns 0 because the Parcel holds no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * A field added here must be read at the same position in the Parcel constructor, or every
     * later field is read from the wrong slot.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {

        dest.writeInt(organizationId);
        dest.writeString(name);
        dest.writeString(address);
        dest.writeString(address2);
        dest.writeString(city);
        dest.writeString(postcode);
        dest.writeString(country);
        dest.writeString(taxNumber);
        dest.writeString(profile);
        dest.writeString(industry);
        dest.writeString(headquarter);
        dest.writeString(website);
        dest.writeString(twitter);
        dest.writeString(facebook);
        dest.writeString(status);
        dest.writeString(created);
        dest.writeString(hasLogo);
        dest.writeString(admin);
        dest.writeString(logo);

        dest.writeInt(memberSize);
        dest.writeString(membershipStatus);
        dest.writeString(paymentMethodExempt);

        dest.writeStringList(specialties);
    }

    @Nullable
    public String getTwitterUsername() {
        if (twitter != null && !"".equals(twitter)) {
            if (twitter.startsWith("https://") || twitter.startsWith("http://") || twitter.startsWith("www")) {
                return twitter.substring(twitter.lastIndexOf("/") + 1, twitter.length());
            }
            return twitter;
        }
        return null;
    }

    /**
     * Returns the live list, not a copy, so a caller's changes alter this organization; only a
     * null field gets a fresh empty list.
     */
    public List<String> getTeamSpecialty() {
        if (specialties == null) {
            return new ArrayList<>();
        }
        return specialties;
    }

    /**
     * Builds a new list of five fixed sample strings on each call and reads no field of the
     * object.
     */
    public ArrayList<String> fakeFieldData() {
        ArrayList<String> list = new ArrayList<>();
        list.add("Booking keeping");
        list.add("Tax returns");
        list.add("Accountant training");
        list.add("Quickbooks");
        list.add("Freshbooks");
        return list;

    }
}
