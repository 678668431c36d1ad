/*
 * Stand-in for Urban Airship's UALocationManager (push service SDK, which can't be had here):
 * the app never turns its location updates on.
 */
package com.urbanairship.location;

public class UALocationManager {

	public boolean isLocationUpdatesEnabled() {
		return false;
	}
}
