package com.ixvano.taxappslib.location;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.model.LatLng;
import com.ixvano.taxappslib.ActiveJourney;
import com.ixvano.taxappslib.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Tracks the active journey by location: every location is added to the ActiveJourney
 * with the miles travelled since the previous one, and the miles are shown in an
 * ongoing notification
 */
public class BackgroundLocationService implements GoogleApiClient.ConnectionCallbacks,
		GoogleApiClient.OnConnectionFailedListener, LocationListener {

	private final String TAG = BackgroundLocationService.class.getSimpleName(); // For logging
	public static final int NOTIFICATION_ID = 1; // Id of the ongoing notification
	/**
	 * This is the exact number of metres in a mile. For example, 804.672 m gives 0.5 miles.
	 */
	private static final double METRES_PER_MILE = 1609.344; // Converts the distances to miles
	private Context mContext; // Used for the geocoder, the notification and saving the journey
	private NotificationManager mNotificationManager; // Shows the miles travelled
	private OnLocationConnectedListener mListener; // Told of the connection and of the first location
	private GoogleApiClient mGoogleApiClient; // Delivers the locations
	private Location mLastLocation = null; // The previous location, null until the first one
	private double mTotalMiles = 0; // Miles travelled so far
	/**
	 * Stays "" until a lookup finds an address. A failed or empty lookup keeps the previous
	 * address.
	 */
	private String mAddress = ""; // Address of the latest location

	public BackgroundLocationService(Context context, NotificationManager manager,
			OnLocationConnectedListener listener) {
		mContext = context;
		mNotificationManager = manager;
		mListener = listener;
	}

	/**
	 * Connects to the location API, the updates are requested once connected
	 */
	public void onStart() {
		// A new client is built each time the service starts.
		mGoogleApiClient = new GoogleApiClient.Builder(mContext)
				.addApi(LocationServices.API)
				.addConnectionCallbacks(this)
				.addOnConnectionFailedListener(this)
				.build();

		// Finishing the journey disconnects the client, which stops the updates
		ActiveJourney.INSTANCE.setGoogleApiClient(mGoogleApiClient);
		mGoogleApiClient.connect();
	}

	@Override
	public void onConnected(Bundle connectionHint) {
		// The listener is told before the updates are requested.
		mListener.OnLocationConnected();

		// Request the updates
		LocationRequest request = LocationRequest.create();
		request.setInterval(Constants.UPDATE_INTERVAL);
		request.setFastestInterval(Constants.FASTEST_INTERVAL);
		request.setSmallestDisplacement(Constants.SMALLEST_DISPLACEMENT);
		LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, request, this);
	}

	@Override
	public void onConnectionSuspended(int cause) {
		Log.i(TAG, "Connection suspended: " + cause);
	}

	@Override
	public void onConnectionFailed(ConnectionResult result) {
		Log.e(TAG, "Connection failed: " + result);
	}

	@Override
	public void onLocationChanged(Location location) {
		// The first location starts the journey, the next ones add their distance
		if (mLastLocation == null) {
			// The first location starts a new point list. mTotalMiles starts at 0 for each
			// instance.
			ActiveJourney.INSTANCE.setLatLongs(new ArrayList<LatLng>());
			mListener.OnFirstUpdate(location);
		} else {
			// distanceTo gives metres, which are converted to miles.
			mTotalMiles += location.distanceTo(mLastLocation) / METRES_PER_MILE;
		}
		mLastLocation = location;

		// Update and save the active journey
		ActiveJourney.INSTANCE.addLatLongToArray(new LatLng(location.getLatitude(), location.getLongitude()));
		// Locale.UK keeps "." as the decimal point whatever the device locale. For example, 0.5
		// gives "0.50".
		ActiveJourney.INSTANCE.setTotalMilesByGPS(String.format(Locale.UK, "%.2f", mTotalMiles));
		// The journey is saved on every location, not only at the end.
		ActiveJourney.INSTANCE.saveActiveJourney(mContext);

		// Look up the address of the latest location in the background: the locations arrive on the
		// main thread, and the lookup waits on the network
		new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... params) {
				try {
					List<Address> addresses = new Geocoder(mContext).getFromLocation(
							location.getLatitude(), location.getLongitude(), 1);
					if (addresses.size() > 0) {
						// Only the first line of the single nearest address is kept.
						mAddress = addresses.get(0).getAddressLine(0);
					}
				} catch (IOException e) {
					// On failure the notification is still updated, using the previous address.
					Log.e(TAG, e.getMessage());
				}
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				// A journey ended meanwhile has taken its notification down
				if (!ActiveJourney.INSTANCE.isActive()) {
					return;
				}
				ActiveJourney.INSTANCE.updateGPS(mAddress);

				// Show the miles in the ongoing notification
				Notification notification = new Notification.Builder(mContext)
						.setSmallIcon(R.drawable.icon)
						.setContentTitle(mAddress)
						.setContentText(mContext.getString(R.string.gps_miles) + " "
								+ ActiveJourney.INSTANCE.getTotalMilesByGPS())
						.setOngoing(true)
						.build();
				// The same id replaces the notification rather than adding another.
				mNotificationManager.notify(NOTIFICATION_ID, notification);
			}
		}.execute();
	}

	/**
	 * Told when the location API is connected and when the first location arrives
	 */
	public interface OnLocationConnectedListener {
		void OnLocationConnected();

		/**
		 * Called once per instance, for the first location only.
		 */
		void OnFirstUpdate(Location location);
	}
}
