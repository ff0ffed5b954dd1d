/*
 * Builds a venue's settings from one server JSON object, entirely in the constructor, filling
 * final fields and falling back to defaults when keys are missing or null. Organizations go into
 * an id-to-name map read by getOrganizationName, while amenities and app links are parsed by two
 * helpers into lists. Payment gateway, sign-on methods and integrations are reduced to plain
 * values, and the email sign-on default depends on the social and SSO flags. A few fields also
 * carry Gson annotations for the names they are serialized under.
 */
package prilatia.net.optixapp.dataModels;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import prilatia.net.optixapp.payments.model.PayoutGateway;
import prilatia.net.optixapp.venue.Membership;
import prilatia.net.optixapp.venue.VenueAppConfig;

/**
 * Data model contains all the raw venue data
 */
public class Venue {

    /**
     * Flattened from every amenity category in the JSON; the category names themselves are not
     * kept.
     */
    public final ArrayList<Amenity> amenities = new ArrayList<>();
    public final List<ExtensionLink> extensionLinks = new ArrayList<>();

    @Expose
    @SerializedName("venue_id")
    public final int venueId;

    @Expose
    @SerializedName("name")
    public final String name;

    /**
     * Only holds organizations with a positive org_id; filled once here and read through
     * getOrganizationName.
     */
    private final Map<Integer, String> organizationsById;
    public final String currency;
    public final String currencySymbol;
    public final int hostId;
    public final String taxNumber;
    public final String paymentInstructions;
    public final String venueTerms;

    @Expose
    @SerializedName("membership")
    public final Membership membership;
    public final VenueAppConfig appConfig;
    public final String logoImageUrl;
    public final PayoutGateway payoutGateway;
    public final boolean emailSignOn;
    public final boolean socialSignOn;
    public final boolean ssoSignOn;
    public final String ssoSignOnUrl;
    public final boolean skypeBusiness;

    public Venue(JSONObject jObj) {
        // -1 when the key is missing or not a number.
        this.venueId = jObj.optInt("venue_id", -1);
        this.name = jObj.optString("name", "");
        organizationsById = new HashMap<>();
        final JSONArray organizationArray = jObj.optJSONArray("organizations");
        if (organizationArray != null) {
            for (int i = 0; i < organizationArray.length(); i++) {
                final JSONObject obj = organizationArray.optJSONObject(i);
                if (obj != null) {
                    int id = obj.optInt("org_id", -1);
                    String name = obj.optString("name", "");
                    // Entries without a positive org_id are dropped; a repeated id keeps the name
                    // of its last entry, since put overwrites.
                    if (id > 0) {
                        organizationsById.put(id, name);
                    }
                }
            }
        }
        // Both helpers return an empty list when the key is missing or holds the wrong JSON type,
        // so these lists are never null.
        JSONObject amenities = jObj.optJSONObject("amenities");
        this.amenities.clear();
        this.amenities.addAll(parseAmenities(amenities));
        JSONArray links = jObj.optJSONArray("app_links");
        this.extensionLinks.clear();
        this.extensionLinks.addAll(parseExtensionLinks(links));
        // Missing keys fall back to "Dollar" and "$".
        this.currency = jObj.optString("currency", "Dollar");
        this.currencySymbol = jObj.optString("currency_symbol", "$");
        JSONObject host = jObj.optJSONObject("host");
        if (host != null) {
            // -1 when there is no host object or it has no user_id.
            this.hostId = host.optInt("user_id", -1);
        } else {
            this.hostId = -1;
        }
        // isNull is true for a missing key and for an explicit JSON null, so both give "" rather
        // than optString's text form of a null value.
        if (jObj.isNull("tax_number")) {
            this.taxNumber = "";
        } else {
            this.taxNumber = jObj.optString("tax_number", "");
        }
        if (jObj.isNull("payment_instructions")) {
            this.paymentInstructions = "";
        } else {
            this.paymentInstructions = jObj.optString("payment_instructions", "");
        }
        if (jObj.isNull("custom_terms")) {
            this.venueTerms = "";
        } else {
            // Each newline becomes an HTML break: "a\nb" becomes "a<br>b".
            this.venueTerms = jObj.optString("custom_terms", "").replace("\n", "<br>");
        }
        JSONObject membershipJson = jObj.optJSONObject("membership");
        if (membershipJson != null) {
            this.membership = new Membership(membershipJson);
            // The app config is read from inside the membership object rather than the top level,
            // so a venue without membership always has a null appConfig too.
            JSONObject appConfigJson = membershipJson.optJSONObject("app_config");
            if (appConfigJson != null) {
                this.appConfig = new VenueAppConfig(appConfigJson);
            } else {
                this.appConfig = null;
            }
        } else {
            this.membership = null;
            this.appConfig = null;
        }

        // Null, not empty, when the logo is missing or JSON null.
        logoImageUrl = jObj.isNull("logo") ? null : jObj.optString("logo", null);
        final JSONObject paymentGatewayObj = jObj.optJSONObject("payment_gateway");
        if (paymentGatewayObj == null) {
            // Without a gateway object, processor id 0 and an empty method list are used, so
            // payoutGateway is never null.
            this.payoutGateway = new PayoutGateway(0, new ArrayList<String>());
        } else {
            final ArrayList<String> methods = new ArrayList<>();
            final JSONArray methodArray = paymentGatewayObj.optJSONArray("payment_methods");
            if (methodArray != null) {
                for (int i = 0; i < methodArray.length(); i++) {
                    // Entries that are missing or JSON null still come through, as "" or as text,
                    // so the list keeps the array's length and order.
                    final String method = methodArray.optString(i, "");
                    methods.add(method);
                }
            }
            this.payoutGateway = new PayoutGateway(paymentGatewayObj.optInt("processor_id", 0), methods);
        }

        final JSONObject signOnMethods = jObj.optJSONObject("sign_on_methods");
        if (signOnMethods == null) {
            // no sign on methods given: email only
            emailSignOn = true;
            socialSignOn = false;
            ssoSignOn = false;
            ssoSignOnUrl = "";
        } else {
            final JSONObject emailJson = signOnMethods.optJSONObject("email");
            JSONObject socialJson = signOnMethods.optJSONObject("social");
            JSONObject ssoJson = signOnMethods.optJSONObject("sso");
            // Social and SSO are worked out before email because the email default below depends
            // on them.
            if (socialJson != null) {
                socialSignOn = socialJson.optBoolean("enabled", false);
            } else {
                socialSignOn = false;
            }
            if (ssoJson != null) {
                ssoSignOn = ssoJson.optBoolean("enabled", false);
                // The URL is read even when SSO is disabled, and is "" when absent.
                ssoSignOnUrl = ssoJson.optString("url", "");
            } else {
                ssoSignOn = false;
                ssoSignOnUrl = "";
            }
            // An explicit email entry wins; otherwise email is enabled only if neither social nor
            // SSO is, so social enabled with no email entry gives emailSignOn false.
            if (emailJson != null) {
                emailSignOn = emailJson.optBoolean("enabled", false);
            } else {
                // email sign on is the default when no other method is enabled
                emailSignOn = !ssoSignOn && !socialSignOn;
            }
        }
        final JSONObject integrations = jObj.optJSONObject("integrations");
        if (integrations == null) {
            skypeBusiness = false;
        } else {
            // False unless integrations holds skype_business set to true.
            skypeBusiness = integrations.optBoolean("skype_business", false);
        }
    }

    /**
     * Each key is a category whose value should be an array of amenity objects; values that are
     * not arrays and items that are not objects are skipped, and a missing amenity_id gives -1.
     */
    private static List<Amenity> parseAmenities(JSONObject obj) {
        if (obj == null) {
            return Collections.emptyList();
        }
        List<Amenity> result = new ArrayList<>();
        final Iterator<String> categories = obj.keys();
        while (categories.hasNext()) {
            final String category = categories.next();
            final JSONArray amenityArray = obj.optJSONArray(category);
            if (amenityArray == null) {
                continue;
            }
            for (int i = 0; i < amenityArray.length(); i++) {
                final JSONObject amenityObj = amenityArray.optJSONObject(i);
                if (amenityObj == null) {
                    continue;
                }
                int amenityId = amenityObj.optInt("amenity_id", -1);
                String name = amenityObj.optString("amenity", "");
                String description = amenityObj.optString("description", "");
                result.add(new Amenity(amenityId, name, description));
            }
        }
        return result;
    }

    /**
     * Non-object items are skipped; each object becomes one ExtensionLink with -1 for missing
     * numbers and "" for missing text, and no filtering by status is done.
     */
    private List<ExtensionLink> parseExtensionLinks(JSONArray array) {
        if (array == null) {
            return Collections.emptyList();
        }
        List<ExtensionLink> result = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            final JSONObject obj = array.optJSONObject(i);
            if (obj == null) {
                continue;
            }
            final int appLinkId = obj.optInt("app_link_id", -1);
            final int venueId = obj.optInt("venue_id", -1);
            final int status = obj.optInt("status", -1);
            final String title = obj.optString("title", "");
            final String url = obj.optString("url", "");
            result.add(new ExtensionLink(appLinkId, venueId, status, title, url));
        }
        return result;
    }

    /**
     * Returns null for any id that was not stored, including every id of zero or below.
     */
    public String getOrganizationName(int organizationId) {
        return this.organizationsById.get(organizationId);
    }
}
