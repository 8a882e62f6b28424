/*
 * Writes debug logs and keeps a 16-slot ring buffer of frame durations, where each new entry
 * overwrites the oldest.
 */
package com.briveren.engine.util;

import android.util.Log;

/**
 * Logging, and the durations of the latest frames as reported by the engine.
 */
public class Debug {
    private static final String TAG = "Engine";
    private static final int FRAMES = 16;
    private static final long[] sFrameTimes = new long[FRAMES];
    private static int sLast;

    public static void print(String msg) {
        Log.d(TAG, msg);
    }

    public static void print(String tag, String msg) {
        Log.d(tag, msg);
    }

    /** Called by the engine once per frame with that frame's duration in ms. */
    public static void addFrameTime(long ms) {
        // sLast moves to the next slot before writing, so it always indexes the newest duration.
        sLast = (sLast + 1) % FRAMES;
        sFrameTimes[sLast] = ms;
    }

    /** Duration in ms of the i-th latest frame (0 = the last one), i below 16. */
    public static int getFrameTimeInt(int i) {
        // Adding 16 keeps the index non-negative; for example, sLast 3 and i 5 read slot 14. Slots
        // never written read 0.
        return (int) sFrameTimes[(sLast - i + FRAMES) % FRAMES];
    }
}
