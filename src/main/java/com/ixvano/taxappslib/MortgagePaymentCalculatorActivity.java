/*
 * Runs a mortgage calculator screen. It reads four inputs, sends them with the client ID through
 * TaxAppsRequests, and writes the XML reply into six result views. The currency is chosen once in
 * onCreate and then prefixes the input labels, the zero placeholders and each money result. While
 * a request is running, a loading overlay covers the form and the background views are disabled;
 * both request callbacks hide it again. onResume re-initialises the shared TaxAppDataManager when
 * its null check fails, then synchronises it with the current connectivity state.
 */
package com.ixvano.taxappslib;

import android.app.Activity;
import android.app.AlertDialog;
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
import android.view.WindowManager.LayoutParams;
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

public class MortgagePaymentCalculatorActivity extends Activity 
{
	
	private LinearLayout m_CalculateLayout;
	private FrameLayout m_TopBar;
	private EditText m_LoanEditText;
	private EditText m_InterestRateEditText;
	private EditText m_YearsToRepayEditText;
	private EditText m_OverpayEditText;
	
	private TextView m_InterestOnlyTextView;
	private TextView m_MonthlyRepaymentsTextView;
	private TextView m_TotalInterestTextView;
	private TextView m_OverpayRepaymentTextView;
	private TextView m_SavingsTextView;
	private TextView m_MonthsSavedTextView;
	private TextView m_LoanCurrencySymbolTextView;
	private TextView m_OverpayCurrencySymbolTextView;
	
	private RelativeLayout m_Background;
	private RelativeLayout m_LoadingScreen;
	
	private Display display;
	int width;
	int height;
	/**
	 * Radius for each rounded corner in the arrays built by topCornersRadii and
	 * bottomCornersRadii.
	 */
	private float mCornerRadii = 15.0f;
	
	/**
	 * Holds a string resource ID, not the symbol text, so each use resolves it again through
	 * getString.
	 */
	private int mCurrencySymbol;
	/**
	 * Set only in onCreate and never cleared, so the currency stays fixed for the life of this
	 * activity.
	 */
	private boolean bIsIrish = false;
	
	private RelativeLayout m_TableRelativeLayout1;
	private RelativeLayout m_TableRelativeLayout2;
	private RelativeLayout m_TableRelativeLayout3;
	private RelativeLayout m_TableRelativeLayout4;
	private RelativeLayout m_TableRelativeLayout5;
	private RelativeLayout m_TableRelativeLayout6;
	
	/**
	 * Replaced on every successful response; only the latest reply is kept.
	 */
	private XMLDictionary m_MortgagePayments;
	
	private CustomButton m_BackButton;
	/**
	 * Opaque ARGB colour passed as the calculate button's border colour.
	 */
	private int BORDER_COLOR = 0xff4a4a4a;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mortgagepaymentscalculatorlayout);
		
		// initialise calculate button's layout
		
		m_CalculateLayout = (LinearLayout)findViewById(R.id.calculateButtonLayout);
		
		// initialise top bar's layout
		
		m_TopBar = (FrameLayout)findViewById(R.id.topBar);
		
		// initialise edit text views
		
		m_LoanEditText = (EditText)findViewById(R.id.loanEditText);
		m_InterestRateEditText = (EditText)findViewById(R.id.interestRateEditText);
		m_YearsToRepayEditText = (EditText)findViewById(R.id.yearsToRepayEditText);
		m_OverpayEditText = (EditText)findViewById(R.id.overpayEditText);
		
		// initialise text views
		
		m_InterestOnlyTextView = (TextView)findViewById(R.id.interestOnlyTextView);
		m_MonthlyRepaymentsTextView = (TextView)findViewById(R.id.repaymentsTextView);
		m_TotalInterestTextView = (TextView)findViewById(R.id.totalInterestTextView);
		m_OverpayRepaymentTextView = (TextView)findViewById(R.id.overpayRepaymentTextView);
		m_SavingsTextView = (TextView)findViewById(R.id.savingsTextView);
		m_MonthsSavedTextView = (TextView)findViewById(R.id.monthsSavedTextView);
		
		// initialise currency symbol views
		
		m_LoanCurrencySymbolTextView = (TextView)findViewById(R.id.loanCurrencySymbolTextView);
		m_OverpayCurrencySymbolTextView = (TextView)findViewById(R.id.overpayCurrencySymbolTextView);
		
		// initialise background and loading screen
		
		m_Background = (RelativeLayout)findViewById(R.id.background);
		m_LoadingScreen = (RelativeLayout)findViewById(R.id.blackFade);
		
		// initialise table layouts
		
		m_TableRelativeLayout1 = (RelativeLayout)findViewById(R.id.tableRelativeLayout1);
		m_TableRelativeLayout2 = (RelativeLayout)findViewById(R.id.tableRelativeLayout2);
		m_TableRelativeLayout3 = (RelativeLayout)findViewById(R.id.tableRelativeLayout3);
		m_TableRelativeLayout4 = (RelativeLayout)findViewById(R.id.tableRelativeLayout4);
		m_TableRelativeLayout5 = (RelativeLayout)findViewById(R.id.tableRelativeLayout5);
		m_TableRelativeLayout6 = (RelativeLayout)findViewById(R.id.tableRelativeLayout6);
		
		m_BackButton = (CustomButton)findViewById(R.id.backButton);
		
		// The page key is passed exactly as it is spelled here; the same key gives both the normal
		// and the darkened colour.
		int primaryColour = TaxAppDataManager.INSTANCE.getColourForPage("mortgatePaymentCalculator_color");
		int darkenedColour = TaxAppDataManager.INSTANCE.getDarkenedColourForPage("mortgatePaymentCalculator_color");
		
		m_BackButton.setBackgroundDrawable(null);
		
		// initialise calculate button
		
		final CustomButton mCalculateButton = new CustomButton(this);
		mCalculateButton.setPrimaryColour(primaryColour);
		mCalculateButton.setDarkenedColour(darkenedColour);
		
		// Either source selects euro. The intent extra only matters when the data manager reports
		// false.
		if (TaxAppDataManager.INSTANCE.isIrish() || getIntent().getBooleanExtra("irish", false)) {
			bIsIrish = true;
		}
		
		// Every result view except months saved starts with a zero amount in the chosen currency;
		// months saved is not set here.
		if (bIsIrish) {
			mCurrencySymbol = R.string.euro;
			
			m_InterestOnlyTextView.setText(getString(R.string.euroZero));
			m_MonthlyRepaymentsTextView.setText(getString(R.string.euroZero));
			m_TotalInterestTextView.setText(getString(R.string.euroZero));
			m_OverpayRepaymentTextView.setText(getString(R.string.euroZero));
			m_SavingsTextView.setText(getString(R.string.euroZero));
		}
		else {
			mCurrencySymbol = R.string.pound;
			
			m_InterestOnlyTextView.setText(getString(R.string.poundZero));
			m_MonthlyRepaymentsTextView.setText(getString(R.string.poundZero));
			m_TotalInterestTextView.setText(getString(R.string.poundZero));
			m_OverpayRepaymentTextView.setText(getString(R.string.poundZero));
			m_SavingsTextView.setText(getString(R.string.poundZero));
		}
		
		// The loan and overpay input labels use the same currency resource as the results.
		m_LoanCurrencySymbolTextView.setText(getString(mCurrencySymbol));
		m_OverpayCurrencySymbolTextView.setText(getString(mCurrencySymbol));
	
		// initialise device width and height properties
	
		display = getWindowManager().getDefaultDisplay();
		width = display.getWidth();
		height = display.getHeight();
	
		// hide the soft keyboard
		
		getWindow().setSoftInputMode(LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		
		// apply layout effects
		
		m_TopBar.setBackgroundDrawable(TaxAppDataManager.INSTANCE.applyLayoutEffects(0, null, primaryColour, darkenedColour, 0, 0x0));
		
		// The row backgrounds group the table. Row 1 stands alone with all corners rounded, rows 2
		// and 3 pair a rounded top with a rounded bottom, and rows 4 to 6 put a square-cornered
		// row between them.
		GradientDrawable topBottomCornerRad = TaxAppDataManager.INSTANCE.applyLayoutEffects(7, null, Color.WHITE, Color.WHITE, 1, Color.BLACK);
		GradientDrawable standard = TaxAppDataManager.INSTANCE.applyLayoutEffects(0, null, Color.WHITE, Color.WHITE, 1, Color.BLACK);
		GradientDrawable topCornerRad = TaxAppDataManager.INSTANCE.applyLayoutEffects(0, topCornersRadii(), Color.WHITE, Color.WHITE, 1, Color.BLACK);
		GradientDrawable bottomCornerRad = TaxAppDataManager.INSTANCE.applyLayoutEffects(0, bottomCornersRadii(), Color.WHITE, Color.WHITE, 1, Color.BLACK);
		
		m_TableRelativeLayout1.setBackgroundDrawable(topBottomCornerRad);
		m_TableRelativeLayout2.setBackgroundDrawable(topCornerRad);
		m_TableRelativeLayout3.setBackgroundDrawable(bottomCornerRad);
		m_TableRelativeLayout4.setBackgroundDrawable(topCornerRad);
		m_TableRelativeLayout5.setBackgroundDrawable(standard);
		m_TableRelativeLayout6.setBackgroundDrawable(bottomCornerRad);
		
		// Padding is applied after the backgrounds because setting a background drawable can
		// replace a view's padding with the drawable's own padding.
		m_TableRelativeLayout1.setPadding(5, 5, 5, 5);
		m_TableRelativeLayout2.setPadding(5, 5, 5, 5);
		m_TableRelativeLayout3.setPadding(5, 5, 5, 5);
		m_TableRelativeLayout4.setPadding(5, 5, 5, 5);
		m_TableRelativeLayout5.setPadding(5, 5, 5, 5);
		m_TableRelativeLayout6.setPadding(5, 5, 5, 5);
		
		new ViewGroup.LayoutParams((int)(width*0.75), (int)(height*0.0875));
		
		GradientDrawable buttonDrawable = TaxAppDataManager.INSTANCE.applyLayoutEffects(15, null, primaryColour, darkenedColour, 2, BORDER_COLOR);
		
		mCalculateButton.setText(getString(R.string.calculate));
		mCalculateButton.setTextColor(Color.WHITE);
		mCalculateButton.setBackgroundDrawable(buttonDrawable);
		
		// The calculate button is built in code rather than in the layout, then added to its
		// placeholder layout and centred there.
		m_CalculateLayout.addView(mCalculateButton);
		m_CalculateLayout.setGravity(Gravity.CENTER);
		
		// set a listener to the calculate button to request the mortgage payment results
		
		mCalculateButton.setOnClickListener(new OnClickListener() 
		{			
			// Hides the keyboard first so the loading overlay and any dialog are not covered.
			public void onClick(View v) 
			{
				hideSoftKeyboard();
				// When offline, no request is sent and only the error dialog appears; the overlay
				// is never shown.
				if (isConnectedToNetwork()) {
					showLoadingScreen();
					String mLoan;
					String mInterestRate;
					String mYearsToRepay;
					String mOverpay;
				
					// An empty field falls back to the text of its hint, so an untouched form
					// sends the hint values. Each of the four EditTexts therefore needs a hint,
					// because getHint() is dereferenced here.
					if (m_LoanEditText.getText().length() == 0) {
						mLoan = m_LoanEditText.getHint().toString();
					}
					else {
						mLoan = m_LoanEditText.getText().toString();
					}
					
					if (m_InterestRateEditText.getText().length() == 0) {
						mInterestRate = m_InterestRateEditText.getHint().toString();
					}
					else {
						mInterestRate = m_InterestRateEditText.getText().toString();
					}
					
					if (m_YearsToRepayEditText.getText().length() == 0) {
						mYearsToRepay = m_YearsToRepayEditText.getHint().toString();
					}
					else {
						mYearsToRepay = m_YearsToRepayEditText.getText().toString();
					}
					
					if (m_OverpayEditText.getText().length() == 0) {
						mOverpay = m_OverpayEditText.getHint().toString();
					}
					else {
						mOverpay = m_OverpayEditText.getText().toString();
					}
					
					// a loan of 0 is sent as a loan of 1
					
					int mCID = TaxAppDataManager.INSTANCE.getClientID();
					
					// Only the exact text "0" is replaced; inputs such as "00" or "0.0" are sent
					// unchanged.
					if(mLoan.contentEquals("0"))
						mLoan = "1";
					
					// All four values travel as raw strings; nothing is parsed or validated on
					// this side.
					TaxAppsRequests.getMortgagePayableCalculatorResults(mCID, mLoan, mInterestRate, mYearsToRepay, mOverpay, new HTTPRequest.HTTPRequestListener() {
						
						public void onRequestSucceeded(String response) 
						{	
							// The response string is turned into bytes with the platform default
							// charset before it is parsed as XML.
							m_MortgagePayments = new XMLDictionary(new ByteArrayInputStream(response.getBytes()));
							
							// Each result is read by a dotted path under the MortCalc root and
							// cast to String. The values are shown without any number formatting,
							// so a reply of "1234.5" is displayed as the currency text followed by
							// 1234.5.
							String mInterestOnly = (String)m_MortgagePayments.getObjectAtPath("MortCalc.InterestOnly");
							String mOverpayRepayment = (String)m_MortgagePayments.getObjectAtPath("MortCalc.OverpayRepayment");
							String mOverpaySavedAmount = (String)m_MortgagePayments.getObjectAtPath("MortCalc.OverpaySavedAmount");
							String mOverpaySavedMonths = (String)m_MortgagePayments.getObjectAtPath("MortCalc.OverpaySavedMonths");
							String mRepayment = (String)m_MortgagePayments.getObjectAtPath("MortCalc.Repayment");
							String mTotalInterest = (String)m_MortgagePayments.getObjectAtPath("MortCalc.TotalInterest");
							
							m_InterestOnlyTextView.setText(getString(mCurrencySymbol) + mInterestOnly);
							m_MonthlyRepaymentsTextView.setText(getString(mCurrencySymbol) + mRepayment);
							m_TotalInterestTextView.setText(getString(mCurrencySymbol) + mTotalInterest);
							m_OverpayRepaymentTextView.setText(getString(mCurrencySymbol) + mOverpayRepayment);
							m_SavingsTextView.setText(getString(mCurrencySymbol) + mOverpaySavedAmount);
							// Months saved is a count, so it gets no currency prefix.
							m_MonthsSavedTextView.setText(mOverpaySavedMonths);
							
							// Hiding the overlay last re-enables the inputs only after every
							// result view has been updated.
							hideLoadingScreen();
						}
						
						// On failure the overlay is hidden and no message is shown; the previous
						// results stay on screen.
						public void onRequestFailed() 
						{
							hideLoadingScreen();
						}
					});
				}
				else {
					AlertDialog noInternetConnection = UIHelper.initialiseDialog(MortgagePaymentCalculatorActivity.this, "Error", "No internet connection detected", "Ok", null);
					noInternetConnection.show();
				}
			}
		});
		
		m_BackButton.setOnClickListener(new View.OnClickListener() 
		{
			public void onClick(View v)
			{
				// FLAG_ACTIVITY_CLEAR_TOP means that, if TabWidgetActivity is already in the task,
				// the activities above it, this one included, are finished instead of a new copy
				// being stacked.
				Intent i = new Intent(v.getContext(), TabWidgetActivity.class);
				i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				// Tab index 2 is passed under the "activeTab" key for TabWidgetActivity to read.
				i.putExtra("activeTab", 2);
				startActivity(i);
			}
		});
	}

	/**
	 * Shows the overlay and disables the background's views through UIHelper, so the inputs and
	 * buttons cannot be used while a request is in flight. It must be paired with
	 * hideLoadingScreen.
	 */
	private void showLoadingScreen()
	{
		m_LoadingScreen.setVisibility(View.VISIBLE);
		UIHelper.enableDisableView(m_Background, false);
	}
	
	/**
	 * Reverses showLoadingScreen. Both request callbacks call it, so the form is re-enabled on
	 * success and on failure alike.
	 */
	private void hideLoadingScreen()
	{
		m_LoadingScreen.setVisibility(View.GONE);
		UIHelper.enableDisableView(m_Background, true);
	}
	
	@Override
	public void onResume()
	{
		super.onResume();
		// The orientation lock is reapplied on every resume.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		
		// if the manager has null values, initialise it again
		
		boolean isNull = TaxAppDataManager.INSTANCE.runNullCheck();
		
		if (isNull) {
		
			TaxAppDataManager.INSTANCE.initialise((ContextWrapper)getApplicationContext());
		}
		
		// Runs on every resume, including the first one after onCreate, and passes the current
		// connectivity as a flag.
		TaxAppDataManager.INSTANCE.synchronize(null, isConnectedToNetwork());
	}
	
	/**
	 * Returns true only when an active network exists and reports itself connected. A null active
	 * network, as in airplane mode, gives false.
	 */
	private boolean isConnectedToNetwork()
	{
		ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
				
		return (connectivityManager.getActiveNetworkInfo() != null && connectivityManager.getActiveNetworkInfo().isConnected()) ? true : false;
	}
	
	/**
	 * Hides the keyboard once for each input's window token. All four fields sit in this
	 * activity's window, so the first call normally closes it and the others are harmless.
	 */
	private void hideSoftKeyboard()
	{
		InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
	    imm.hideSoftInputFromWindow(m_LoanEditText.getApplicationWindowToken(), 0);
	    imm.hideSoftInputFromWindow(m_InterestRateEditText.getApplicationWindowToken(), 0);
	    imm.hideSoftInputFromWindow(m_YearsToRepayEditText.getApplicationWindowToken(), 0);
	    imm.hideSoftInputFromWindow(m_OverpayEditText.getApplicationWindowToken(), 0);
		
	}
	
	/**
	 * The eight values are x/y radius pairs for the top-left, top-right, bottom-right and
	 * bottom-left corners. With a radius of 15 this gives {15,15,15,15,0,0,0,0}, so only the top
	 * two corners are rounded.
	 */
	private float[] topCornersRadii()
	{
		float[] radii = new float[] { mCornerRadii, mCornerRadii, mCornerRadii, mCornerRadii, 0, 0, 0, 0 };
		
		return radii;
	}
	
	/**
	 * This uses the same pair order as topCornersRadii, with the radius in the last four slots,
	 * which rounds only the bottom-right and bottom-left corners.
	 */
	private float[] bottomCornersRadii()
	{
		float[] radii = new float[] { 0, 0, 0, 0, mCornerRadii, mCornerRadii, mCornerRadii, mCornerRadii };
		
		return radii;
	}
}
