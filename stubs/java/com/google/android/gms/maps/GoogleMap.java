/*
 * Stand-in for Google Maps' GoogleMap (which can't be had here): keeps the polylines added to it.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

public final class GoogleMap {

	private final ArrayList<PolylineOptions> mPolylines = new ArrayList<PolylineOptions>();

	GoogleMap() {
	}

	public void addPolyline(PolylineOptions options) {
		mPolylines.add(options);
	}

	// Stand-in only: what a real map would draw
	public List<PolylineOptions> getPolylines() {
		return mPolylines;
	}
}
