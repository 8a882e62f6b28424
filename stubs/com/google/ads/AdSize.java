package com.google.ads;

import android.content.Context;
import android.util.DisplayMetrics;

// Stand-in for the legacy AdMob SDK: the banner sizes, in dp.
public final class AdSize {
    public static final AdSize BANNER = new AdSize(320, 50);
    public static final AdSize IAB_BANNER = new AdSize(468, 60);
    public static final AdSize IAB_LEADERBOARD = new AdSize(728, 90);
    /** As wide as the screen. */
    public static final AdSize SMART_BANNER = new AdSize(-1, 50);

    private final int mWidth, mHeight;

    private AdSize(int width, int height) {
        mWidth = width;
        mHeight = height;
    }

    public int getWidthInPixels(Context c) {
        DisplayMetrics dm = c.getResources().getDisplayMetrics();
        return mWidth < 0 ? dm.widthPixels : Math.round(mWidth * dm.density);
    }

    /**
     * A smart banner stays 50 dp high here, while AdMob picks 32, 50 or 90 dp by screen height.
     */
    public int getHeightInPixels(Context c) {
        return Math.round(mHeight * c.getResources().getDisplayMetrics().density);
    }
}
