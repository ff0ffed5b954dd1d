/*
 * Models one subscription plan, built either from a server JSON object or from an Android Parcel,
 * and written back with writeToParcel. Every constructor first applies the same sentinel defaults:
 * -1 for absent ids and dates, 0 for amounts, and negative credit meaning unlimited. Instance
 * helpers interpret period, credit and pricing for display. Static helpers filter plan lists by
 * workspace, time window and location, and map plan type values to and from strings. The Parcel
 * constructor reads fields in exactly the order writeToParcel writes them, so both must change
 * together.
 */
package prilatia.net.optixapp.dataModels;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import prilatia.net.optixapp.api.APIVenueService;
import prilatia.net.optixapp.utilities.AppUtil;
import prilatia.net.optixapp.venue.venueLocation.VenueLocation;

public class MemberPlan implements Parcelable {
    public static final int NO_PLAN_ID = -1;
    public static final String PERIOD_MONTH = "Month";
    public static final String PERIOD_YEAR = "Year";
    public static final String PERIOD_ONCE = "Once";
    /**
     * Plan status codes are set in the static block; the status field itself defaults to 0 when
     * JSON has no "status".
     */
    public static int MEMBERPLAN_ACCEPTED;
    public static int MEMBERPLAN_PENDING;
    public static int MEMBERPLAN_DECLINED;
    public static final Parcelable.Creator CREATOR;

    static {
        MemberPlan.MEMBERPLAN_ACCEPTED = 1;
        MemberPlan.MEMBERPLAN_PENDING = 2;
        MemberPlan.MEMBERPLAN_DECLINED = 3;
        // The creator rebuilds instances through the Parcel constructor, so reading relies on the
        // write order in writeToParcel.
        CREATOR = new Parcelable.Creator() {
            public MemberPlan createFromParcel(final Parcel parcel) {
                return new MemberPlan(parcel);
            }

            public MemberPlan[] newArray(final int n) {
                return new MemberPlan[n];
            }
        };
    }

    public ArrayList<Access> accessArrayList;
    public ArrayList<Subscriber> subscriberArrayList;
    public int planId;
    public String planName;
    public String description;
    public int venueId;
    public int locationId;
    public int parentId;
    public String parentName;
    public String parentDescription;
    public float credit;
    public float memberDiscount;
    public CreditUnit creditUnit;
    public String workspaceType;
    public int wsId;
    public int wsTypeId;
    public int mpId;
    public int opId;
    public int orgId;
    public int effectiveDate;
    public int expiryDate;
    public int durationInDays;
    public float creditUsed;
    public float creditRemaining;
    public boolean isPlanAdmin;
    public String period;
    public float planPrice;
    public float price;
    public float total;
    public float discount;
    public int status;
    public int privatePlan;
    public String setupFee;
    public String deposit;
    public String specialTerms;
    public String restrictions;
    public int individualUsage;

    public MemberPlan() {
        this.parentId = -1;
        this.parentName = null;
        this.parentDescription = null;
        // A credit of -1 marks unlimited credit, which isUnlimitedCredit tests with credit < 0.
        this.credit = -1.0f;
        this.wsId = -1;
        this.wsTypeId = -1;
        this.mpId = -1;
        this.opId = -1;
        this.orgId = -1;
        this.effectiveDate = -1;
        this.expiryDate = -1;
        this.durationInDays = 0;
        this.creditUsed = 0.0f;
        this.creditRemaining = 0.0f;
        this.period = "";
        this.planPrice = 0.0f;
        this.price = 0.0f;
        this.total = 0.0f;
        this.discount = 0.0f;
        this.status = 0;
        this.privatePlan = 0;
        this.individualUsage = 0;
        this.isPlanAdmin = true;
    }

    /**
     * The defaults are overwritten by the reads below, which follow writeToParcel field for field;
     * creditUnit is restored by enum name, so renaming a CreditUnit constant breaks parcels
     * written with the old name.
     */
    public MemberPlan(final Parcel parcel) {
        this.parentId = -1;
        this.parentName = null;
        this.parentDescription = null;
        this.credit = -1.0f;
        this.wsId = -1;
        this.wsTypeId = -1;
        this.mpId = -1;
        this.opId = -1;
        this.orgId = -1;
        this.effectiveDate = -1;
        this.expiryDate = -1;
        this.durationInDays = 0;
        this.creditUsed = 0.0f;
        this.creditRemaining = 0.0f;
        this.period = "";
        this.planPrice = 0.0f;
        this.price = 0.0f;
        this.total = 0.0f;
        this.discount = 0.0f;
        this.status = 0;
        this.privatePlan = 0;
        this.individualUsage = 0;
        this.isPlanAdmin = true;
        this.planId = parcel.readInt();
        this.planName = parcel.readString();
        this.description = parcel.readString();
        this.venueId = parcel.readInt();
        this.locationId = parcel.readInt();
        this.parentId = parcel.readInt();
        this.parentName = parcel.readString();
        this.parentDescription = parcel.readString();
        this.credit = parcel.readFloat();
        this.creditUnit = CreditUnit.valueOf(parcel.readString());
        this.workspaceType = parcel.readString();
        this.wsId = parcel.readInt();
        this.wsTypeId = parcel.readInt();
        this.mpId = parcel.readInt();
        this.opId = parcel.readInt();
        this.orgId = parcel.readInt();
        this.effectiveDate = parcel.readInt();
        this.expiryDate = parcel.readInt();
        this.durationInDays = parcel.readInt();
        this.creditUsed = parcel.readFloat();
        this.creditRemaining = parcel.readFloat();
        this.period = parcel.readString();
        this.planPrice = parcel.readFloat();
        this.price = parcel.readFloat();
        this.total = parcel.readFloat();
        this.status = parcel.readInt();
        this.privatePlan = parcel.readInt();
        this.setupFee = parcel.readString();
        this.deposit = parcel.readString();
        this.specialTerms = parcel.readString();
        this.restrictions = parcel.readString();
        this.individualUsage = parcel.readInt();
        this.discount = parcel.readFloat();
        this.memberDiscount = parcel.readFloat();
        this.accessArrayList = new ArrayList<Access>();
        parcel.readTypedList(this.accessArrayList, Access.CREATOR);
        this.subscriberArrayList = new ArrayList<Subscriber>();
        parcel.readTypedList(this.subscriberArrayList, Subscriber.CREATOR);
        // The admin flag travels as one byte: 1 for true, 0 for false.
        this.isPlanAdmin = (parcel.readByte() != 0);
    }

    public MemberPlan(final JSONObject jsonObject) {
        this.parentId = -1;
        this.parentName = null;
        this.parentDescription = null;
        this.credit = -1.0f;
        this.wsId = -1;
        this.wsTypeId = -1;
        this.mpId = -1;
        this.opId = -1;
        this.orgId = -1;
        this.effectiveDate = -1;
        this.expiryDate = -1;
        this.durationInDays = 0;
        this.creditUsed = 0.0f;
        this.creditRemaining = 0.0f;
        this.period = "";
        this.planPrice = 0.0f;
        this.price = 0.0f;
        this.total = 0.0f;
        this.discount = 0.0f;
        this.status = 0;
        this.privatePlan = 0;
        this.individualUsage = 0;
        this.isPlanAdmin = true;
        this.planId = jsonObject.optInt("plan_id", -1);
        this.planName = jsonObject.optString("name", "");
        this.description = jsonObject.optString("description", "");
        this.venueId = jsonObject.optInt("venue_id", -1);
        this.locationId = jsonObject.optInt("location_id", -1);
        // The comparison is case-insensitive because the string is lowercased, so "Unlimited" also
        // maps to -1. If "credit" is missing, the default "-1" is not "unlimited", and optDouble
        // then falls back to 0.0, so the plan gets zero credit rather than unlimited.
        if (jsonObject.optString("credit", "-1").toLowerCase().compareTo("unlimited") == 0) {
            this.credit = -1.0f;
        } else {
            this.credit = (float) jsonObject.optDouble("credit", 0.0);
        }
        this.creditUnit = this.unitToEnum(jsonObject.optString("unit", "").toLowerCase());
        this.parentId = jsonObject.optInt("parent_id", -1);
        this.parentName = null;
        this.parentDescription = null;
        this.workspaceType = jsonObject.optString("workspace_type", "");
        this.wsId = jsonObject.optInt("ws_id", -1);
        this.wsTypeId = jsonObject.optInt("ws_type_id", -1);
        this.mpId = jsonObject.optInt("mp_id", -1);
        this.opId = jsonObject.optInt("op_id", -1);
        // The organization id is read only for plans with a non-negative "op_id"; otherwise orgId
        // keeps its -1 default.
        if (this.opId >= 0) {
            this.orgId = jsonObject.optInt("org_id", -1);
        }
        this.effectiveDate = jsonObject.optInt("start_timestamp", -1);
        this.expiryDate = jsonObject.optInt("end_timestamp", -1);
        // Any expiry of zero or below is normalized to -1, so later checks treat it as "never
        // expires".
        if (this.expiryDate <= 0) {
            this.expiryDate = -1;
        }
        this.durationInDays = jsonObject.optInt("end_days", 0);
        // If "usage" exists but is not a JSON object, optJSONObject returns null and the optDouble
        // call throws; the catch then leaves creditUsed and creditRemaining at 0.
        if (jsonObject.has("usage")) {
            try {
                final JSONObject optJSONObject = jsonObject.optJSONObject("usage");
                this.creditUsed = (float) optJSONObject.optDouble("used", 0.0);
                this.creditRemaining = (float) optJSONObject.optDouble("remaining", 0.0);
            } catch (NullPointerException ex) {
                Log.i("memberplan", "null pointer");
            }
        }
        this.period = jsonObject.optString("period", "");
        this.discount = (float) jsonObject.optDouble("discount", 0.0);
        this.memberDiscount = (float) jsonObject.optDouble("member_discount", 0.0);
        this.planPrice = (float) jsonObject.optDouble("plan_price", 0.0);
        this.price = (float) jsonObject.optDouble("price", 0.0);
        this.total = (float) jsonObject.optDouble("total", 0.0);
        this.status = jsonObject.optInt("status", 0);
        this.privatePlan = jsonObject.optInt("private", 0);
        this.accessArrayList = new ArrayList<Access>();
        if (jsonObject.has("access")) {
            final JSONArray optJSONArray = jsonObject.optJSONArray("access");
            if (optJSONArray != null) {
                for (int i = 0; i < optJSONArray.length(); ++i) {
                    this.accessArrayList.add(new Access(optJSONArray.optJSONObject(i)));
                }
            }
        }
        this.subscriberArrayList = new ArrayList<Subscriber>();
        if (jsonObject.has("subscribers")) {
            final JSONArray optJSONArray2 = jsonObject.optJSONArray("subscribers");
            if (optJSONArray2 != null) {
                for (int j = 0; j < optJSONArray2.length(); ++j) {
                    this.subscriberArrayList.add(new Subscriber(optJSONArray2.optJSONObject(j)));
                }
            }
        }
        // These string fields stay null when their keys are absent, unlike restrictions, which
        // defaults to an empty string.
        if (jsonObject.has("setup_fee")) {
            this.setupFee = jsonObject.optString("setup_fee");
        }
        if (jsonObject.has("deposit")) {
            this.deposit = jsonObject.optString("deposit");
        }
        if (jsonObject.has("terms")) {
            this.specialTerms = jsonObject.optString("terms");
        }
        if (jsonObject.has("individual_usage")) {
            this.individualUsage = jsonObject.optInt("individual_usage");
        }
        this.restrictions = jsonObject.optString("restrictions", "");
    }

    /**
     * Expects an already lowercased unit: "days" gives DAY, "hours" gives HOUR, and anything else,
     * including an empty or missing unit, is treated as MONEY.
     */
    public CreditUnit unitToEnum(final String s) {
        if (s.compareTo("days") == 0) {
            return CreditUnit.DAY;
        }
        if (s.compareTo("hours") == 0) {
            return CreditUnit.HOUR;
        }
        return CreditUnit.MONEY;
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(final Parcel parcel, final int n) {
        parcel.writeInt(this.planId);
        parcel.writeString(this.planName);
        parcel.writeString(this.description);
        parcel.writeInt(this.venueId);
        parcel.writeInt(this.locationId);
        parcel.writeInt(this.parentId);
        parcel.writeString(this.parentName);
        parcel.writeString(this.parentDescription);
        parcel.writeFloat(this.credit);
        parcel.writeString(this.creditUnit.name());
        parcel.writeString(this.workspaceType);
        parcel.writeInt(this.wsId);
        parcel.writeInt(this.wsTypeId);
        parcel.writeInt(this.mpId);
        parcel.writeInt(this.opId);
        parcel.writeInt(this.orgId);
        parcel.writeInt(this.effectiveDate);
        parcel.writeInt(this.expiryDate);
        parcel.writeInt(this.durationInDays);
        parcel.writeFloat(this.creditUsed);
        parcel.writeFloat(this.creditRemaining);
        parcel.writeString(this.period);
        parcel.writeFloat(this.planPrice);
        parcel.writeFloat(this.price);
        parcel.writeFloat(this.total);
        parcel.writeInt(this.status);
        parcel.writeInt(this.privatePlan);
        parcel.writeString(this.setupFee);
        parcel.writeString(this.deposit);
        parcel.writeString(this.specialTerms);
        parcel.writeString(this.restrictions);
        parcel.writeInt(this.individualUsage);
        parcel.writeFloat(this.discount);
        parcel.writeFloat(this.memberDiscount);
        parcel.writeTypedList(this.accessArrayList);
        parcel.writeTypedList(this.subscriberArrayList);
        parcel.writeByte((byte) (this.isPlanAdmin ? 1 : 0));
    }

    /**
     * Negative credit, either from "unlimited" in JSON or the -1 default, counts as unlimited.
     */
    public boolean isUnlimitedCredit() {
        return this.credit < 0.0f;
    }

    /**
     * A plan bound to neither a specific workspace nor a workspace type applies to every space.
     */
    public boolean isForAllSpaces() {
        return this.wsId < 0 && this.wsTypeId < 0;
    }

    /**
     * An organization id wins over a member id: a plan with opId 4 and mpId 9 is ORGANIZATION. Ids
     * of 0 or below count as absent.
     */
    public Type getPlanType() {
        if (this.opId > 0) {
            return Type.ORGANIZATION;
        }
        if (this.mpId > 0) {
            return Type.MEMBER;
        }
        return Type.NO_PLAN;
    }

    /**
     * Returns a new list with plans usable for the workspace, where n is the latest allowed start
     * time and n2 the earliest allowed expiry. A plan is kept when four tests all pass. It must
     * match the workspace by id, by type substring or as an all-spaces plan. It must have started
     * by n and either never expire or expire at or after n2. It must carry nonzero credit or a
     * member discount. It must not be limited day credit. Example: workspaceType "Hot Desk"
     * matches workspace type "desk" after lowercasing.
     */
    public static ArrayList<MemberPlan> filterMemberPlans(final Workspace workspace, final List<MemberPlan> list, final int n, final int n2) {
        final ArrayList<MemberPlan> list2 = new ArrayList<MemberPlan>();
        if (list == null) {
            return list2;
        }
        if (workspace == null || list == null) {
            return list2;
        }
        for (final MemberPlan memberPlan : list) {
            if ((memberPlan.wsId == workspace.wsId || memberPlan.workspaceType.toLowerCase().contains(workspace.type.toLowerCase()) || memberPlan.isForAllSpaces()) && memberPlan.effectiveDate <= n && (memberPlan.expiryDate <= 0 || memberPlan.expiryDate >= n2) && (memberPlan.credit != 0.0f || memberPlan.memberDiscount != 0.0f) && (memberPlan.creditUnit != CreditUnit.DAY || memberPlan.isUnlimitedCredit())) {
                list2.add(memberPlan);
            }
        }
        return list2;
    }

    /**
     * A locationId of -1 means the plan applies at every location and is always kept; otherwise
     * only plans whose location equals n survive.
     */
    public static ArrayList<MemberPlan> filterMemberPlanByLocation(final ArrayList<MemberPlan> list, final int n) {
        final ArrayList<MemberPlan> list2 = new ArrayList<MemberPlan>();
        for (final MemberPlan memberPlan : list) {
            if (memberPlan.locationId == -1) {
                list2.add(memberPlan);
            } else {
                if (memberPlan.locationId != n) {
                    continue;
                }
                list2.add(memberPlan);
            }
        }
        return list2;
    }

    /**
     * Maps the server strings "member" and "organization" to Type; null, empty or any other value
     * gives NO_PLAN. The match is case-sensitive.
     */
    public static Type getPlanType(final String anObject) {
        if (anObject == null || anObject.compareTo("") == 0) {
            return Type.NO_PLAN;
        }
        if (anObject.compareTo("member") == 0) {
            return Type.MEMBER;
        }
        if (anObject.compareTo("organization") == 0) {
            return Type.ORGANIZATION;
        }
        return Type.NO_PLAN;
    }

    /**
     * Inverse of the string mapping above; NO_PLAN becomes the empty string.
     */
    public static String getPlanTypeString(final Type type) {
        if (type == Type.NO_PLAN) {
            return "";
        }
        if (type == Type.MEMBER) {
            return "member";
        }
        if (type == Type.ORGANIZATION) {
            return "organization";
        }
        return "";
    }

    public static String getPlanName(final String s, final String s2) {
        // A null or AppUtil-null location string becomes -1; any other value must parse as an
        // integer, or Integer.parseInt throws NumberFormatException.
        return getPlanName(s, (s2 == null || AppUtil.isNull(s2)) ? -1 : Integer.parseInt(s2));
    }

    public static String getPlanName(final String s, final int n) {
        // The name is decorated only when more than one venue location is loaded, so
        // single-location venues show the bare plan name; otherwise a known location id yields
        // "PlanName @ LocationName".
        if (APIVenueService.venueLocations == null || APIVenueService.venueLocations.size() <= 1) {
            return s;
        }
        if (n != -1) {
            final VenueLocation venueLocation = VenueLocation.getVenueLocation(n);
            if (venueLocation != null) {
                return s + " @ " + venueLocation.name;
            }
        }
        return s;
    }

    /**
     * Monthly plans abbreviate to "mo"; every other period is returned unchanged, so a yearly plan
     * yields its raw period string.
     */
    public String timePeriodShort() {
        if (this.isMonthlyPlan()) {
            return "mo";
        }
        return this.period;
    }

    public String timePeriodReadable() {
        String s;
        if (this.isMonthlyPlan() || this.isYearlyPlan()) {
            // Builds the label by suffixing the period, so "Month" becomes "Monthly plan" and
            // "Year" becomes "Yearly plan".
            s = this.period + "ly plan";
        } else if (this.isOneOffPlan()) {
            s = "One-time charge";
        } else {
            s = this.period;
        }
        // A durationInDays of 30 appends a second line, "Expires after 30 days"; zero or negative
        // values add nothing.
        if (this.durationInDays > 0) {
            return s + "\nExpires after " + this.durationInDays + " days";
        }
        return s;
    }

    public boolean hasFixedContractDuration() {
        // A durationInDays of -1 also counts as fixed, although timePeriodReadable prints no
        // expiry line for it.
        return this.durationInDays > 0 || this.durationInDays == -1;
    }

    public boolean isOneOffPlan() {
        // Period checks ignore case, so "month", "MONTH" and "Month" all match.
        return "Once".equalsIgnoreCase(this.period);
    }

    public boolean isMonthlyPlan() {
        return "Month".equalsIgnoreCase(this.period);
    }

    public boolean isYearlyPlan() {
        return "Year".equalsIgnoreCase(this.period);
    }

    public float priceAfterDiscount() {
        // The discount is a percentage: a planPrice of 200 with discount 25 gives 200 - 0.25 * 200
        // = 150.
        return this.planPrice - this.discount / 100.0f * this.planPrice;
    }

    public String getActualPriceFormatted(final String s) {
        return this.getActualPriceFormatted(s, 1);
    }

    public String getActualPriceFormatted(final String s, final int n) {
        // The amount is total times the quantity n, not priceAfterDiscount. Monthly and yearly
        // plans gain a "/period" suffix from timePeriodShort, for example "/mo".
        final String formatCurrency = AppUtil.formatCurrency(s, this.total * n);
        if (this.isMonthlyPlan() || this.isYearlyPlan()) {
            return String.format("%s/%s", formatCurrency, this.timePeriodShort());
        }
        return formatCurrency;
    }

    public enum Type {
        NO_PLAN,
        ORGANIZATION,
        MEMBER
    }

    public enum CreditUnit {
        DAY,
        HOUR,
        MONEY
    }
}
