// Stand-in for Fabric's io.fabric.sdk.android.Fabric: the SDK is not served to this build.
// Plain: with() keeps the application context and the kits it was given, and reports nothing.
package io.fabric.sdk.android;

import android.content.Context;

public class Fabric {
    private static Fabric singleton;
    private final Context context;
    private final Kit[] kits;

    private Fabric(Context context, Kit[] kits) {
        this.context = context;
        this.kits = kits;
    }

    public static Fabric with(Context context, Kit... kits) {
        if (singleton == null) {
            singleton = new Fabric(context.getApplicationContext(), kits);
        }
        return singleton;
    }

    /** A kit handed to with(); stands in for io.fabric.sdk.android.Kit. */
    public abstract static class Kit {
    }
}
