/*
 * Shows a splash image from the app's assets and then hands off to the disclaimer screen. The
 * hand-off happens when a data sync ends or when onResume reaches its own last line, whichever
 * comes first. A background thread waits about two seconds and then shows a synchronising overlay
 * if it is not already visible. m_ActivityHasStarted counts the calls to startNextActivity, so
 * only the first call launches DisclaimerActivity and finishes this screen. In the full version a
 * broadcast receiver is registered in onResume and unregistered in onPause.
 */
package com.ixvano.taxappslib;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixvano.taxappslib.utilities.TaxAppDataManager;
import com.urbanairship.UAirship;

import java.io.IOException;
import java.io.InputStream;

public class SplashScreenActivity extends Activity 
{
	private RelativeLayout m_Splash;
	private RelativeLayout m_LoadingScreen;
	private TextView m_SyncRegTextView;
	/**
	 * Counts the calls to startNextActivity. Only while it is 0 does a call launch the next
	 * screen, so a sync callback that arrives after onResume's own call does nothing.
	 */
	private int m_ActivityHasStarted = 0;
	IntentFilter boundServiceFilter;
	/**
	 * Logs whether Urban Airship location updates are enabled each time it receives a broadcast.
	 */
	private BroadcastReceiver boundServiceReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
      	  if (UAirship.shared().getLocationManager().isLocationUpdatesEnabled())
      	  	Log.v("GCM", "Location bound");
          else
          	Log.v("GCM", "Location not bound");
        }
    };
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState); 
	    
	    setContentView(R.layout.splashscreen);
	    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		
		m_Splash = (RelativeLayout) findViewById(R.id.splash);
		m_LoadingScreen = (RelativeLayout) findViewById(R.id.blackFade);
		m_SyncRegTextView = (TextView) findViewById(R.id.textView1);
	    
		InputStream is;
	    BitmapDrawable splashScreen = null;
	    
    	// If splash.png is missing or unreadable, only the stack trace is printed and the layout
    	// keeps its own background.
    	try {
    		is = getAssets().open("splash.png");
    		splashScreen = new BitmapDrawable(is);
    		is.close();
			m_Splash.setBackgroundDrawable(splashScreen);
		} 
    	catch (IOException e) 
    	{
    		e.printStackTrace();
		}
	    
	    // Counts to 2000 ms in 200 ms sleeps, which is ten steps. The finally block runs even when
	    // a sleep is interrupted, so the overlay can then appear early.
	    Thread splashThread = new Thread() 
	    {
	        int wait = 0;
	        @Override
	        public void run() 
	        {
	            try 
	            {
	                while(wait < 2000) 
	                {
	                    sleep(200);
	                    wait += 200;
	                }
	            } 
	            catch (InterruptedException e) 
	            {
	                e.printStackTrace();
	            } 
	            
	            finally 
	            {
	                  // Visibility is read on this background thread, but the change itself is
	                  // posted with runOnUiThread, because views may only be changed on the UI
	                  // thread.
	                  if(m_LoadingScreen.getVisibility()!=View.VISIBLE)
	              	  {
	              		  runOnUiThread(new Runnable() {
	              			  
							public void run() {
								m_LoadingScreen.setVisibility(View.VISIBLE);
	       					 	m_SyncRegTextView.setText(getString(R.string.synchronising));
							}       					 	
	              		  });
	              	  	}	
	              	  	Log.i("BUG_TRACKING", "Syncronising");
	            }
	        }
	    };
	    splashThread.start();
	}
	
    @Override
    protected void onResume() {
        super.onResume();
        
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        
        // Initialises the data manager on each resume, before anything asks it about the version
        // or starts a sync.
        TaxAppDataManager.INSTANCE.initialise(this);
        
        // The filter, the registration below and the unregistration in onPause all depend on the
        // same isFullVersion test. All three must keep using it, or onPause would unregister a
        // receiver that was never registered.
        if(TaxAppDataManager.INSTANCE.isFullVersion()) {
        	boundServiceFilter = new IntentFilter();
        }
        
        // do the sync in the background and call our synchronisation listener when it finishes.
        TaxAppDataManager.INSTANCE.synchronize(new TaxAppDataManager.TaxAppDataManagerSynchronisationListener() {
			public void synchronisationFinished(boolean withUpdate) {
				// sync finished so launch the next activity if it hasn't been started yet.
        		startNextActivity(m_ActivityHasStarted);
			}
		
			// A failed sync posts a short toast to the UI thread and then calls startNextActivity
			// just as a successful sync does.
			public void synchronisationFailed(String error) {
        		Log.e("BUG_TRACKING", "Sync error: " + error);
        		
        		
        		runOnUiThread(new Runnable() {
        			public void run() {
        				Toast toast = Toast.makeText(getApplicationContext(), "Sync error", Toast.LENGTH_SHORT);
        				toast.show();
        			}
        		});
        		
        		startNextActivity(m_ActivityHasStarted);
			}
		}, isConnectedToNetwork());
        
        if(TaxAppDataManager.INSTANCE.isFullVersion()) {
    		this.registerReceiver(boundServiceReceiver, boundServiceFilter);
    	}
        
        // incase the sync finishes first, launch the next activity as well.
        startNextActivity(m_ActivityHasStarted);
    }
    
    /////////////////////////////////////////////////////////////////////////
    // onPause
    //
    // Unregister the bound service receiver
    ///////////////////////////////////////////////////////////////////////// 
    @Override
    protected void onPause() {
    	super.onPause();
    	
    	if(TaxAppDataManager.INSTANCE.isFullVersion()) {
    		this.unregisterReceiver(boundServiceReceiver);
    	}
    }
    
    private boolean isConnectedToNetwork() {
		ConnectivityManager conMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		return conMgr.getActiveNetworkInfo() != null && conMgr.getActiveNetworkInfo().isConnected();
	}
    
    /**
     * The count is passed by value and checked before the increment. For example, a first call
     * with 0 starts DisclaimerActivity, finishes this activity and raises the count to 1; a second
     * call with 1 only raises it to 2.
     */
    private void startNextActivity(int startedActivity) {
    	// If the activity has already started once, then we aren't going to start it again!
    	if(startedActivity == 0) {
    			Intent i = new Intent(getBaseContext(), DisclaimerActivity.class);
    			startActivityForResult(i, 0);
    			finish();
    	}
    	m_ActivityHasStarted++;
    }
}
