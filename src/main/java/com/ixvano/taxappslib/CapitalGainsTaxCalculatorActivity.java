/*
 * Runs a capital gains tax calculator screen that has two modes, chosen in onCreate from the
 * "irish" intent extra: a euro mode and a pound mode that adds income fields and a Scottish
 * toggle. onCreate binds the views, colours them from TaxAppDataManager, seeds the answer strings
 * from the toggles' starting state, and wires the calculate and back buttons. onToggle and the
 * shared ToggleListener keep m_EntrepeneursRelief, m_ResidentialProperty and m_isScottish in step
 * with the toggles. On calculate, the inputs go through TaxAppsRequests and the XML reply is read
 * with XMLDictionary into the two result views. A loading overlay stays up between the request and
 * either callback.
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
import android.graphics.drawable.GradientDrawable.Orientation;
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

/**
 * Most state lives in fields because the click handlers, onToggle and the request callbacks all
 * read values that onCreate sets up.
 */
public class CapitalGainsTaxCalculatorActivity extends Activity{
	
	private EditText m_CapitalGainEditText;
	private EditText m_CapitalLossesEditText;
	private EditText m_OtherTaxableIncomeEditText;
	private EditText m_EarnedTaxableIncomeEditText;
	
	/**
	 * Picks the request, the currency and which layouts show; it is set once in onCreate and never
	 * changes afterwards.
	 */
	private boolean bIsIrish = false;
	private CustomToggleButton m_YesToggleButton;
	private CustomToggleButton m_NoToggleButton; 
	private CustomToggleButton m_RP_ToggleButton_NO;
	private CustomToggleButton m_RP_ToggleButton_YES;
	private CustomToggleButton m_SC_ToggleButton_NO;
	private CustomToggleButton m_SC_ToggleButton_YES;
	
	/**
	 * Holds "Y", "N" or null for the relief toggles and is sent as is in both requests; null makes
	 * calculate show an error dialog instead of sending.
	 */
	private String m_EntrepeneursRelief;
	private String m_ResidentialProperty;
	/**
	 * Holds "true", "false" or null; only the pound-mode request uses it. onCreate always sets it
	 * from TaxAppDataManager.isScottish(), so only onToggle can make it null.
	 */
	private String m_isScottish;
	
	private TextView m_NetChargeableGainsTextView;
	private TextView m_CGTPayableTextView;
	
	private RelativeLayout m_Background;
	private RelativeLayout m_LoadingScreen;
	
	private CustomButton m_BackButton;
	
	private TextView m_CapitalGainCurrencySymbolTextView;
	private TextView m_CapitalLossesCurrencySymbolTextView;
	private TextView m_NetChargeableCapitalGainsTextView;
	private TextView m_EntrepeneursReliefTextView;
	private RelativeLayout m_EntrepeneursReliefLayout;
	private RelativeLayout m_OtherTaxableIncomeLayout;
	
	private LinearLayout m_CalculateLayout;
	private FrameLayout m_TopBar;
	private XMLDictionary m_CapitalGainsTax;
	
	private int darkenedColour;
	/**
	 * Stores a string resource id rather than the symbol itself, so it goes to setText(int)
	 * directly but needs getString when prefixed to a result.
	 */
	private int mCurrencySymbol;
	private int primaryColour;
	
	private Display display;
	
	int width;
	
	int height;
	/**
	 * Opaque ARGB colour for the 2-pixel stroke on the checked and unchecked toggle drawables and
	 * on the calculate button.
	 */
	private int BORDER_COLOR = 0xff4a4a4a;
	
	@Override
	public void onCreate(final Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.capitalgainstaxcalculatorlayout);
		
		m_CalculateLayout = (LinearLayout)findViewById(R.id.calculateButtonLayout);
		m_TopBar = (FrameLayout)findViewById(R.id.topBar);
		
		m_CapitalGainEditText = (EditText)findViewById(R.id.capitalGainEditText);
		m_CapitalLossesEditText = (EditText)findViewById(R.id.capitalLossesEditText);
		m_OtherTaxableIncomeEditText = (EditText)findViewById(R.id.otherTaxableIncomeEditText);	
		m_EarnedTaxableIncomeEditText = (EditText)findViewById(R.id.earnedTaxableIncomeEditText);
	
		
		m_YesToggleButton = (CustomToggleButton)findViewById(R.id.yesButton);
		m_NoToggleButton = (CustomToggleButton)findViewById(R.id.noButton);
		
		m_RP_ToggleButton_NO = (CustomToggleButton)findViewById(R.id.noButtonRPL);
		m_RP_ToggleButton_YES = (CustomToggleButton)findViewById(R.id.yesButtonRPL);
		
		m_SC_ToggleButton_NO = (CustomToggleButton)findViewById(R.id.noButtonScottish);
		m_SC_ToggleButton_YES = (CustomToggleButton)findViewById(R.id.yesButtonScottish);
		
		m_NetChargeableGainsTextView = (TextView)findViewById(R.id.netChargeableGainsTextView);
		m_CGTPayableTextView = (TextView)findViewById(R.id.cgtPayableTextView);
		
		m_Background = (RelativeLayout)findViewById(R.id.background);
		m_LoadingScreen = (RelativeLayout)findViewById(R.id.blackFade);
		
		m_BackButton = (CustomButton)findViewById(R.id.backButton);
		
		m_CapitalGainCurrencySymbolTextView = (TextView)findViewById(R.id.capitalGainCurrencySymbolTextView);
		m_CapitalLossesCurrencySymbolTextView = (TextView)findViewById(R.id.capitalLossesCurrencySymbolTextView);
		m_NetChargeableCapitalGainsTextView = (TextView)findViewById(R.id.netChargeableCapitalGainsTextView);
		m_EntrepeneursReliefTextView = (TextView)findViewById(R.id.textView5);
		
		m_EntrepeneursReliefLayout = (RelativeLayout)findViewById(R.id.entrepeneursReliefLayout);
		m_OtherTaxableIncomeLayout = (RelativeLayout)findViewById(R.id.otherTaxableIncomeLayout);
		
		RadioGroup ToggleGroup1 = (RadioGroup)this.findViewById(R.id.toggleGroup1); 
	     ToggleGroup1.setOnCheckedChangeListener(ToggleListener);	 
	     
	     RadioGroup ToggleGroup2 = (RadioGroup)this.findViewById(R.id.toggleGroupRPL); 
	     ToggleGroup2.setOnCheckedChangeListener(ToggleListener);	     

	     RadioGroup ToggleGroup3 = (RadioGroup)this.findViewById(R.id.toggleGroupScottish);
	     ToggleGroup3.setOnCheckedChangeListener(ToggleListener);
		
		// Built in code rather than taken from the layout, so its colours and size can be set
		// here; it is added to m_CalculateLayout further down.
		final CustomButton mCalculateButton = new CustomButton(this);
		
		
		m_BackButton.setBackgroundDrawable(null);
		
		// bIsIrish ends up equal to the extra. The else-if is reached only when the extra is true,
		// and its second operand is then true whatever isIrish() returns.
		if(!getIntent().getBooleanExtra("irish", false)){
			bIsIrish = false;
		}
		else if(TaxAppDataManager.INSTANCE.isIrish() || getIntent().getBooleanExtra("irish", false)){
			bIsIrish = true;
		}
		
		// Euro mode hides the other-income row and relabels the relief and net-gain captions; both
		// modes start their results at a zero value in their own currency.
		if(bIsIrish){
			mCurrencySymbol = R.string.euro;
			m_EntrepeneursReliefLayout.setVisibility(View.VISIBLE);
			m_OtherTaxableIncomeLayout.setVisibility(View.GONE);
			m_EntrepeneursReliefTextView.setText(getString(R.string.businessDisposals));
			m_NetChargeableCapitalGainsTextView.setText(getString(R.string.netCapitalGains));
			m_NetChargeableGainsTextView.setText(getString(R.string.euroZero));
			m_CGTPayableTextView.setText(getString(R.string.euroZero));
		}
		
		else{
			mCurrencySymbol = R.string.pound;
			m_EntrepeneursReliefLayout.setVisibility(View.VISIBLE);
			m_OtherTaxableIncomeLayout.setVisibility(View.VISIBLE);
			m_EntrepeneursReliefTextView.setText(getString(R.string.entrepeneursRelief));
			m_NetChargeableCapitalGainsTextView.setText(getString(R.string.netChargeableGains));
			m_NetChargeableGainsTextView.setText(getString(R.string.poundZero));
			m_CGTPayableTextView.setText(getString(R.string.poundZero));
		}
		
		
		
		// setText with an int loads that string resource, so both symbol views show the mode's
		// currency.
		m_CapitalGainCurrencySymbolTextView.setText(mCurrencySymbol);
		m_CapitalLossesCurrencySymbolTextView.setText(mCurrencySymbol);
		
		// The page colour key drives the top bar gradient and every checked drawable built below
		// and in onToggle.
		primaryColour = TaxAppDataManager.INSTANCE.getColourForPage("capitalGainsCalculator_color");
		darkenedColour = TaxAppDataManager.INSTANCE.getDarkenedColourForPage("capitalGainsCalculator_color");
		
		mCalculateButton.setPrimaryColour(primaryColour);
		mCalculateButton.setDarkenedColour(darkenedColour);
		
		m_YesToggleButton.setPrimaryColour(primaryColour);
		m_YesToggleButton.setDarkenedColour(darkenedColour);
		
		m_NoToggleButton.setPrimaryColour(primaryColour);
		m_NoToggleButton.setDarkenedColour(darkenedColour);
		
		m_RP_ToggleButton_NO.setPrimaryColour(primaryColour);
		m_RP_ToggleButton_NO.setDarkenedColour(darkenedColour);
		
		m_RP_ToggleButton_YES.setPrimaryColour(primaryColour);
		m_RP_ToggleButton_YES.setDarkenedColour(darkenedColour);
		
		m_SC_ToggleButton_NO.setPrimaryColour(primaryColour);
		m_SC_ToggleButton_NO.setDarkenedColour(darkenedColour);
		
		m_SC_ToggleButton_YES.setPrimaryColour(primaryColour);
		m_SC_ToggleButton_YES.setDarkenedColour(darkenedColour);
		
		display = getWindowManager().getDefaultDisplay();
		// These are raw pixel sizes read once; they are used only to size the calculate button
		// below.
		width = display.getWidth();
		height = display.getHeight();
		
		// Keeps the soft keyboard closed when the screen opens, even though it has edit fields.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		
		GradientDrawable layoutDrawable = new GradientDrawable(Orientation.TOP_BOTTOM, new int[] {primaryColour, darkenedColour});
		m_TopBar.setBackgroundDrawable(layoutDrawable);
	
		// Makes the button three quarters of the screen wide and 8.75% of its height; on a
		// 1080x1920 display that gives 810x168 pixels.
		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams((int)(width * 0.75), (int)(height * 0.0875));
	
		// Checked toggles get the page gradient and unchecked ones a grey gradient, each with
		// corner radius 15 and a 2-pixel border.
		GradientDrawable checkedDrawable = new GradientDrawable(Orientation.TOP_BOTTOM, new int[] {primaryColour, darkenedColour});
		checkedDrawable.setCornerRadius(15);
		checkedDrawable.setStroke(2, BORDER_COLOR);
		
		GradientDrawable uncheckedDrawable = new GradientDrawable(Orientation.TOP_BOTTOM, new int[] {Color.LTGRAY, Color.GRAY});
		uncheckedDrawable.setCornerRadius(15);
		uncheckedDrawable.setStroke(2, BORDER_COLOR);
		
		
		// These answers come only from the checked state the layout starts with; if no toggle in a
		// group is checked, the field stays null until onToggle runs.
		if(m_YesToggleButton.isChecked()){
			m_EntrepeneursRelief = "Y";
			
			m_YesToggleButton.setTextColor(Color.WHITE);
			m_YesToggleButton.setBackgroundDrawable(checkedDrawable);
			m_NoToggleButton.setTextColor(Color.GRAY);
			m_NoToggleButton.setBackgroundDrawable(uncheckedDrawable);
		}
		
		if(m_NoToggleButton.isChecked()){
			m_EntrepeneursRelief = "N";			
			
			m_NoToggleButton.setTextColor(Color.WHITE);
			m_NoToggleButton.setBackgroundDrawable(checkedDrawable);
			m_YesToggleButton.setTextColor(Color.GRAY);
			m_YesToggleButton.setBackgroundDrawable(uncheckedDrawable);
		}

		if(m_RP_ToggleButton_YES.isChecked()){
			m_ResidentialProperty = "Y";
			
			m_RP_ToggleButton_YES.setTextColor(Color.WHITE);
			m_RP_ToggleButton_YES.setBackgroundDrawable(checkedDrawable);
			m_RP_ToggleButton_NO.setTextColor(Color.GRAY);
			m_RP_ToggleButton_NO.setBackgroundDrawable(uncheckedDrawable);
		}
			
		
		if(m_RP_ToggleButton_NO.isChecked()){
			m_ResidentialProperty = "N";			
			
			m_RP_ToggleButton_NO.setTextColor(Color.WHITE);
			m_RP_ToggleButton_NO.setBackgroundDrawable(checkedDrawable);
			m_RP_ToggleButton_YES.setTextColor(Color.GRAY);
			m_RP_ToggleButton_YES.setBackgroundDrawable(uncheckedDrawable);
		}
		
		
		// The Scottish pair ignores its starting state and always follows the stored preference,
		// so exactly one of the two is checked and m_isScottish is set.
		if(TaxAppDataManager.INSTANCE.isScottish()){
			m_SC_ToggleButton_YES.setChecked(true);
			m_SC_ToggleButton_NO.setChecked(false);
			
			m_isScottish = "true";			
			
			m_SC_ToggleButton_YES.setTextColor(Color.WHITE);
			m_SC_ToggleButton_YES.setBackgroundDrawable(checkedDrawable);
			m_SC_ToggleButton_NO.setTextColor(Color.GRAY);
			m_SC_ToggleButton_NO.setBackgroundDrawable(uncheckedDrawable);
		}
		else{
			m_SC_ToggleButton_YES.setChecked(false);
			m_SC_ToggleButton_NO.setChecked(true);
			
			m_isScottish = "false";		
			
			m_SC_ToggleButton_NO.setTextColor(Color.WHITE);
			m_SC_ToggleButton_NO.setBackgroundDrawable(checkedDrawable);
			m_SC_ToggleButton_YES.setTextColor(Color.GRAY);
			m_SC_ToggleButton_YES.setBackgroundDrawable(uncheckedDrawable);
		}
			

		mCalculateButton.setText(getString(R.string.calculate));
		
		mCalculateButton.setTextColor(Color.WHITE);
		mCalculateButton.setBackgroundDrawable(checkedDrawable);
		
		m_CalculateLayout.addView(mCalculateButton, params);
		m_CalculateLayout.setGravity(Gravity.CENTER);
			
		// Each click hides the keyboard, checks connectivity, checks that the needed toggles are
		// answered, and then sends one request for the current mode.
		mCalculateButton.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				String capitalGain;
				String capitalLosses;
				String otherIncome;
				String earnedIncome;
				
				hideSoftKeyboard();
				
				if(isConnectedToNetwork()){
				
					if(bIsIrish){
												
						// Euro mode needs only the relief and property answers; m_isScottish is
						// not checked or sent here.
						if(m_EntrepeneursRelief != null && m_ResidentialProperty != null){
							showLoadingScreen();
							
							// An empty field falls back to its hint text, so the request always
							// carries a value; with no input the server gets the hint strings.
							if(m_CapitalGainEditText.getText().length() == 0){
								capitalGain = m_CapitalGainEditText.getHint().toString();
							}
							else{
								capitalGain = m_CapitalGainEditText.getText().toString();
							}
							
							if(m_CapitalLossesEditText.getText().length() == 0){
								capitalLosses = m_CapitalLossesEditText.getHint().toString();
							}
							else{								
								capitalLosses = m_CapitalLossesEditText.getText().toString();
							}
							
							// The client id comes from the shared data manager and goes with every
							// request.
							int mCID = TaxAppDataManager.INSTANCE.getClientID();
							TaxAppsRequests.getIreCGTCalc(mCID, capitalGain, capitalLosses, m_EntrepeneursRelief, m_ResidentialProperty,
									new HTTPRequest.HTTPRequestListener() {
								
										@Override
										public void onRequestSucceeded(String responses) {
											String netCapitalGain;
											String cgtPayable;	
											
											// The reply string is converted to bytes with the
											// platform default charset, and the two results are
											// read by dotted path under the IreCGTCalc element.
											m_CapitalGainsTax = new XMLDictionary(new ByteArrayInputStream(responses.getBytes()));
											netCapitalGain = (String)m_CapitalGainsTax.getObjectAtPath("IreCGTCalc.IreNetGain");
											cgtPayable = (String)m_CapitalGainsTax.getObjectAtPath("IreCGTCalc.IreCGTPayable");
											
											// Each result shows as the currency symbol followed by
											// the server's text unchanged; no number formatting
											// happens on the device.
											m_NetChargeableGainsTextView.setText(getString(mCurrencySymbol) + netCapitalGain);
											m_CGTPayableTextView.setText(getString(mCurrencySymbol) + cgtPayable);
											
											hideLoadingScreen();
										}
										
										@Override
										public void onRequestFailed() {
											hideLoadingScreen();
										}
									});							
						}
						else{
							// The overlay was not shown on this path; the call just makes sure the
							// screen is enabled before the dialog appears.
							hideLoadingScreen();
							AlertDialog a = new AlertDialog.Builder(v.getContext())
							.setTitle("Error")
							.setMessage("Please ensure all Toggle Buttons have been selected")
							.setPositiveButton("Ok", null)
							.create();
							a.show();
						}
						
					}
					
					else{
						
						// Pound mode needs all three answers, and it also sends earned and other
						// income, each with the same fallback to its hint when empty.
						if(m_EntrepeneursRelief != null && m_ResidentialProperty != null && m_isScottish != null){
							showLoadingScreen();
							
							if(m_CapitalGainEditText.getText().length() == 0){
								capitalGain = m_CapitalGainEditText.getHint().toString();
							}
							else{
								capitalGain = m_CapitalGainEditText.getText().toString();
							}
							
							if(m_CapitalLossesEditText.getText().length() == 0){
								capitalLosses = m_CapitalLossesEditText.getHint().toString();
							}
							else{							
								capitalLosses = m_CapitalLossesEditText.getText().toString();
							}
							
							if(m_EarnedTaxableIncomeEditText.getText().length() == 0){
								earnedIncome = m_EarnedTaxableIncomeEditText.getHint().toString();
							}
							else{
								earnedIncome = m_EarnedTaxableIncomeEditText.getText().toString();
							}
							
							if(m_OtherTaxableIncomeEditText.getText().length() == 0){
								otherIncome = m_OtherTaxableIncomeEditText.getHint().toString();
							}
							else{								
								otherIncome = m_OtherTaxableIncomeEditText.getText().toString();
							}
													
							int mCID = TaxAppDataManager.INSTANCE.getClientID();
							TaxAppsRequests.getCapitalGainsTaxCalculatorResults(mCID, capitalGain, capitalLosses, m_EntrepeneursRelief,
									m_ResidentialProperty, otherIncome, m_isScottish, earnedIncome, new HTTPRequest.HTTPRequestListener() {
										
										@Override
										public void onRequestSucceeded(String responses) {
											String netChargeableGain;
											String cgtPayable;	
											
											// Same parsing as euro mode, but the values sit under
											// CGTCalc with NetGain and CGTPayable keys.
											m_CapitalGainsTax = new XMLDictionary(new ByteArrayInputStream(responses.getBytes()));
											netChargeableGain = (String)m_CapitalGainsTax.getObjectAtPath("CGTCalc.NetGain");
											cgtPayable = (String)m_CapitalGainsTax.getObjectAtPath("CGTCalc.CGTPayable");
											
											m_NetChargeableGainsTextView.setText(getString(mCurrencySymbol) + netChargeableGain);
											m_CGTPayableTextView.setText(getString(mCurrencySymbol) + cgtPayable);
											
											hideLoadingScreen();
										}
										
										@Override
										public void onRequestFailed() {
											hideLoadingScreen();
										}
									});							
						}
						else{
							hideLoadingScreen();
							AlertDialog a = new AlertDialog.Builder(v.getContext())
							.setTitle("Error")
							.setMessage("Please ensure all Toggle Buttons have been selected")
							.setPositiveButton("Ok", null)
							.create();
							a.show();
						}
					}
				
				}
				else{
					// Without an active connection, no request is made and the overlay is never
					// shown.
					UIHelper.initialiseDialog(CapitalGainsTaxCalculatorActivity.this, "Error", "No internet connection detected", "Ok", null).show();
				}
		
			}
		});
		
		m_BackButton.setOnClickListener(new CustomButton.OnClickListener(){
			public void onClick(View v){
				// FLAG_ACTIVITY_CLEAR_TOP finishes the activities above an existing
				// TabWidgetActivity instance in the task, and the extra asks it to open tab 2.
				Intent i = new Intent(v.getContext(), TabWidgetActivity.class);
				i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);	
				i.putExtra("activeTab", 2);
				startActivity(i);
			}
		});
	}
	
	/**
	 * Handles a tap on any of the six toggles. It checks the tapped view in its parent RadioGroup,
	 * which fires ToggleListener to uncheck the others, and then rebuilds the three answer strings
	 * from the checked states.
	 */
	public void onToggle(View v){
		GradientDrawable checkedDrawable = new GradientDrawable(Orientation.TOP_BOTTOM, new int[] {primaryColour, darkenedColour});
		checkedDrawable.setCornerRadius(15);
		checkedDrawable.setStroke(2, BORDER_COLOR);
		
		GradientDrawable uncheckedDrawable = new GradientDrawable(Orientation.TOP_BOTTOM, new int[] {Color.LTGRAY, Color.GRAY});
		uncheckedDrawable.setCornerRadius(15);
		uncheckedDrawable.setStroke(2, BORDER_COLOR);
		
		((RadioGroup)v.getParent()).check(v.getId());
		
		// The relief block runs first, so after a tap on residential property "yes" it sees both
		// relief buttons unchecked and sets null; the property block below then overwrites that
		// with "N".
		if(m_YesToggleButton.isChecked()){
			m_NoToggleButton.setChecked(false);
			m_EntrepeneursRelief = "Y";
		}
		
		else if(m_NoToggleButton.isChecked()){
			m_EntrepeneursRelief = "N";
		}
		else{
			m_EntrepeneursRelief = null;
		}
		
		
		// When neither Scottish toggle is checked, the field becomes null and pound-mode
		// calculation is refused until one is chosen.
		if(m_SC_ToggleButton_YES.isChecked()){
			m_SC_ToggleButton_NO.setChecked(false);
			m_isScottish = "true";
		}
		
		else if(m_SC_ToggleButton_NO.isChecked()){
			m_SC_ToggleButton_YES.setChecked(false);
			m_isScottish = "false";
		}
		else{
			m_isScottish = null;
		}
		
		// Residential property disables the relief choice and forces it to "N"
		if(m_RP_ToggleButton_YES.isChecked()){
			m_YesToggleButton.setEnabled(false);
			m_NoToggleButton.setEnabled(false);
			m_NoToggleButton.setChecked(false);
			
			m_YesToggleButton.setChecked(false);
			m_EntrepeneursRelief = "N";
			m_ResidentialProperty = "Y";
		}
		else if(m_RP_ToggleButton_NO.isChecked()){
			m_ResidentialProperty = "N";
			// This test must come before the buttons are re-enabled. A disabled No button shows
			// that property "yes" was just undone, so No is checked again and relief set to "N";
			// otherwise relief stays null from the block above.
			if(!m_NoToggleButton.isEnabled()){
				m_NoToggleButton.setChecked(true);
				m_EntrepeneursRelief = "N";
			}
			
			m_YesToggleButton.setEnabled(true);
			m_NoToggleButton.setEnabled(true);
			
			if(m_NoToggleButton.isChecked()){
				m_NoToggleButton.setChecked(true);
			}
		}
		
	}
	
	// Keeps only the selected toggle in a group checked
	static final OnCheckedChangeListener ToggleListener = 
	         new OnCheckedChangeListener() {
	 
	     @Override
	     public void onCheckedChanged(RadioGroup group, int checkedId) {
	         // Every child of the three groups must be a CustomToggleButton or the cast throws.
	         // For each child, checked is set true only when its id equals checkedId, so a
	         // checkedId of -1 unchecks them all.
	         for (int j = 0; j < group.getChildCount(); j++) {
	        	 CustomToggleButton view = (CustomToggleButton) group.getChildAt(j);
	             view.setChecked(view.getId() == checkedId);
	         }
	     }
	};
	
	/**
	 * Shows the overlay and calls UIHelper.enableDisableView with false on the background layout.
	 * Each request path must end in hideLoadingScreen, or the screen stays covered.
	 */
	private void showLoadingScreen(){
		m_LoadingScreen.setVisibility(View.VISIBLE);
		UIHelper.enableDisableView(m_Background, false);
	}
	
	/**
	 * Undoes showLoadingScreen. Both request callbacks call it, and so does the error-dialog path.
	 */
	private void hideLoadingScreen(){
		m_LoadingScreen.setVisibility(View.GONE);
		UIHelper.enableDisableView(m_Background, true);
	}
	
	/**
	 * Locks the screen to portrait on every resume, then makes sure the shared data manager is
	 * ready before this screen's requests use it.
	 */
	@Override
	public void onResume(){		
		super.onResume();		
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);		
		boolean isNull = (TaxAppDataManager.INSTANCE).runNullCheck();
		
		// When the null check reports missing data, the manager is initialised again from the
		// application context, which as an Application is a ContextWrapper.
		if(isNull){
			(TaxAppDataManager.INSTANCE).initialise((ContextWrapper)getApplicationContext());
		}
		
		// Starts a sync on each resume, passing the current connectivity and a null first
		// argument.
		TaxAppDataManager.INSTANCE.synchronize(null, isConnectedToNetwork());
	}
	
	private boolean isConnectedToNetwork(){
		
		final ConnectivityManager conMgr = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
		
		// getActiveNetworkInfo returns null when there is no default network, so that case counts
		// as offline just like a network that is not yet connected.
		if(conMgr.getActiveNetworkInfo() == null || !conMgr.getActiveNetworkInfo().isConnected()){
			return false;
		}
		else{
			return true;
		}
	}
	
	/**
	 * Asks the input method manager to hide the keyboard using the window tokens of the capital
	 * gain, capital losses and other income fields; it runs before each calculation.
	 */
	private void hideSoftKeyboard(){
		InputMethodManager imm = (InputMethodManager)getSystemService(
			    INPUT_METHOD_SERVICE);
		
		imm.hideSoftInputFromWindow(m_CapitalGainEditText.getApplicationWindowToken(), 0);
		imm.hideSoftInputFromWindow(m_CapitalLossesEditText.getApplicationWindowToken(), 0);
		imm.hideSoftInputFromWindow(m_OtherTaxableIncomeEditText.getApplicationWindowToken(), 0);
	}
	

}
