// Stand-in for the Estimote management SDK (mgmtsdk, not served by the registry): one named setting
// of a device, with its value type and the value a fresh device has.
package com.estimote.mgmtsdk.feature.settings;

public final class DeviceSetting<T> {

    private final String name;
    private final Class<T> type;
    private final T defaultValue;

    DeviceSetting(String name, Class<T> type, T defaultValue) {
        this.name = name;
        this.type = type;
        this.defaultValue = defaultValue;
    }

    public String getName() {
        return name;
    }

    public Class<T> getType() {
        return type;
    }

    public T getDefaultValue() {
        return defaultValue;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof DeviceSetting && ((DeviceSetting<?>) o).name.equals(name);
    }

    @Override
    public int hashCode() {
        return name.hashCode();
    }

    @Override
    public String toString() {
        return name;
    }
}
