package prilatia.net.optixapp.activities.bookings.comfirmation.contacts;

/**
 * This type will define what kind of contact item is this.
 */
public enum ContactItemType {
    /**
     * PHONE_CONTACTS and PRILATIA_CONTACTS mark real contacts. The other values mark rows the
     * merger or UI adds itself, such as separators, the typed email suggestion and the empty
     * state.
     */
    PHONE_CONTACTS,
    PRILATIA_CONTACTS,
    EMAIL,
    PHONE_SEPARATOR,
    EMAIL_SEPARATOR,
    NO_RESULT,
    SUGGESTION_HEADER,
    SUGGESTION_CONTACTS
}
