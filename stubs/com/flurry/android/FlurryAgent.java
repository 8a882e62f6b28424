package com.flurry.android;

import android.content.Context;
import android.util.Log;

// Stand-in for the Flurry analytics SDK: writes sessions, events and errors to the log instead.
public final class FlurryAgent {
    private static final String TAG = "FlurryAgent";

    /**
     * Ignores apiKey and only logs, while Flurry reports sessions under that key.
     */
    public static void onStartSession(Context c, String apiKey) {
        Log.i(TAG, "session start: " + c.getClass().getName());
    }

    public static void onEndSession(Context c) {
        Log.i(TAG, "session end: " + c.getClass().getName());
    }

    public static void onEvent(String eventId) {
        Log.i(TAG, "event: " + eventId);
    }

    public static void onError(String errorId, String message, String errorClass) {
        Log.i(TAG, "error: " + errorId + " (" + message + ") in " + errorClass);
    }
}
