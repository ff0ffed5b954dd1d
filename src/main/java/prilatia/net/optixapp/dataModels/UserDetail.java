/*
 * Holds one user's profile and carries it between Android components as a Parcelable: the Parcel
 * constructor reads every field back in exactly the order writeToParcel writes them, with the team
 * list last. Skills are stored as the raw server text and cleaned on read, where getSkills strips
 * brackets and quotes and hasSkills and getSkillsAsList split the result on commas. The remaining
 * helpers derive display values, such as a full name, the biggest available profile image and a
 * bio that falls back to a placeholder.
 */
package prilatia.net.optixapp.dataModels;

import android.content.res.Resources;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import prilatia.net.optixapp.R;
import prilatia.net.optixapp.teams.model.Organization;
import prilatia.net.optixapp.utilities.AppUtil;

public class UserDetail implements Parcelable {

    /**
     * Fixed at construction; the Parcel constructor restores it from the first int written.
     */
    public final int userId;
    public String typeId = "";
    public String name = "";
    public String surname = "";
    /**
     * Starts as an immutable empty list; the Parcel constructor replaces it with a new list of
     * Organization objects.
     */
    public List<Organization> teams = Collections.emptyList();
    public String title;
    public String profession;
    public String bio;
    public String education;
    /**
     * Raw text, possibly with brackets and quotes; kept private so reads go through getSkills and
     * writes through setSkills, which turns null, the text "null" and "" into "".
     */
    private String skills;
    public String company;
    public String dob;
    public String email;
    public String emailVerified;
    public String phone;
    public String mobileVerified;
    public String city;
    public String country;
    public String timezone;
    public String timezoneOffset;
    public String skype;
    public String linkedin;
    public String website;
    public String status;
    public String completeness;
    public String newsletter;
    public String promos;
    public String created;
    public String termsVersion;
    public String image;
    public String password;
    public String roundImage;
    public String largeImage;
    public String largeImageTwoTimes;
    public String xlargeImage;
    public String xlargeImageTwoTimes;

    public UserDetail(int userId) {
        this.userId = userId;
    }

    /**
     * Reads must follow the write order in writeToParcel one for one; inserting, removing or
     * moving a field on one side only shifts every later value into the wrong field.
     */
    protected UserDetail(Parcel in) {
        userId = in.readInt();
        typeId = in.readString();
        name = in.readString();
        surname = in.readString();
        title = in.readString();
        profession = in.readString();
        bio = in.readString();
        education = in.readString();
        skills = in.readString();
        company = in.readString();
        dob = in.readString();
        email = in.readString();
        emailVerified = in.readString();
        phone = in.readString();
        mobileVerified = in.readString();
        city = in.readString();
        country = in.readString();
        timezone = in.readString();
        timezoneOffset = in.readString();
        skype = in.readString();
        linkedin = in.readString();
        website = in.readString();
        status = in.readString();
        completeness = in.readString();
        newsletter = in.readString();
        promos = in.readString();
        created = in.readString();
        termsVersion = in.readString();
        image = in.readString();
        password = in.readString();
        roundImage = in.readString();
        largeImage = in.readString();
        largeImageTwoTimes = in.readString();
        xlargeImage = in.readString();
        xlargeImageTwoTimes = in.readString();
        // Read last because writeTypedList writes it last; each element is rebuilt with
        // Organization.CREATOR.
        teams = in.createTypedArrayList(Organization.CREATOR);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(userId);
        dest.writeString(typeId);
        dest.writeString(name);
        dest.writeString(surname);
        dest.writeString(title);
        dest.writeString(profession);
        dest.writeString(bio);
        dest.writeString(education);
        dest.writeString(skills);
        dest.writeString(company);
        dest.writeString(dob);
        dest.writeString(email);
        dest.writeString(emailVerified);
        dest.writeString(phone);
        dest.writeString(mobileVerified);
        dest.writeString(city);
        dest.writeString(country);
        dest.writeString(timezone);
        dest.writeString(timezoneOffset);
        dest.writeString(skype);
        dest.writeString(linkedin);
        dest.writeString(website);
        dest.writeString(status);
        dest.writeString(completeness);
        dest.writeString(newsletter);
        dest.writeString(promos);
        dest.writeString(created);
        dest.writeString(termsVersion);
        dest.writeString(image);
        dest.writeString(password);
        dest.writeString(roundImage);
        dest.writeString(largeImage);
        dest.writeString(largeImageTwoTimes);
        dest.writeString(xlargeImage);
        dest.writeString(xlargeImageTwoTimes);
        dest.writeTypedList(teams);
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }


    /**
     * Used by Android to rebuild a UserDetail from a Parcel and to size arrays of them.
     */
    public static final Creator<UserDetail> CREATOR = new Creator<UserDetail>() {
        @Override
        public UserDetail createFromParcel(Parcel in) {
            return new UserDetail(in);
        }

        @Override
        public UserDetail[] newArray(int size) {
            return new UserDetail[size];
        }
    };

    public boolean hasSkills() {
        // Checks the raw field first, so getSkills is not reached while skills is still null
        // before any setSkills call.
        if (TextUtils.isEmpty(skills)) {
            return false;
        }
        if(TextUtils.isEmpty(getSkills())) {
            return false;
        }

        // Needed because a value made only of separators splits to nothing: raw [","] cleans to
        // "," and "," splits to an empty array, so this returns false.
        String[] skillWords = getSkills().split(",");
        return skillWords.length > 0;
    }

    /**
     * Returns trimmed, non-blank skills: raw ["Java"," ","Design"] cleans to Java, ,Design and
     * yields [Java, Design].
     */
    public List<String> getSkillsAsList() {
        if (!hasSkills()) {
            return Collections.emptyList();
        }
        List<String> array = Arrays.asList(getSkills().split(","));
        final List<String> result = new ArrayList<>();
        for (String item : array) {
            final String trimmed = item.trim();
            if (trimmed.length() > 0) {
                result.add(trimmed);
            }
        }
        return result;
    }

    /**
     * Removes every [, ] and double quote, so ["Java","Design"] becomes Java,Design; brackets are
     * escaped because replaceAll takes a regex.
     */
    public String getSkills() {
        return skills
                .replaceAll("\\[", "")
                .replaceAll("\\]", "")
                .replaceAll("\"", "");
    }

    public void setSkills(String skills) {
        if (skills == null || skills.equals("null") || skills.equals("")) {
            this.skills = "";
        } else {
            this.skills = skills;
        }
    }

    public String getFullName() {
        // A space is added only when AppUtil.isNull does not flag name, and surname is dropped
        // when it is flagged; name itself is always appended as it stands.
        return name + (AppUtil.isNull(name) ? "" : " ") + (AppUtil.isNull(surname) ? "" : surname);
    }

    @Nullable
    public String getLargestProfileImageUrl() {
        if (!AppUtil.isNull(xlargeImageTwoTimes)) {
            return xlargeImageTwoTimes;
        } else if (!AppUtil.isNull(xlargeImage)) {
            return xlargeImage;
        } else if (!AppUtil.isNull(largeImageTwoTimes)) {
            return largeImageTwoTimes;
        } else if (!AppUtil.isNull(largeImage)) {
            return largeImage;
        } else if (!AppUtil.isNull(image)) {
            return image;
        }
        return null;
    }

    @NonNull
    public String getBio(Resources resources) {
        if (AppUtil.isNull(bio)) {
            return resources.getString(R.string.user_profile_empty_bio_placeholder,
                    name);
        } else {
            return bio;
        }
    }

    public enum VerificationType {
        Email,
        Mobile,
        Facebook,
        LinkedIn
    }

}
