// Stand-in for Fabric's io.fabric.sdk.android.Fabric (not served by the registry): only the
// members the app calls. It keeps the configured kits and logs the set-up.
package io.fabric.sdk.android;

import android.content.Context;
import android.util.Log;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class Fabric {

    private static final String TAG = "Fabric";

    private static volatile Fabric singleton;

    private final Context context;
    private final List<Kit> kits;
    private final String appIdentifier;

    private Fabric(Context context, List<Kit> kits, String appIdentifier) {
        this.context = context;
        this.kits = kits;
        this.appIdentifier = appIdentifier;
    }

    public static Fabric with(Fabric fabric) {
        synchronized (Fabric.class) {
            if (singleton == null) {
                singleton = fabric;
                // This stub only logs each kit, while real Fabric initializes the kits it is
                // given; later calls keep the first instance, which matches Fabric.
                for (Kit kit : fabric.kits) {
                    Log.i(TAG, "Initializing " + kit.getIdentifier() + " [" + kit.getVersion() + "] for " + fabric.appIdentifier);
                }
            }
        }
        return singleton;
    }

    public static class Builder {

        private final Context context;
        private List<Kit> kits = Collections.emptyList();
        private String appIdentifier;

        public Builder(Context context) {
            this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        }

        public Builder kits(Kit... kits) {
            this.kits = Arrays.asList(kits);
            return this;
        }

        public Builder appIdentifier(String appIdentifier) {
            this.appIdentifier = appIdentifier;
            return this;
        }

        public Fabric build() {
            return new Fabric(context, kits, appIdentifier != null ? appIdentifier : context.getPackageName());
        }
    }
}
