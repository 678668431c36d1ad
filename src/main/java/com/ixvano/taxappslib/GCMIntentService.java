/*
 * Fetches a GCM registration token on the IntentService worker thread, using the sender id held by
 * TaxAppDataManager, and records in the default shared preferences under SENT_TOKEN_TO_SERVER
 * whether the fetch succeeded. It then sends a local REGISTRATION_COMPLETE broadcast on both
 * outcomes, so a receiver can read that flag to learn the result. The other callbacks only log,
 * except onRegistered, which looks up the notification manager and hands it to TaxAppDataManager.
 */
package com.ixvano.taxappslib;

import android.app.IntentService;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.ixvano.taxappslib.utilities.TaxAppDataManager;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.android.gms.iid.InstanceID;

import java.io.IOException;

/**
 * Intent Service for registering GCM for push notifications.
 */
public class GCMIntentService extends IntentService {

	private static final String TAG = "GCM";
	public static final String GCM_TOKEN = "gcmToken";
	public static final String REGISTRATION_COMPLETE = "registrationComplete";	
	public static final String SENT_TOKEN_TO_SERVER = "sentTokenToServer";
	
	public GCMIntentService() {
		super(TAG);
	}

	private NotificationManager m_NotificationManager;

	@Override
	public void onHandleIntent(Intent intent) {
		
		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
		try {
			InstanceID instanceID = InstanceID.getInstance(this);
	        String token = instanceID.getToken(TaxAppDataManager.INSTANCE.getGCMSenderId(), GoogleCloudMessaging.INSTANCE_ID_SCOPE, null);
			Log.i(TAG, "GCM registration token received");
			
			// apply writes the flag asynchronously, so a receiver reading it right after the
			// broadcast may in principle see the earlier value.
			sharedPreferences.edit().putBoolean(SENT_TOKEN_TO_SERVER, true).apply();
		} catch (IOException e) {
            Log.e(TAG, "Failed to complete token refresh", e);
            sharedPreferences.edit().putBoolean(SENT_TOKEN_TO_SERVER, false).apply();
        }
		
		// Sent after both the success and the IOException path, so a receiver waiting on
		// registration always hears that it ended.
		Intent registrationComplete = new Intent(REGISTRATION_COMPLETE);
        LocalBroadcastManager.getInstance(this).sendBroadcast(registrationComplete);
	}

	/**
	 * Method called on device registered
	 * */
	protected void onRegistered(Context context, String registrationId) {
		Log.i(TAG, "Device registered"); 
		// The manager is looked up and passed to TaxAppDataManager only on the first call for this
		// service instance; later calls reuse the stored field.
		if(m_NotificationManager==null) {
			m_NotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
			TaxAppDataManager.INSTANCE.setNotificationManager(m_NotificationManager);
		}
	}	

	/**
	 * Method called on device unregistered
	 * */
	protected void onUnregistered(Context context, String registrationId) {
		Log.i(TAG, "unregistered = " + registrationId);
	}

	/**
	 * Method called on receiving a new message
	 * */
	protected void onMessage(Context context, Intent intent) {
		Log.i(TAG, "Intent from onMessage = " + intent);
	}

	/**
	 * Method called on Error
	 * */
	protected void onError(Context context, String errorId) {
		Log.i(TAG, "Received error: " + errorId);
	}

	protected boolean onRecoverableError(Context context, String errorId) {
		return false;
	}
}
