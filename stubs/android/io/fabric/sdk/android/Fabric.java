// Stand-in for Fabric: with() only notes that the kits were started; nothing is sent.
package io.fabric.sdk.android;

import android.content.Context;

public final class Fabric {
    private static volatile boolean initialized;

    private Fabric() {
    }

    public static void with(Context context, Object... kits) {
        initialized = true;
    }

    public static boolean isInitialized() {
        return initialized;
    }
}
