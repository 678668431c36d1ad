/*
 * Stand-in for Google Maps' MapView (which can't be had here): a plain view that holds
 * the map drawn into it and renders nothing.
 */
package com.google.android.gms.maps;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class MapView extends View {

	private final GoogleMap mMap = new GoogleMap();

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public final GoogleMap getMap() {
		return mMap;
	}
}
