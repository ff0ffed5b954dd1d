/*
 * Carries the profile data returned by a social sign-in provider and passes it between components
 * as a Parcel. The provider is stored as a number rather than as the enum. All fields are final
 * and only readable through getters. getHash joins the provider number, social id and email and
 * returns their MD5 digest, so the same three values always give the same hash.
 */
package prilatia.net.optixapp.dataModels;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import prilatia.net.optixapp.utilities.MD5;

public class SocialLoginUserInfo implements Parcelable {

    public enum ProviderId {
        FACEBOOK,
        LINKEDIN,
        GOOGLE
    }

    private final int providerId;
    private final String socialId;
    private final String email;
    private final String firstname;
    private final String lastname;
    private final String city;
    private final String country;
    private final String title;
    private final String pictureUrl;

    public SocialLoginUserInfo(@NonNull ProviderId providerId, @NonNull String socialId, @NonNull String email, @Nullable String firstname,
                               @Nullable String lastname, @Nullable String city, @Nullable String country, @Nullable String title, @Nullable String pictureUrl) {

        // Maps FACEBOOK to 1, LINKEDIN to 2 and GOOGLE to 3. A null providerId throws
        // NullPointerException here, because switching on an enum needs a value. The default
        // branch, giving 0, only applies to a constant outside the three cases.
        switch (providerId) {
            case FACEBOOK:
                this.providerId = 1;
                break;
            case LINKEDIN:
                this.providerId = 2;
                break;
            case GOOGLE:
                this.providerId = 3;
                break;
            default:
                this.providerId = 0;
        }

        this.socialId = socialId;
        this.email = email;
        this.firstname = firstname;
        this.lastname = lastname;
        this.city = city;
        this.country = country;
        this.title = title;
        this.pictureUrl = pictureUrl;

    }

    /**
     * Read order must mirror writeToParcel: the provider number first, then the eight strings in
     * field order.
     */
    protected SocialLoginUserInfo(Parcel in) {
        providerId = in.readInt();
        socialId = in.readString();
        email = in.readString();
        firstname = in.readString();
        lastname = in.readString();
        city = in.readString();
        country = in.readString();
        title = in.readString();
        pictureUrl = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(providerId);
        dest.writeString(socialId);
        dest.writeString(email);
        dest.writeString(firstname);
        dest.writeString(lastname);
        dest.writeString(city);
        dest.writeString(country);
        dest.writeString(title);
        dest.writeString(pictureUrl);
    }

    /**
     * Typed Creator, so callers get SocialLoginUserInfo without a cast.
     */
    public static final Creator<SocialLoginUserInfo> CREATOR = new Creator<SocialLoginUserInfo>() {
        @Override
        public SocialLoginUserInfo createFromParcel(Parcel in) {
            return new SocialLoginUserInfo(in);
        }

        @Override
        public SocialLoginUserInfo[] newArray(int size) {
            return new SocialLoginUserInfo[size];
        }
    };

    /**
     * Returns the stored number (1, 2 or 3 for the three providers), not the enum.
     */
    public int getProviderId() {
        return providerId;
    }

    public String getSocialId() {
        return socialId;
    }

    public String getEmail() {
        return email;
    }

    public String getFirstname() {
        return firstname;
    }

    public String getLastname() {
        return lastname;
    }

    public String getCity() {
        return city;
    }

    public String getCountry() {
        return country;
    }

    public String getTitle() {
        return title;
    }

    public String getPictureUrl() {
        return pictureUrl;
    }

    public String getHash() {
        return MD5.md5(String.valueOf(providerId) + socialId + email);
    }

}
