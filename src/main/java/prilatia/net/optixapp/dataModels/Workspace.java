/*
 * Models one bookable workspace built from a server JSON object, carrying prices, booking limits
 * in minutes, images, amenities, beacons and seats. Availability fields start at -1 and are filled
 * later by passing the result of AvailabilityData.fromJson to setAvailabilityData, after which
 * AVAILABILITY_COMPARATOR can order workspaces by start time. Instances travel between Android
 * components as a Parcel, which needs the read order in the Parcel constructor to match
 * writeToParcel field by field. Static helpers filter workspace lists by type, find one by id,
 * gather beacons and report beacon names that appear more than once.
 */
package prilatia.net.optixapp.dataModels;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import prilatia.net.optixapp.utilities.AppUtil;

public class Workspace implements Parcelable {
    public final int wsId;
    public int locationId;
    public final String title;
    public final String type;
    public final boolean bookable;
    public final Boolean isPublic;
    public final int capacity;
    public final float priceHour;
    public final float priceHalfDay;
    public final float priceDay;
    public final float priceMonth;
    public final float setupFee;
    public final Boolean available24_7;
    public final int minimumBooking;      // in minutes
    public final int maximumBooking;      // in minutes,for meeting rooms, 0 if no maximum limit
    public final int maxFutureDays;       // how many days can make a future booking
    public final float deposit;
    public final String imgLarge;
    public final String imgMedium;
    public final String imgThumb;
    public final String imgSmall;
    public final int venueId;
    public final ArrayList<Amenity> amenities = new ArrayList<>();
    public final int quantity;

    public final Boolean instantBooking;
    public final String wsDescription;

    /**
     * Set only by this initializer: none of the constructors assign it and it is not written to
     * the parcel, so every instance, including copies and unparceled ones, starts at 7.
     */
    public int maxBookingDays = 7;

    public int availableFrom;//0:00 - 23:59, -1: unavailable
    public int maxAvailability;// max slots available since minute 0

    private ArrayList<DashboardBeacon> beacons;
    public ArrayList<WorkspaceSeat> seats;

    public int availableSeatsCount;
    public boolean notAvailable;

    public boolean isFavorite;

    public static String BOOKING_TYPE_DESK = "desk";
    public static String BOOKING_TYPE_ROOM = "room";
    /**
     * Minutes in a day, 24 * 60 = 1440, the same unit as availableFrom and maxAvailability.
     */
    public static int MAX_AVAILABLE_TIME = 24 * 60;

    /**
     * Builds a placeholder with -1 in most numeric fields and only the day price set; beacons and
     * seats stay null here, which addBeacon checks for.
     */
    public Workspace(float dayPrice) {
        this.wsId = -1;
        this.locationId = -1;
        this.title = "Test Workspace";
        this.type = BOOKING_TYPE_ROOM;
        this.bookable = true;
        this.isPublic = true;
        this.capacity = -1;
        this.priceHour = -1;
        this.priceHalfDay = -1;
        this.priceDay = dayPrice;
        this.priceMonth = -1;
        this.setupFee = -1;
        this.available24_7 = false;
        this.minimumBooking = -1;
        this.maximumBooking = 0;
        this.maxFutureDays = -1;
        this.deposit = -1;
        this.imgLarge = "";
        this.imgMedium = "";
        this.imgThumb ="";
        this.imgSmall = "";
        this.venueId = -1;
        this.quantity = -1;
        this.instantBooking = true;
        this.wsDescription = "";
        this.availableFrom = -1;
        this.maxAvailability = -1;
        this.availableSeatsCount = -1;
        this.notAvailable = false;

        this.isFavorite = false;
    }

    /**
     * Reads each field with an opt* call so missing keys fall back to defaults instead of
     * throwing.
     */
    public Workspace(JSONObject wsObj) {
        this.wsId = wsObj.optInt("ws_id", -1);
        this.locationId = wsObj.optInt("location_id", -1);
        this.title = wsObj.optString("title");
        this.type = wsObj.optString("booked_as");
        // A missing key defaults to "1", so a workspace is bookable unless the server sends a
        // value that does not parse to 1.
        this.bookable = (AppUtil.parseStringToInt(wsObj.optString("bookable", "1")) == 1);
        this.isPublic = wsObj.optBoolean("public", false);
        this.capacity = wsObj.optInt("capacity", 1);
        this.priceHour = (float)wsObj.optDouble("price_hour", 0);
        this.priceHalfDay = (float)wsObj.optDouble("price_half_day", 0);
        this.priceDay = (float)wsObj.optDouble("price_day", 0);
        this.priceMonth = (float)wsObj.optDouble("price_month", 0);
        this.setupFee = (float)wsObj.optDouble("setup_fee", 0);
        this.deposit = (float)wsObj.optDouble("deposit", 0);
        wsObj.optInt("group_id", 0);
        JSONObject img_obj = wsObj.optJSONObject("image");
        if (img_obj != null) {
            this.imgLarge = img_obj.optString("large", "");
            this.imgMedium = img_obj.optString("medium", "");
            this.imgSmall = img_obj.optString("small", "");
            this.imgThumb = img_obj.optString("thumb", "");
        } else {
            this.imgLarge = "";
            this.imgMedium = "";
            this.imgSmall = "";
            this.imgThumb = "";
        }
        this.venueId = wsObj.optInt("venue_id", -1);
        this.available24_7 = wsObj.optBoolean("24hour_booking", false);
        // The server gives hours; the value is turned into minutes and raised to at least 15, e.g.
        // 0.5 becomes 30 and 0.1 becomes 6 then 15. A missing key gives NaN, Math.round of NaN is
        // 0, so the result is 15.
        this.minimumBooking = Math.max((int)Math.round(wsObj.optDouble("minimum_booking") * 60), 15);
        // Hours to minutes, e.g. 1.5 becomes 90; a missing key stays 0, meaning no upper limit.
        this.maximumBooking = (int)Math.round(wsObj.optDouble("maximum_booking", 0) * 60);
        this.maxFutureDays = wsObj.optInt("max_future_days", -1);


        JSONArray amenities = wsObj.optJSONArray("amenities");
        if (amenities != null) {
            for (int i = 0; i < amenities.length(); i++) {
                JSONObject amn_obj = amenities.optJSONObject(i);
                if (amn_obj != null) {
                    // Array entries that are not objects are skipped; missing amenity keys fall
                    // back to -1 and empty strings.
                    this.amenities.add(new Amenity(amn_obj.optInt("amenity_id", -1),
                            amn_obj.optString("amenity", ""),
                            amn_obj.optString("description", "")));
                }
            }
        }

        this.quantity = wsObj.optInt("quantity", 1);
        this.instantBooking = wsObj.optBoolean("instant_booking", false);
        this.wsDescription = wsObj.optString("description", "");

        this.availableFrom = -1;//0:00 - 23:59, -1: unavailable
        this.maxAvailability = -1;

        // locationId was already set above, so each beacon can be tagged with this workspace's
        // location.
        this.beacons = new ArrayList<>();
        JSONArray beacons = wsObj.optJSONArray("beacons");
        if (beacons != null) {
            for (int i = 0; i < beacons.length(); i++) {
                JSONObject beaconJSON = beacons.optJSONObject(i);
                if (beaconJSON != null) {
                    DashboardBeacon beacon = new DashboardBeacon(beaconJSON);
                    beacon.setVenueLocationId(this.locationId);
                    this.beacons.add(beacon);
                }
            }
        }

        this.seats = new ArrayList<>();
        JSONArray seats = wsObj.optJSONArray("seats");
        if (seats != null) {
            for (int i = 0; i < seats.length(); i++) {
                JSONObject seatObj = seats.optJSONObject(i);
                if (seatObj != null) {
                    WorkspaceSeat seat = new WorkspaceSeat(seatObj);
                    this.seats.add(seat);
                }
            }
        }

        // -1 marks availability as not yet known until setAvailabilityData is called.
        this.availableSeatsCount = -1;
        this.notAvailable = false;
        this.isFavorite = false;
    }

    /**
     * Makes new amenity, beacon and seat lists, so adding to or removing from one copy's lists
     * leaves the other alone, while the elements themselves are shared.
     */
    public Workspace(Workspace ws) {
        this.wsId = ws.wsId;
        this.locationId = ws.locationId;
        this.title = ws.title;
        this.type = ws.type;
        this.bookable = ws.bookable;
        this.isPublic = ws.isPublic;
        this.capacity = ws.capacity;
        this.priceHour = ws.priceHour;
        this.priceHalfDay = ws.priceHalfDay;
        this.priceDay = ws.priceDay;
        this.priceMonth = ws.priceMonth;
        this.setupFee = ws.setupFee;

        this.available24_7 = ws.available24_7;
        this.minimumBooking = ws.minimumBooking;
        this.maximumBooking = ws.maximumBooking;
        this.maxFutureDays = ws.maxFutureDays;
        this.deposit = ws.deposit;
        this.imgLarge = ws.imgLarge;
        this.imgMedium = ws.imgMedium;
        this.imgThumb = ws.imgThumb;
        this.imgSmall = ws.imgSmall;
        this.venueId = ws.venueId;

        this.amenities.addAll(ws.amenities);
        this.quantity = ws.quantity;

        this.instantBooking = ws.instantBooking;
        this.wsDescription = ws.wsDescription;

        this.availableFrom = ws.availableFrom;
        this.maxAvailability = ws.maxAvailability;

        this.beacons = new ArrayList<>(ws.beacons);
        this.seats = new ArrayList<>(ws.seats);

        this.availableSeatsCount = ws.availableSeatsCount;
        this.notAvailable = ws.notAvailable;
        this.isFavorite = ws.isFavorite;
    }

    /**
     * Copies the four availability values without checking data.workspaceId against wsId, so the
     * caller must pair each result with the matching workspace.
     */
    public void setAvailabilityData(Workspace.AvailabilityData data) {
        this.maxAvailability = data.maxAvailable;
        this.availableFrom = data.availableFrom;
        this.availableSeatsCount = data.availableSeatsCount;
        this.notAvailable = data.notAvailable;
    }

    /**
     * Holds one availability entry from the server; the constructor is private, so instances come
     * only from fromJson.
     */
    public static final class AvailabilityData {
        public final int workspaceId;
        final int maxAvailable;
        final int availableFrom;
        final int availableSeatsCount;
        final boolean notAvailable;


        private AvailabilityData(int wsId, int availableFrom, int maxAvailable, int availableSeats, boolean notAvail) {
            this.workspaceId = wsId;
            this.availableFrom = availableFrom;
            this.maxAvailable = maxAvailable;
            this.availableSeatsCount = availableSeats;
            this.notAvailable = notAvail;
        }

        public static AvailabilityData fromJson(JSONObject json) {
            int wsId = json.optInt("ws_id", -1);

            // max_availability is in hours and is stored in minutes, e.g. 2.5 becomes 150; a
            // missing key gives -1 * 60 = -60.
            int maxAvailable = (int) Math.round(json.optDouble("max_availability", -1) * 60);
            int availableSeats = json.optInt("total_seats", -1);
            // With a null fallback, a missing key yields null and takes the -1 branch below.
            String availableFrom = json.optString("available_from", null);

            int availableFromMinutes;
            if (availableFrom != null) {
                // "15:30" splits into two parts and gives 15 * 60 + 30 = 930 minutes; any other
                // number of parts, such as "15:30:00", gives -1.
                String[] parts = availableFrom.split(":");
                if (parts.length == 2) // format "15:30"
                    availableFromMinutes = Integer.valueOf(parts[0]) * 60 + Integer.valueOf(parts[1]);
                else //not available
                    availableFromMinutes = -1;
            } else
                availableFromMinutes = -1;

            // notAvailable is always false when built from JSON.
            return new AvailabilityData(wsId, availableFromMinutes, maxAvailable, availableSeats, false);
        }
    }

    /**
     * Sorts by earliest availableFrom, then by larger maxAvailability. Unavailable entries (-1)
     * sort first. Equal pairs return 0.
     */
    public static final Comparator<Workspace> AVAILABILITY_COMPARATOR =
            new Comparator<Workspace>() {
                // Example: A(600, 120) against B(600, 60) has equal start times, so the larger
                // maxAvailability wins and A sorts first; A(-1, 0) against B(0, 0) returns -1
                // because -1 is the smallest start time.
                public int compare(Workspace first, Workspace second) {
                    if (first.availableFrom < second.availableFrom) {
                        return -1;
                    } else if (first.availableFrom == second.availableFrom) {
                        if (first.maxAvailability > second.maxAvailability){
                            return -1;
                        } else if (first.maxAvailability == second.maxAvailability) {
                            return 0;
                        } else {
                            return 1;
                        }
                    } else {
                        return 1;
                    }
                }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; booleans come back from single
     * bytes where 1 means true.
     */
    public Workspace(Parcel in) {
        wsId = in.readInt();
        locationId = in.readInt();
        title = in.readString();
        type = in.readString();
        bookable = in.readByte() == 1;
        isPublic = in.readByte() == 1;
        capacity = in.readInt();
        priceHour = in.readFloat();
        priceHalfDay = in.readFloat();
        priceDay = in.readFloat();
        priceMonth = in.readFloat();
        setupFee = in.readFloat();
        available24_7 = in.readByte() == 1;
        minimumBooking = in.readInt();
        maximumBooking = in.readInt();
        maxFutureDays = in.readInt();
        deposit = in.readFloat();
        imgLarge = in.readString();
        imgMedium = in.readString();
        imgThumb = in.readString();
        imgSmall = in.readString();
        venueId = in.readInt();
        // Fills the final amenities list that was created at field declaration, since it cannot be
        // reassigned.
        in.readTypedList(amenities, Amenity.CREATOR);
        quantity = in.readInt();
        instantBooking = in.readByte() == 1;
        wsDescription = in.readString();
        availableFrom = in.readInt();
        maxAvailability = in.readInt();
        // New lists are made before reading because readTypedList adds into an existing list.
        beacons = new ArrayList<>();
        in.readTypedList(beacons, DashboardBeacon.CREATOR);
        seats = new ArrayList<>();
        in.readTypedList(seats, WorkspaceSeat.CREATOR);
        availableSeatsCount = in.readInt();
        notAvailable = in.readByte() == 1;
        isFavorite = in.readByte() == 1;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Any field added, removed or reordered here must change the same way in the Parcel
        // constructor, or later fields are read from the wrong position.
        dest.writeInt(wsId);
        dest.writeInt(locationId);
        dest.writeString(title);
        dest.writeString(type);
        dest.writeByte((byte)  (bookable ? 1 : 0));
        dest.writeByte((byte) (isPublic ? 1 : 0));
        dest.writeInt(capacity);
        dest.writeFloat(priceHour);
        dest.writeFloat(priceHalfDay);
        dest.writeFloat(priceDay);
        dest.writeFloat(priceMonth);
        dest.writeFloat(setupFee);
        dest.writeByte((byte) (available24_7 ? 1 : 0));
        dest.writeInt(minimumBooking);
        dest.writeInt(maximumBooking);
        dest.writeInt(maxFutureDays);
        dest.writeFloat(deposit);
        dest.writeString(imgLarge);
        dest.writeString(imgMedium);
        dest.writeString(imgThumb);
        dest.writeString(imgSmall);
        dest.writeInt(venueId);
        dest.writeTypedList(amenities);
        dest.writeInt(quantity);
        dest.writeByte((byte) (instantBooking ? 1 : 0));
        dest.writeString(wsDescription);
        dest.writeInt(availableFrom);
        dest.writeInt(maxAvailability);
        dest.writeTypedList(beacons);
        dest.writeTypedList(seats);
        dest.writeInt(availableSeatsCount);
        dest.writeByte((byte) (notAvailable ? 1 : 0));
        dest.writeByte((byte) (isFavorite ? 1 : 0));
    }

    public static final Creator<Workspace> CREATOR = new Creator<Workspace>() {
        @Override
        public Workspace createFromParcel(Parcel in) {
            return new Workspace(in);
        }

        @Override
        public Workspace[] newArray(int size) {
            return new Workspace[size];
        }
    };

    /**
     * Equality uses only wsId, so copies with different availability are equal. hashCode also
     * uses only wsId.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj instanceof Workspace) {
            return ((Workspace)obj).wsId == wsId;
        } else {
            return false;
        }
    }

    @Override
    public int hashCode() {
        return wsId;
    }

    /**
     * Does nothing when beacons is null, as it is for the placeholder built by the float
     * constructor.
     */
    public void addBeacon(DashboardBeacon beacon) {
        if (this.beacons != null) {
            this.beacons.add(beacon);
        }
    }

    /**
     * Returns a new list holding the same beacon objects, so callers can change the list without
     * changing this workspace.
     */
    public ArrayList<DashboardBeacon> getBeacons() {
        ArrayList<DashboardBeacon> res = new ArrayList<>();
        for (DashboardBeacon beacon : beacons) {
            res.add(beacon);
        }

        return res;
    }


    /**
     * Matches case-insensitively anywhere in the string, e.g. "Hot Desk" gives true;
     * getHotDeskWorkspaces instead needs type to equal "desk" exactly.
     */
    public static boolean isDeskType(String type) {
        if (type == null)
            return false;
        return type.toLowerCase().contains("desk");
    }

    public static ArrayList<Workspace> getMeetingRoomWorkspaces(ArrayList<Workspace> workspaces) {
        ArrayList<Workspace> res = new ArrayList<>();
        for (int i = 0; i < workspaces.size(); i++) {
            Workspace ws = workspaces.get(i);
            // Keeps only workspaces whose type is exactly "room" and that are bookable.
            if (BOOKING_TYPE_ROOM.equals(ws.type) && ws.bookable) {
                res.add(ws);
            }
        }

        return res;
    }

    public static ArrayList<Workspace> getHotDeskWorkspaces(ArrayList<Workspace> workspaces) {
        ArrayList<Workspace> res = new ArrayList<>();
        for (int i = 0; i < workspaces.size(); i++) {
            Workspace ws = workspaces.get(i);
            // Keeps every workspace whose type is exactly "desk", whatever its bookable flag.
            if (BOOKING_TYPE_DESK.equals(ws.type)) {
                res.add(ws);
            }
        }

        return res;
    }

    /**
     * Linear scan returning the first workspace with that id, or null when none matches or the
     * list is empty.
     */
    public static Workspace getWorkspace(List<Workspace> workspaces, int wsId) {
        for (Workspace workspace: workspaces) {
            if (workspace.wsId == wsId)
                return workspace;
        }
        return null;
    }

    /**
     * Concatenates each workspace's beacons in list order; a name repeated across workspaces
     * appears once per workspace.
     */
    public static ArrayList<DashboardBeacon> getAllBeacons(List<Workspace> workspaces) {
        ArrayList<DashboardBeacon> res = new ArrayList<>();
        for (Workspace ws: workspaces) {
            res.addAll(ws.getBeacons());
        }
        return res;
    }

    /**
     * Returns one line for each beacon whose name was already seen, so an empty string means no
     * duplicates; three beacons sharing a name give two lines.
     */
    public static String checkForDuplicateBeacon(List<Workspace> workspaces) {
        Map<String, DashboardBeacon> beaconMap = new HashMap<>();
        String res = "";

        ArrayList<DashboardBeacon> allBeacons = getAllBeacons(workspaces);
        for (DashboardBeacon beacon: allBeacons) {
            if (beaconMap.get(beacon.getName()) != null) {
                res += "found duplicated beacon identifier: " + beacon.getName() + "\n";
            }
            beaconMap.put(beacon.getName(), beacon);
        }
        return res;
    }
}
