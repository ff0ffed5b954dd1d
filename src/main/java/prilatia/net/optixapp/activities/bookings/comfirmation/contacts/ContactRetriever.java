/*
 * Base class for contact sources that report the matches for a search string through a callback.
 */
package prilatia.net.optixapp.activities.bookings.comfirmation.contacts;

public abstract class ContactRetriever {

    public abstract void retrieveMatchingContacts(String searchString, final ContactResult callback);
}
