// Stand-in for the Estimote device SDK (coresdk, not served by the registry): a nearby device that
// can be connected to and configured, as found by configurable-device discovery. Parcelable, so it
// can travel as an intent extra.
package com.estimote.coresdk.recognition.packets;

import android.os.Parcel;
import android.os.Parcelable;

public class ConfigurableDevice implements Parcelable {

    public final String deviceId;
    public final String macAddress;
    public final int rssi;
    public final int txPower;

    public ConfigurableDevice(String deviceId, String macAddress, int rssi, int txPower) {
        this.deviceId = deviceId;
        this.macAddress = macAddress;
        this.rssi = rssi;
        this.txPower = txPower;
    }

    protected ConfigurableDevice(Parcel in) {
        deviceId = in.readString();
        macAddress = in.readString();
        rssi = in.readInt();
        txPower = in.readInt();
    }

    public static final Creator<ConfigurableDevice> CREATOR = new Creator<ConfigurableDevice>() {
        @Override
        public ConfigurableDevice createFromParcel(Parcel in) {
            return new ConfigurableDevice(in);
        }

        @Override
        public ConfigurableDevice[] newArray(int size) {
            return new ConfigurableDevice[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(deviceId);
        dest.writeString(macAddress);
        dest.writeInt(rssi);
        dest.writeInt(txPower);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        ConfigurableDevice that = (ConfigurableDevice) o;
        return deviceId != null ? deviceId.equals(that.deviceId) : that.deviceId == null;
    }

    @Override
    public int hashCode() {
        return deviceId != null ? deviceId.hashCode() : 0;
    }

    @Override
    public String toString() {
        return "ConfigurableDevice{deviceId='" + deviceId + "', macAddress='" + macAddress
                + "', rssi=" + rssi + ", txPower=" + txPower + "}";
    }
}
