/*
 * Static helpers for converting dp to pixels with the system density, and for encoding ints as
 * big-endian bytes.
 */
package com.briveren.engine.util;

import android.content.res.Resources;

/**
 * Unit conversion and the 4-byte big-endian ints of the save files.
 */
public class Utils {
    /** Density-independent pixels to pixels. */
    public static float toDip(float dp) {
        return dp * Resources.getSystem().getDisplayMetrics().density;
    }

    public static byte[] intToByteArray(int value) {
        return new byte[] { (byte) (value >>> 24), (byte) (value >>> 16), (byte) (value >>> 8), (byte) value };
    }

    /** Reads the first four bytes. */
    public static int byteArrayToInt(byte[] b) {
        // The lower three bytes are masked so that their sign does not spread; for example, FF FF
        // FF FE reads as -2.
        return (b[0] << 24) | ((b[1] & 0xff) << 16) | ((b[2] & 0xff) << 8) | (b[3] & 0xff);
    }
}
