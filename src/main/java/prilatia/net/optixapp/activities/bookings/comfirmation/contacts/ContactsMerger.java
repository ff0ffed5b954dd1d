package prilatia.net.optixapp.activities.bookings.comfirmation.contacts;

import android.app.Activity;
import android.support.annotation.NonNull;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import prilatia.net.optixapp.api.APIAuthService;
import prilatia.net.optixapp.utilities.AppUtil;

/**
 * This class will be the one accessing all the possible contact helpers and collecting
 * their returned results. Then return all the combined result back
 * to the UI to change the visible contact options.
 */
public class ContactsMerger {

    /**
     * Weak reference so a pending lookup does not keep a destroyed activity alive.
     */
    private final WeakReference<Activity> activity;

    /**
     * This array list will contain all the different implemented
     * {@link ContactRetriever}s, new contact retrievers should be
     * added to this list.
     */
    private final ArrayList<ContactRetriever> retrievers;

    public ContactsMerger(Activity activity) {

        this.activity = new WeakReference<>(activity);

        retrievers = new ArrayList<>();

        // Add the Contact Helper
        {
            // The merge logic checks retrievers by class name, so adding a new type here may need
            // a matching branch in loadSuggestions.
            retrievers.add(new TeamContactHelper(activity));
        }

        // Add the Contact Helper
        {
            retrievers.add(new PrilatiaContactHelper(activity));
        }

        // Add the Contact Helper
        {
            retrievers.add(new PhoneContactRetriever(activity));
        }
    }

    public void loadSuggestions(final String typedStr, final ContactResult callback) {
        // Each call keeps its own result list, map and counter, so overlapping calls do not mix.
        final ArrayList<ContactItem> finalResult = new ArrayList<>();

        final HashMap<String, ContactItem> emailHashMap = new HashMap<>();

        Activity currentActivity = activity.get();
        // The signed-in user's own email is filtered out of suggestions. Without an activity, only
        // contacts with an empty email are excluded.
        final String excludeEmail = currentActivity != null ? APIAuthService.getCachedEmailAddress(currentActivity) : "";
        // These are one-element arrays so the anonymous callbacks can change them.
        final Boolean foundExactMatchedTypeStr[] = {false};
        final int collectedRetrievers[] = {0};

        for (final ContactRetriever retriever : retrievers) {
            retriever.retrieveMatchingContacts(typedStr, new ContactResult() {
                @Override
                public void onContactsRetrieved(@NonNull List<ContactItem> contactItems) {

                    // Check the type of this contactItem
                    // If the ContactResult is the phoneContactRethriever
                    // ContactResult is from the users list (prilatia or team members)
                    // THis will ensure which will replace (if any) the contact duplication

                    ContactItemType contactItemType;

                    // Team and member search results both count as app contacts, whatever type
                    // they carry.
                    if (retriever instanceof PrilatiaContactHelper || retriever instanceof TeamContactHelper) {
                        contactItemType = ContactItemType.PRILATIA_CONTACTS;
                    } else {
                        contactItemType = ContactItemType.PHONE_CONTACTS;
                    }

                    for (ContactItem item : contactItems) {

                        // The exact-match check below runs even for the excluded email.
                        if (item.getEmailAddress().compareTo(excludeEmail) != 0) {

                            // If the contact was prilatia contact.
                            // Make sure to replace the previous contact if it contain a similar email address.
                            if (contactItemType == ContactItemType.PRILATIA_CONTACTS) {
                                // Contacts are deduplicated by email. An app contact replaces any
                                // contact with the same email, while a phone contact is added only
                                // if the email is new. So the outcome does not depend on which
                                // retriever answers first.
                                emailHashMap.put(item.emailAddress, item);
                            } else {
                                // If the contact is not a prilatia contact.
                                // Add only if no contact with the same email address was added yet
                                if (!emailHashMap.containsKey(item.emailAddress)) {
                                    emailHashMap.put(item.emailAddress, item);
                                }
                            }
                        }

                        // Checking if the contact with the current item's email is exactly the same as the
                        // Typed text by the user.

                        if (item.getEmailAddress().compareToIgnoreCase(typedStr) == 0) {
                            foundExactMatchedTypeStr[0] = true;
                        }
                    }

                    // Increment the number of collected retrievers' results.
                    collectedRetrievers[0] = collectedRetrievers[0] + 1;

                    // If all the results are received, then combine all the result data in a single
                    // Array and order them
                    if (collectedRetrievers[0] == retrievers.size()) {

                        //Place all the prilatia contacts in there folder and the phone contacts in an other one.
                        final ArrayList<ContactItem> prilatiaContactsFolder = new ArrayList<>();
                        final ArrayList<ContactItem> phoneContactsFolder = new ArrayList<>();

                        Iterator<Map.Entry<String, ContactItem>> iterator = emailHashMap.entrySet().iterator();

                        // Grouping uses the item's own type, not the retriever kind. Entries are
                        // removed from the map as they are read, which empties it.
                        while (iterator.hasNext()) {
                            ContactItem contactItem = iterator.next().getValue();

                            if (contactItem.type == ContactItemType.PRILATIA_CONTACTS ||
                                    contactItem.type == ContactItemType.SUGGESTION_CONTACTS ||
                                    contactItem.type == ContactItemType.SUGGESTION_HEADER) {

                                prilatiaContactsFolder.add(contactItem);
                            } else {
                                phoneContactsFolder.add(contactItem);
                            }

                            iterator.remove();
                        }

                        Collections.sort(prilatiaContactsFolder, new Comparator<ContactItem>() {
                            @Override
                            public int compare(ContactItem item1, ContactItem item2) {
                                // Sorts by type name in reverse order. Within a single type the
                                // order stays as the HashMap produced it, so it is not sorted by
                                // name.
                                return item1.type.name().compareTo(item2.type.name()) * -1;
                            }
                        });

                        Collections.sort(phoneContactsFolder, new Comparator<ContactItem>() {
                            @Override
                            public int compare(ContactItem item1, ContactItem item2) {
                                return item1.type.name().compareTo(item2.type.name()) * -1;
                            }
                        });

                        // Let the final result contain first, the prilatia contacts, then the phone contacts.

                        if (prilatiaContactsFolder.size() > 0) {
                            finalResult.addAll(prilatiaContactsFolder);
                        }

                        // The separator is added only when at least one phone contact exists. App
                        // contacts get no header.
                        if (phoneContactsFolder.size() > 0) {
                            // Add the phone separator
                            {
                                ContactItem phoneSeparator = new ContactItem();
                                phoneSeparator.type = ContactItemType.PHONE_SEPARATOR;
                                finalResult.add(phoneSeparator);
                            }
                            finalResult.addAll(phoneContactsFolder);
                        }

                        // If the Type String the user entered is not equal to anyone of the suggested
                        // Items, and it's a correct email pattern. then add this email as a suggested
                        // Item for the user to click.
                        if (!foundExactMatchedTypeStr[0] && AppUtil.validateEmailStringPattern(typedStr)) {

                            // Add the email separator
                            {
                                ContactItem emailSeparator = new ContactItem();
                                emailSeparator.type = ContactItemType.EMAIL_SEPARATOR;
                                finalResult.add(emailSeparator);
                            }

                            // Add the email suggestion.
                            {
                                ContactItem emailContact = new ContactItem();
                                emailContact.type = ContactItemType.EMAIL;
                                emailContact.emailAddress = typedStr;

                                finalResult.add(emailContact);
                            }
                        }

                        // Call the callback function with the final result.
                        callback.onContactsRetrieved(finalResult);
                    }
                }
            });
        }
    }
}
