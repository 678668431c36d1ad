package com.ixvano.taxappslib;

import android.content.Intent;

import com.urbanairship.push.UAInstanceIDListenerService;

/**
 * Invoked when the GCM service determines that tokens should be refreshed.
 * Starts GCMIntentService, which fetches the token through InstanceID.getToken.
 **/
public class GCMInstanceIDListenerService extends UAInstanceIDListenerService {

	private static final String TAG = "GCMIDListener";
	
	@Override
	public void onTokenRefresh() {
		// The parent's own refresh handling runs first. A token for this app's sender ID is then
		// fetched separately by GCMIntentService.
		super.onTokenRefresh();
		// Fetch the updated Instance ID token
		Intent intent = new Intent(this, GCMIntentService.class);
		startService(intent);
	}
}
