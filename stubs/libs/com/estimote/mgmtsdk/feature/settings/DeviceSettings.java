// Stand-in for the Estimote management SDK (mgmtsdk, not served by the registry): the settings of a
// device connection, grouped as beacon, device info and power settings.
package com.estimote.mgmtsdk.feature.settings;

import java.util.UUID;

public final class DeviceSettings {

    /**
     * This stub offers only three groups with nine settings in all, fewer than the real SDK's
     * settings.
     */
    public final Beacon beacon = new Beacon();
    public final DeviceInfo deviceInfo = new DeviceInfo();
    public final Power power = new Power();

    public static final class Beacon {
        /**
         * A setting that was never written reads back as these fixed defaults in this stub,
         * whereas a real device answers with its own stored value.
         */
        private static final DeviceSetting<Boolean> SECURE =
                new DeviceSetting<>("beacon.secure", Boolean.class, false);
        private static final DeviceSetting<Boolean> ENABLE =
                new DeviceSetting<>("beacon.enable", Boolean.class, true);
        private static final DeviceSetting<Integer> ADVERTISING_INTERVAL =
                new DeviceSetting<>("beacon.advertisingInterval", Integer.class, 950);
        private static final DeviceSetting<Integer> TRANSMIT_POWER =
                new DeviceSetting<>("beacon.transmitPower", Integer.class, -4);
        private static final DeviceSetting<UUID> PROXIMITY_UUID =
                new DeviceSetting<>("beacon.proximityUUID", UUID.class,
                        UUID.fromString("b9407f30-f5f8-466e-aff9-25556b57fe6d"));
        private static final DeviceSetting<Integer> MAJOR =
                new DeviceSetting<>("beacon.major", Integer.class, 0);
        private static final DeviceSetting<Integer> MINOR =
                new DeviceSetting<>("beacon.minor", Integer.class, 0);

        public DeviceSetting<Boolean> secure() {
            return SECURE;
        }

        public DeviceSetting<Boolean> enable() {
            return ENABLE;
        }

        public DeviceSetting<Integer> advertisingInterval() {
            return ADVERTISING_INTERVAL;
        }

        public DeviceSetting<Integer> transmitPower() {
            return TRANSMIT_POWER;
        }

        public DeviceSetting<UUID> proximityUUID() {
            return PROXIMITY_UUID;
        }

        public DeviceSetting<Integer> major() {
            return MAJOR;
        }

        public DeviceSetting<Integer> minor() {
            return MINOR;
        }
    }

    public static final class DeviceInfo {
        private static final DeviceSetting<String> NAME =
                new DeviceSetting<>("deviceInfo.name", String.class, "");

        public DeviceSetting<String> name() {
            return NAME;
        }
    }

    public static final class Power {
        private static final DeviceSetting<Boolean> FLIP_TO_SLEEP =
                new DeviceSetting<>("power.flipToSleep", Boolean.class, false);

        public DeviceSetting<Boolean> flipToSleep() {
            return FLIP_TO_SLEEP;
        }
    }
}
