/*
 * Lists contacts taken from the data manager's contacts content in a ListView or, when the layout
 * has none, a GridView, and turns taps on a contact's phone, web or Facebook entry into system
 * intents. onCreate colours the top bar, gathers the parsed contacts into a list and hands them to
 * the adapter, with this activity as its click listener. A Facebook tap opens the native app by
 * profile id when there is a connection and the app is installed, and otherwise opens the link in
 * a browser. onResume locks portrait, re-initialises shared data when needed and syncs it.
 */
package com.ixvano.taxappslib;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.Display;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ListView;

import com.ixvano.taxappslib.utilities.ContactListViewAdapter;
import com.ixvano.taxappslib.utilities.TaxAppDataManager;
import com.ixvano.taxappslib.utilities.TaxAppsRequests;
import com.ixvano.taxappslib.xmlparser.XMLObject;

import httptools.HTTPRequest;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import uihelpers.UIHelper;

public class ContactActivity extends Activity implements ContactListViewAdapter.OnContactClickListener
{
	/*
	 * Class Data
	 */
	
	//For scaling of images and layout
	Display display;
	int width;
	int height;
	
	//Colours for this page
	int primaryColour;
	int darkenedColour;
	
		
	
	/*
	 * Activity Lifecycle
	 */
	
	/* Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
	    super.onCreate(savedInstanceState);
	    
	    setContentView(R.layout.contact);
	    
	    // Turns on the indeterminate progress indicator of the parent activity, and does so again
	    // on every resume; nothing in this class turns it off.
	    getParent().setProgressBarIndeterminateVisibility(true);
	    
	    m_TopBar = (FrameLayout) findViewById(R.id.relativeLayout1);
	    mContactListView = (ListView) findViewById(R.id.listView1);
	    mContactGridView = (GridView) findViewById(R.id.gridView1);

	    //Screen resolution.
	  	display = getWindowManager().getDefaultDisplay();
	  	width = display.getWidth();
	  	height = display.getHeight();
	  	
	  	//Colour's for this page
	  	primaryColour = TaxAppDataManager.INSTANCE.getColourForPage("ContactMenu_color");
	  	darkenedColour = TaxAppDataManager.INSTANCE.getDarkenedColourForPage("ContactMenu_color");
	  			  	
	  	// The top-bar background is built by the data manager from this page's colour pair.
	  	m_TopBar.setBackgroundDrawable(TaxAppDataManager.INSTANCE.applyLayoutEffects(0, null, primaryColour, darkenedColour, 0, 0));
	  	
	  	//Get contact objects
		Object contactsContent = TaxAppDataManager.INSTANCE.getContactsContent().getObjectAtPath("contacts.contact");
				
		// The parser gives a list when there are several contact elements but a single object when
		// there is one, so both are gathered into one list. Any other result, including null,
		// leaves the list empty, and the unchecked cast assumes every list element is an
		// XMLObject.
		ArrayList<XMLObject> contactObjects = new ArrayList<XMLObject>();
		
		//Ensure the object is added as a list object even if there is only one object
		if(contactsContent instanceof ArrayList<?>)
		{
			contactObjects = (ArrayList<XMLObject>) contactsContent;
		}
		else if(contactsContent instanceof XMLObject)
		{
			contactObjects.add((XMLObject) contactsContent);
		}		
		
		//Get an instance of the adapter
		mAdapter = new ContactListViewAdapter((LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE), contactObjects, ContactActivity.this, primaryColour, this);
		
		// The list is used when the layout has one; otherwise the grid is assumed to exist.
		if(mContactListView != null)
		{
			mContactListView.setAdapter(mAdapter);
		}
		else
		{
			mContactGridView.setAdapter(mAdapter);
		}
	}
	
	
	
	
	/*
	 * Navigation Functions
	 */
	
	
	//Redirect to web
	private void goToWeb(String url)
	{
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setData(Uri.parse(url));
		startActivity(intent);
	}
	
	public void performDial(String number)
    {
    	try
		{
			// Opens the dialer with the number filled in rather than placing the call; an
			// exception such as a missing dialer app is printed and otherwise ignored.
			Intent dial = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + number));
			startActivity(dial);
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
    }
		
	
	
	
	@Override
	public void onResume()
	{
		super.onResume();
		
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		getParent().setProgressBarIndeterminateVisibility(true);
		
		//Ensure all data is initialised.
		boolean isNull = TaxAppDataManager.INSTANCE.runNullCheck();
		if(isNull)
		{
			TaxAppDataManager.INSTANCE.initialise((ContextWrapper) getApplicationContext());
		}
		
		TaxAppDataManager.INSTANCE.synchronize(null, isConnectedToNetwork());
	}
	
	//Checks if the device is connected to a network 
	private boolean isConnectedToNetwork()
	{
		ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
	    NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
	    
	    if (activeNetworkInfo != null && activeNetworkInfo.isConnected())
	    {
	    	return true;
	    }
	    
	    return false;
	}
	
	/*
	 * UI Data
	 */
	private FrameLayout m_TopBar;
	
	private ListView mContactListView;
	private GridView mContactGridView;
	
	private ContactListViewAdapter mAdapter;


	@Override
	public void onTelephoneClick(String phone) 
	{
		performDial(phone);		
	}


	@Override
	public void onUrlClick(String url) 
	{
		goToWeb(url);		
	}

	@Override
	public void onFacebookClick(final String facebookUrl) 
	{
		// The native-app route needs both a connection and the Facebook app's package to be
		// installed.
		if(UIHelper.isConnectedToNetwork(this) && UIHelper.appInstalledOrNot(this, "com.facebook.katana"))
		{
			//Parse the profile name
			String[] subString = facebookUrl.split("/");
			String profileName = subString[subString.length - 1];
						
			TaxAppsRequests.getFacebookProfile(profileName, new HTTPRequest.HTTPRequestListener() {
				
				@Override
				public void onRequestSucceeded(String responses) {
					// Newlines and tabs are removed before JSON parsing. If the reply is not JSON
					// or has no id, getString throws and the link opens in the browser instead.
					String filteredResponse = responses.replaceAll("\n", "").replaceAll("\t", "");
					
					try {
						JSONObject responseObject = new JSONObject(filteredResponse);
						
						String id = responseObject.getString("id").toString();					
						Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("fb://profile/" + id));
						startActivity(intent);
						
					} catch (JSONException e) {
						goToWeb("https://" + facebookUrl);
					}
				}
			});
			
			
			
		}
		else
		{
			goToWeb("https://" + facebookUrl);
		}
	}
}
