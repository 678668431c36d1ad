/*
 * Lets the user enter company figures, sends them to a remote corporation tax calculator and shows
 * the returned tax payable. The "irish" intent extra picks between two forms: an Irish one with
 * non-trading income and capital gain in euros, and a UK one with a count of associated companies
 * in pounds, which reuses the same label and edit text. A calculate button built in code reads the
 * fields, raises a loading overlay and starts the matching TaxAppsRequests call, and both callback
 * outcomes lower the overlay again. onResume keeps the shared TaxAppDataManager initialised and
 * synchronised, and the back button returns to TabWidgetActivity on tab 2.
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
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixvano.taxappslib.utilities.TaxAppDataManager;
import com.ixvano.taxappslib.utilities.TaxAppsRequests;
import com.ixvano.taxappslib.widgets.CustomButton;
import com.ixvano.taxappslib.xmlparser.XMLDictionary;

import httptools.HTTPRequest;

import java.io.ByteArrayInputStream;

import uihelpers.UIHelper;

public class CorporationTaxCalculatorActivity extends Activity {

	/*
	 * Ireland:
	 * - includes non trading income box
	 * - includes capital gain box
	 * - heading is non-trading income
	 */
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		// Colours come from the page key corporationTaxCalculator_color rather than the general
		// theme colour, and serve both the top bar and the calculate button.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.corporationtaxcalculator);
		
		m_CalculateLayout = (LinearLayout) findViewById(R.id.calculateButtonLayout);
		m_TopBar = (FrameLayout) findViewById(R.id.frameLayout1);
		m_CorporationTaxPayable = (TextView) findViewById(R.id.corporationTaxPayable);
		m_LoadingScreen = (RelativeLayout) findViewById(R.id.blackFade);
		m_Background = (RelativeLayout) findViewById(R.id.background);
		m_BackButton = (CustomButton) findViewById(R.id.backButton);
		
		m_TradingProfitLossCurrencySymbolTextView = (TextView) findViewById(R.id.tradingProfitLossCurrencySymbolTextView);
		m_AssocCompaniesNonTradngIncomeTextView = (TextView) findViewById(R.id.assocCompaniesNonTradngIncomeTextView);
		m_AssocCompaniesNonTradingIncomeCurrencySymbolTextView = (TextView) findViewById(R.id.assocCompaniesNonTradingIncomeCurrencySymbolTextView);
		
		m_TradingProfitLossEditText = (EditText) findViewById(R.id.tradingProfitLossEditText);
		m_AssocCompaniesNonTradngIncomeEditText = (EditText) findViewById(R.id.assocCompaniesNonTradngIncomeEditText);
		m_CapitalGainEditText = (EditText) findViewById(R.id.capitalGainEditText);

		m_CapitalGainLayout = (RelativeLayout) findViewById(R.id.capitalGainLayout);
		
		int mainColour = TaxAppDataManager.INSTANCE.getColourForPage("corporationTaxCalculator_color");
		int darkenedMainColour = TaxAppDataManager.INSTANCE.getDarkenedColourForPage("corporationTaxCalculator_color");
		
		m_BackButton.setBackgroundDrawable(null);

		// The calculate button is created here instead of in the layout and is added to
		// m_CalculateLayout further down.
		CustomButton calculateButton = new CustomButton(CorporationTaxCalculatorActivity.this);
		calculateButton.setPrimaryColour(mainColour);
		calculateButton.setDarkenedColour(darkenedMainColour);
		
		// Are we ire or uk?
		
		if(!(getIntent().getBooleanExtra("irish", false))) { // UK
			// bIsIrish ends up equal to the extra: false when it is missing or false, and when it
			// is true the second operand of the || is also true, so the isIrish() result never
			// changes the outcome.
			bIsIrish = false;
		} else {
    		if(TaxAppDataManager.INSTANCE.isIrish() || (getIntent().getBooleanExtra("irish", false))) {
				bIsIrish = true;
			}
		}
		
		// mCurrencySymbol holds a string resource id, resolved with getString only when a result
		// is shown. The shared middle field changes meaning: Irish non-trading income with a zero
		// hint, or the UK count of associated companies with a hint of one; these hints are also
		// sent as values when the field is left empty.
		if(bIsIrish) { // is Ireland		
			mCurrencySymbol = R.string.euro;
			m_CorporationTaxPayable.setText(getString(R.string.euroZero));
			m_AssocCompaniesNonTradngIncomeTextView.setText(R.string.nonTradingIncome);
			m_AssocCompaniesNonTradingIncomeCurrencySymbolTextView.setVisibility(View.VISIBLE);
			m_AssocCompaniesNonTradngIncomeEditText.setHint(getString(R.string.zero));
			
			m_CapitalGainLayout.setVisibility(View.VISIBLE);
		}
		else {
			mCurrencySymbol = R.string.pound;
			m_CorporationTaxPayable.setText(getString(R.string.poundZero));
			m_AssocCompaniesNonTradngIncomeTextView.setText(R.string.noOfAssocCompanies);
			m_AssocCompaniesNonTradingIncomeCurrencySymbolTextView.setVisibility(View.GONE);
			m_AssocCompaniesNonTradngIncomeEditText.setHint(getString(R.string.one));
			
			m_CapitalGainLayout.setVisibility(View.GONE);
		}
		
		m_TradingProfitLossCurrencySymbolTextView.setText(mCurrencySymbol);
		
		display = getWindowManager().getDefaultDisplay();
		// Pixel sizes of the default display, used only to size the calculate button.
		width = display.getWidth();
		height = display.getHeight();
		
		// Keeps the soft keyboard closed when the window first appears, even though the screen
		// opens on edit texts.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		
		// Top bar
		GradientDrawable workingDrawable = TaxAppDataManager.INSTANCE.applyLayoutEffects(0, null, 
		mainColour, darkenedMainColour, 0, 0);
		
		m_TopBar.setBackgroundDrawable(workingDrawable);
		
		// The calculate button is 75% of screen width and 8.75% of height; on a 480 by 800 pixel
		// screen that is 360 by 70 pixels.
		ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams((int)(width * 0.75), (int)(height * 0.0875));
		
       
       
       // Calculate button
       workingDrawable = TaxAppDataManager.INSTANCE.applyLayoutEffects(15, 
       null, mainColour, darkenedMainColour, 2, BORDER_COLOR);

       calculateButton.setText(getString(R.string.calculate));
       calculateButton.setTextColor(Color.WHITE);
  
       calculateButton.setBackgroundDrawable(workingDrawable);
       
        // Set the action button
        m_CalculateLayout.addView(calculateButton, layoutParams);
        m_CalculateLayout.setGravity(Gravity.CENTER);
        
        
        calculateButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// The keyboard is closed before the connectivity check, so it is gone both for the
				// request and for the no-connection dialog.
				hideSoftKeyboard();
				
				if(isConnectedToNetwork()) {
					if(bIsIrish) {
						// The overlay goes up before the request, and both the success and the
						// failure callback bring it down, which also re-enables m_Background.
						showLoadingScreen();
						
						String tradingProfitLoss;
						// An empty field falls back to its hint, so the request sends the default
						// the user saw; an empty Irish non-trading income field, for example,
						// sends the zero string resource.
						if(m_TradingProfitLossEditText.getText().length() == 0) {
							tradingProfitLoss = m_TradingProfitLossEditText.getHint().toString();
						} else {
							tradingProfitLoss = m_TradingProfitLossEditText.getText().toString();
						}
						
						String nonTradingIncome;
						if(m_AssocCompaniesNonTradngIncomeEditText.getText().length() == 0) {
							nonTradingIncome = m_AssocCompaniesNonTradngIncomeEditText.getHint().toString();
						} else {
							nonTradingIncome = m_AssocCompaniesNonTradngIncomeEditText.getText().toString();
						}
						
						String capitalGain;
						if(m_CapitalGainEditText.getText().length() == 0) {
							capitalGain = m_CapitalGainEditText.getHint().toString();
						} else {
							capitalGain = m_CapitalGainEditText.getText().toString();
						}
						
						// The client id from TaxAppDataManager goes with each request, and capital
						// gain is sent only on this Irish path.
						int clientID = TaxAppDataManager.INSTANCE.getClientID();
						TaxAppsRequests.getIreCorporationTaxCalc(clientID, tradingProfitLoss, nonTradingIncome, capitalGain, new HTTPRequest.HTTPRequestListener() {
							@Override
							public void onRequestSucceeded(String response) {
								// Handle response data
								
								m_CorporationTax = new XMLDictionary(new ByteArrayInputStream(response.getBytes()));
								
								// The tax figure is read as a String at the XML path "int" and
								// shown after the currency symbol string; the parsed dictionary
								// stays in m_CorporationTax.
								String corpTaxPayable = (String) m_CorporationTax.getObjectAtPath("int");
								
								m_CorporationTaxPayable.setText(getString(mCurrencySymbol) + corpTaxPayable);
								
								hideLoadingScreen();
								
							}
							
							@Override
							public void onRequestFailed() {
								// On failure the previous result stays on screen and no message is
								// shown.
								hideLoadingScreen();
							}
						});
					} else {
						// The UK path sends only trading profit or loss and the associated company
						// count, with the same hint fallback.
						showLoadingScreen();
						
						String tradingProfitLoss;
						if(m_TradingProfitLossEditText.getText().length() == 0) {
							tradingProfitLoss = m_TradingProfitLossEditText.getHint().toString();
						} else {
							tradingProfitLoss = m_TradingProfitLossEditText.getText().toString();
						}
						
						String noOfAssocCompanies;
						if(m_AssocCompaniesNonTradngIncomeEditText.getText().length() == 0) {
							noOfAssocCompanies = m_AssocCompaniesNonTradngIncomeEditText.getHint().toString();
						} else {
							noOfAssocCompanies = m_AssocCompaniesNonTradngIncomeEditText.getText().toString();
						}
						
						int clientID = TaxAppDataManager.INSTANCE.getClientID();
						TaxAppsRequests.getCorporationTaxCalculatorResults(clientID, tradingProfitLoss, noOfAssocCompanies, new HTTPRequest.HTTPRequestListener() {
							
							@Override
							public void onRequestSucceeded(String response) {
								// Handle response data
								
								m_CorporationTax = new XMLDictionary(new ByteArrayInputStream(response.getBytes()));
								
								String corpTaxPayable = (String) m_CorporationTax.getObjectAtPath("int");
								
								m_CorporationTaxPayable.setText(getString(mCurrencySymbol) + corpTaxPayable);
								
								hideLoadingScreen();
								
							}
							
							@Override
							public void onRequestFailed() {
								hideLoadingScreen();
							}
						});
					}
					
				} else {
					// Error dialog
					UIHelper.initialiseDialog(CorporationTaxCalculatorActivity.this, "Error", "No internet connection detected", "Ok", null).show();
				}
				
			}
		});
        
        m_BackButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Same CLEAR_TOP return as ContentActivity, but with activeTab 2 instead of 1.
				Intent i = new Intent(v.getContext(), TabWidgetActivity.class);
				i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				i.putExtra("activeTab", 2);
				
				startActivity(i);
			}
		});
        
		
	}
    
    /**
     * Calls must pair with hideLoadingScreen: this shows the overlay and passes false to
     * UIHelper.enableDisableView for m_Background, and hideLoadingScreen reverses both.
     */
    private void showLoadingScreen()  {
    	m_LoadingScreen.setVisibility(View.VISIBLE);
    	UIHelper.enableDisableView(m_Background, false);
    }
    
    private void hideLoadingScreen()  {
    	m_LoadingScreen.setVisibility(View.GONE);
    	UIHelper.enableDisableView(m_Background, true);
    }
	
	@Override
	public void onResume()
	{
		super.onResume();
		
		// Runs on every resume: locks portrait, re-initialises TaxAppDataManager when runNullCheck
		// returns true, then synchronises it with the current connectivity.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		// Null check
    	boolean isNull = TaxAppDataManager.INSTANCE.runNullCheck();
    	// Initialisation check
    	if(isNull) 
    		TaxAppDataManager.INSTANCE.initialise((ContextWrapper) this.getApplicationContext());
    	
    	// Sync data
    	TaxAppDataManager.INSTANCE.synchronize(null, isConnectedToNetwork());
		
	}
	
	private boolean isConnectedToNetwork()
	{
		// Returns false both when there is no active network and when one exists but is not
		// connected.
		ConnectivityManager conMan = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		
		// Network connectivity;
		return conMan.getActiveNetworkInfo() != null && conMan.getActiveNetworkInfo().isConnected();
	}
	
	private void hideSoftKeyboard() {
		// Asks the input method manager to close the keyboard using each input field's window
		// token.
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);

		imm.hideSoftInputFromWindow(m_TradingProfitLossEditText.getApplicationWindowToken(), 0);
		imm.hideSoftInputFromWindow(m_AssocCompaniesNonTradngIncomeEditText.getApplicationWindowToken(), 0);
		imm.hideSoftInputFromInputMethod(m_CapitalGainEditText.getApplicationWindowToken(), 0);
	}
	
	Display display;
    int width, height;

    /**
     * False means the UK form; it is set once in onCreate from the intent extra.
     */
    private boolean bIsIrish = false;

    private EditText m_TradingProfitLossEditText, m_AssocCompaniesNonTradngIncomeEditText, m_CapitalGainEditText;
    private TextView m_CorporationTaxPayable;
    private RelativeLayout m_LoadingScreen;
    private LinearLayout m_CalculateLayout;
    private FrameLayout m_TopBar;
    private RelativeLayout m_Background;
    private TextView m_AssocCompaniesNonTradingIncomeCurrencySymbolTextView, m_TradingProfitLossCurrencySymbolTextView, m_AssocCompaniesNonTradngIncomeTextView;
    private RelativeLayout m_CapitalGainLayout;

    private CustomButton m_BackButton;

	/**
	 * The most recently parsed response, replaced on each successful request.
	 */
	XMLDictionary m_CorporationTax;

	/**
	 * A string resource id, euro or pound, never the symbol text itself.
	 */
	private int mCurrencySymbol;
	
	/**
	 * Opaque ARGB colour passed as the border colour of the calculate button's background.
	 */
	private int BORDER_COLOR = 0xff4a4a4a;

}
