/*
 * Runs a VAT calculator screen. The user enters an amount and a whole-number rate, uses a pair of
 * toggle buttons in a RadioGroup to say whether the amount already includes VAT, and taps a
 * Calculate button built in code; the screen then fills in the net, VAT and total fields. onCreate
 * chooses euro or pound text and the rate hint, colours the widgets from TaxAppDataManager's page
 * colours, and wires the listeners. The toggle choice is held in m_VATInclusive, which the initial
 * check in onCreate and onToggle set and the Calculate listener reads. onResume locks portrait
 * mode and resynchronises the shared data manager.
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
import android.net.NetworkInfo;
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
import android.widget.TextView;

import com.ixvano.taxappslib.utilities.TaxAppDataManager;
import com.ixvano.taxappslib.widgets.CustomButton;
import com.ixvano.taxappslib.widgets.CustomToggleButton;

public class VatCalculatorActivity extends Activity {

	private LinearLayout m_CalculateLayout;
	private FrameLayout m_TopBar;
	private EditText m_AmountEditText, m_VATRateEditText;
	private CustomToggleButton m_YesToggleButton, m_NoToggleButton;
	private TextView m_NetCostGainsTextView, m_VATTextView, m_TotalCostTextView, m_CurrencySymbolTextView;
	private CustomButton m_BackButton;
	
	/**
	 * m_VATInclusive is "Y", "N" or null; null means no toggle is checked, and the Calculate
	 * listener then shows an error dialog instead of calculating.
	 */
	private String m_VATInclusive, m_VATRate;
	/**
	 * Becomes true in onCreate if the data manager reports Irish or the launching intent carries a
	 * true "irish" extra.
	 */
	private boolean bIsIrish = false;
	/**
	 * String resource id of the currency symbol; every result text is this symbol followed by the
	 * number.
	 */
	private int mCurrencySymbolRes;
	
	/**
	 * Opaque ARGB colour for the 2-pixel border of the toggle and button drawables.
	 */
	private int BORDER_COLOR = 0xff4a4a4a;
	private Display display;
	int width, height;

	
	/**
	 * Static and shared, so it must keep no per-screen state. It checks the child whose id matches
	 * checkedId and unchecks every other child. Each child of the group must be a
	 * CustomToggleButton, or the cast throws ClassCastException.
	 */
	static final OnCheckedChangeListener ToggleListener = new OnCheckedChangeListener() {
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            for (int i = 0; i < group.getChildCount(); i++) {
                CustomToggleButton btn = (CustomToggleButton) group.getChildAt(i);
                btn.setChecked(btn.getId() == checkedId);
            }
        }
	};
	
	/**
	 * setContentView must run before the findViewById calls, or they return null.
	 */
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.vatcalculationlayout);
		
		
		
		// Set up the views
		m_CalculateLayout = (LinearLayout) findViewById(R.id.calculateButtonLayout);
		m_TopBar = (FrameLayout) findViewById(R.id.topBar);
		
		m_AmountEditText = (EditText) findViewById(R.id.amountEditText);
		m_VATRateEditText = (EditText) findViewById(R.id.vatRateEditText);
		m_YesToggleButton = (CustomToggleButton) findViewById(R.id.yesButton);
		m_NoToggleButton = (CustomToggleButton) findViewById(R.id.noButton);
		m_NetCostGainsTextView = (TextView) findViewById(R.id.netCostGainsTextView);
		m_VATTextView = (TextView) findViewById(R.id.vatTextView);
		m_TotalCostTextView = (TextView) findViewById(R.id.totalCostTextView);
		m_CurrencySymbolTextView = (TextView) findViewById(R.id.currencySymbolTextView);
		m_BackButton = (CustomButton) findViewById(R.id.backButton);
		
		// apply the on checked listener to the toggle buttons via the radio group this way they cant both be selected , and we get some key visual feedback
		RadioGroup group = (RadioGroup) this.findViewById(R.id.toggleGroup1);
        group.setOnCheckedChangeListener(ToggleListener);
		
		// Set up page elements
		CustomButton calculateButton = new CustomButton(this);
		m_VATRate = TaxAppDataManager.INSTANCE.getDefaultRatesVATRate();
		
		// Either source is enough to switch the screen to euro text and the Irish rate hint.
		if(TaxAppDataManager.INSTANCE.isIrish() || getIntent().getBooleanExtra("irish", false))
		{
			bIsIrish = true;
		}
		
		if(bIsIrish)
		{
			mCurrencySymbolRes = R.string.euro;
			m_CurrencySymbolTextView.setText(getString(mCurrencySymbolRes));
			m_NetCostGainsTextView.setText(getString(R.string.euroZero));
			m_VATTextView.setText(getString(R.string.euroZero));
			m_TotalCostTextView.setText(getString(R.string.euroZero));
			// When the rate field is left empty, the Calculate listener parses this hint, so it
			// must be whole-number text.
			m_VATRateEditText.setHint(getString(R.string.twentyThree));
		}
		else
		{
			mCurrencySymbolRes = R.string.pound;
			m_CurrencySymbolTextView.setText(getString(mCurrencySymbolRes));
			m_NetCostGainsTextView.setText(getString(R.string.poundZero));
			m_VATTextView.setText(getString(R.string.poundZero));
			m_TotalCostTextView.setText(getString(R.string.poundZero));
			m_VATRateEditText.setHint(getString(R.string.twenty));
		}
		
		
		// setup the page colors
		int primaryColour = TaxAppDataManager.INSTANCE.getColourForPage("VATCalculator_color");
		int darkenedColour = TaxAppDataManager.INSTANCE.getDarkenedColourForPage("VATCalculator_color");
		m_BackButton.setBackgroundDrawable(null);
     
		
		calculateButton.setPrimaryColour(primaryColour);
		calculateButton.setDarkenedColour(darkenedColour);
		
		m_YesToggleButton.setPrimaryColour(primaryColour);
		m_YesToggleButton.setDarkenedColour(darkenedColour);
		
		m_NoToggleButton.setPrimaryColour(primaryColour);
		m_NoToggleButton.setDarkenedColour(darkenedColour);
		
		
		// get the size of the display
		display = getWindowManager().getDefaultDisplay();
        // Screen size in pixels, read once when the screen is created.
        width = display.getWidth();  // deprecated
        height = display.getHeight();  // deprecated
        
        // keep the soft keyboard hidden when the screen opens
    	getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN );
        
        m_TopBar.setBackgroundDrawable(TaxAppDataManager.INSTANCE.applyLayoutEffects(0, null,  primaryColour, darkenedColour, 0, 0));
   		
   		new ViewGroup.LayoutParams((int) (width * 0.75), (int) (height * 0.0875));
   		
   		
		// One drawable instance serves as the selected toggle's background and as the Calculate
		// button's background; uncheckedToggle uses grey shades for the unselected toggle.
		GradientDrawable toggleDrawable = TaxAppDataManager.INSTANCE.applyLayoutEffects(15, null, primaryColour, darkenedColour, 2,  BORDER_COLOR);
		GradientDrawable uncheckedToggle = TaxAppDataManager.INSTANCE.applyLayoutEffects(15, null, Color.LTGRAY, Color.GRAY, 2,  BORDER_COLOR);
		
		// apply the initial checked state of the toggle buttons
		
		if (m_YesToggleButton.isChecked())
		{
			m_VATInclusive = "Y";
			m_YesToggleButton.setTextColor(Color.WHITE);
			m_YesToggleButton.setBackgroundDrawable(toggleDrawable);
			m_NoToggleButton.setTextColor(Color.GRAY);
			m_NoToggleButton.setBackgroundDrawable(uncheckedToggle);
		}
		if (m_NoToggleButton.isChecked())
		{
			m_VATInclusive = "N";
			m_NoToggleButton.setTextColor(Color.WHITE);
			m_NoToggleButton.setBackgroundDrawable(toggleDrawable);
			m_YesToggleButton.setTextColor(Color.GRAY);
			m_YesToggleButton.setBackgroundDrawable(uncheckedToggle);
		}
   		
		calculateButton.setText(getString(R.string.calculate));
		calculateButton.setTextColor(Color.WHITE);
		calculateButton.setBackgroundDrawable(toggleDrawable);
		
		m_CalculateLayout.addView(calculateButton);
		m_CalculateLayout.setGravity(Gravity.CENTER);
		
		
		// Add listener to Calculate Button
		calculateButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Hides the keyboard before the result fields change, so they are not covered.
				hideSoftKeyboard();
				if(m_VATInclusive!=null){
					String amount = "0";
					// An empty field falls back to its hint text, so an untouched form calculates
					// with the hinted values.
					if(m_AmountEditText.getText().length()==0){
						amount = m_AmountEditText.getHint().toString();
					}else{
						amount = m_AmountEditText.getText().toString();
					}
					
					String vatrate = "0";
					if(m_VATRateEditText.getText().length()==0){
						vatrate = m_VATRateEditText.getHint().toString();
					}else{
						vatrate = m_VATRateEditText.getText().toString();
					}
					
					// Integer.parseInt takes only whole-number text. Input such as "12.50" throws
					// NumberFormatException, and this listener does not catch it.
					int amountValue = Integer.parseInt(amount);
					int vatRateValue = Integer.parseInt(vatrate);
					float vatValue = vatRateValue;
					int calculatedAmount;
					
					// Inclusive path. With amount 120 and rate 20, vatValue becomes 120, then
					// 100/120 ≈ 0.8333, so net = round(120 × 0.8333) = 100 and VAT = 120 − 100 =
					// 20.
					if(m_VATInclusive.contentEquals("Y")){
						// work out new nos for total, VAT and vat exclusive
						vatValue+=100;
						vatValue = 100/vatValue;
						float netCostGains = amountValue*vatValue;
						// Math.round on a float gives an int, and it rounds halves upward.
						calculatedAmount = Math.round(netCostGains);
						
						m_TotalCostTextView.setText(getString(mCurrencySymbolRes) + amountValue);
						m_NetCostGainsTextView.setText(getString(mCurrencySymbolRes) + calculatedAmount);
						// VAT is taken as the difference, so net plus VAT always equals the amount
						// entered, even after rounding.
						m_VATTextView.setText(getString(mCurrencySymbolRes) + (amountValue - calculatedAmount));
						
					}else{
						// vat exclusive, whole-number arithmetic
						m_NetCostGainsTextView.setText(getString(mCurrencySymbolRes) + amountValue);
						// Exclusive path uses integer division, which truncates. Amount 99 at rate
						// 20 gives 1980/100 = 19 VAT and a total of 118.
						m_VATTextView.setText(getString(mCurrencySymbolRes) + (amountValue*vatRateValue/100));
						calculatedAmount = (amountValue + (amountValue*vatRateValue/100));
						
						m_TotalCostTextView.setText(getString(mCurrencySymbolRes) + calculatedAmount);
						
					}
				}else{
					// Reached only when m_VATInclusive is null, meaning no toggle has been chosen.
					AlertDialog alert = new AlertDialog.Builder(v.getContext()).setTitle("Error")
							.setMessage("Please ensure all Toggle Buttons have been selected")
							.setPositiveButton("Ok", null).create();
					alert.show();
					}
			}
		});
		
		
		
		// back to the home screen
		m_BackButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// With FLAG_ACTIVITY_CLEAR_TOP, if TabWidgetActivity is already in the task, the
				// activities above it are finished rather than stacking a new copy. The
				// "activeTab" extra asks it to show tab index 2.
				Intent intent = new Intent(v.getContext(),TabWidgetActivity.class);
		    	intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		    	intent.putExtra("activeTab", 2);
		    	VatCalculatorActivity.this.startActivity(intent);
		
			}
		});
	}
	
	// Listener for toggle buttons used in vat screen
	public void onToggle(View v) {
        ((RadioGroup) v.getParent()).check(v.getId());
        // The check() call above runs ToggleListener straight away, so the isChecked results here
        // already reflect the tapped button.
        if (m_YesToggleButton.isChecked())
		{
        	m_VATInclusive = "Y";
		}else if (m_NoToggleButton.isChecked())
		{
			m_VATInclusive = "N";
		}else{
			m_VATInclusive = null;
		}
        
    }
	
	/**
	 * Re-run every time the screen comes to the front, not only on first creation.
	 */
	@Override
	public void onResume() {
		super.onResume();
		
		// force the layout to be on portrait mode
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		
		/**
		 * Check data manager - restore the application if it has been lost.
		 */
		boolean isNull = TaxAppDataManager.INSTANCE.runNullCheck();
		// The shared data manager can lose its state while the app is in the background, so it is
		// rebuilt from the application context before use.
		if(isNull){
			TaxAppDataManager.INSTANCE.initialise((ContextWrapper) getApplicationContext());
		}
		// Passes the current connectivity so the data manager can decide whether to sync over the
		// network.
		TaxAppDataManager.INSTANCE.synchronize(null, isConnectedToNetwork());
		
	}
	
	/**
     * Method that returns a boolean indicating if the phone connected to a usable network.
     * @return - a boolean indicating if the phone is connected to a network.
     */
    private boolean isConnectedToNetwork()
    {
        // getActiveNetworkInfo returns null when no default network exists, which gives false
        // here.
        ConnectivityManager connection = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = connection.getActiveNetworkInfo();
        if (network != null && network.isConnected())
        {
        	return true;
        }
        return false;
    }
	
	// hide the soft keyboard
	private void hideSoftKeyboard() {
	    // Both fields belong to the same window, so either token would do; hiding via each covers
	    // whichever field is focused.
	    InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
	    imm.hideSoftInputFromWindow(m_AmountEditText.getApplicationWindowToken(), 0);
	    imm.hideSoftInputFromWindow(m_VATRateEditText.getApplicationWindowToken(), 0);
	}

	
}
