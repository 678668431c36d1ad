/*
 * Sets up process-wide services when the app starts. The shared data manager is initialised first,
 * because each later step asks it for the version or its settings. In the full version only, it
 * registers a local receiver for the registration-complete broadcast, starts GCMIntentService and
 * launches Urban Airship. Play Services errors are handled whenever the Play Store is available,
 * in either version.
 */
package com.ixvano.taxappslib;

import android.app.Application;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.ixvano.taxappslib.utilities.TaxAppDataManager;
import com.urbanairship.UAirship;
import com.urbanairship.google.PlayServicesUtils;
import com.urbanairship.push.notifications.DefaultNotificationFactory;

public class TaxAppsApplication extends Application
{
	private BroadcastReceiver receiver;
	private boolean isRegistered;
	
	@Override
	public void onCreate() 
	{
		super.onCreate();
		TaxAppDataManager.INSTANCE.initialise(this);	
		
		if(TaxAppDataManager.INSTANCE.isFullVersion()) {
			// The receiver must be assigned before registerRecevier runs, because that method
			// registers the field.
			receiver = new IntentReceiver();			
			registerRecevier();

			Intent i = new Intent(this, GCMIntentService.class);
			startService(i);
		}
		if (PlayServicesUtils.isGooglePlayStoreAvailable(this))
		{ 
			PlayServicesUtils.handleAnyPlayServicesError(this);
		}
		
		if(TaxAppDataManager.INSTANCE.isFullVersion()) {
			Log.i("GCM", "UAirship.takeOff called from Application onCreate");
			// Push setup runs in onAirshipReady once the library reports that it is ready, not
			// inline here. That setup enables push, installs a notification factory and logs the
			// channel ID and the opt-in state.
			UAirship.takeOff(TaxAppsApplication.this, TaxAppDataManager.INSTANCE.getUrbanAirshipData(),
	        		new UAirship.OnReadyCallback(){
						public void onAirshipReady(UAirship airship) {
							airship.getPushManager().setPushEnabled(true);
	        	        
							DefaultNotificationFactory notif = new DefaultNotificationFactory(getApplicationContext());
							
							String myAPIDValue = airship.getPushManager().getChannelId();
							Log.i("GCM - Urban Airship", "My Application onCreate - App APID: " + myAPIDValue);
	        	        
	        	        	// Looks up a drawable named icon in the package that the data manager
	        	        	// reports; getIdentifier returns 0 when no such resource exists.
	        	        	int icon = getResources().getIdentifier("icon", "drawable",
	        	                	TaxAppDataManager.INSTANCE.getPackage());

	        	        	notif.setSmallIconId(icon);
	        	        	airship.getPushManager().setNotificationFactory(notif);
	        	        
	        	        	Log.i("GCM - Urban Airship", "Has analytics: " + airship.getAnalytics().isEnabled());
	        	        	Log.i("GCM - Urban Airship", "Has app opted-in: " + airship.getPushManager().isOptIn());
	        	        	Log.i("GCM - Urban Airship ", "Is Push available: " + airship.getPushManager().isPushAvailable());
	        	        
	        	        	NotificationManager mNotificationManager = 
					(NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
	        	        
	        	        	// Hands the system notification manager to the data manager so that it
	        	        	// can be reached elsewhere.
	        	        	TaxAppDataManager.INSTANCE.setNotificationManager(mNotificationManager);
	        	        }
	        });
		}
       	
	};
	/**
	 * The isRegistered flag makes repeat calls do nothing, so the receiver is registered with
	 * LocalBroadcastManager at most once for each application instance.
	 */
	private void registerRecevier()
	{
		if(!isRegistered)
		{
			LocalBroadcastManager.getInstance(this).registerReceiver((receiver), new IntentFilter(GCMIntentService.REGISTRATION_COMPLETE));
			isRegistered = true;
		}
	}
}
