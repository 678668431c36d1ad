/*
 * Shows one of two HTML documents passed in the launching intent, chosen by a pair of year toggle
 * buttons in a RadioGroup, under a themed top and bottom bar. onCreate reads the intent extras and
 * builds four rounded-corner backgrounds, two per toggle, so onResume and onToggle only swap
 * drawables and reload the WebView. The chosen year survives a pause through the "year" flag in
 * the "getYear" preferences: onPause writes it from the year-one button's selected state, and
 * onResume reads it, shows the matching document and deletes the key. The back button returns to
 * TabWidgetActivity on tab 1.
 */
package com.ixvano.taxappslib;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.ixvano.taxappslib.utilities.TaxAppDataManager;
import com.ixvano.taxappslib.widgets.CustomButton;

public class ContentActivity extends Activity {
    
    
    @Override
    public void onCreate(Bundle savedInstanceState)  
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.contentlayout);
        
        // Every view found below must exist in the contentlayout layout, because later methods use
        // these fields without null checks.
        m_ContentView = (WebView) findViewById(R.id.webView1);
        m_TopBar = (FrameLayout) findViewById(R.id.relativeLayout1);
        m_BottomBar = (FrameLayout) findViewById(R.id.relativeLayout2);
        m_Title = (TextView) findViewById(R.id.headingTitle);
        m_YearOneButton = (ToggleButton) findViewById(R.id.toggleButton2);
        m_YearTwoButton = (ToggleButton) findViewById(R.id.toggleButton1);
        mBackButton = (CustomButton) findViewById(R.id.backButton);
        
        RadioGroup toggleGroup = (RadioGroup) findViewById(R.id.toggleGroup1);
        // Registering this listener means onToggle's call to check() on the group also runs
        // ToggleListener, which unchecks the other toggle before onToggle reads isChecked.
        toggleGroup.setOnCheckedChangeListener(ToggleListener);
        
        // Get intent data
        m_HTMLYearOne = getIntent().getStringExtra("htmlYearOne");
        // A missing extra leaves its field null; the two year strings become button labels and the
        // two HTML strings are loaded as page data.
        m_HTMLYearTwo = getIntent().getStringExtra("htmlYearTwo");
        m_YearOne = getIntent().getStringExtra("yearOne");
        m_YearTwo = getIntent().getStringExtra("yearTwo");
        String title = getIntent().getStringExtra("title");
        
        m_Title.setText(title);
        
        int mainColour = TaxAppDataManager.INSTANCE.getThemeColour();
        int darkenedMainColour = TaxAppDataManager.INSTANCE.getDarkenedThemeColour();
        
        GradientDrawable workingDrawable = TaxAppDataManager.INSTANCE.applyLayoutEffects(0, null, mainColour, darkenedMainColour, 0, 0);
        
        // One drawable instance backs both bars, so they show the same theme gradient.
        m_TopBar.setBackgroundDrawable(workingDrawable);
        m_BottomBar.setBackgroundDrawable(workingDrawable);
        
        mBackButton.setBackgroundDrawable(null);
        
        // Left toggle button
        // border radius
        float[] leftCornerRadii = leftCornerRadii();
        // Checked ("On") backgrounds pass the darkened theme colour twice and unchecked ("Off")
        // ones pass the plain theme colour and then the darkened one; each left/right pair differs
        // only in its corner radii.
        mLeftCornerCheckedOn = TaxAppDataManager.INSTANCE.applyLayoutEffects(0, leftCornerRadii, 
       			TaxAppDataManager.INSTANCE.getDarkenedThemeColour(), TaxAppDataManager.INSTANCE.getDarkenedThemeColour(), 1, BORDER_COLOR);
       mLeftCornerCheckedOff = TaxAppDataManager.INSTANCE.applyLayoutEffects(0, leftCornerRadii, 
       			TaxAppDataManager.INSTANCE.getThemeColour(), TaxAppDataManager.INSTANCE.getDarkenedThemeColour(), 1, BORDER_COLOR);
       
       // Right toggle button
        // border radius
        float[] rightCornerRadii = rightCornerRadii();
        mRightCornerCheckedOn = TaxAppDataManager.INSTANCE.applyLayoutEffects(0, rightCornerRadii, 
       			TaxAppDataManager.INSTANCE.getDarkenedThemeColour(), TaxAppDataManager.INSTANCE.getDarkenedThemeColour(), 1, BORDER_COLOR);
       mRightCornerCheckedOff = TaxAppDataManager.INSTANCE.applyLayoutEffects(0, rightCornerRadii, 
       			TaxAppDataManager.INSTANCE.getThemeColour(), TaxAppDataManager.INSTANCE.getDarkenedThemeColour(), 1, BORDER_COLOR);
        
        m_YearOneButton.setText(m_YearOne);
        // Setting text, textOn and textOff to the same year keeps the label fixed whatever the
        // checked state, since a ToggleButton otherwise shows textOn or textOff as it toggles.
        m_YearOneButton.setTextOn(m_YearOne);
        m_YearOneButton.setTextOff(m_YearOne);
        m_YearTwoButton.setText(m_YearTwo);
        m_YearTwoButton.setTextOn(m_YearTwo);
        m_YearTwoButton.setTextOff(m_YearTwo);
        
        m_YearOneButton.setTextColor(Color.WHITE);
        m_YearTwoButton.setTextColor(Color.WHITE);
        
        mBackButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// FLAG_ACTIVITY_CLEAR_TOP closes any activities above an existing
				// TabWidgetActivity in this task instead of stacking another copy; activeTab 1
				// rides along as an extra.
				Intent i = new Intent(v.getContext(), TabWidgetActivity.class);
				i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				i.putExtra("activeTab", 1);
				
				startActivity(i);
			}
		});
    }
    
    @Override
    protected void onResume() {
    	
    	super.onResume();
    	
    	// Runs on every resume: re-initialises the shared TaxAppDataManager when runNullCheck
    	// returns true, then synchronises it with the current connectivity before the stored year
    	// is applied.
    	setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    	// Null check
    	boolean isNull = TaxAppDataManager.INSTANCE.runNullCheck();
    	// Initialisation check
    	if(isNull) 
    		TaxAppDataManager.INSTANCE.initialise((ContextWrapper) this.getApplicationContext());
    	
    	// Sync data
    	TaxAppDataManager.INSTANCE.synchronize(null, isConnectedToNetwork());
    	
    	// Stored state
        // Display correct content based on state of toggle button when orientation changes (need stored previous state!)
        SharedPreferences prefs = getSharedPreferences("getYear", MODE_PRIVATE);
        // The default of true means a resume with no stored key shows year one. The key is deleted
        // at the end of this method, so each value onPause writes is read once; for example
        // pausing on year two stores false, so the next resume loads m_HTMLYearTwo and gives the
        // right toggle its checked background.
        boolean year = prefs.getBoolean("year", true);
        
        if(year)
        {
        	m_YearOneButton.setSelected(true);
        	m_YearTwoButton.setSelected(false);
        	
        	// The asset base URL makes relative links and images inside the HTML resolve to files
        	// in the app's assets folder.
        	m_ContentView.loadDataWithBaseURL("file:///android_asset/", m_HTMLYearOne, "text/html", "UTF-8", null);
        	
        	m_YearOneButton.setBackgroundDrawable(mLeftCornerCheckedOn);
    		m_YearTwoButton.setBackgroundDrawable(mRightCornerCheckedOff);
        } 
        else
        {
        	m_YearTwoButton.setSelected(true);
        	m_YearOneButton.setSelected(false);
        	m_ContentView.loadDataWithBaseURL("file:///android_asset/", m_HTMLYearTwo, "text/html", "UTF-8", null);
        	
        	m_YearOneButton.setBackgroundDrawable(mLeftCornerCheckedOff);
    		m_YearTwoButton.setBackgroundDrawable(mRightCornerCheckedOn);
        	
        }
        
        
        // erase toggle bool key
        prefs.edit().remove("year").commit();
    }
    
    @Override
    protected void onPause()
    {
    	super.onPause();
    	
    	// Store toggle btn state
    	if(m_YearOneButton.isSelected())
        {
        	// The selected state, which onResume and onToggle keep in step, is what gets stored,
        	// not the checked state: year one selected writes true, anything else writes false.
        	SharedPreferences prefs = getSharedPreferences("getYear", MODE_PRIVATE);
        	SharedPreferences.Editor prefsEditor = prefs.edit();
        	prefsEditor.putBoolean("year", true);
        	boolean success = prefsEditor.commit();
        	
        	// commit() writes synchronously and returns false if the write failed; that case is
        	// raised as an AssertionError out of onPause.
        	if(!success) throw new AssertionError("Failed to commit changes to preferences"); // exception
        }
        else 
        {
        	SharedPreferences prefs = getSharedPreferences("getYear", MODE_PRIVATE);
        	SharedPreferences.Editor prefsEditor = prefs.edit();
        	prefsEditor.putBoolean("year", false);
        	boolean success = prefsEditor.commit();
        	
        	if(!success) throw new AssertionError("Failed to commit changes to preferences"); // exception
        }
    }
    
    public void onToggle(View view) 
    {
        // Check the tapped toggle within its group
        ((RadioGroup)view.getParent()).check(view.getId());
        
        // Precondition: the tapped view's parent is the RadioGroup. check() has already run
        // ToggleListener, so only the tapped toggle is still checked and the matching branch
        // follows the tap; if neither is checked nothing changes.
        if(m_YearOneButton.isChecked())
    	{
    		m_ContentView.loadDataWithBaseURL("file:///android_asset/", m_HTMLYearOne, "text/html", "UTF-8", "");
    		
    		m_YearTwoButton.setSelected(false);
    		m_YearOneButton.setSelected(true); // force user to stay on year selected
    		
    		m_YearOneButton.setBackgroundDrawable(mLeftCornerCheckedOn);
    		m_YearTwoButton.setBackgroundDrawable(mRightCornerCheckedOff);
    	}
        else if(m_YearTwoButton.isChecked())
    	{
        	m_ContentView.loadDataWithBaseURL("file:///android_asset/", m_HTMLYearTwo, "text/html", "UTF-8", "");
        	
        	m_YearTwoButton.setSelected(true);
            m_YearOneButton.setSelected(false);
            
            m_YearOneButton.setBackgroundDrawable(mLeftCornerCheckedOff);
    		m_YearTwoButton.setBackgroundDrawable(mRightCornerCheckedOn);
    	}
    }
    
    private boolean isConnectedToNetwork()
	{
		// Returns false both when there is no active network and when one exists but is not
		// connected; the active network is queried twice.
		ConnectivityManager conMan = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		
		// Network connectivity;
		return conMan.getActiveNetworkInfo() != null && conMan.getActiveNetworkInfo().isConnected();
	}
    
    private float[] leftCornerRadii() {
		
		// Eight values form four x/y pairs in GradientDrawable's corner order (top-left,
		// top-right, bottom-right, bottom-left); only indices 0,1 and 6,7, the two left corners,
		// get mCornerRadii, so the left toggle is rounded on its outer edge only.
		float[] radii = new float[8];
	
		radii[0] = mCornerRadii;
		radii[1] = mCornerRadii;
		radii[2] = 0.0f;
		radii[3] = 0.0f;
		radii[4] = 0.0f;
		radii[5] = 0.0f;
		radii[6] = mCornerRadii;
		radii[7] = mCornerRadii;
		
		return radii;
	}
	
	private float[] rightCornerRadii() {
		
		float[] radii = new float[8];
		
		// Mirror of leftCornerRadii: indices 2 to 5, the top-right and bottom-right pairs, are
		// rounded so the right toggle curves on its outer edge.
		radii[0] = 0.0f;
		radii[1] = 0.0f;
		radii[2] = mCornerRadii;
		radii[3] = mCornerRadii;
		radii[4] = mCornerRadii;
		radii[5] = mCornerRadii;
		radii[6] = 0.0f;
		radii[7] = 0.0f;
		
				
		return radii;
	}
    
    private WebView m_ContentView;
    private FrameLayout m_TopBar;
    private FrameLayout m_BottomBar;
    private TextView m_Title;
    private String m_HTMLYearOne;
    private String m_HTMLYearTwo;
    private String m_YearOne;
    private String m_YearTwo;
    private ToggleButton m_YearOneButton;
    private ToggleButton m_YearTwoButton;
    private CustomButton mBackButton;
    
    /**
     * Read only when onCreate builds the radius arrays, so changing it afterwards does not reshape
     * the toggles.
     */
    private float mCornerRadii = 8;
    private GradientDrawable mLeftCornerCheckedOn, mLeftCornerCheckedOff;
    private GradientDrawable mRightCornerCheckedOn, mRightCornerCheckedOff;
    
    /* Border colour of the buttons */
	private int BORDER_COLOR = Color.BLACK;
    
    /**
     * Static and stateless, so one instance serves every activity; it casts each child of the
     * group to ToggleButton, so the group must hold only ToggleButtons.
     */
    static final RadioGroup.OnCheckedChangeListener ToggleListener = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            for (int i = 0; i < group.getChildCount(); i++) {
                ToggleButton view = (ToggleButton) group.getChildAt(i);
                view.setChecked(view.getId() == checkedId);
            }
        }
    };

}
