package prilatia.net.optixapp.utilities;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import prilatia.net.optixapp.activities.bookings.MyRoomBookingsActivity;
import prilatia.net.optixapp.activities.invoicing.DetailInvoiceActivity;
import prilatia.net.optixapp.activities.more.SettingsActivity;
import prilatia.net.optixapp.activities.plans.PlanActivity;
import prilatia.net.optixapp.api.APIUserService;
import prilatia.net.optixapp.connect.chat.ConversationsActivity;
import prilatia.net.optixapp.dataModels.Workspace;
import prilatia.net.optixapp.payments.ui.MainPaymentMethodsActivity;
import prilatia.net.optixapp.teams.ui.TeamOverviewActivity;

import timber.log.Timber;

/**
 * Detect the click on deep links passed into the app via intent
 * and translate them to {@link Intent} to open particular screen in response to it.
 */
@Deprecated
final class DeepLinkUtils {

    /**
     * Compared with Uri.getHost() by exact equality, so a subdomain or a different letter case
     * does not match.
     */
    private static final String PRILATIA_WEBSITE_URL = "links.example";
    private static final String SCHEME = "https";

    /**
     * Sentinel for "no invoice id"; Integer.MIN_VALUE is used so that a parsed id of zero or a
     * negative number is still a real value.
     */
    private static final int NO_VALUE = Integer.MIN_VALUE;

    /**
     * Path fragments matched with String.contains, not by exact segment, so any path holding the
     * word anywhere matches.
     */
    private static final class DeepLinkPaths {
        private static final String INVOICE_PATH = "invoice";
        private static final String TEAMS_PATH = "organizations";
        private static final String BOOKINGS_PATH = "bookings";
        private static final String MEETINGS_PATH = "meetingConfirmation";
        private static final String CHAT = "messages";
        private static final String GENERAL_SETTINGS = "settings";
        private static final String PAYMENTS_SETTINGS = "payments";
        private static final String PLANS = "reviewPlan";
    }

    private DeepLinkUtils() {

    }

    /**
     * Resolve what kind of view should be open according to app link used.
     *
     * @param context Context.
     * @param intent  intent value passed into activity.
     * @return Starting intent for view that should be opened.
     */
    @Nullable
    static Intent resolveNavigateToIntent(Context context, @Nullable Intent intent) {
        // Both a missing intent and an intent without data mean there is no link to resolve.
        if (intent == null || intent.getData() == null) return null;

        final String action = intent.getAction();
        if (Intent.ACTION_VIEW.equals(action)) {
            Uri linkData = intent.getData();
            String scheme = linkData.getScheme();
            // Only https links are accepted; any other or missing scheme returns null without
            // logging.
            boolean isSecure = SCHEME.equals(scheme);
            if (!isSecure) return null;

            String host = linkData.getHost();
            boolean isCorrectHost = PRILATIA_WEBSITE_URL.equals(host);
            if (isCorrectHost) {
                // Checks below run in order and the first match wins, so a path containing several
                // fragments goes to the earliest one, and invoice links are tested before all the
                // rest.
                String path = linkData.getPath();

                // getPath() can return null for opaque URIs; this assumes a hierarchical https
                // link with a host.
                if (path.contains(DeepLinkPaths.INVOICE_PATH)) {
                    return resolveInvoiceDeepLink(context, intent);

                } else if (path.contains(DeepLinkPaths.BOOKINGS_PATH)) {
                    return MyRoomBookingsActivity.getStartingIntent(context, Workspace.BOOKING_TYPE_ROOM);

                } else if (path.contains(DeepLinkPaths.TEAMS_PATH)) {
                    return TeamOverviewActivity.getStartingIntent(context);

                } else if (path.contains(DeepLinkPaths.CHAT)) {
                    return new Intent(context, ConversationsActivity.class);

                } else if (path.contains(DeepLinkPaths.GENERAL_SETTINGS)) {
                    return SettingsActivity.Companion.getStartingIntent(context);

                } else if (path.contains(DeepLinkPaths.PAYMENTS_SETTINGS)) {
                    return MainPaymentMethodsActivity.getStartingIntent(context);

                } else if (path.contains(DeepLinkPaths.PLANS)) {
                    return PlanActivity.getStartingIntent(context);
                }

            } else {
                Timber.w("Associated deep link %s is not pointing to the correct host.", linkData.toString());
            }
        }
        return null;
    }

    /**
     * Returns null only when neither an id nor a type could be read; if one of them is present the
     * detail screen is opened, possibly with NO_VALUE or a null type.
     */
    private static Intent resolveInvoiceDeepLink(Context context, @NonNull Intent intent) {
        Uri linkData = intent.getData();
        int invoiceId = parseInvoiceId(linkData, NO_VALUE);
        APIUserService.InvoiceType invoiceType = parseInvoiceType(linkData);
        if (invoiceId == NO_VALUE && invoiceType == null) {
            Timber.w("Cannot display invoice detail from %s deep link.", linkData.toString());
            return null;
        }
        return DetailInvoiceActivity.getStartingIntent(context, invoiceId, invoiceType);
    }

    /**
     * Parse invoice id from the last path segment of the deep link data.
     *
     * @param linkData     Data parsed from deep link.
     * @param defaultValue Default id that should be passed to API instead of invoice id.
     * @return Number of id.
     */
    private static int parseInvoiceId(Uri linkData, @SuppressWarnings("SameParameterValue")
                                      int defaultValue) {

        try {
            // Any failure, including a null or non-numeric last segment, falls back to the
            // default.
            return Integer.parseInt(linkData.getLastPathSegment());
        } catch (Exception ignored) {
            return defaultValue;
        }
    }

    /**
     * Parse invoice type from the path of the deep link data.
     *
     * @param linkData Data parsed from deep link.
     * @return Type of invoices that should be loaded, or null if the path does not name one.
     */
    private static APIUserService.InvoiceType parseInvoiceType(Uri linkData) {
        try {
            final String path = linkData.getPath();
            // "members" is tested first, so a path holding both words resolves to Member.
            if (path.contains("members")) {
                return APIUserService.InvoiceType.Member;
            } else if (path.contains("organizations")) {
                return APIUserService.InvoiceType.Organization;
            } else return null;
        } catch (Exception e) {
            return null;
        }
    }
}
