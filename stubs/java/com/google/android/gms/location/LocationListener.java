/*
 * Stand-in for Google Play services' location LocationListener (which can't be had here): it extends
 * Android's LocationListener so LocationServices can hand it to the LocationManager as it is.
 */
package com.google.android.gms.location;

import android.location.Location;

/**
 * Unlike this stub, the real interface extends no Android type.
 */
public interface LocationListener extends android.location.LocationListener {
	@Override
	void onLocationChanged(Location location);
}
