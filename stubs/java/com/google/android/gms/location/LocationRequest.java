/*
 * Stand-in for Google Play services' LocationRequest (which can't be had here): keeps the
 * interval and smallest displacement LocationServices hands on to the LocationManager.
 */
package com.google.android.gms.location;

public final class LocationRequest {

	private long mInterval;
	private float mSmallestDisplacement;

	public static LocationRequest create() {
		return new LocationRequest();
	}

	public LocationRequest setInterval(long millis) {
		mInterval = millis;
		return this;
	}

	// The LocationManager has no fastest interval
	public LocationRequest setFastestInterval(long millis) {
		return this;
	}

	public LocationRequest setSmallestDisplacement(float meters) {
		mSmallestDisplacement = meters;
		return this;
	}

	public long getInterval() {
		return mInterval;
	}

	public float getSmallestDisplacement() {
		return mSmallestDisplacement;
	}
}
