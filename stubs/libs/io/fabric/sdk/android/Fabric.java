package io.fabric.sdk.android;

import android.content.Context;

/**
 * Stand-in for Fabric (a crash-reporting service that is not rebuilt here): it only keeps the kits
 * it is started with; nothing is reported anywhere.
 */
public class Fabric {

    private final Object[] kits;

    private Fabric(Object[] kits) {
        this.kits = kits;
    }

    /**
     * Each call builds a new Fabric, whereas the real one sets up and returns a single shared
     * instance.
     */
    public static Fabric with(Context context, Object... kits) {
        return new Fabric(kits);
    }
}
