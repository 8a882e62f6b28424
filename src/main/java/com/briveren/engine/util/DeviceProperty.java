/*
 * Static device facts that init fills in from the display metrics and the package manager's
 * feature list.
 */
package com.briveren.engine.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.util.DisplayMetrics;

/**
 * Facts about the device, read by init.
 */
public class DeviceProperty {
    /** Whether pointers after the first are delivered; the game may switch it off. */
    public static boolean mHasMultitouch;
    /** Short side over long side of the display, e.g. 0.6 for 480x800. */
    public static float mScreenAspect;

    public static void init(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // Taking min over max gives the same value in portrait and landscape.
        mScreenAspect = Math.min(dm.widthPixels, dm.heightPixels)
                / (float) Math.max(dm.widthPixels, dm.heightPixels);
        // init overwrites any earlier setting, so a game that turns multitouch off must do so
        // after init.
        mHasMultitouch = context.getPackageManager()
                .hasSystemFeature(PackageManager.FEATURE_TOUCHSCREEN_MULTITOUCH);
    }
}
