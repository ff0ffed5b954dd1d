/*
 * Holds the relative server paths used by the API services, grouped by area in nested final
 * classes of compile-time string constants. Venue paths are public, while the other groups are
 * package-private and reachable only from the api package. A few paths carry placeholder segments
 * such as ":id" or an embedded query string.
 */
package prilatia.net.optixapp.api;

public final class APIRoutes
{
    /**
     * Venue is the only group with public constants, so code outside the api package can refer to
     * these paths.
     */
    public final class Venue {
        /**
         * The ":venueId" segment is a literal placeholder that stays in the path unless it is
         * replaced before the request is sent.
         */
        public static final String GET = "venues/get/:venueId/";
        public static final String GET_ME = "venues/me/";
        public static final String PROFILE_OPTIONS = "venues/options/profileFields/";
        public static final String GET_PLANS_LIST = "plans/";
        public static final String GET_CHECKIN_STATUS = "members/venueCheckins/get/";
        public static final String CHECKIN = "members/venueCheckins/create/";
        public static final String CHECKOUT = "members/venueCheckins/checkout/";
        public static final String MOBILE_APP_INFO = "venues/mobile/getSettings/";
    }

    /**
     * GET_USER and USER_GET_PUBLIC_DETAILS hold the same string, as do UPDATE_INFO and
     * USER_PROFILE_UPDATE; they are separate constants, so changing one leaves the other as it is.
     */
    public final class User {
        static final String UPDATE_PHOTO = "users/picture/mobile";
        static final String GET_USER = "users/get/";
        static final String UPDATE_INFO = "users/update/";
        static final String UPDATE_MEMBER = "members/update";
        /**
         * The ":id" segment is a placeholder in the same way as ":venueId".
         */
        static final String GET_MEMBER = "members/get/:id/";
        static final String USER_PROFILE_UPDATE = "users/update/";
        static final String SOCIAL_LOGIN = "auth/mobile/social/";
        static final String LOGIN = "auth/login/";
        static final String LOGOUT = "auth/logout/";
        static final String SEARCH_MEMBERS = "members/";
        static final String SEARCH_USER_BY_EMAIL = "users/";
        static final String GET_USER_INVOICES_MEMBER = "members/invoices/get/";
        static final String GET_USER_INVOICES_ORGANIZATION = "organizations/invoices/get/";
        static final String GET_INVOICE_DETAIL = "members/invoices/details/";
        static final String GET_INVOICE_DETAIL_ORGANIZATION = "organizations/invoices/details/";
        /**
         * setAutoPayment uses this member path or the organization path below, depending on which
         * owner id is positive.
         */
        static final String SET_AUTOPAYMENT_MEMBER = "members/setAutoPayment/";
        static final String SET_AUTOPAYMENT_ORGANIZATION = "organizations/setAutoPayment/";
        /**
         * sendEmail chooses between this path and the organization one below using its
         * organization flag.
         */
        static final String SEND_USER_INVOICE_EMAIL = "members/invoices/send/";
        static final String SEND_ORGANIZATION_INVOICE_EMAIL = "organizations/invoices/send/";
        static final String SET_NOTIFICATION_SETTING = "users/notifications/set/";
        static final String GET_NOTIFICATION_SETTINGS = "users/notifications/getSettings/";
        static final String ADD_FAVOURITE_WORKSPACE = "users/favourites/add/";
        static final String DELETE_FAVOURITE_WORKSPACE = "users/favourites/delete/";
        static final String RESET_PASSWORD = "users/resetPassword";
        static final String RESET_USER_PASSWORD = "users/password/change/";
        static final String TIMELINE_ACTIVITIES = "members/mobile/timeline/";
        static final String GET_USER_STATUS_BY_EMAIL = "members/mobile/lookup/";
        static final String USER_EMAIL_VERIFY = "users/verify/email/";
        static final String COMPLETE_REGISTRATION = "users/registration/complete/";
        static final String AGREE_TOS = "users/agreeTOS/";
        /**
         * The scope query parameter is part of the constant itself, so any further parameters have
         * to be joined to an existing query string.
         */
        static final String USER_GET_PHONE_VERIFICATION = "users/me/?scope=verification";
        static final String REQUEST_ACCESS = "members/mobile/requestAccess/";
        static final String USER_GET_PUBLIC_DETAILS = "users/get/";
        static final String USER_UPDATE_DEVICE_INFORMATION = "/users/devices/store/";
    }

    /**
     * APIInvoicingService uses these paths: GET for the payment method list, POST for add, delete,
     * update and invoice payment.
     */
    public final class Payment {
        static final String GET_PAYMENT_LIST = "payments/getPaymentMethods/";
        static final String ADD_PAYMENT = "payments/add/";
        static final String REMOVE_PAYMENT = "payments/delete/";
        static final String UPDATE_PAYMENT = "payments/update/";
        static final String PAY_INVOICE = "invoices/pay/";
    }

    /**
     * Card paths with separate list routes for members and for organizations.
     */
    public final class Payment_Stripe {
        static final String GET_CARDS_MEMBER = "stripe/cards/getList/";
        static final String GET_CARDS_ORG = "organizations/paymentMethods/get/";
        static final String ADD_CARD = "stripe/cards/add/";
        static final String REMOVE_CARD = "stripe/cards/delete/";
        static final String SET_DEFAULT_CARD = "stripe/cards/setMain/";
        static final String PAY_INVOICE = "stripe/invoice/pay/";
    }

    public final class Team {
        /**
         * The ":id" placeholder marks where the organization id goes.
         */
        static final String GET_TEAM = "organizations/get/:id/";
        static final String ADD_TEAM = "venues/organizations/create/";
        static final String DELETE_TEAM = "organizations/delete/";
        static final String UPDATE_TEAM = "organizations/update/";
        static final String SET_TEAM_LOGO = "organizations/upload/logo/";
        static final String ADD_TEAM_MEMBER = "organizations/people/invite/";
        static final String REMOVE_TEAM_MEMBER = "organizations/people/delete/";
        static final String GET_TEAM_MEMBER = "organizations/people/organization/";
        static final String GET_TEAM_PLAN = "plans/organizations/get/";
        static final String ACCEPT_TEAM_PLAN = "plans/organizations/accept/";
        static final String DECLINE_TEAM_PLAN = "plans/organizations/decline/";
        static final String SET_TEAM_ADMIN = "organizations/admins/add/";
        static final String REVOKE_TEAM_ADMIN = "organizations/admins/revoke/";
    }

    public final class Booking {
        static final String GET_PLAN = "plans/get/:id/";
        static final String FREE_BUSY = "scheduler/bookings/freeBusy/";
        static final String MEMBER_PLANS = "scheduler/getMemberPlans/";
        static final String BOOKINGS = "bookings/";
        static final String INVITE_INVITEE = "bookings/participants/invite/";
        static final String ADD_INVITEE = "bookings/participants/add/";
        static final String REMOVE_INVITEE = "bookings/participants/delete/";
    }

    public final class Plan {
        static final String ACCEPT_PLAN = "plans/members/accept/";
        static final String ACTIVATE_PLAN = "plans/members/activate/";
        static final String DECLINE_PLAN = "plans/members/decline/";
        static final String MEMBER_PLAN = "plans/members/get/";
        static final String MEMBER_PLAN_PRICE = "plans/members/getPrice/";
        static final String SUBSCRIBE_TO_PLAN = "plans/members/selfSubscribe/";
    }

    /**
     * The add and delete paths here hold the same strings as User.ADD_FAVOURITE_WORKSPACE and
     * User.DELETE_FAVOURITE_WORKSPACE, but they are independent constants.
     */
    public final class Favourite {
        static final String ADD_FAVOURITE_WORKSPACE = "users/favourites/add/";
        static final String DELETE_FAVOURITE_WORKSPACE = "users/favourites/delete/";
        static final String GET_FAVOURITE_WORKSPACE = "users/favourites/get/";
        /**
         * As in User, the scope query parameter is part of the constant.
         */
        static final String GET_USER_FAVOURITES = "users/me/?scope=favourites";
    }

    public final class Messaging {
        /**
         * contactHost posts to this path.
         */
        static final String SEND_MESSAGE = "messages/create";
    }

    public final class Workspace {
        /**
         * Paths for workspace meeting availability and for attaching a beacon.
         */
        static final String WORKSPACE_SCHEDULE = "workspaces/availability/meeting/";
        static final String ADD_BEACON_TO_VENUE = "workspaces/beacons/add/";
    }
}
