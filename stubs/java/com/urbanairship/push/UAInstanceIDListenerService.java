/*
 * Stand-in for Urban Airship's UAInstanceIDListenerService (push service SDK, which can't be had here):
 * the service Play services calls when the instance id token is to be refreshed.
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
	public IBinder onBind(Intent intent) {
		return null;
	}
}
