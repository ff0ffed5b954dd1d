// Stand-in for Fabric's io.fabric.sdk.android.Kit (Fabric is not served by the registry): the
// base type of the kits the app passes to Fabric.Builder.kits.
package io.fabric.sdk.android;

public abstract class Kit {

    public abstract String getIdentifier();

    public abstract String getVersion();
}
