/*
 * Stand-in for Urban Airship's UAirship (push service SDK, which can't be had here):
 * takeOff keeps the options and hands the shared instance to the ready callback.
 */
package com.urbanairship;

import android.app.Application;

import com.urbanairship.analytics.Analytics;
import com.urbanairship.location.UALocationManager;
import com.urbanairship.push.PushManager;

public class UAirship {

	public interface OnReadyCallback {
		void onAirshipReady(UAirship airship);
	}

	private static UAirship sharedAirship;

	private final AirshipConfigOptions options;
	private final PushManager pushManager = new PushManager();
	private final Analytics analytics = new Analytics();
	private final UALocationManager locationManager = new UALocationManager();

	private UAirship(AirshipConfigOptions options) {
		this.options = options;
	}

	public static void takeOff(Application application, AirshipConfigOptions options, OnReadyCallback callback) {
		sharedAirship = new UAirship(options);
		if (callback != null) {
			callback.onAirshipReady(sharedAirship);
		}
	}

	public static UAirship shared() {
		return sharedAirship;
	}

	public AirshipConfigOptions getAirshipConfigOptions() {
		return options;
	}

	public PushManager getPushManager() {
		return pushManager;
	}

	public Analytics getAnalytics() {
		return analytics;
	}

	public UALocationManager getLocationManager() {
		return locationManager;
	}
}
