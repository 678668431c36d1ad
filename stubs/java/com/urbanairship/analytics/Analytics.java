/*
 * Stand-in for Urban Airship's Analytics (push service SDK, which can't be had here).
 */
package com.urbanairship.analytics;

public class Analytics {

	public boolean isEnabled() {
		return true;
	}
}
