/*
 * An Android screen that takes a gross annual income and a status choice, sends them with a client
 * id to a remote PAYE calculation request, and shows the returned figures. onCreate looks up the
 * views, styles the result rows and top bar from the page colours in TaxAppDataManager, builds the
 * Calculate button in code, and installs the listeners. The Calculate listener checks
 * connectivity, shows a blocking overlay, builds the request parameters and, on success, parses
 * the XML reply into an XMLDictionary and fills ten result text views. Both callbacks remove the
 * overlay. onResume locks portrait, re-initialises the data manager when its null check asks for
 * it, and then triggers a synchronize.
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
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.ixvano.taxappslib.utilities.TaxAppDataManager;
import com.ixvano.taxappslib.utilities.TaxAppsRequests;
import com.ixvano.taxappslib.xmlparser.XMLDictionary;

import httptools.HTTPRequest;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

import uihelpers.UIHelper;

/**
 * Holds references to the input widgets, the result rows and the loading overlay, all looked up
 * once in onCreate and read later by the listener callbacks.
 */
public class IrePAYECalculatorActivity extends Activity {
	
	private RelativeLayout m_Background, m_LoadingScreen;
	private FrameLayout m_TopBar;
	/**
	 * Replaced by a new dictionary on each successful response and read only inside the success
	 * callback that creates it.
	 */
	private XMLDictionary m_IrePayeCaluation;
	private LinearLayout m_CalculateLayout;
	private com.ixvano.taxappslib.widgets.CustomButton m_BackButton;
	private EditText m_GrossAnnualIncomeEditText;
	private Spinner m_StatusSpinner;

	// Result Views
	private TextView m_GrossTextView;
	private TextView m_USCTextView;
	private TextView m_PRSITextView;
	private TextView m_GrossTaxTextView;
	private TextView m_TaxCreditsTextView;
	private TextView m_IncomeTaxTextView;
	private TextView m_NetIncomeTextView;
	private TextView m_MonthlyTextView;
	private TextView m_WeeklyTextView;
	private TextView m_PRSIEmployerTextView;
	
	// Result Layouts
	private RelativeLayout m_GrossAnnualIncomeLayout;
	private RelativeLayout m_StatusLayout;
	private RelativeLayout m_GrossLayout;
	private RelativeLayout m_USCLayout;
	private RelativeLayout m_PRSILayout;
	private RelativeLayout m_GrossTaxLayout;
	private RelativeLayout m_TaxCreditsLayout;
	private RelativeLayout m_IncomeTaxLayout;
	private RelativeLayout m_NetIncomeLayout;
	private RelativeLayout m_MonthlyLayout;
	private RelativeLayout m_WeeklyLayout;
	private RelativeLayout m_PRSIEmployerLayout;

	// Screen dimensions
	private Display display;
	/**
	 * Raw display size in pixels, read once in onCreate and used only to size the Calculate button
	 * as fractions of the screen.
	 */
	int width, height;

	// Rounded corner radii
	private float mCornerRadii = 15;

	// Button border colour
	private int BORDER_COLOR = 0xff4a4a4a;
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);      
        // Must come before the findViewById calls below, or those lookups have no view tree to
        // search.
        setContentView(R.layout.irepayecalculatorlayout);
        
        // Layouts
        m_CalculateLayout = (LinearLayout)findViewById(R.id.calculateButtonLayout);
        m_TopBar = (FrameLayout)findViewById(R.id.topBar);
        m_Background = (RelativeLayout)findViewById(R.id.background);
        m_LoadingScreen = (RelativeLayout)findViewById(R.id.blackFade);
        // Screen components
        m_BackButton = (com.ixvano.taxappslib.widgets.CustomButton)findViewById(R.id.backButton);
        m_GrossAnnualIncomeEditText = (EditText)findViewById(R.id.grossAnnualIncomeEditText);
        m_StatusSpinner = (Spinner)findViewById(R.id.statusSpinner);
        
        // Result Views               
        m_GrossTextView = (TextView)findViewById(R.id.grossTextView);
        m_USCTextView = (TextView)findViewById(R.id.uscTextView);
        m_PRSITextView = (TextView)findViewById(R.id.prsiTextView);
        m_GrossTaxTextView = (TextView)findViewById(R.id.grossTaxTextView);
        m_TaxCreditsTextView = (TextView)findViewById(R.id.taxCreditsTextView);
        m_IncomeTaxTextView = (TextView)findViewById(R.id.incomeTaxTextView);
        m_NetIncomeTextView = (TextView)findViewById(R.id.netIncomeTextView);
        m_MonthlyTextView = (TextView)findViewById(R.id.montlyTextView);
        m_WeeklyTextView = (TextView)findViewById(R.id.weeklyTextView);
        m_PRSIEmployerTextView = (TextView)findViewById(R.id.prsiEmployerTextView);
        
        // Result layouts
        m_GrossAnnualIncomeLayout = (RelativeLayout)findViewById(R.id.grossAnnualIncomeLayout);
        m_StatusLayout = (RelativeLayout)findViewById(R.id.statusLayout);
        m_GrossLayout = (RelativeLayout)findViewById(R.id.grossLayout);
        m_USCLayout = (RelativeLayout)findViewById(R.id.uscLayout);
        m_PRSILayout = (RelativeLayout)findViewById(R.id.prsiLayout);
        m_GrossTaxLayout = (RelativeLayout)findViewById(R.id.grossTaxLayout);
        m_TaxCreditsLayout = (RelativeLayout)findViewById(R.id.taxCreditsLayout);
        m_IncomeTaxLayout = (RelativeLayout)findViewById(R.id.incomeTaxLayout);
        m_NetIncomeLayout = (RelativeLayout)findViewById(R.id.netIncomeLayout);
        m_MonthlyLayout = (RelativeLayout)findViewById(R.id.monthlyLayout);
        m_WeeklyLayout = (RelativeLayout)findViewById(R.id.weeklyLayout);
        m_PRSIEmployerLayout = (RelativeLayout)findViewById(R.id.prsiEmployerLayout);
   
        //******************************  BUTTONS **********************************//
        
        // Get button colour
        int primaryColour = TaxAppDataManager.INSTANCE.getColourForPage("payeCalculator_color");
        // The darkened colour is the lower stop of the top-to-bottom gradients built further down,
        // for both the top bar and the button.
        int darkenedColour = TaxAppDataManager.INSTANCE.getDarkenedColourForPage("payeCalculator_color");
        
        // Set up calculate button, back button is custom widget
        m_BackButton.setBackgroundDrawable(null);
        // The Calculate button is created in code rather than in the layout, so it can take the
        // page colours and a size relative to the screen.
        com.ixvano.taxappslib.widgets.CustomButton mCalculateButton = new com.ixvano.taxappslib.widgets.CustomButton(this);
        
        mCalculateButton.setPrimaryColour(primaryColour);
        mCalculateButton.setDarkenedColour(darkenedColour);
        
        display = getWindowManager().getDefaultDisplay();  
        width = display.getWidth();
        height = display.getHeight();  
        
        // Lock down keyboard for editing for 1st entry
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        
        
        //******** GENERATE LAYOUT EFFECTS *********//
        
        // Create all the corner radii settings
 		GradientDrawable entireLayoutGradient = TaxAppDataManager.INSTANCE.applyLayoutEffects(7, null, Color.WHITE, Color.WHITE, 1, Color.BLACK);
 		GradientDrawable entireLayoutGradientNoRadii = TaxAppDataManager.INSTANCE.applyLayoutEffects(0, null, Color.WHITE, Color.WHITE, 1, Color.BLACK);
 		// The top and bottom variants pass explicit per-corner radii arrays, so that neighbouring
 		// rows can be drawn as one rounded block.
 		GradientDrawable topEntireLayoutGradientNoRadii= TaxAppDataManager.INSTANCE.applyLayoutEffects(0, topCornersRadii(), Color.WHITE, Color.WHITE, 1, Color.BLACK);
 		GradientDrawable bottomEntireLayoutGradientNoRadii= TaxAppDataManager.INSTANCE.applyLayoutEffects(0, bottomCornersRadii(), Color.WHITE, Color.WHITE, 1, Color.BLACK);
 		
        // Apply the effects to the various layouts
 		m_GrossLayout.setBackgroundDrawable(topEntireLayoutGradientNoRadii);
 		m_USCLayout.setBackgroundDrawable(entireLayoutGradientNoRadii);
 		m_PRSILayout.setBackgroundDrawable(entireLayoutGradientNoRadii);
 		m_GrossTaxLayout.setBackgroundDrawable(entireLayoutGradientNoRadii);
 		m_TaxCreditsLayout.setBackgroundDrawable(entireLayoutGradientNoRadii);
 		m_IncomeTaxLayout.setBackgroundDrawable(bottomEntireLayoutGradientNoRadii);
 		m_NetIncomeLayout.setBackgroundDrawable(topEntireLayoutGradientNoRadii);
 		m_MonthlyLayout.setBackgroundDrawable(entireLayoutGradientNoRadii);
 		m_WeeklyLayout.setBackgroundDrawable(bottomEntireLayoutGradientNoRadii);
 		m_PRSIEmployerLayout.setBackgroundDrawable(entireLayoutGradient);
 		
        // Set background colour for top bar
        GradientDrawable backgroundGradient = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[] { primaryColour, darkenedColour });
        m_TopBar.setBackgroundDrawable(backgroundGradient);
        
        // Create the layout params for the button
      	ViewGroup.LayoutParams buttonLayoutParams = new ViewGroup.LayoutParams((int)(width*0.75), (int)(height*0.0875));
      	// This is a separate drawable from the top bar's gradient, so the corner radius and stroke
      	// set here do not change the top bar.
      	GradientDrawable buttonGradient = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[] { primaryColour, darkenedColour });     		
      	buttonGradient.setCornerRadius(mCornerRadii);
	    buttonGradient.setStroke(2, BORDER_COLOR);
      	
        mCalculateButton.setText(getString(R.string.calculate));
        mCalculateButton.setTextColor(Color.WHITE);
        mCalculateButton.setBackgroundDrawable(buttonGradient);
        m_CalculateLayout.addView(mCalculateButton, buttonLayoutParams);
        m_CalculateLayout.setGravity(Gravity.CENTER);
        
        
        //****************** BUTTON LISTENERS ******************//
        
        // Calculate button
        mCalculateButton.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {
				// Returning before showLoadingScreen means nothing has to be undone when there is
				// no network.
				if (!isConnectedToNetwork()) {
					UIHelper.initialiseDialog(IrePAYECalculatorActivity.this, "Error", "No internet connection detected", "Ok", null).show();
					return;
				}

				// Show loading screen
				showLoadingScreen();
				
				// Gross annual income
				String grossAnnualIncome = "";
				// An empty field falls back to the hint text, so the hint doubles as the default
				// income and must be set on this field.
				if (m_GrossAnnualIncomeEditText.getText().length() > 0) {
					grossAnnualIncome = m_GrossAnnualIncomeEditText.getText().toString();
				} else {
					grossAnnualIncome = m_GrossAnnualIncomeEditText.getHint().toString(); 
				}
				
				//  Period
				String period = "Y";
				
				// Client Id
				int mCID = TaxAppDataManager.INSTANCE.getClientID();
				
				// Status
				String status = "";
				// The mapping depends on the order of R.array.statusArray: positions 0 to 3 give
				// S, M1, M2 and L. Any other position gives W, including 4 and INVALID_POSITION
				// (-1) when nothing is selected.
				switch (m_StatusSpinner.getSelectedItemPosition()) {
					case 0 : status = "S";
						break;
					case 1 : status = "M1";
						break;
					case 2 : status = "M2";
						break;
					case 3 : status = "L";
						break;
					default : status = "W";
						break;
				}
				
				// Make server call
				TaxAppsRequests.getIrePayCalc(mCID, grossAnnualIncome, period, status, new HTTPRequest.HTTPRequestListener() {
					
					@Override
					public void onRequestSucceeded(String result) {
						// Get values from XML doc and populate
						InputStream stream = new ByteArrayInputStream(result.getBytes());
						m_IrePayeCaluation = new XMLDictionary(stream);
						// Each path names a child of the IrePayCalc root element, and the value is
						// cast to String.
						String gross = (String)m_IrePayeCaluation.getObjectAtPath("IrePayCalc.YSalary");
						String usc = (String)m_IrePayeCaluation.getObjectAtPath("IrePayCalc.YUSC");
						String prsi = (String)m_IrePayeCaluation.getObjectAtPath("IrePayCalc.YPRSI");
						String grossTax = (String)m_IrePayeCaluation.getObjectAtPath("IrePayCalc.YGrossTax");
						String taxCredits = (String)m_IrePayeCaluation.getObjectAtPath("IrePayCalc.YTaxCred");
						String incomeTax = (String)m_IrePayeCaluation.getObjectAtPath("IrePayCalc.YIncTax");
						String netIncome = (String)m_IrePayeCaluation.getObjectAtPath("IrePayCalc.YNetPay");
						String monthly = (String)m_IrePayeCaluation.getObjectAtPath("IrePayCalc.MNetPay");
						String weekly = (String)m_IrePayeCaluation.getObjectAtPath("IrePayCalc.WNetPay");
						String prsiEmployer = (String)m_IrePayeCaluation.getObjectAtPath("IrePayCalc.YEmployersPRSI");
						
						// Strings
						String euro = getString(R.string.euro);
						
						// Values are shown exactly as received, with only the euro string resource
						// prepended and no numeric formatting.
						m_GrossTextView.setText(euro + gross);
						m_USCTextView.setText(euro + usc);
						m_PRSITextView.setText(euro + prsi);
						m_GrossTaxTextView.setText(euro + grossTax);
						m_TaxCreditsTextView.setText(euro + taxCredits);
						m_IncomeTaxTextView.setText(euro + incomeTax);
						m_NetIncomeTextView.setText(euro + netIncome);
						m_MonthlyTextView.setText(euro + monthly);
						m_WeeklyTextView.setText(euro + weekly);
						m_PRSIEmployerTextView.setText(euro + prsiEmployer);
						
						// Hide loading screen
						hideLoadingScreen();
					}
					
					@Override
					public void onRequestFailed() {
						hideLoadingScreen();
					}
				});
			}
		});
        
        // Back Button Listener
        m_BackButton.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) { 
				// With FLAG_ACTIVITY_CLEAR_TOP, if TabWidgetActivity is already in the back stack,
				// the activities above it, this one included, are finished rather than a new
				// instance being stacked. The value 2 is passed under "activeTab" for the
				// receiving activity to read.
				Intent i = new Intent(v.getContext(), TabWidgetActivity.class);
				i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				i.putExtra("activeTab", 2);
				startActivity(i); 
			}
		});
        
        //******************** Dropdown ****************//
		// Create a new adapter that will be used to control the Spinner and its text view
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.my_spinner_style, getResources().getStringArray(R.array.statusArray)) {
			
			public View getView(int position, View convertView, ViewGroup parent) {	
				
				// The casts below require the root view of my_spinner_style to be a TextView.
				View v = super.getView(position, convertView, parent);
				
				// Set text_size, text_color of View which is displayed as first view in closed mode
				((TextView) v).setTextSize(16);
				((TextView) v).setTextColor(getResources().getColorStateList(android.R.color.black));
		
				return v;
			}
		
			public View getDropDownView(int position, View convertView, ViewGroup parent) {
				
				View v = super.getDropDownView(position, convertView, parent);
				
				// Set text_color of the Views which are displayed in opened mode (drop down)
				((TextView) v).setTextColor(getResources().getColorStateList(android.R.color.black));
				
				// Set a small text_padding between the list Views
				v.setPadding(10, 10, 10, 10);
				
				return v;
			}
		};
	
		// Set the adapter
		m_StatusSpinner.setAdapter(adapter);
		
	}
    
    
    //****************************** OVERRIDDEN METHODS ***********************************//

	private void showLoadingScreen() {
    	// Disabling m_Background through UIHelper stops input behind the overlay.
    	// hideLoadingScreen is the matching reverse, and the two must stay paired on every request
    	// path.
    	m_LoadingScreen.setVisibility(View.VISIBLE);
    	UIHelper.enableDisableView(m_Background, false);
    }
    
    private void hideLoadingScreen() {
    	m_LoadingScreen.setVisibility(View.GONE);
    	UIHelper.enableDisableView(m_Background, true);
    }
	
	/**
	 * onResume runs each time the screen returns to the foreground, not only after creation, so
	 * the checks below are repeated every time.
	 */
	@Override
	public void onResume() {
		super.onResume();
		
		// Only allow portrait
		setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		
		// Initialise data manager
		boolean isNull = TaxAppDataManager.INSTANCE.runNullCheck();
		if (isNull) {
			// The application context can be cast here because Application is a ContextWrapper
			// subclass.
			TaxAppDataManager.INSTANCE.initialise((ContextWrapper) getApplicationContext());
		}
		
		// Check synch
		TaxAppDataManager.INSTANCE.synchronize(null, isConnectedToNetwork());
	}
	
	//********************************* HELPER METHODS *****************************************//
    
    // Checks to see if there is an active network
    private boolean isConnectedToNetwork() {
		
		// getActiveNetworkInfo returns null when there is no default network, which the check
		// below turns into false.
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = cm.getActiveNetworkInfo();
		
		return netInfo != null && netInfo.isConnected();
	}
    
    private void hideSoftKeyboard() {
		
		// Dismissing by the income field's window token closes the keyboard for the window that
		// field belongs to.
		InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow (m_GrossAnnualIncomeEditText.getApplicationWindowToken(), 0);
	}
	
	//********************** GRADIENT EFFECTS ************************//
	
	private float[] topCornersRadii() {
		// The eight values are x/y radius pairs in the order GradientDrawable.setCornerRadii
		// expects: top-left, top-right, bottom-right, bottom-left. Here only the two top corners
		// are rounded.
		float[] radii = {mCornerRadii, mCornerRadii, mCornerRadii, mCornerRadii, 0, 0, 0, 0};
		return radii;
	}
	
	private float[] bottomCornersRadii() {
		// This mirrors topCornersRadii: the first four values, for the top corners, are zero, so
		// only the bottom-right and bottom-left corners are rounded.
		float[] radii = {0, 0, 0, 0, mCornerRadii, mCornerRadii, mCornerRadii, mCornerRadii};
		return radii;
	}

}
