/*
 * Runs the self-employed tax calculator screen. The user enters a taxable profit and chooses
 * whether Scottish rates apply. A tap on calculate sends both values, with the client ID, as a
 * remote request, and the XML reply fills the income tax and NI fields. onCreate wires the views,
 * colours the buttons from the page colour and seeds m_isScottish from the stored setting, and
 * onToggle keeps that flag in step with the two toggle buttons. While a request runs a loading
 * overlay shows and the background layout is disabled; both the success and failure callbacks
 * remove it.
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
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixvano.taxappslib.utilities.TaxAppDataManager;
import com.ixvano.taxappslib.utilities.TaxAppsRequests;
import com.ixvano.taxappslib.widgets.CustomButton;
import com.ixvano.taxappslib.widgets.CustomToggleButton;
import com.ixvano.taxappslib.xmlparser.XMLDictionary;

import httptools.HTTPRequest;

import java.io.ByteArrayInputStream;

import uihelpers.UIHelper;

public class SelfEmployedCalculatorActivity extends Activity 
{
	int width, height;
	private Display display;
	private LinearLayout m_CalculateLayout;
	private FrameLayout m_TopBar;
	private EditText m_TaxableProfitEditText;
	private TextView m_IncomeTaxTextView;
	private TextView m_NITextview;
	private XMLDictionary m_SelfEmployedTax;
	private RelativeLayout m_Background;
	private RelativeLayout m_LoadingScreen;
	private CustomButton m_BackButton;
	/**
	 * Holds the text "true" or "false", which is sent unchanged in the request. onCreate sets it
	 * in both branches, and the click handler only calls out when it is non-null.
	 */
	private String m_isScottish;
	private CustomToggleButton m_YesToggleButton_scottish;
	private CustomToggleButton m_NoToggleButton_scottish;
	private int primaryColour, darkenedColour;
	private int BORDER_COLOR = 0xFF4A4A4A;
	
	 /**
	  * Makes the group's children act as one exclusive set: on each change it checks the child
	  * whose ID equals checkedId and unchecks every other. Every child must be a
	  * CustomToggleButton, or the cast throws.
	  */
	 static final OnCheckedChangeListener ToggleListener = new OnCheckedChangeListener()
	    {
	        public void onCheckedChanged(RadioGroup group, int checkedId)
	        {
	            for (int i = 0; i < group.getChildCount(); i++)     
	            {
	            	CustomToggleButton view = (CustomToggleButton) group.getChildAt(i);
	                view.setChecked(view.getId()==checkedId);
	            }
	        }
	    };
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.selfemployedcalculatorlayout);
		
		m_CalculateLayout = (LinearLayout) findViewById(R.id.calculateButtonLayout);
		m_TopBar = (FrameLayout) findViewById(R.id.topBar);
		m_TaxableProfitEditText = (EditText) findViewById(R.id.taxableProfitEditText);
		m_IncomeTaxTextView = (TextView) findViewById(R.id.incomeTaxTextView);
		m_NITextview = (TextView) findViewById(R.id.niTextView);
		m_Background = (RelativeLayout) findViewById(R.id.background);
		m_LoadingScreen = (RelativeLayout) findViewById(R.id.blackFade);
		m_BackButton = (CustomButton) findViewById(R.id.backButton);
		
		m_YesToggleButton_scottish = (CustomToggleButton) findViewById(R.id.yesButtonScottish);
        m_NoToggleButton_scottish = (CustomToggleButton) findViewById(R.id.noButtonScottish);
        
        RadioGroup group = (RadioGroup) findViewById(R.id.toggleGroupScottish);
        group.setOnCheckedChangeListener(ToggleListener);
		
		// Both colours come from the same page key, so the calculate button, the toggles and the
		// top bar share one gradient.
		primaryColour = TaxAppDataManager.INSTANCE.getColourForPage("selfEmployedTaxCalculator_color");
		darkenedColour = TaxAppDataManager.INSTANCE.getDarkenedColourForPage("selfEmployedTaxCalculator_color");
		TaxAppDataManager.INSTANCE.applyLayoutEffects(15, null, primaryColour, darkenedColour, 1, BORDER_COLOR);
		TaxAppDataManager.INSTANCE.applyLayoutEffects(15, null, Color.LTGRAY, Color.GRAY, 1, BORDER_COLOR);
		
		m_BackButton.setBackgroundDrawable(null);
		
        final CustomButton mCalculateButton = new CustomButton(this);
        mCalculateButton.setPrimaryColour(primaryColour);
		mCalculateButton.setDarkenedColour(darkenedColour);
		
		m_NoToggleButton_scottish.setPrimaryColour(primaryColour);
		m_NoToggleButton_scottish.setDarkenedColour(darkenedColour);
		m_YesToggleButton_scottish.setPrimaryColour(primaryColour);
		m_YesToggleButton_scottish.setDarkenedColour(darkenedColour);
	        	
		// Starts the toggles from the stored preference so that the first request matches it;
		// later taps go through onToggle.
		if(TaxAppDataManager.INSTANCE.isScottish()==true) {
			m_YesToggleButton_scottish.setChecked(true);
            m_NoToggleButton_scottish.setChecked(false); 
            m_isScottish="true";
		} else {
			m_YesToggleButton_scottish.setChecked(false);
            m_NoToggleButton_scottish.setChecked(true);
            m_isScottish="false";
		}   
        
		display = getWindowManager().getDefaultDisplay();
		width = display.getWidth();
		height = display.getHeight();
		
		// Stops the soft keyboard from opening by itself when the screen appears.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

		m_TopBar.setBackgroundDrawable(TaxAppDataManager.INSTANCE.applyLayoutEffects(0, null, primaryColour, darkenedColour, 0, 0));
		
		new ViewGroup.LayoutParams((int)(width*0.75), (int)(height*0.0875));
		
		// Background for the calculate button, built by the shared helper from the page colours.
		GradientDrawable buttonDrawable = TaxAppDataManager.INSTANCE.applyLayoutEffects(15, null, primaryColour, darkenedColour, 2, BORDER_COLOR);
		
    	mCalculateButton.setText(getString(R.string.calculate));
    	mCalculateButton.setTextColor(Color.WHITE);
    	mCalculateButton.setBackgroundDrawable(buttonDrawable);
    	m_CalculateLayout.addView(mCalculateButton);
    	
    	m_CalculateLayout.setGravity(Gravity.CENTER);
		
		mCalculateButton.setOnClickListener(new OnClickListener() 
		{
			public void onClick(View v) 
			{
				// Closes the keyboard first so that it does not cover the overlay or the results.
				hideSoftKeyboard();
				// With no connection, or a null m_isScottish, no request is made and an error
				// dialog shows instead.
				if(isConnectedToNetwork() && m_isScottish!=null)
				{
					showLoadingScreen();
	
					// fall back to the hint value when no profit has been entered
					String taxProfitString;
					if(m_TaxableProfitEditText.getText().length()==0)
					{
						taxProfitString = m_TaxableProfitEditText.getHint().toString();
					}
					else
					{
						// The text is passed on as a string and is not parsed or checked here.
						taxProfitString=m_TaxableProfitEditText.getText().toString();
					}
						
		            int mCID = TaxAppDataManager.INSTANCE.getClientID(); 
		            TaxAppsRequests.getSelfEmployedTaxCalculatorResults(mCID, taxProfitString, m_isScottish,
		            		new HTTPRequest.HTTPRequestListener() 
					{
						public void onRequestSucceeded(String responses) 
						{
							// Parses the raw reply as XML. getBytes uses the platform default
							// charset.
							m_SelfEmployedTax = new XMLDictionary(new ByteArrayInputStream(responses.getBytes()));
							
							// Reads the Tax and NI values under the SECalc element. The casts
							// require both paths to hold strings, and each value is shown after
							// the pound string.
							String incomeTax = (String)m_SelfEmployedTax.getObjectAtPath("SECalc.Tax");
							String ni = (String)m_SelfEmployedTax.getObjectAtPath("SECalc.NI");
							
							m_IncomeTaxTextView.setText(getString(R.string.pound)+incomeTax);
							m_NITextview.setText(getString(R.string.pound)+ni);
							
							hideLoadingScreen();
						}
						
						// On failure only the overlay is removed, and the results from any earlier
						// request stay on screen.
						public void onRequestFailed()
						{
							hideLoadingScreen();
						}
					});
				}
				else
				{
					UIHelper.initialiseDialog(SelfEmployedCalculatorActivity.this, "Error", 
							"No internet connection detected", "Ok", null).show();
				}
			}
		});
		
		m_BackButton.setOnClickListener(new OnClickListener() 
    	{
			public void onClick(View v) 
			{
				// Index 2 is the calculators tab in TabWidgetActivity's order (about 0, tax 1,
				// calculators 2). CLEAR_TOP reuses an existing tab host in the task and removes
				// the activities above it.
				Intent i = new Intent(v.getContext(), TabWidgetActivity.class); 
		    	i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		    	i.putExtra("activeTab", 2);
                SelfEmployedCalculatorActivity.this.startActivity(i);
			}
        });
	
	}
	
	/**
	 * Checks the tapped view in its parent RadioGroup, which must be a RadioGroup. When the
	 * checked ID changes, this fires ToggleListener, which unchecks the other button. m_isScottish
	 * is then "true" only when the Yes button is checked; any other state gives "false".
	 */
	public void onToggle(View view) 
	{
		GradientDrawable checkedDrawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, 
				new int[] {primaryColour, darkenedColour});
		checkedDrawable.setCornerRadius(15f);
		checkedDrawable.setStroke(2, BORDER_COLOR);
		
		GradientDrawable greyGradDrawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, 
				new int[] {Color.LTGRAY, Color.GRAY});
		greyGradDrawable.setCornerRadius(15f);
		greyGradDrawable.setStroke(2, BORDER_COLOR);
		
	    RadioGroup group = (RadioGroup) view.getParent();
	    group.check(view.getId());
	    if(m_YesToggleButton_scottish.isChecked()==true) {
	    	m_isScottish = "true";
	    }else if(m_NoToggleButton_scottish.isChecked()==true) {
	    	m_isScottish = "false";
	    } else {
	    	m_isScottish = "false";
	    }
	}
	
	/**
	 * Shows the black overlay and asks UIHelper to disable the background layout while a request
	 * is running.
	 */
	private void showLoadingScreen()
	{
		m_LoadingScreen.setVisibility(View.VISIBLE);
		UIHelper.enableDisableView(m_Background, false);
	}
	
	private void hideLoadingScreen()
	{
		m_LoadingScreen.setVisibility(View.GONE);
		UIHelper.enableDisableView(m_Background, true);
	}
	
	/**
	 * Locks the screen to portrait on every resume. If the data manager reports its data as null,
	 * it is re-initialised with the application context before the sync starts. The sync is given
	 * no listener, so nothing here reacts when it ends.
	 */
	@Override
	public void onResume()
	{
		super.onResume();
		
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		boolean isNull;
		
		// check the TaxAppData isn't null and re-initialise it if it is.
		isNull = TaxAppDataManager.INSTANCE.runNullCheck();
		if(isNull) {
			TaxAppDataManager.INSTANCE.initialise((ContextWrapper)getApplicationContext());
		}
		
		TaxAppDataManager.INSTANCE.synchronize(null, this.isConnectedToNetwork());
		
	}
	
	/**
	 * True only when there is an active network and it reports itself connected;
	 * getActiveNetworkInfo returns null when no network is active.
	 */
	private boolean isConnectedToNetwork() {
		ConnectivityManager conMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		return conMgr.getActiveNetworkInfo() != null && conMgr.getActiveNetworkInfo().isConnected();
	}
		
	/**
	 * Uses the profit field's window token, so the keyboard closes for this window whichever view
	 * has focus.
	 */
	private void hideSoftKeyboard()
	{
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(m_TaxableProfitEditText.getApplicationWindowToken(), 0);
	}
}
