package prilatia.net.optixapp.activities.bookings.comfirmation.contacts;

import android.app.Activity;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.util.Patterns;
import android.widget.ImageView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;

import prilatia.net.optixapp.R;
import prilatia.net.optixapp.api.APIService;
import prilatia.net.optixapp.dataModels.User;
import prilatia.net.optixapp.utilities.AppUtil;
import prilatia.net.optixapp.utilities.InitialAvatarImage;

/**
 * Parcelable contact row used by the invitee picker. Fields start as empty strings and userId as
 * -1, so a contact with no account id reads -1.
 */
public class ContactItem implements Parcelable {

    public String firstname = "";
    public String lastname = "";
    public String emailAddress = "";
    public String phoneNumber = "";
    public String imagePath = "";
    public int userId = -1;
    public ContactItemType type;

    public ContactItem() {
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them. Adding or reordering a field
     * must change both places.
     */
    public ContactItem(Parcel in) {
        firstname = in.readString();
        lastname = in.readString();
        emailAddress = in.readString();
        phoneNumber = in.readString();
        imagePath = in.readString();

        // The type travels as its enum name. Any name not listed below, including
        // SUGGESTION_HEADER and SUGGESTION_CONTACTS, comes back as NO_RESULT.
        String receivedType = in.readString().toUpperCase();
        if (receivedType.compareTo(ContactItemType.PHONE_CONTACTS.name()) == 0) {
            type = ContactItemType.PHONE_CONTACTS;
        } else if (receivedType.compareTo(ContactItemType.PRILATIA_CONTACTS.name()) == 0) {
            type = ContactItemType.PRILATIA_CONTACTS;
        } else if (receivedType.compareTo(ContactItemType.EMAIL.name()) == 0) {
            type = ContactItemType.EMAIL;
        } else if (receivedType.compareTo(ContactItemType.EMAIL_SEPARATOR.name()) == 0) {
            type = ContactItemType.EMAIL_SEPARATOR;
        } else if (receivedType.compareTo(ContactItemType.PHONE_SEPARATOR.name()) == 0) {
            type = ContactItemType.PHONE_SEPARATOR;
        } else {
            type = ContactItemType.NO_RESULT;
        }

        // userId is written last, so it must be read last.
        userId = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(firstname);
        dest.writeString(lastname);
        dest.writeString(emailAddress);
        dest.writeString(phoneNumber);
        dest.writeString(imagePath);
        dest.writeString(type.name());
        dest.writeInt(userId);
    }


    /**
     * This method will take the given image view and fill with the found bitmap
     *
     * @param activity  The parent activity containing the image view.
     * @param imageView The view to store image.
     */
    public void setContactImage(final Activity activity, final ImageView imageView) {
        // There is an image path available, proceed with checking if its local or remote
        if (Patterns.WEB_URL.matcher(imagePath).matches()) {
            // There is an image path that is a web url.
            // If the url is the default photo url then get the initial of the contact and set
            // That initial image to the given image view.
            if (User.isUsingDefaultPhoto(imagePath)) {
                // Default photo URLs are replaced by a 40dp initial avatar, so no network request
                // is made for them.
                imageView.setImageBitmap(InitialAvatarImage.getBitmapFromInitial(activity, User.getInitial(firstname, lastname, emailAddress), AppUtil.dpToPixel(40.0F), 14, R.color.white_primary, R.color.black_secondary));
            } else {
                setAsyncRemoteImage(activity, imageView);
            }
        } else {
            // There is an image path that is a local file path
            // Set the local image using the given file path
            setLocalImage(activity, imageView);
        }
    }

    /**
     * Anything that is not a web URL is treated as a content URI. An empty imagePath fails here
     * and falls back to an avatar.
     */
    private void setLocalImage(final Activity activity, final ImageView imageView) {
        try {
            // Attempt to get a bitmap image using the local given image path.
            Bitmap bitmap = MediaStore.Images.Media.getBitmap(activity.getContentResolver(), Uri.parse(imagePath));
            imageView.setImageBitmap(bitmap);

        } catch (Exception e) {
            // If there is an exception thrown then the image could not be loaded.
            // If the given path is the default image path, the initial image is shown,
            // otherwise the default avatar image.
            if (User.isUsingDefaultPhoto(imagePath)) {
                imageView.setImageBitmap(InitialAvatarImage.getBitmapFromInitial(activity, User.getInitial(firstname, lastname, emailAddress), AppUtil.dpToPixel(40.0F), 14, R.color.white_primary, R.color.black_secondary));
            } else {
                imageView.setImageDrawable(activity.getResources().getDrawable(R.drawable.sd_avatar_blue));
            }
        }
    }

    private void setAsyncRemoteImage(final Activity activity, final ImageView imageView) {
        // Passing 0, 0 as the size asks Volley to keep the bitmap at its decoded size, with no
        // scaling.
        ImageRequest imageRequest = new ImageRequest(imagePath, new Response.Listener<Bitmap>() {
            @Override
            public void onResponse(Bitmap response) {
                imageView.setImageBitmap(response);
            }
        }, 0, 0, ImageView.ScaleType.CENTER_INSIDE, null, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A failed download shows the generic avatar, not the initial avatar.
                imageView.setImageDrawable(activity.getResources().getDrawable(R.drawable.sd_avatar_blue));
            }
        });

        // Add the request to the RequestQueue.
        APIService.getInstance(activity).addRequest(imageRequest);
    }

    @Override
    public String toString() {
        return "ContactItem{" +
                "type=" + type +
                ", firstname='" + firstname + '\'' +
                ", lastname='" + lastname + '\'' +
                ", emailAddress='" + emailAddress + '\'' +
                ", phoneNumber='" + phoneNumber + '\'' +
                ", userId='" + userId + '\'' +
                '}';
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof ContactItem)) return false;

        ContactItem that = (ContactItem) o;

        // Fields are dereferenced without null checks, so a null name or email here throws.
        if (type != that.type) return false;
        if (!firstname.equals(that.firstname)) return false;
        if (!lastname.equals(that.lastname)) return false;
        if (!emailAddress.equals(that.emailAddress)) return false;
        if (!phoneNumber.equals(that.phoneNumber)) return false;
        if (this.userId != that.userId) return false;
        return imagePath.equals(that.imagePath);
    }

    @Override
    public int hashCode() {
        // Throws if type is null.
        int result = type.hashCode();
        result = 31 * result + firstname.hashCode();
        result = 31 * result + lastname.hashCode();
        result = 31 * result + emailAddress.hashCode();
        result = 31 * result + phoneNumber.hashCode();
        result = 31 * result + imagePath.hashCode();
        return result;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<ContactItem> CREATOR = new Parcelable.Creator<ContactItem>() {
        @Override
        public ContactItem createFromParcel(Parcel in) {
            return new ContactItem(in);
        }

        @Override
        public ContactItem[] newArray(int size) {
            return new ContactItem[size];
        }
    };

    /**
     * Picks a display name by priority: both names, then first name, then last name, then email,
     * then an empty string. For example, "Ann" and "" give "Ann".
     */
    public String getName() {
        // The Full Name will be added
        // if (if the first and last name exist) then full name.
        // if (first name exists) then first name.
        // if (last name exists) then last name.
        // if (email exists) then email address

        if ((firstname != null && firstname.compareTo("") != 0)
                && (lastname != null && lastname.compareTo("") != 0)) {
            // Both first and last name exist
            return firstname + " " + lastname;

        } else if (firstname != null && firstname.compareTo("") != 0) {
            // The first name exists
            return firstname;

        } else if (lastname != null && lastname.compareTo("") != 0) {
            // The last name exists
            return lastname;

        } else if (emailAddress != null && emailAddress.compareTo("") != 0) {
            return emailAddress;

        } else {
            return "";
        }
    }

    public String getFirstname() {
        return firstname;
    }

    public String getLastname() {
        return lastname;
    }

    public String getEmailAddress() {
        // These getters map null to an empty string. The plain fields can still hold null, for
        // example when set from API user data.
        return emailAddress == null ? "" : emailAddress;
    }

    public String getPhoneNumber() {
        return phoneNumber == null ? "" : phoneNumber;
    }

    public String getImagePath() {
        return imagePath == null ? "" : imagePath;
    }

    public int getUserId() {
        return userId;
    }
}
