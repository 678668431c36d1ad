/*
 * Stand-in for Urban Airship's PlayServicesUtils (push service SDK, which can't be had here):
 * there is no Play Store on this host.
 */
package com.urbanairship.google;

import android.content.Context;

public class PlayServicesUtils {

	public static boolean isGooglePlayStoreAvailable(Context context) {
		return false;
	}

	/**
	 * Does nothing here; the real one can open a screen to resolve the error.
	 */
	public static void handleAnyPlayServicesError(Context context) {
	}
}
