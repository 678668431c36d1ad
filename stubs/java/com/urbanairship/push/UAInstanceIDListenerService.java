/*
 * Stand-in for Urban Airship's UAInstanceIDListenerService (push service SDK, which can't be had here):
 * the service Play services calls when the instance id token is to be refreshed. Started with the
 * action com.google.android.gms.iid.InstanceID, it calls onTokenRefresh() as the real service does.
 */
package com.urbanairship.push;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

public class UAInstanceIDListenerService extends Service {

	public void onTokenRefresh() {
		Log.i("UAirship", "Instance id token refresh");
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if ("com.google.android.gms.iid.InstanceID".equals(intent.getAction())) {
			onTokenRefresh();
		}
		return START_NOT_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
