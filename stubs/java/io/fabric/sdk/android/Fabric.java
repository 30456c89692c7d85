// Stand-in for io.fabric.sdk.android.Fabric (Fabric SDK, not served): with(Context, Kit...) starts the
// given kits; here it only keeps them. Only the members the app calls.
package io.fabric.sdk.android;

import android.content.Context;

public class Fabric {
    private static Fabric sSingleton;
    private final Kit[] mKits;

    private Fabric(Kit[] kits) {
        mKits = kits;
    }

    public static synchronized Fabric with(Context context, Kit... kits) {
        if (sSingleton == null) {
            sSingleton = new Fabric(kits);
        }
        return sSingleton;
    }
}
