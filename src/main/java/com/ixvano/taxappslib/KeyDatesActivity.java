/*
 * Shows the key tax dates for two tax years in a WebView, with two toggle buttons switching
 * between them. It takes the key-dates dictionary from TaxAppDataManager and falls back to the
 * local copy when no list of years is found. From the dictionary it reads each year's label and
 * first content entry by path. It also builds rounded toggle backgrounds in the page's colours.
 * The checked button gets the darker fill and its year's HTML is loaded. onResume initialises the
 * manager when needed and starts a sync.
 */
package com.ixvano.taxappslib;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.RadioGroup;
import android.widget.ToggleButton;

import com.ixvano.taxappslib.utilities.TaxAppDataManager;
import com.ixvano.taxappslib.xmlparser.XMLDictionary;
import com.ixvano.taxappslib.xmlparser.XMLObject;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

public class KeyDatesActivity extends Activity{

	/**
	 * This is the dictionary every path lookup reads; onCreate sets it before getYear or
	 * getContentData is called.
	 */
	XMLDictionary m_KeyDates;
	
	private WebView m_Content;
	private ArrayList<?> m_YearIndex;
	
	private ToggleButton m_YearOneButton;
	private ToggleButton m_YearTwoButton;
	private FrameLayout m_BottomBar;
	private FrameLayout m_TopBar;
	private com.ixvano.taxappslib.widgets.CustomButton m_BackButton;
	
	/**
	 * There are four backgrounds for the two toggles: the left ones round the left corners and the
	 * right ones the right corners. The "On" ones are built from the darker colour twice, the
	 * "Off" ones from the primary and the darker colour.
	 */
	private GradientDrawable mLeftCornerCheckedOn;
	private GradientDrawable mLeftCornerCheckedOff;
	private GradientDrawable mRightCornerCheckedOn;
	private GradientDrawable mRightCornerCheckedOff;
	private String mYearOneContent;
	private String mYearTwoContent;
	
	private float mCornerRadii = 8;
	private int BORDER_COLOR = Color.BLACK;
	  
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
        super.onCreate(savedInstanceState);
        setContentView(R.layout.keydateslayout);
        
        m_YearOneButton = (ToggleButton) findViewById(R.id.toggleButton1);
        m_YearTwoButton = (ToggleButton) findViewById(R.id.toggleButton2);
        m_TopBar = (FrameLayout)findViewById(R.id.frameLayout1);
        m_BottomBar = (FrameLayout)findViewById(R.id.frameLayout3); 
        m_Content = (WebView) findViewById(R.id.webView1);
        m_BackButton = (com.ixvano.taxappslib.widgets.CustomButton) findViewById(R.id.backButton);
        
        RadioGroup group=(RadioGroup)findViewById(R.id.toggleGroup1);
        group.setOnCheckedChangeListener(ToggleListener);
        // Year two starts selected, so the isSelected test below takes the else branch and shows
        // year two's content first.
        m_YearTwoButton.setSelected(true);
        m_YearTwoButton.setChecked(true);
        m_YearOneButton.setTextColor(Color.WHITE);
        m_YearTwoButton.setTextColor(Color.WHITE);

        m_KeyDates = TaxAppDataManager.INSTANCE.getKeyDatesContent();
        
        // getYear returns an empty list when data.tax_year is not a list, so a single XMLObject
        // there, or no value at all, also switches to the local content.
        if (getYear().size() <= 0)
        	m_KeyDates = TaxAppDataManager.INSTANCE.getLocalKeyDatesContent();
        
        int PRIMARY_COLOR = TaxAppDataManager.INSTANCE.getColourForPage("KeyDatesView_color");
        int DARKEN_COLOR = TaxAppDataManager.INSTANCE.getDarkenedColourForPage("KeyDatesView_color");
        
        m_BackButton.setBackgroundDrawable(null);
        
		GradientDrawable layoutDrawable = TaxAppDataManager.INSTANCE.applyLayoutEffects(
    			0, 
    			null, 
    			PRIMARY_COLOR, 
    			DARKEN_COLOR, 
    			0,
    			0);
        
        m_TopBar.setBackgroundDrawable(layoutDrawable);
        m_BottomBar.setBackgroundDrawable(layoutDrawable);
        		
		mLeftCornerCheckedOn = TaxAppDataManager.INSTANCE.applyLayoutEffects(
    			0, 
    			leftCornerRadii(), 
    			DARKEN_COLOR, 
    			DARKEN_COLOR,
    			1,
    			BORDER_COLOR);
		
		mLeftCornerCheckedOff = TaxAppDataManager.INSTANCE.applyLayoutEffects(
    			0, 
    			leftCornerRadii(), 
    			PRIMARY_COLOR, 
    			DARKEN_COLOR,
    			1,
    			BORDER_COLOR);
		
		mRightCornerCheckedOn = TaxAppDataManager.INSTANCE.applyLayoutEffects(
    			0, 
    			rightCornerRadii(), 
    			DARKEN_COLOR, 
    			DARKEN_COLOR,
    			1,
    			BORDER_COLOR);
		
		mRightCornerCheckedOff = TaxAppDataManager.INSTANCE.applyLayoutEffects(
    			0, 
    			rightCornerRadii(), 
    			PRIMARY_COLOR, 
    			DARKEN_COLOR,
    			1,
    			BORDER_COLOR);
		
  
        // At least two tax-year entries are needed here: index 0 labels the left button and index
        // 1 the right.
        m_YearIndex = getYear();
        String yearOne = (String) ((XMLObject) m_YearIndex.get(0)).objectForKey("year");
        String yearTwo = (String) ((XMLObject) m_YearIndex.get(1)).objectForKey("year");
        
        m_YearOneButton.setText(yearOne);
        m_YearOneButton.setTextOn(yearOne);
        m_YearOneButton.setTextOff(yearOne);
        
        m_YearTwoButton.setText(yearTwo);
        m_YearTwoButton.setTextOn(yearTwo);
        m_YearTwoButton.setTextOff(yearTwo);
        
 		// Each year's HTML is the "content" of the first entry under its path, read once here.
 		// Later switches reload these strings rather than the dictionary.
 		mYearOneContent = (String) ((XMLObject) getContentData(0).get(0)).objectForKey("content");
		mYearTwoContent = (String) ((XMLObject) getContentData(1).get(0)).objectForKey("content");
		
        if (m_YearOneButton.isSelected())
        {
	        // With the asset folder as base URL, relative links in the HTML resolve against the
	        // app's bundled assets.
	        m_Content.loadDataWithBaseURL( 
		      		"file:///android_asset/", 							
		      		mYearOneContent,		               
		      		"text/html",   																									
		      		"UTF-8", 																									
		      		"");
	        
	        m_YearTwoButton.setSelected(false);
	        m_YearOneButton.setSelected(true);
        	m_YearOneButton.setBackgroundDrawable(mLeftCornerCheckedOn);
            m_YearTwoButton.setBackgroundDrawable(mRightCornerCheckedOff);
        }
        else
        {
	        m_Content.loadDataWithBaseURL( 
		      		"file:///android_asset/", 							
		      		mYearTwoContent,		               
		      		"text/html",   																									
		      		"UTF-8", 																									
		      		"");
	        
	        m_YearTwoButton.setSelected(true);
	        m_YearOneButton.setSelected(false);
            m_YearOneButton.setBackgroundDrawable(mLeftCornerCheckedOff);
            m_YearTwoButton.setBackgroundDrawable(mRightCornerCheckedOn);
        }

        m_BackButton.setOnClickListener(new View.OnClickListener() {	
			@Override
			public void onClick(View v) {
				Intent goBack = new Intent(v.getContext(), TabWidgetActivity.class);
				goBack.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				// activeTab 1 is passed as an extra; CLEAR_TOP closes the activities above an
				// existing TabWidgetActivity in the task, this one included.
				goBack.putExtra("activeTab", 1);
				startActivity(goBack);
			}
		});
    }
	
    /**
     * Builds a path such as "data.tax_year.1.content". A list comes back as it is, a single
     * XMLObject is wrapped in a one-item list, and anything else gives null.
     */
    public ArrayList<?> getContentData(int yearIndex) {
    	StringBuffer dataPath = new StringBuffer("data.tax_year.");
    	dataPath.append(yearIndex);
    	dataPath.append(".content");
    	
    	Object contents = m_KeyDates.getObjectAtPath(dataPath.toString());
    	
    	if (contents instanceof ArrayList == false) {
    		if (contents instanceof XMLObject) {
    			ArrayList<XMLObject> arrayList = new ArrayList<XMLObject>();
    			arrayList.add(((XMLObject) contents));
    			contents = arrayList;
    		} else {
    			contents = null;
    		}
    	}
    	return (ArrayList<?>) contents;
    }
    
    /**
     * Returns the list at "data.tax_year", or a new empty list when that value is missing or is
     * not a list.
     */
    public ArrayList<?> getYear(){
    	ArrayList<?> yearIndex = null;
    	StringBuffer yearDataPath = new StringBuffer("data.tax_year");
    	Object year = m_KeyDates.getObjectAtPath(yearDataPath.toString());
    	if (year instanceof ArrayList == true){
    		yearIndex = (ArrayList<?>) year;
    	}else {
    		yearIndex = new ArrayList<Object>();
    	}
    	return yearIndex;
    }
    
    /**
     * 
     * @param milliSeconds
     * @param dateFormat (e.g. "dd/MM/yyyy" for 18/12/2012)
     * @return formatted date as String
     */
    public static String getDate(long milliSeconds, String dateFormat)
    {
        // Create a DateFormatter object for displaying date in specified format.
        DateFormat formatter = new SimpleDateFormat(dateFormat, Locale.getDefault());
 
        // Create a calendar object that will convert the date and time value in milliseconds to date. 
         Calendar calendar = Calendar.getInstance();
         calendar.setTimeInMillis(milliSeconds);
         return formatter.format(calendar.getTime());
    }
	
	@Override
	public void onResume()
	{
	    super.onResume();
	    // The portrait lock is requested again on every resume.
	    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	    
	    // The manager is initialised with the application context only when runNullCheck reports
	    // true. The sync then runs on every resume with the current network state.
	    boolean isNull = TaxAppDataManager.INSTANCE.runNullCheck();

		if (isNull)
			TaxAppDataManager.INSTANCE.initialise((ContextWrapper)getApplicationContext());
		
		
		//Synchronize data
		TaxAppDataManager.INSTANCE.synchronize(null, isConnectedToNetwork());
	}
	
	  // keeps only the toggle button with the checked id checked within the group
	  static final RadioGroup.OnCheckedChangeListener ToggleListener = new RadioGroup.OnCheckedChangeListener() 
	  {
	    @Override
	    public void onCheckedChanged(RadioGroup group, int checkedId)
	    {
	      // Every child of the group must be a ToggleButton for this cast to succeed.
	      for (int i = 0; i < group.getChildCount(); i++) 
	      {
	        ToggleButton view = (ToggleButton) group.getChildAt(i);
	        // check the clicked button, uncheck the others
	        view.setChecked(view.getId() == checkedId);
	      }
	    }
	  };

	  /**
	   * Checking the tapped view's id through its RadioGroup lets ToggleListener uncheck the other
	   * button. The checked button then decides which year's HTML loads and which corner
	   * backgrounds apply. If neither button is checked, nothing else changes.
	   */
	  public void onToggle(View view) 
	  {
	    ((RadioGroup) view.getParent()).check(view.getId());

	    if (m_YearOneButton.isChecked())
	    {
		    m_Content.loadDataWithBaseURL( 
		           		"file:///android_asset/", 							
		           		mYearOneContent,		               
		           		"text/html",   																									
		           		"UTF-8", 																									
		           		"");
		    
		    m_YearTwoButton.setSelected(false);
	        m_YearOneButton.setSelected(true);
	        m_YearOneButton.setBackgroundDrawable(mLeftCornerCheckedOn);
            m_YearTwoButton.setBackgroundDrawable(mRightCornerCheckedOff);
	    }
	    else if(m_YearTwoButton.isChecked())
	    {
		    m_Content.loadDataWithBaseURL( 
		           		"file:///android_asset/", 							
		           		mYearTwoContent,		               
		           		"text/html",   																									
		           		"UTF-8", 																									
		           		"");
		    
		    m_YearTwoButton.setSelected(true);
	        m_YearOneButton.setSelected(false);
            m_YearOneButton.setBackgroundDrawable(mLeftCornerCheckedOff);
            m_YearTwoButton.setBackgroundDrawable(mRightCornerCheckedOn);
	    }
	  }
	  
		private boolean isConnectedToNetwork()
		{
			ConnectivityManager connMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
			// getActiveNetworkInfo returns null when no network is active, so that case counts as
			// offline.
			NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
			if (networkInfo != null && networkInfo.isConnected())
				return true;
			else
				return false;
		}
	  
		private float[] leftCornerRadii()
		{
			// Eight values, one x/y pair per corner in GradientDrawable's order: top-left,
			// top-right, bottom-right, bottom-left. Only the left corners get mCornerRadii, which
			// is 8.
			return new float[] {mCornerRadii, mCornerRadii, 0, 0, 0, 0, mCornerRadii, mCornerRadii}; 
		}
			
		private float[] rightCornerRadii()
		{
			// This mirrors leftCornerRadii: only the top-right and bottom-right pairs get
			// mCornerRadii.
			return new float[] {0, 0, mCornerRadii, mCornerRadii, mCornerRadii, mCornerRadii, 0, 0}; 
		}
}
