/*
 * Stand-in for Google Play services' GoogleApiClient (which can't be had here): connect()
 * reports the connection on the main looper, disconnect() removes the location updates
 * requested through it (see LocationServices).
 */
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationServices;

import java.util.ArrayList;

public class GoogleApiClient {

	public interface ConnectionCallbacks {
		void onConnected(Bundle connectionHint);

		void onConnectionSuspended(int cause);
	}

	public interface OnConnectionFailedListener {
		void onConnectionFailed(ConnectionResult result);
	}

	public static class Builder {

		private final GoogleApiClient mClient;

		public Builder(Context context) {
			mClient = new GoogleApiClient(context);
		}

		public Builder addApi(Object api) {
			return this;
		}

		public Builder addConnectionCallbacks(ConnectionCallbacks callbacks) {
			mClient.mConnectionCallbacks.add(callbacks);
			return this;
		}

		// The stand-in never fails to connect
		public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
			return this;
		}

		public GoogleApiClient build() {
			return mClient;
		}
	}

	private final Context mContext;
	private final ArrayList<ConnectionCallbacks> mConnectionCallbacks = new ArrayList<ConnectionCallbacks>();
	private final ArrayList<LocationListener> mLocationListeners = new ArrayList<LocationListener>();

	private GoogleApiClient(Context context) {
		mContext = context;
	}

	public Context getContext() {
		return mContext;
	}

	public void connect() {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				for (ConnectionCallbacks callbacks : mConnectionCallbacks) {
					callbacks.onConnected(null);
				}
			}
		});
	}

	public void disconnect() {
		for (LocationListener listener : new ArrayList<LocationListener>(mLocationListeners)) {
			LocationServices.FusedLocationApi.removeLocationUpdates(this, listener);
		}
	}

	// Stand-in only: LocationServices keeps here the listeners it registers for this client
	public ArrayList<LocationListener> getLocationListeners() {
		return mLocationListeners;
	}
}
