/*
 * Searches the device address book for contacts matching the typed pattern and returns one
 * PHONE_CONTACTS item per email address. Without READ_CONTACTS it either reports an empty list or
 * asks for the permission. With the permission, queries run on a background thread and every
 * outcome goes back through makeCallback on the UI thread. For each matching contact one query
 * reads the structured name and another the emails, while the photo URI comes from the filter
 * cursor.
 */
package prilatia.net.optixapp.activities.bookings.comfirmation.contacts;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.ContactsContract;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

import prilatia.net.optixapp.utilities.ThreadingUtils;

public class PhoneContactRetriever extends ContactRetriever {

    /**
     * Kept as a strong reference and used from the background thread for queries and to post the
     * result.
     */
    private Activity activity;

    public PhoneContactRetriever(Activity activity) {
        this.activity = activity;
    }

    /**
     * Request code passed to requestPermissions; public so the activity that receives the
     * permission result can tell this request apart.
     */
    public static final int PRILATIA_PERMISSIONS_REQUEST_READ_CONTACTS = 32678;

    /**
     * Only _ID and PHOTO_URI are read below; the version check picks DISPLAY_NAME on API 11 and
     * up.
     */
    @SuppressLint("InlinedApi")
    private static final String[] PROJECTION =
            {
                    ContactsContract.Contacts._ID,
                    Build.VERSION.SDK_INT
                            >= Build.VERSION_CODES.HONEYCOMB ?
                            ContactsContract.Contacts.DISPLAY_NAME
                            : ContactsContract.Data.DATA1,
                    ContactsContract.Contacts.PHOTO_ID,
                    ContactsContract.Contacts.PHOTO_URI

            };

    /**
     * Acts only while the permission is missing. If a rationale should be shown, which Android
     * reports after an earlier denial, an empty list goes back at once; otherwise the system
     * dialog is requested and this call reports nothing to the callback.
     */
    private void askForreadContactsPermission(final ContactResult callback) {
        if (ContextCompat.checkSelfPermission(activity,
                Manifest.permission.READ_CONTACTS)
                != PackageManager.PERMISSION_GRANTED) {

            // Should we show an explanation?
            if (ActivityCompat.shouldShowRequestPermissionRationale(activity,
                    Manifest.permission.READ_CONTACTS)) {

                // The user declined before, report no phone contacts.
                callback.onContactsRetrieved(new ArrayList<ContactItem>());

            } else {

                // No explanation needed, we can request the permission.
                ActivityCompat.requestPermissions(activity,
                        new String[]{Manifest.permission.READ_CONTACTS},
                        PRILATIA_PERMISSIONS_REQUEST_READ_CONTACTS);

            }
        }
    }

    private int performPermissionCheck() {
        return ContextCompat.checkSelfPermission(activity,
                Manifest.permission.READ_CONTACTS);
    }

    private void showExplanation(Context context) {

    }

    @NonNull
    @Override
    public void retrieveMatchingContacts(final String pattern, final ContactResult callback) {
        int permissionCheck = performPermissionCheck();
        if (permissionCheck != PackageManager.PERMISSION_GRANTED) {

            askForreadContactsPermission(callback);
        } else {
            // Run on a background thread, this would use resources and blocks the main thread
            ThreadingUtils.runOnBackgroundThread(new Runnable() {
                @Override
                public void run() {
                    final List<ContactItem> finalResult = new ArrayList<>();

                    // The provider does the matching; Uri.encode escapes the pattern so that, for
                    // example, "ann smith" becomes the single path segment "ann%20smith".
                    Uri uri = Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_FILTER_URI,
                            Uri.encode(pattern));

                    Cursor contactsCursor = activity.getContentResolver().query(uri, PROJECTION, null, null, null);

                    // Delivered on the UI thread, like the empty-pattern path below.
                    if (contactsCursor == null) {
                        makeCallback(callback, finalResult);
                        return;
                    }

                    // Checked after the query, so an empty pattern still costs one query but
                    // yields an empty list instead of whatever the filter returns.
                    if (pattern.isEmpty()) {
                        contactsCursor.close();
                        makeCallback(callback, new ArrayList<ContactItem>());
                        return;
                    }

                    // Each row costs two more queries, one for the name and one for the emails, so
                    // a search matching n contacts runs 2n + 1 queries.
                    while (contactsCursor.moveToNext()) {
                        String contactId = contactsCursor.getString(contactsCursor.getColumnIndex(ContactsContract.Contacts._ID));
                        ContactItem contact = new ContactItem();
                        contact.type = ContactItemType.PHONE_CONTACTS;

                        // Only the structured name row is read to fill the names.
                        Cursor contactData = activity.getContentResolver().query(ContactsContract.Data.CONTENT_URI, null, ContactsContract.Data.CONTACT_ID + " = ? AND " + ContactsContract.Data.MIMETYPE + " = ?", new String[]{contactId, ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE}, null);
                        if (contactData != null) {
                            // Only the first structured name row is used; a contact without one
                            // keeps empty names.
                            if (contactData.moveToNext()) {
                                contact.firstname = contactData.getString(contactData.getColumnIndex(ContactsContract.CommonDataKinds.StructuredName.GIVEN_NAME));
                                contact.lastname = contactData.getString(contactData.getColumnIndex(ContactsContract.CommonDataKinds.StructuredName.FAMILY_NAME));
                            }
                            contactData.close();
                        }
                        // Null names become empty strings because ContactItem.equals and hashCode
                        // call methods on these fields directly.
                        if (contact.firstname == null) {
                            contact.firstname = "";
                        }
                        if (contact.lastname == null) {
                            contact.lastname = "";
                        }
                        String contactImage = contactsCursor.getString(contactsCursor.getColumnIndex(ContactsContract.Contacts.PHOTO_URI));
                        // Without a photo imagePath stays empty, and setContactImage then falls
                        // back to the initial or default avatar when the local load fails.
                        if (contactImage != null) {
                            contact.imagePath = contactImage;
                        }
                        int emailCounter = 0;
                        // Creates one item per email address. Contacts without an email are
                        // dropped. Extra copies carry the same imagePath.
                        Cursor emails = activity.getContentResolver().query(ContactsContract.CommonDataKinds.Email.CONTENT_URI, null, ContactsContract.CommonDataKinds.Email.CONTACT_ID + " = ?", new String[]{contactId}, null);
                        if (emails != null) {
                            while (emails.moveToNext()) {
                                // The first email fills and adds the original item; later emails
                                // get copies, so two addresses give two items with the same names
                                // and photo.
                                if (emailCounter == 0) {
                                    contact.emailAddress = emails.getString(emails.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA));
                                    finalResult.add(contact);
                                } else {
                                    // The copy leaves phoneNumber and userId at their defaults, as
                                    // the original also never sets them.
                                    ContactItem clonedContact = new ContactItem();

                                    clonedContact.type = contact.type;
                                    clonedContact.firstname = contact.firstname;
                                    clonedContact.lastname = contact.lastname;
                                    clonedContact.imagePath = contact.imagePath;
                                    clonedContact.emailAddress = emails.getString(emails.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA));

                                    finalResult.add(clonedContact);
                                }
                                emailCounter++;
                            }
                            emails.close();
                        }
                    }

                    contactsCursor.close();
                    makeCallback(callback, finalResult);
                }
            });
        }
    }

    /**
     * Called from the background thread, so runOnUiThread posts the runnable and the callback runs
     * on the main thread, where it may update views.
     */
    private void makeCallback(final ContactResult callback, final List<ContactItem> finalResult) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                callback.onContactsRetrieved(finalResult);
            }
        });
    }
}
