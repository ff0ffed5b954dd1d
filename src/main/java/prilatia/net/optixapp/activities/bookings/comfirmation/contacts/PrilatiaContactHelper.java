/*
 * Searches the server's members through APIUserService and turns each returned User into a
 * PRILATIA_CONTACTS item carrying its user id. An empty search string returns an empty list at
 * once without a request. A failed search reports the list as it stands, so success and failure
 * both end in a callback.
 */
package prilatia.net.optixapp.activities.bookings.comfirmation.contacts;

import android.app.Activity;

import java.util.ArrayList;

import prilatia.net.optixapp.api.APIUserService;
import prilatia.net.optixapp.dataModels.User;

public class PrilatiaContactHelper extends ContactRetriever {

    private Activity activity;
    private APIUserService apiService;
    private APICallback callback;

    public PrilatiaContactHelper(Activity activity) {
        this.activity = activity;
        apiService = new APIUserService(activity);
    }

    @Override
    public void retrieveMatchingContacts(String searchString, final ContactResult result) {

        if (searchString.isEmpty()) {
            result.onContactsRetrieved(new ArrayList<ContactItem>());
        } else {
            // A new APICallback per search gives each request its own list, so results never pile
            // up across searches and a failure reports an empty list; the field keeps only the
            // latest one.
            callback = new APICallback();
            callback.setContactResult(result);
            apiService.searchMembers(searchString, callback);
        }
    }

    /**
     * Static, so a pending request holds no reference to the helper or its activity.
     */
    private static class APICallback implements APIUserService.APIUserService_SearchMembers {

        private ContactResult contactResult;

        private ArrayList<ContactItem> prilatiaContacts = new ArrayList<>();

        public APICallback() {
        }

        @Override
        public void apiUserService_SearchMembersSuccess(ArrayList<User> results) {
            for (User user : results) {
                ContactItem contact = new ContactItem();
                contact.firstname = user.firstname;
                contact.lastname = user.lastname;
                contact.emailAddress = user.email;
                contact.imagePath = user.imagePath;
                contact.type = ContactItemType.PRILATIA_CONTACTS;
                contact.userId = user.userId;

                prilatiaContacts.add(contact);
            }

            contactResult.onContactsRetrieved(prilatiaContacts);
        }

        @Override
        public void apiUserService_SearchMembersFailed(int errorCode, String error, String sessionToken) {
            // A failed member search is not reported as an error,
            // the other retrievers may still return contacts.
            contactResult.onContactsRetrieved(prilatiaContacts);
        }

        void setContactResult(ContactResult contactResult) {
            this.contactResult = contactResult;
        }
    }
}
