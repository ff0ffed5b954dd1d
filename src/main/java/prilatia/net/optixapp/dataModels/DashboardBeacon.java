/*
 * Holds one beacon's identity (UUID, major, minor), its range, workspace and floor-plan placement,
 * and can be built from a Parcel, from explicit values, from an org.json object or from a scanned
 * NextBeacon. Gson's @Expose and @SerializedName map the annotated fields to JSON keys such as
 * ws_id and beacon_range, while macAddress and venueLocationId carry no annotations. The Parcel
 * constructor and writeToParcel must list the same eleven fields in the same order. equals and
 * hashCode compare identity, range, workspace and beaconId, but not name, MAC address or
 * placement.
 */
package prilatia.net.optixapp.dataModels;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.UUID;

import org.json.JSONObject;

import prilatia.net.optixapp.beacons.model.NextBeacon;

/**
 * Each object of this class represents a single beacon.
 */
public class DashboardBeacon implements Parcelable {

  @Expose
  @SerializedName("uuid")
  private final UUID uuid;
  @Expose
  @SerializedName("beacon_range")
  public float range;
  @Expose
  @SerializedName("major")
  private final int major;
  @Expose
  @SerializedName("minor")
  private final int minor;
  @Expose
  @SerializedName("ws_id")
  private int workspaceId;
  @Expose
  @SerializedName("description")
  private final String name;
  @Expose
  @SerializedName("beacon_id")
  private final int beaconId;
  @Expose
  @SerializedName("floorplan_id")
  private int floorPlanId = 0;
  /**
   * Both coordinates start at -1 and keep that value under the JSON and explicit-value
   * constructors until set.
   */
  @Expose
  @SerializedName("location_x")
  private float locationX = -1;
  @Expose
  @SerializedName("location_y")
  private float locationY = -1;
  private String macAddress;
  /**
   * Neither written to nor read from a Parcel, so a beacon rebuilt through CREATOR has -1 here
   * until setVenueLocationId is called.
   */
  private int venueLocationId = -1;

  /**
   * Reads fields in exactly the order writeToParcel writes them; inserting or moving a field on
   * one side shifts every value after it.
   */
  public DashboardBeacon(Parcel in) {
    uuid = UUID.fromString(in.readString());
    range = in.readFloat();
    major = in.readInt();
    minor = in.readInt();
    workspaceId = in.readInt();
    name = in.readString();
    beaconId = in.readInt();
    macAddress = in.readString();
    floorPlanId = in.readInt();
    locationX = in.readFloat();
    locationY = in.readFloat();
  }

  /**
   * Leaves range and floorPlanId at 0 and both coordinates at -1; the uuid string must parse as a
   * UUID or UUID.fromString throws IllegalArgumentException.
   */
  public DashboardBeacon(@NonNull String uuid, @NonNull int major, @NonNull int minor, @NonNull String name) {
    this.uuid = UUID.fromString(uuid);
    this.major = major;
    this.minor = minor;
    this.name = name;
    this.workspaceId = 0;
    this.beaconId = 0;
    this.macAddress = "";
  }


  /**
   * Missing numeric keys fall back to 0 and a missing description to an empty string, but the uuid
   * value must parse as a UUID or UUID.fromString throws IllegalArgumentException. macAddress is
   * left null here, unlike in the other constructors.
   */
  public DashboardBeacon(@NonNull JSONObject json) {
    this.uuid = UUID.fromString(json.optString("uuid", ""));
    this.range = (float) json.optDouble("beacon_range", 0);
    this.major = json.optInt("major", 0);
    this.minor = json.optInt("minor", 0);
    this.workspaceId = json.optInt("ws_id", 0);
    this.name = json.optString("description", "");
    this.beaconId = json.optInt("beacon_id", 0);
  }

  /**
   * Takes identity, range and name from the scanned beacon and workspace, MAC address and
   * placement from the caller; beaconId is set to 0, as in the explicit-value constructor.
   */
  public DashboardBeacon(@NonNull NextBeacon beacon, @NonNull int wsId, String macAddress, int floorplanId, float locationX, float locationY) {
    this.uuid = UUID.fromString(beacon.getUUID());
    this.range = beacon.getRange();
    this.major = beacon.getMajor();
    this.minor = beacon.getMinor();
    this.workspaceId = wsId;
    this.name = beacon.getName();
    this.beaconId = 0;
    this.macAddress = macAddress;
    this.floorPlanId = floorplanId;
    this.locationX = locationX;
    this.locationY = locationY;
  }

  /**
   * Joins name and workspace with a colon, e.g. name "Lobby" in workspace 12 gives "Lobby:12".
   */
  public String getIdentifier() {
    return this.name + ":" + this.workspaceId;
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeString(uuid.toString());
    dest.writeFloat(range);
    dest.writeInt(major);
    dest.writeInt(minor);
    dest.writeInt(workspaceId);
    dest.writeString(name);
    dest.writeInt(beaconId);
    dest.writeString(macAddress);
    dest.writeInt(floorPlanId);
    dest.writeFloat(locationX);
    dest.writeFloat(locationY);
  }

  public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
    @Override
    public DashboardBeacon createFromParcel(Parcel in) {
      return new DashboardBeacon(in);
    }

    @Override
    public DashboardBeacon[] newArray(int size) {
      return new DashboardBeacon[size];
    }
  };

  public boolean equals(Object o) {
    if (this == o) return true;
    if (!(o instanceof DashboardBeacon)) return false;

    DashboardBeacon that = (DashboardBeacon) o;

    // Float.compare tells 0.0f and -0.0f apart and treats NaN as equal to itself, unlike ==.
    if (Float.compare(that.range, range) != 0) return false;
    if (major != that.major) return false;
    if (minor != that.minor) return false;
    if (workspaceId != that.workspaceId) return false;
    if (beaconId != that.beaconId) return false;
    return uuid.equals(that.uuid);

  }

  /**
   * Combines the same six fields that equals compares, so equal beacons hash alike; range and
   * workspaceId have setters, so changing them on a beacon held in a HashSet or used as a HashMap
   * key leaves it filed under its old hash.
   */
  public int hashCode() {
    int result = uuid.hashCode();
    // Because +0.0f == -0.0f is true, both zeros hash to 0 here even though equals tells them
    // apart, which still keeps equal beacons on equal hashes.
    result = 31 * result + (range != +0.0f ? Float.floatToIntBits(range) : 0);
    result = 31 * result + major;
    result = 31 * result + minor;
    result = 31 * result + workspaceId;
    result = 31 * result + beaconId;
    return result;
  }

  public UUID getUuid() {
    return uuid;
  }

  public float getRange() {
    return range;
  }

  public void setRange(float range) {
    this.range = range;
  }

  public int getMajor() {
    return major;
  }

  public int getMinor() {
    return minor;
  }

  public int getWorkspaceId() {
    return this.workspaceId;
  }

  public void setWorkspaceId(int wsId) {
    this.workspaceId = wsId;
  }

  public String getName() {
    return name;
  }

  public int getBeaconId() {
    return beaconId;
  }

  public String getMacAddress() {
    return macAddress;
  }

  public int getFloorPlanId() {
    return floorPlanId;
  }

  public void setFloorPlanId(int floorPlanId) {
    this.floorPlanId = floorPlanId;
  }

  public float getLocationX() {
    return locationX;
  }

  public void setLocationX(float locationX) {
    this.locationX = locationX;
  }

  public float getLocationY() {
    return locationY;
  }

  public void setLocationY(float locationY) {
    this.locationY = locationY;
  }

  public void setVenueLocationId(int id) {
    this.venueLocationId = id;
  }

  public int getVenueLocationId() {
    return venueLocationId;
  }

  /**
   * Moves the beacon to a new floor plan and coordinates in one call by delegating to the three
   * setters.
   */
  public void setNewLocation(int floorPlanId, float locationX, float locationY) {
    setFloorPlanId(floorPlanId);
    setLocationX(locationX);
    setLocationY(locationY);
  }

  /**
   * Prints only name, major and minor, under the label BeaconInfo.
   */
  @Override
  public String toString() {
    return "BeaconInfo{" +
        "name='" + name + '\'' +
        ", major=" + major +
        ", minor=" + minor +
        '}';
  }

}
