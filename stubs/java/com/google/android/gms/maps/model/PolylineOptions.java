/*
 * Stand-in for Google Maps' PolylineOptions (which can't be had here): keeps the points of a line.
 */
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

public final class PolylineOptions {

	private final ArrayList<LatLng> mPoints = new ArrayList<LatLng>();

	public PolylineOptions add(LatLng point) {
		mPoints.add(point);
		return this;
	}

	public List<LatLng> getPoints() {
		return mPoints;
	}
}
