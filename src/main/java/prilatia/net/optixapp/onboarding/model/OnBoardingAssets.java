/*
 * Carries what onboarding needs to know about a member, such as required plan, payment and profile
 * data, and decides whether onboarding still has steps left. Instances are built either as a bare
 * flag with empty defaults or from full member data. They travel between components as a
 * Parcelable whose read and write orders match field for field. checkAllRequirements runs the
 * static checks in a fixed order, each pairing an "is this step demanded" test with an "is it
 * filled in" test. Profile checks ask ProfileOptions about each field, and custom property checks
 * walk each CustomProperty's Property list.
 */
package prilatia.net.optixapp.onboarding.model;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Nullable;

import java.util.ArrayList;

import prilatia.net.optixapp.dataModels.CustomProperty;
import prilatia.net.optixapp.dataModels.MemberPlan;
import prilatia.net.optixapp.dataModels.PaymentMethod;
import prilatia.net.optixapp.dataModels.ProfileOptions;
import prilatia.net.optixapp.dataModels.Property;
import prilatia.net.optixapp.dataModels.UserDetail;
import prilatia.net.optixapp.utilities.AppUtil;

public class OnBoardingAssets implements Parcelable {

    /**
     * Keys for the seven standard profile fields, passed to ProfileOptions to ask whether each
     * field is shown and required.
     */
    private static final String PROFILE_CITY = "profile.city";
    private static final String PROFILE_COMPANY = "profile.company";
    private static final String PROFILE_TITLE = "profile.title";
    private static final String PROFILE_SKILLS = "profile.skills";
    private static final String PROFILE_BIO = "profile.bio";
    private static final String PROFILE_LINKEDIN = "profile.linkedin";
    private static final String PROFILE_PHONE = "profile.phone";

    public static int ON_BOARDING_NORMAL_USER = 3;
    public static int ON_BOARDING_TEAM_USER = 2;
    public static int ON_BOARDING_TEAM_ADMIN = 1;
    /**
     * These fields are fixed at construction. Only selectedPlan, paymentMethod and userDetail can
     * change afterwards, and the requirement checks read their current values.
     */
    public final boolean onBoardingRequired;
    public final boolean userDetailRequired;
    public final boolean teamAdmin;
    public final int memberId;
    public final int orgId;
    public final boolean teamUser;
    public final boolean planRequired;
    public final boolean paymentRequired;
    public final ArrayList<MemberPlan> publicPlans;
    public final ArrayList<MemberPlan> memberPlans;
    public final ArrayList<CustomProperty> publicCustomProperties;
    public final ArrayList<CustomProperty> privateCustomProperties;
    public final int type;
    public final int memberStatus;
    public final int memberPaymentMethodExempt;
    public final boolean activeOnBoarding;
    public MemberPlan selectedPlan;
    public PaymentMethod paymentMethod;
    @Nullable
    public UserDetail userDetail;

    /**
     * Builds assets with only the onboarding flag set. Every other flag is false, every list is
     * empty rather than null so the checks can iterate them, and the int fields are -1. With
     * onBoardingRequired false, checkAllRequirements returns false without running any other
     * check.
     */
    public OnBoardingAssets(boolean onBoardingRequired) {
        this.onBoardingRequired = onBoardingRequired;
        this.userDetailRequired = false;
        this.teamAdmin = false;
        this.teamUser = false;
        this.planRequired = false;
        this.paymentRequired = false;
        this.publicPlans = new ArrayList<>();
        this.memberPlans = new ArrayList<>();
        this.publicCustomProperties = new ArrayList<>();
        this.privateCustomProperties = new ArrayList<>();
        this.paymentMethod = null;
        this.memberId = -1;
        this.orgId = -1;
        this.type = -1;
        this.memberStatus = -1;
        this.memberPaymentMethodExempt = -1;
        this.activeOnBoarding = false;
        this.userDetail = null;
    }

    /**
     * onBoardingRequired is always true here and userDetailRequired always false, whatever the
     * member data. Lists are stored as given, not copied, so later changes by the caller show
     * through. selectedPlan stays null until assigned.
     */
    public OnBoardingAssets(int memberId, int orgId, int type, int memberStatus, int memberPaymentMethodExempt, boolean teamAdmin, boolean teamUser, boolean planRequired, boolean paymentRequired, ArrayList<MemberPlan> publicPlans, ArrayList<MemberPlan> memberPlans, PaymentMethod paymentMethod, ArrayList<CustomProperty> publicCustomProperties, ArrayList<CustomProperty> privateCustomProperties, @Nullable UserDetail userDetail, boolean activeOnBoarding) {
        this.onBoardingRequired = true;
        this.userDetailRequired = false;
        this.teamAdmin = teamAdmin;
        this.teamUser = teamUser;
        this.planRequired = planRequired;
        this.paymentRequired = paymentRequired;
        this.publicPlans = publicPlans;
        this.memberPlans = memberPlans;
        this.publicCustomProperties = publicCustomProperties;
        this.privateCustomProperties = privateCustomProperties;
        this.userDetail = userDetail;
        this.paymentMethod = paymentMethod;
        this.memberId = memberId;
        this.orgId = orgId;
        this.type = type;
        this.memberStatus = memberStatus;
        this.memberPaymentMethodExempt = memberPaymentMethodExempt;
        this.activeOnBoarding = activeOnBoarding;
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them. Adding, removing or reordering
     * a field in one method but not the other shifts every later read. Booleans travel as bytes
     * where 1 means true.
     */
    public OnBoardingAssets(Parcel in) {
        onBoardingRequired = in.readByte() == 1;
        userDetailRequired = in.readByte() == 1;
        teamAdmin = in.readByte() == 1;
        teamUser = in.readByte() == 1;
        planRequired = in.readByte() == 1;
        paymentRequired = in.readByte() == 1;
        publicPlans = new ArrayList<>();
        in.readTypedList(publicPlans, MemberPlan.CREATOR);
        memberPlans = new ArrayList<>();
        in.readTypedList(memberPlans, MemberPlan.CREATOR);
        // The nullable objects go through readParcelable with their own class loaders, so a null
        // written for selectedPlan, paymentMethod or userDetail comes back as null.
        selectedPlan = in.readParcelable(MemberPlan.class.getClassLoader());
        paymentMethod = in.readParcelable(PaymentMethod.class.getClassLoader());
        userDetail = in.readParcelable(UserDetail.class.getClassLoader());
        publicCustomProperties = new ArrayList<>();
        in.readTypedList(publicCustomProperties, CustomProperty.CREATOR);
        privateCustomProperties = new ArrayList<>();
        in.readTypedList(privateCustomProperties, CustomProperty.CREATOR);
        memberId = in.readInt();
        orgId = in.readInt();
        type = in.readInt();
        memberStatus = in.readInt();
        memberPaymentMethodExempt = in.readInt();
        activeOnBoarding = in.readByte() == 1;
    }

    /**
     * Returns true when onboarding still has an unmet step. Checks run in the order payment, plan,
     * public custom properties, private custom properties, profile fields, and stop at the first
     * step that is demanded but not filled. For example, with paymentRequired true and
     * paymentMethod null, the result is true before the plan is looked at. With every step
     * satisfied, or with onBoardingRequired false, it is false. forPostProcess is passed only to
     * the custom property and profile checks.
     */
    public static boolean checkAllRequirements(Context context, OnBoardingAssets assets, boolean forPostProcess) {
        // Check if onBoarding is required
        if (assets.onBoardingRequired) {
            if (checkPaymentMethodRequirements(assets)
                    && !isPaymentMethodSet(assets)) {
                return true;
            } else if (isPlanRequiredAndNotOriginallySet(assets)
                    && !isPlanSet(assets)) {
                return true;
            } else if (checkPublicUserDetailDisplay(assets, forPostProcess)
                    && !isPublicUserDetailSet(assets)) {
                return true;
            } else if (checkPrivateUserDetailDisplay(assets, forPostProcess)
                    && !isPrivateUserDetailSet(assets)) {
                return true;
            } else if (checkUserDetailRequirements(context, forPostProcess)
                    && !isUserDetailSet(context, assets, forPostProcess)) {
                return true;
            } else {
                return false;
            }
        }
        return false;
    }

    public static boolean checkPaymentMethodRequirements(OnBoardingAssets assets) {
        return assets.paymentRequired;
    }

    public static boolean isPaymentMethodSet(OnBoardingAssets assets) {
        return assets.paymentMethod != null;
    }

    public static boolean checkPlanRequirements(OnBoardingAssets assets) {
        return assets.planRequired;
    }

    /**
     * The plan step counts only when a plan is required and memberPlans was empty at construction.
     * A member with any entry in memberPlans never blocks on selectedPlan.
     */
    public static boolean isPlanRequiredAndNotOriginallySet(OnBoardingAssets assets) {
        return checkPlanRequirements(assets) && assets.memberPlans.size() == 0;
    }

    public static boolean isPlanSet(OnBoardingAssets assets) {
        return assets.selectedPlan != null;
    }

    /**
     * True if the profile form shows any tracked field for either the admin or the non-admin
     * variant.
     */
    public static boolean checkUserDetailRequirements(Context context, boolean forPostProcess) {
        return checkUserDetailRequirements(context, true, forPostProcess)
                || checkUserDetailRequirements(context, false, forPostProcess);
    }

    /**
     * Decides per field whether it applies. With forPostProcess a field must be both displayed and
     * required; otherwise being displayed is enough. The result is true if at least one of the
     * seven fields applies. Example: with only bio displayed but not required, the result is true
     * when forPostProcess is false and false when it is true.
     */
    public static boolean checkUserDetailRequirements(Context context, boolean forAdminUserDetail, boolean forPostProcess) {
        boolean city;
        boolean company;
        boolean title;
        boolean skills;
        boolean bio;
        boolean linkedin;
        boolean phone;
        if (forPostProcess) {
            city = ProfileOptions.displayField(context, PROFILE_CITY, forAdminUserDetail, true) && ProfileOptions.isFieldRequired(context, PROFILE_CITY);
            company = ProfileOptions.displayField(context, PROFILE_COMPANY, forAdminUserDetail, true) && ProfileOptions.isFieldRequired(context, PROFILE_COMPANY);
            title = ProfileOptions.displayField(context, PROFILE_TITLE, forAdminUserDetail, true) && ProfileOptions.isFieldRequired(context, PROFILE_TITLE);
            skills = ProfileOptions.displayField(context, PROFILE_SKILLS, forAdminUserDetail, true) && ProfileOptions.isFieldRequired(context, PROFILE_SKILLS);
            bio = ProfileOptions.displayField(context, PROFILE_BIO, forAdminUserDetail, true) && ProfileOptions.isFieldRequired(context, PROFILE_BIO);
            linkedin = ProfileOptions.displayField(context, PROFILE_LINKEDIN, forAdminUserDetail, true) && ProfileOptions.isFieldRequired(context, PROFILE_LINKEDIN);
            phone = ProfileOptions.displayField(context, PROFILE_PHONE, forAdminUserDetail, true) && ProfileOptions.isFieldRequired(context, PROFILE_PHONE);
        } else {
            city = ProfileOptions.displayField(context, PROFILE_CITY, forAdminUserDetail, true);
            company = ProfileOptions.displayField(context, PROFILE_COMPANY, forAdminUserDetail, true);
            title = ProfileOptions.displayField(context, PROFILE_TITLE, forAdminUserDetail, true);
            skills = ProfileOptions.displayField(context, PROFILE_SKILLS, forAdminUserDetail, true);
            bio = ProfileOptions.displayField(context, PROFILE_BIO, forAdminUserDetail, true);
            linkedin = ProfileOptions.displayField(context, PROFILE_LINKEDIN, forAdminUserDetail, true);
            phone = ProfileOptions.displayField(context, PROFILE_PHONE, forAdminUserDetail, true);
        }
        return city || company || title || skills || bio || linkedin || phone;
    }

    /**
     * Both the admin and the non-admin variant must pass, so a field that applies in either one
     * must be filled.
     */
    public static boolean isUserDetailSet(Context context, OnBoardingAssets assets, boolean forPostProcess) {
        return isUserDetailSet(context, assets, true, forPostProcess)
                && isUserDetailSet(context, assets, false, forPostProcess);
    }

    /**
     * A null userDetail counts as filled, so this returns true without consulting ProfileOptions.
     */
    public static boolean isUserDetailSet(Context context, OnBoardingAssets assets, boolean forAdminUserDetail, boolean forPostProcess) {
        if (assets.userDetail == null) {
            return true;
        }
        boolean city;
        boolean company;
        boolean title;
        boolean skills;
        boolean bio;
        boolean linkedin;
        boolean phone;
        // Uses the same per-field rule as checkUserDetailRequirements, so the fields checked here
        // match the fields that made that method return true.
        if (forPostProcess) {
            city = ProfileOptions.displayField(context, PROFILE_CITY, forAdminUserDetail, true) && ProfileOptions.isFieldRequired(context, PROFILE_CITY);
            company = ProfileOptions.displayField(context, PROFILE_COMPANY, forAdminUserDetail, true) && ProfileOptions.isFieldRequired(context, PROFILE_COMPANY);
            title = ProfileOptions.displayField(context, PROFILE_TITLE, forAdminUserDetail, true) && ProfileOptions.isFieldRequired(context, PROFILE_TITLE);
            skills = ProfileOptions.displayField(context, PROFILE_SKILLS, forAdminUserDetail, true) && ProfileOptions.isFieldRequired(context, PROFILE_SKILLS);
            bio = ProfileOptions.displayField(context, PROFILE_BIO, forAdminUserDetail, true) && ProfileOptions.isFieldRequired(context, PROFILE_BIO);
            linkedin = ProfileOptions.displayField(context, PROFILE_LINKEDIN, forAdminUserDetail, true) && ProfileOptions.isFieldRequired(context, PROFILE_LINKEDIN);
            phone = ProfileOptions.displayField(context, PROFILE_PHONE, forAdminUserDetail, true) && ProfileOptions.isFieldRequired(context, PROFILE_PHONE);
        } else {
            city = ProfileOptions.displayField(context, PROFILE_CITY, forAdminUserDetail, true);
            company = ProfileOptions.displayField(context, PROFILE_COMPANY, forAdminUserDetail, true);
            title = ProfileOptions.displayField(context, PROFILE_TITLE, forAdminUserDetail, true);
            skills = ProfileOptions.displayField(context, PROFILE_SKILLS, forAdminUserDetail, true);
            bio = ProfileOptions.displayField(context, PROFILE_BIO, forAdminUserDetail, true);
            linkedin = ProfileOptions.displayField(context, PROFILE_LINKEDIN, forAdminUserDetail, true);
            phone = ProfileOptions.displayField(context, PROFILE_PHONE, forAdminUserDetail, true);
        }
        // Fields are tested in a fixed order. The first one that applies yet is reported empty by
        // AppUtil.isNull fails the whole check.
        if (city && AppUtil.isNull(assets.userDetail.city)) {
            return false;
        } else if (company && AppUtil.isNull(assets.userDetail.company)) {
            return false;
        } else if (title && AppUtil.isNull(assets.userDetail.title)) {
            return false;
        } else if (skills && AppUtil.isNull(assets.userDetail.getSkills())) {
            return false;
        } else if (bio && AppUtil.isNull(assets.userDetail.bio)) {
            return false;
        } else if (linkedin && AppUtil.isNull(assets.userDetail.linkedin)) {
            return false;
        }
        // Phone is checked last, and the result is true unless phone applies and is empty.
        return !phone || !AppUtil.isNull(assets.userDetail.phone);
    }

    /**
     * Scans every property of every public custom property and returns true at the first one
     * flagged for onboarding display. The expression gives true whatever forPostProcess and
     * isRequired return. With no flagged property, or an empty list, it returns false.
     */
    public static boolean checkPublicUserDetailDisplay(OnBoardingAssets assets, boolean forPostProcess) {
        for (CustomProperty customProperty : assets.publicCustomProperties) {
            for (Property property : customProperty.getProperties()) {
                if (property.displayOnboarding()) {
                    return (forPostProcess && property.isRequired()) || true;
                }
            }
        }
        return false;
    }

    /**
     * Same scan over the private custom properties, with the same result rules.
     */
    public static boolean checkPrivateUserDetailDisplay(OnBoardingAssets assets, boolean forPostProcess) {
        for (CustomProperty customProperty : assets.privateCustomProperties) {
            for (Property property : customProperty.getProperties()) {
                if (property.displayOnboarding()) {
                    return (forPostProcess && property.isRequired()) || true;
                }
            }
        }
        return false;
    }

    public static boolean isPublicUserDetailSet(OnBoardingAssets assets) {
        return isCustomPropertySet(assets.publicCustomProperties);
    }

    public static boolean isPrivateUserDetailSet(OnBoardingAssets assets) {
        return isCustomPropertySet(assets.privateCustomProperties);
    }

    /**
     * Fails at the first property that is required and has no value; optional or already-set
     * properties never fail it. Every property is checked, not only those flagged for onboarding
     * display. An empty list passes.
     */
    private static boolean isCustomPropertySet(ArrayList<CustomProperty> customProperties) {
        for (CustomProperty customProperty : customProperties) {
            for (Property property : customProperty.getProperties()) {
                if (!property.isValueSet() && property.isRequired()) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Lets Android rebuild instances from a Parcel through the Parcel constructor, and allocate
     * arrays of them.
     */
    public static final Creator CREATOR = new Creator() {
        @Override
        public OnBoardingAssets createFromParcel(Parcel in) {
            return new OnBoardingAssets(in);
        }

        @Override
        public OnBoardingAssets[] newArray(int size) {
            return new OnBoardingAssets[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes in the order the Parcel constructor reads, and passes flags on to the nested
     * parcelables. Lists go through writeTypedList, which pairs with readTypedList and the element
     * CREATORs on the read side.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByte((byte) (onBoardingRequired ? 1 : 0));
        dest.writeByte((byte) (userDetailRequired ? 1 : 0));
        dest.writeByte((byte) (teamAdmin ? 1 : 0));
        dest.writeByte((byte) (teamUser ? 1 : 0));
        dest.writeByte((byte) (planRequired ? 1 : 0));
        dest.writeByte((byte) (paymentRequired ? 1 : 0));
        dest.writeTypedList(publicPlans);
        dest.writeTypedList(memberPlans);
        dest.writeParcelable(selectedPlan, flags);
        dest.writeParcelable(paymentMethod, flags);
        dest.writeParcelable(userDetail, flags);
        dest.writeTypedList(publicCustomProperties);
        dest.writeTypedList(privateCustomProperties);
        dest.writeInt(memberId);
        dest.writeInt(orgId);
        dest.writeInt(type);
        dest.writeInt(memberStatus);
        dest.writeInt(memberPaymentMethodExempt);
        dest.writeByte((byte) (activeOnBoarding ? 1 : 0));
    }
}
