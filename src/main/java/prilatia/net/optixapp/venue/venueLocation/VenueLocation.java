/*
 * Holds one venue location and can be built in three ways: by Gson through its @Expose fields, by
 * hand from an org.json JSONObject with default values, or from an Android Parcel. The Parcel
 * constructor and writeToParcel read and write the same fields in the same order, so both must
 * change together. Static helpers look up locations in the lists cached on APIVenueService, either
 * by location id or by the id of a workspace. setWorkspace24Settings computes the 24/7 and
 * all-free flags from a list of workspaces.
 */
package prilatia.net.optixapp.venue.venueLocation;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.Nullable;
import org.json.JSONArray;
import org.json.JSONObject;

import prilatia.net.optixapp.api.APIVenueService;
import prilatia.net.optixapp.beacons.model.WifiPresence;
import prilatia.net.optixapp.dataModels.AmenityResponse;
import prilatia.net.optixapp.dataModels.OperationHour;
import prilatia.net.optixapp.dataModels.Workspace;
import prilatia.net.optixapp.utilities.AppUtil;
import prilatia.net.optixapp.utilities.PersistenceUtil;

public class VenueLocation implements Parcelable {
    /**
     * The JSONObject constructor uses this value for locationId and venueId when the key is
     * missing.
     */
    public static final int LOCATION_UNKNOWN = -1;

    public static final Creator<VenueLocation> CREATOR = new Creator<VenueLocation>() {
        @Override
        public VenueLocation createFromParcel(Parcel in) {
            return new VenueLocation(in);
        }

        @Override
        public VenueLocation[] newArray(int size) {
            return new VenueLocation[size];
        }
    };
    @Expose
    @SerializedName("location_id")
    public final int locationId;
    @Expose
    @SerializedName("venue_id")
    public final int venueId;
    @Expose
    @SerializedName("name")
    public final String name;
    @Expose
    @SerializedName("description")
    public final String description;
    @Expose
    @SerializedName("address")
    public final String address;
    @Expose
    @SerializedName("address2")
    public final String address2;
    @Expose
    @SerializedName("country")
    public final String country;
    @Expose
    @SerializedName("city")
    public final String city;
    @Expose
    @SerializedName("latitude")
    public final double latitude;
    @Expose
    @SerializedName("longitude")
    public final double longitude;
    @Expose
    @SerializedName("geo_radius")
    public final int radius;
    @Expose
    @SerializedName("timezone")
    public final String timezone;
    @Expose
    @SerializedName("timezone_name")
    public final String timeZoneName;
    @Expose
    @SerializedName("timezone_offset")
    public final int timeZoneOffset;
    @Expose
    @SerializedName("website")
    public final String website;
    @Expose
    @SerializedName("email")
    public final String email;
    @Expose
    @SerializedName("phone")
    public final String phoneNumber;
    public Map<Integer, OperationHour> operationHours;
    @Expose
    @SerializedName("map")
    public final LocationMap locationMap;
    @Expose
    @SerializedName("wifi_ip")
    public final WifiPresence wifiPresence;
    @Expose
    @SerializedName("amenities")
    public final AmenityResponse amenities;
    @Expose
    @SerializedName("gallery")
    public final List<Gallery> gallery;
    @Expose
    @SerializedName("host")
    public final Host host;
    /**
     * The four flags below are neither exposed nor parcelled, so they are false after every
     * constructor until setWorkspace24Settings runs.
     */
    public boolean hasWorkspaces24_7 = false;
    public boolean hasWorkspaces24_7_room = false;
    public boolean hasWorkspaces24_7_desk = false;
    public boolean allWorkspacesFree = false;
    // The distance from the current location.
    public float distanceFromCurrentLocation = 0;

    /**
     * The fields are read in exactly the order writeToParcel writes them; any reordering shifts
     * every later value.
     */
    public VenueLocation(Parcel in) {
        locationId = in.readInt();
        venueId = in.readInt();
        name = in.readString();
        description = in.readString();
        address = in.readString();
        address2 = in.readString();
        country = in.readString();
        city = in.readString();
        latitude = in.readDouble();
        longitude = in.readDouble();
        radius = in.readInt();
        timezone = in.readString();
        timeZoneName = in.readString();
        timeZoneOffset = in.readInt();
        website = in.readString();
        email = in.readString();
        phoneNumber = in.readString();

        // readMap fills an existing map, so a fresh one is made first. operationHours is therefore
        // non-null after unparcelling.
        operationHours = new HashMap<>();
        in.readMap(operationHours, OperationHour.class.getClassLoader());
        locationMap = in.readParcelable(LocationMap.class.getClassLoader());
        wifiPresence = in.readParcelable(WifiPresence.class.getClassLoader());
        amenities = in.readParcelable(AmenityResponse.class.getClassLoader());

        gallery = new ArrayList<>();
        // The list is rebuilt through Gallery.CREATOR, to match the writeTypedList call in
        // writeToParcel.
        in.readTypedList(gallery, Gallery.CREATOR);

        host = in.readParcelable(Host.class.getClassLoader());
    }

    /**
     * Builds a location from a JSON object.
     *
     * @param venueLocationJson the location json object
     */
    public VenueLocation(JSONObject venueLocationJson) {
        // Missing keys take defaults: ids become LOCATION_UNKNOWN, strings become "", coordinates
        // become -1.0, the radius becomes 200 and the offset becomes 0.
        locationId = venueLocationJson.optInt("location_id", LOCATION_UNKNOWN);
        venueId = venueLocationJson.optInt("venue_id", LOCATION_UNKNOWN);
        name = venueLocationJson.optString("name", "");
        description = venueLocationJson.optString("description", "");
        address = venueLocationJson.optString("address", "");
        address2 = venueLocationJson.optString("address2", "");
        country = venueLocationJson.optString("country", "");
        city = venueLocationJson.optString("city", "");
        latitude = venueLocationJson.optDouble("latitude", -1.0);
        longitude = venueLocationJson.optDouble("longitude", -1.0);
        radius = venueLocationJson.optInt("geo_radius", 200);
        timezone = venueLocationJson.optString("timezone", "");
        timeZoneName = venueLocationJson.optString("timezone_name", "");
        timeZoneOffset = venueLocationJson.optInt("timezone_offset", 0);
        website = venueLocationJson.optString("website", "");
        email = venueLocationJson.optString("email", "");
        phoneNumber = venueLocationJson.optString("phone", "");
        // This path leaves operationHours, locationMap, wifiPresence, amenities and host null, so
        // code that reads them must allow for null.
        operationHours = null;
        locationMap = null;
        wifiPresence = null;
        amenities = null;

        // Location gallery
        gallery = new ArrayList<>();
        // Gallery entries that are not objects, or that lack a "URL" object, are skipped. A
        // missing "gallery" key leaves the list empty.
        JSONArray galleryArray = venueLocationJson.optJSONArray("gallery");
        if (galleryArray != null) {
            for (int i = 0; i < galleryArray.length(); i++) {
                JSONObject imageObject = galleryArray.optJSONObject(i);
                if (imageObject != null) {
                    JSONObject imageUrlObj = imageObject.optJSONObject("URL");
                    if (imageUrlObj == null) {
                        continue;
                    }
                    // optString gives "" for a missing size key, so an ImageUrl may hold empty
                    // strings for some of its sizes.
                    ImageUrl imageUrl = new ImageUrl(
                            imageUrlObj.optString("medium"), imageUrlObj.optString("large"),
                            imageUrlObj.optString("original"));
                    // optInt gives 0 when image_id or location_id is missing.
                    gallery.add(new Gallery(
                            imageObject.optInt("image_id"),
                            imageObject.optInt("location_id"),
                            imageUrl));
                }
            }
        }

        host = null;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order here defines the Parcel layout and must match the Parcel constructor
        // field for field.
        dest.writeInt(locationId);
        dest.writeInt(venueId);
        dest.writeString(name);
        dest.writeString(description);
        dest.writeString(address);
        dest.writeString(address2);
        dest.writeString(country);
        dest.writeString(city);
        dest.writeDouble(latitude);
        dest.writeDouble(longitude);
        dest.writeInt(radius);
        dest.writeString(timezone);
        dest.writeString(timeZoneName);
        dest.writeInt(timeZoneOffset);
        dest.writeString(website);
        dest.writeString(email);
        dest.writeString(phoneNumber);

        dest.writeMap(operationHours);
        dest.writeParcelable(locationMap, flags);
        dest.writeParcelable(wifiPresence, flags);
        dest.writeParcelable(amenities, flags);
        dest.writeTypedList(gallery);
        dest.writeParcelable(host, flags);
    }

    public String getLocationMapUrl() {
        // The url field is private to LocationMap but can be reached from the enclosing class. An
        // empty string stands in when no map is set.
        return (locationMap != null) ? locationMap.url : "";
    }

    /**
     * Joins with ", " each part for which AppUtil.isNull is false. Example: "Main St", "Unit 4",
     * "Oslo" and "Norway" give "Main St, Unit 4, Oslo, Norway".
     */
    public String getFullAddress() {
        String addressStr = "";

        if (!AppUtil.isNull(address)) {
            addressStr += address;
        }

        if (!AppUtil.isNull(address2)) {
            addressStr += ", " + address2;
        }

        if (!AppUtil.isNull(city)) {
            addressStr += ", " + city;
        }

        if (!AppUtil.isNull(country)) {
            addressStr += ", " + country;
        }

        return addressStr;
    }

    /**
     * With forAllLocations set, every workspace counts; otherwise only workspaces whose locationId
     * equals this location's are used.
     */
    public void setWorkspace24Settings(List<Workspace> workspaces, boolean forAllLocations) {
        boolean tempOpen247 = false;
        boolean tempOpen247Room = false;
        boolean tempOpen247Desk = false;
        // The free flag starts true, so a location with no matching workspaces counts as all free
        // and has no 24/7 flags.
        boolean tempAllWorkspacesFree = true;
        List<Workspace> tempWorkspaces = new ArrayList<>();

        if (forAllLocations) {
            tempWorkspaces.addAll(workspaces);
        } else {
            for (Workspace ws : workspaces) {
                if (ws.locationId == locationId) {
                    tempWorkspaces.add(ws);
                }
            }
        }

        for (int i = 0; i < tempWorkspaces.size(); ++i) {
            Workspace ws = tempWorkspaces.get(i);
            // Workspaces with a negative wsId are ignored for every flag.
            if (ws.wsId >= 0) {
                if (ws.available24_7 && !tempOpen247) {
                    tempOpen247 = true;
                }

                // The room flag needs a workspace that is 24/7, bookable and of the room type,
                // compared without regard to case; the desk check below works the same way for the
                // desk type.
                if (ws.available24_7 && !tempOpen247Room
                        && ws.type.equalsIgnoreCase(Workspace.BOOKING_TYPE_ROOM)
                        && ws.bookable) {
                    tempOpen247Room = true;
                }

                if (ws.available24_7 && !tempOpen247Desk
                        && ws.type.equalsIgnoreCase(Workspace.BOOKING_TYPE_DESK)
                        && ws.bookable) {
                    tempOpen247Desk = true;
                }

                if (tempAllWorkspacesFree) {
                    // A single workspace with any price above zero, whether hourly, half-day,
                    // daily or monthly, clears the free flag for the whole location.
                    if (ws.priceHour > 0 || ws.priceHalfDay > 0
                            || ws.priceDay > 0 || ws.priceMonth > 0) {
                        tempAllWorkspacesFree = false;
                    }
                }
            }
        }

        // The results are kept in local variables and assigned only here, so the fields change
        // together after the whole list has been scanned.
        hasWorkspaces24_7 = tempOpen247;
        hasWorkspaces24_7_room = tempOpen247Room;
        hasWorkspaces24_7_desk = tempOpen247Desk;
        allWorkspacesFree = tempAllWorkspacesFree;
    }

    @Nullable
    public static VenueLocation getSelectedVenueLocation(Context context) {
        // Combines the persisted selection with the cached list. The result is null if the cache
        // is not loaded or the id no longer matches any location.
        int locationId = PersistenceUtil.getSelectedVenueLocationId(context);
        return getVenueLocation(locationId);
    }

    @Nullable
    public static VenueLocation getVenueLocation(int locationId) {
        if (APIVenueService.venueLocations == null) {
            return null;
        }
        for (VenueLocation location : APIVenueService.venueLocations) {
            if (locationId == location.locationId) {
                return location;
            }
        }
        return null;
    }

    /**
     * Always returns a new list, which is empty when either argument is null. Workspaces are
     * matched by locationId.
     */
    public static ArrayList<Workspace> getLocationWorkspaces(List<Workspace> workspaces, VenueLocation venueLocation) {
        ArrayList<Workspace> locationWorkspaces = new ArrayList<>();

        if (venueLocation == null || workspaces == null) {
            return locationWorkspaces;
        }

        for (int index = 0; index < workspaces.size(); ++index) {
            Workspace workspace = workspaces.get(index);
            if (workspace.locationId == venueLocation.locationId) {
                locationWorkspaces.add(workspace);
            }
        }

        return locationWorkspaces;
    }

    /**
     * Returns the cached location that contains the given workspace.
     *
     * @param workspaceId the workspace id
     * @return the location object, null if missing
     */
    public static VenueLocation getLocationFromWorkspaceId(int workspaceId) {
        // All three cached values must be loaded; otherwise the method returns null without
        // searching.
        if (APIVenueService.venue == null
                || APIVenueService.workspaces == null
                || APIVenueService.venueLocations == null) {
            return null;
        }
        // The loops return the first cached location whose id matches the locationId of a
        // workspace with the given wsId.
        for (Workspace ws : APIVenueService.workspaces) {
            for (VenueLocation venueLocation : APIVenueService.venueLocations) {
                if (ws.wsId == workspaceId && ws.locationId == venueLocation.locationId) {
                    return venueLocation;
                }
            }
        }

        return null;
    }

    public static final class Host implements Parcelable {
        public static final Creator<Host> CREATOR = new Creator<Host>() {
            @Override
            public Host createFromParcel(Parcel in) {
                return new Host(in);
            }

            @Override
            public Host[] newArray(int size) {
                return new Host[size];
            }
        };
        @Expose
        public final String name;
        @Expose
        public final String surname;
        @Expose
        public final int userId;
        @Expose
        public final String roundImage;

        /**
         * The read order matches writeToParcel below: name, surname, userId, roundImage.
         */
        private Host(Parcel in) {
            name = in.readString();
            surname = in.readString();
            userId = in.readInt();
            roundImage = in.readString();
        }

        public String getFullName() {
            return name + " " + surname;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(name);
            dest.writeString(surname);
            dest.writeInt(userId);
            dest.writeString(roundImage);
        }
    }

    /**
     * Wraps the location's map image URL. The enclosing class reads it through getLocationMapUrl.
     */
    static final class LocationMap implements Parcelable {
        public static final Creator<LocationMap> CREATOR = new Creator<LocationMap>() {
            @Override
            public LocationMap createFromParcel(Parcel in) {
                return new LocationMap(in);
            }

            @Override
            public LocationMap[] newArray(int size) {
                return new LocationMap[size];
            }
        };
        @Expose
        @SerializedName("url")
        private final String url;

        public LocationMap(String url) {
            this.url = url;
        }

        private LocationMap(Parcel in) {
            url = in.readString();
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(url);
        }
    }
}
