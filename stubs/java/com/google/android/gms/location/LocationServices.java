/*
 * Stand-in for Google Play services' LocationServices (which can't be had here): the fused
 * location API hands the requests on to Android's LocationManager (GPS provider).
 */
package com.google.android.gms.location;

import android.content.Context;
import android.location.LocationManager;

import com.google.android.gms.common.api.GoogleApiClient;

public final class LocationServices {

	public static final Object API = new Object();

	public static final FusedLocationProviderApi FusedLocationApi = new FusedLocationProviderApi();

	public static final class FusedLocationProviderApi {

		public void requestLocationUpdates(GoogleApiClient client, LocationRequest request, LocationListener listener) {
			getLocationManager(client).requestLocationUpdates(LocationManager.GPS_PROVIDER,
					request.getInterval(), request.getSmallestDisplacement(), listener);
			client.getLocationListeners().add(listener);
		}

		public void removeLocationUpdates(GoogleApiClient client, LocationListener listener) {
			getLocationManager(client).removeUpdates(listener);
			client.getLocationListeners().remove(listener);
		}

		private static LocationManager getLocationManager(GoogleApiClient client) {
			return (LocationManager) client.getContext().getSystemService(Context.LOCATION_SERVICE);
		}
	}
}
