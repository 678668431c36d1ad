/*
 * Shows a list of Services, News & Events or Tips items, picked by the "title" intent extra. In
 * onCreate that title fixes the list data, the item key names passed to the adapter, the colour
 * key for the top bar and the tab index used by the back button. Tapping a row starts the Intent
 * the adapter supplies. A listener registered on the shared TaxAppDataManager puts fresh data into
 * the same adapter when the manager reports a change, and onDestroy removes it. On each resume the
 * manager is reinitialised if needed and asked to synchronise.
 */
package com.ixvano.taxappslib;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ixvano.taxappslib.utilities.CustomListViewAdapter;
import com.ixvano.taxappslib.utilities.ReloadDataListener;
import com.ixvano.taxappslib.utilities.TaxAppDataManager;
import com.ixvano.taxappslib.widgets.CustomButton;

import java.util.ArrayList;

public class GenericTableActivity extends Activity
{
	private String m_TitleString;
	private ArrayList<?> m_TableContent;
	/**
	 * Key names passed to the adapter for heading, image, text and date. Tips sets no image key,
	 * and only News sets a date key, so the others stay null.
	 */
	private String m_ContentHeader;
	private String m_ContentImage;
	private String m_ImageObject;
	private String m_ContentText;
	private String m_NewsDateString;

	/**
	 * Colour key for the data manager. It stays null if the title matches none of the three
	 * branches.
	 */
	private String m_PageName;

	private CustomListViewAdapter mAdapter;

	private int m_NumTableRows = 0;

	/**
	 * Tab index sent back by the back button: 1 for Tips, 0 otherwise.
	 */
	private int mActiveTab = 0;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.generictablelayout);
		
		LinearLayout m_TopBar = (LinearLayout)findViewById(R.id.frameLayout1);
		TextView m_Title = (TextView)findViewById(R.id.title);
		ImageView m_Logo = (ImageView)findViewById(R.id.logo);
		ListView m_ListView = (ListView)findViewById(R.id.listView1);
		CustomButton m_BackButton = (CustomButton)findViewById(R.id.backButton);
		
		// The "title" extra must be present, because every branch below calls contentEquals on it.
		m_TitleString = getIntent().getStringExtra("title");
		m_Title.setText(m_TitleString);
		// Only the News branch uses this id. The default 0 applies when the intent carries no id.
		final int m_UniqueID = getIntent().getIntExtra("notificationID", 0);
		NotificationManager m_NotificationManager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
		
		m_Logo.setImageDrawable(TaxAppDataManager.INSTANCE.getLogo());
		
		if (m_TitleString.contentEquals("Services"))
		{
			m_TableContent = TaxAppDataManager.INSTANCE.getServicesContent();
			m_ContentHeader = "ServHeading";
			m_ContentImage = "ServPicture";
			m_ContentText = "ServText";
			m_PageName = "ServicesView_color";
			mActiveTab = 0;
		}
		else if (m_TitleString.contentEquals("News & Events"))
		{
			m_TableContent = TaxAppDataManager.INSTANCE.getNewsContent();
			m_ContentHeader = "NewsHeading";
			m_ContentImage = "NewsPicture";
			m_ContentText = "NewsText";
			m_NewsDateString = "NewsDateAdded";
			m_PageName = "NewsView_color";
			mActiveTab = 0;
			
			// Opening the news list cancels the notification posted under the id from the intent.
			m_NotificationManager.cancel(m_UniqueID);
		}
		else if (m_TitleString.contentEquals("Tips"))
		{
			m_TableContent = TaxAppDataManager.INSTANCE.getTaxTipsContent();
			m_ContentHeader = "TaxTipHead";
			m_ContentText = "TaxTipText";
			m_PageName = "TipsView_color";
			mActiveTab = 1;
		}
		
		int m_PrimaryColour = TaxAppDataManager.INSTANCE.getColourForPage(m_PageName);
		int m_DarkenedColour = TaxAppDataManager.INSTANCE.getDarkenedColourForPage(m_PageName);
		
		LayoutInflater inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		// Row taps hand back a ready-made Intent, which is started with request code 0.
		mAdapter = new CustomListViewAdapter(inflater, m_TableContent, m_TitleString, m_ContentHeader, m_ContentImage, m_ContentText, m_ImageObject, m_NewsDateString, m_PageName, new CustomListViewAdapter.OnListItemClickListener() {
			public void onItemClick(Intent i) {
				startActivityForResult(i, 0);
			}
		});
		
		m_ListView.setAdapter(mAdapter);
		
		// Titles are matched by substring in either direction. A change reported as "News" reloads
		// this screen when it shows "News & Events", because "News & Events".contains("News") is
		// true. The matching branch fetches the list again, sets it on the existing adapter and
		// calls notifyDataSetChanged so the ListView redraws.
		ReloadDataListener mReloadData = new ReloadDataListener()
		{
			public void onVariableChanged(Object changedVariable)
			{
        		if (m_TitleString.contains(changedVariable.toString()) || changedVariable.toString().contains(m_TitleString))
        		{
	        		if (m_TitleString.contentEquals("Services"))
	    			{
	        			m_TableContent = TaxAppDataManager.INSTANCE.getServicesContent();
	        			mAdapter.setTableContent(m_TableContent);
	        			mAdapter.notifyDataSetChanged();
	    			}
	    			else if (m_TitleString.contentEquals("News & Events"))
	    			{
	    				m_TableContent = TaxAppDataManager.INSTANCE.getNewsContent();
	    				mAdapter.setTableContent(m_TableContent);
	    				mAdapter.notifyDataSetChanged();
	    			}
	    			else if (m_TitleString.contentEquals("Tips"))
	    			{
	    				m_TableContent = TaxAppDataManager.INSTANCE.getTaxTipsContent();
	    				mAdapter.setTableContent(m_TableContent);
	    				mAdapter.notifyDataSetChanged();
	    			}
        		}
			}
		};
		
		TaxAppDataManager.INSTANCE.setDataListener(mReloadData);

    	// The top bar gets a drawable the manager builds from the page's primary and darkened
    	// colours.
    	m_TopBar.setBackgroundDrawable(TaxAppDataManager.INSTANCE.applyLayoutEffects(0, null, m_PrimaryColour, m_DarkenedColour, 0, 0));
		m_BackButton.setBackgroundDrawable(null);
		m_BackButton.setOnClickListener(new View.OnClickListener() 
		{
			public void onClick(View v)
			{
				Intent i = new Intent(v.getContext(), TabWidgetActivity.class);
                // With CLEAR_TOP, if TabWidgetActivity is already in the task, the activities
                // above it, this one included, are finished.
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
  	  			i.putExtra("activeTab", mActiveTab);
				startActivity(i);
			}
		});
	}

    @Override
    protected void onResume()
    {
    	super.onResume();
    	setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    	
    	// When the null check reports true, the manager is initialised from the application
    	// context before synchronize runs. An Application is a ContextWrapper, so the cast holds.
    	boolean isNull = TaxAppDataManager.INSTANCE.runNullCheck();
    	if (isNull)
    	{
    		TaxAppDataManager.INSTANCE.initialise((ContextWrapper)getApplicationContext());
    	}
    	
    	// Connectivity is read again on every resume.
    	TaxAppDataManager.INSTANCE.synchronize(null, isConnectedToNetwork());
    }

    @Override
    protected void onDestroy()
    {
    	super.onDestroy();
    	// the data manager outlives this screen: let go of the listener that holds it
    	TaxAppDataManager.INSTANCE.setDataListener(null);
    }
	
    /**
     * Returns true only when an active network exists and reports connected. getActiveNetworkInfo
     * returns null when there is no default network.
     */
    private boolean isConnectedToNetwork()
    {
    	ConnectivityManager m_ConnectionManager = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
    	NetworkInfo m_ActiveNetwork = m_ConnectionManager.getActiveNetworkInfo();
    	
    	if (m_ActiveNetwork != null && m_ActiveNetwork.isConnected()) return true;
    	return false;
    }
}
