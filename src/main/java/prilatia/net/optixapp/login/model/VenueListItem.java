/*
 * Immutable venue row for the venue list, read from JSON through Gson's exposed, renamed fields or
 * built from a Venue and its VenueLocation records. Each location is reduced to its id, name, city
 * and country. getAcronym derives up to two initials for the avatar shown when a venue has no
 * logo.
 */
package prilatia.net.optixapp.login.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

import prilatia.net.optixapp.dataModels.Venue;
import prilatia.net.optixapp.venue.venueLocation.VenueLocation;

public class VenueListItem {

    @Expose
    @SerializedName("venue_id")
    public final int venueId;

    @Expose
    @SerializedName("name")
    public final String name;

    @Expose
    @SerializedName("logo")
    public final String logoUrl;


    @Expose
    @SerializedName("locations")
    public final List<VenueListItemLocation> locations;

    public VenueListItem(int venueId, String name, String logoUrl,List<VenueListItemLocation> location) {
        this.venueId = venueId;
        this.name = name;
        this.logoUrl = logoUrl;
        this.locations = location;
    }

    /**
     * Copies the venue's id, name and logo URL and converts each location in order, so the list
     * must be non-null.
     */
    public VenueListItem(Venue v, List<VenueLocation> list) {
        this.venueId = v.venueId;
        this.name = v.name;
        this.logoUrl = v.logoImageUrl;
        this.locations = new ArrayList<>();

        for (VenueLocation location : list) {
            this.locations.add(new VenueListItemLocation(location.locationId, location.name, location.city, location.country));
        }
    }

    /**
     * Example: "blue harbor coworking" splits into three words and yields "BH", because only the
     * first two words count. A name of only whitespace splits into no words and yields "", and a
     * null name throws.
     */
    public String getAcronym() {
        String[] names = name.split("\\s+");
        if (names.length == 0) {
            return "";
        } else {
            StringBuilder initial = new StringBuilder();
            for (int i = 0; i < Math.min(2, names.length); i++) {
                // A leading space produces an empty first word, which is skipped but still uses up
                // one of the two slots, so " blue harbor" yields just "B".
                if (names[i].length() > 0) {
                    initial.append(names[i].substring(0, 1).toUpperCase());
                }
            }
            return initial.toString();
        }
    }

    public static class VenueListItemLocation {
        @Expose
        @SerializedName("location_id")
        public final int locationId;

        @Expose
        @SerializedName("name")
        public final String name;

        @Expose
        @SerializedName("city")
        public final String city;

        @Expose
        @SerializedName("country")
        public final String country;

        public VenueListItemLocation(int locationId, String name, String city, String country) {
            this.locationId = locationId;
            this.name = name;
            this.city = city;
            this.country = country;
        }
    }

}
