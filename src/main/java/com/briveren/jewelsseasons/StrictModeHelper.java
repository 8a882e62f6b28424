/*
 * Sets the calling thread's and the VM's StrictMode policies to LAX, so no violations are checked
 * afterwards.
 */
package com.briveren.jewelsseasons;

import android.os.StrictMode;

/**
 * Turns StrictMode off. Kept apart from Game so that StrictMode is only loaded on API 9 and later.
 */
public class StrictModeHelper {
	public static void disable()
	{
		StrictMode.setThreadPolicy(StrictMode.ThreadPolicy.LAX);
		StrictMode.setVmPolicy(StrictMode.VmPolicy.LAX);
	}
}
