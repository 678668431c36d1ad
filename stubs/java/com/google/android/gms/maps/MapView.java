/*
 * Stand-in for Google Maps' MapView (which can't be had here): a plain view that holds
 * the map drawn into it and renders nothing. As the real view, it has its map only once
 * its screen forwards onCreate to it; the screen forwards its other lifecycle calls too.
 */
package com.google.android.gms.maps;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;

public class MapView extends View {

	private GoogleMap mMap;

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Ignores the bundle, unlike the real view, which restores from it.
	 */
	public void onCreate(Bundle savedInstanceState) {
		mMap = new GoogleMap();
	}

	public void onResume() {
	}

	public void onPause() {
	}

	public void onDestroy() {
	}

	public void onSaveInstanceState(Bundle outState) {
	}

	public void onLowMemory() {
	}

	// Null until onCreate, as the real view's
	public final GoogleMap getMap() {
		return mMap;
	}
}
