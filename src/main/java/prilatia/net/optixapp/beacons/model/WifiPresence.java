/*
 * Holds Wi-Fi network names and IP addresses as two string lists, read by Gson from the "wifi" and
 * "ip" keys, and passed between Android components as a Parcelable. writeToParcel and the Parcel
 * constructor must keep the same order: the Wi-Fi list first, then the IP list.
 */
package prilatia.net.optixapp.beacons.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * The class determining the "presence" through the WiFi monitoring data
 */
public class WifiPresence implements Parcelable {
    // list of wifi SSIDs we're connected to
    @Expose
    @SerializedName("wifi")
    private final ArrayList<String> wifiList;

    @Expose
    @SerializedName("ip")
    private final ArrayList<String> ipList;

    public WifiPresence(ArrayList<String> wifis, ArrayList<String> ipList) {
        this.wifiList = wifis;
        this.ipList = ipList;
    }

    /**
     * Always creates both lists before reading, so an instance rebuilt from a parcel never holds a
     * null list, unlike one built with the other constructor.
     */
    public WifiPresence(Parcel in) {
        this.wifiList = new ArrayList<>();
        in.readList(this.wifiList, String.class.getClassLoader());

        this.ipList = new ArrayList<>();
        in.readList(this.ipList, String.class.getClassLoader());
    }

    public ArrayList<String> getWifiList() {
        // A null list yields a new empty list on each call, and that list is not stored, so items
        // added to it are lost. A non-null list is returned itself, so changes to it reach this
        // instance.
        if (wifiList == null) {
            return new ArrayList<>();
        }

        return wifiList;
    }

    public ArrayList<String> getIpList() {
        if (ipList == null) {
            return new ArrayList<>();
        }

        return ipList;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeList(this.wifiList);
        dest.writeList(this.ipList);
    }

    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
        @Override
        public WifiPresence createFromParcel(Parcel in) {
            return new WifiPresence(in);
        }

        @Override
        public WifiPresence[] newArray(int size) {
            return new WifiPresence[size];
        }
    };
}
