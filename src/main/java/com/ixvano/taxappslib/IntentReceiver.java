/*
 * Logs whether push registration succeeded, reading a boolean from the default shared preferences
 * each time the broadcast arrives.
 */
package com.ixvano.taxappslib;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.util.Log;

/**
 * Receives the broadcast GCMIntentService sends when the registration is complete
 */
public class IntentReceiver extends BroadcastReceiver {

	private static final String TAG = "GCM";

	@Override
	public void onReceive(Context context, Intent intent) {
		// The key defaults to false, so when it was never written the registration is logged as
		// failed.
		boolean sentToken = PreferenceManager.getDefaultSharedPreferences(context)
				.getBoolean(GCMIntentService.SENT_TOKEN_TO_SERVER, false);

		if (sentToken) {
			Log.i(TAG, "Device registered for push notifications");
		}
		else {
			Log.e(TAG, "Device failed to register for push notifications");
		}
	}
}
