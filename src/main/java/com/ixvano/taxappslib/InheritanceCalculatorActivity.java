/*
 * Runs an inheritance tax or capital acquisitions calculator screen whose mode comes from the
 * "irish" intent extra. onCreate binds the layout widgets, shows the fields that mode needs, and
 * builds a calculate button in code. Clicking it checks connectivity, shows a loading overlay,
 * reads each field (falling back to its hint) and sends the values through TaxAppsRequests. The
 * listener parses the XML reply with XMLDictionary, writes net estate and liability, and hides the
 * overlay. onResume re-initialises TaxAppDataManager when needed and synchronizes it.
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
import com.ixvano.taxappslib.widgets.CustomButton;
import com.ixvano.taxappslib.xmlparser.XMLDictionary;

import httptools.HTTPRequest;

import java.io.ByteArrayInputStream;

import uihelpers.UIHelper;

/**
 * Widget references and the mode flag are set once in onCreate and then read later by the click
 * handler and the request listeners.
 */
public class InheritanceCalculatorActivity extends Activity
{
	private Display display;
	/**
	 * Screen size in pixels, read in onCreate from the default display.
	 */
	int width, height;
	/**
	 * The overlay is shown while a request is in flight, and m_Background is the container
	 * disabled during that time.
	 */
	private RelativeLayout m_LoadingScreen;
	private RelativeLayout m_Background;
	
	private Spinner m_RelationshipSpinner;
	private LinearLayout m_CalculateLayout;
	private RelativeLayout m_LifeAssuranceLayout, m_SumPaidByAquirerLayout, m_RelationshipToDisponerLayout, m_ValueOfGiftsLayout;
	private FrameLayout m_SumFromEstateLayout, m_CharitableBequstsLayout, m_TopBar;
	private EditText m_PropertyEditText, m_LifeAssuranceEditText, m_CashAndSavingsEditText, m_InvestmentsEditText, m_OtherAssetsEditText, m_MortgagesLoansEditText, m_OtherLiabilitiesEditText, m_OtherPropertyEditText, m_SumFromEstateEditText, m_SumPaidByAquirerEditText, m_ValueOfLifetimeGiftsEditText;
	private TextView m_NetEstateTextView, m_IHTLiabilityTextView, m_IhtCatLiabilityTextView, m_TitleTextView, m_PropertyDescTextView, m_PropertyCurrencySymbolTextView, m_LifeAssuranceCurrencySymbolTextView, m_CashAndSavingsCurrencySymbolTextView, m_InvestmentsCurrencySymbolTextView, m_OtherAssetsCurrencySymbolTextView, m_MortgagesLoansCurrencySymbolTextView, m_OtherLiabilitiesCurrencySymbolTextView;
	private CustomButton m_BackButton;
	/**
	 * Set once in onCreate. It selects the visible fields, the currency, the title, the request to
	 * send and the XML paths read from the reply.
	 */
	private boolean bIsIrish = false;
	/**
	 * Holds a string resource id, not text. It is resolved with getString both for the symbol
	 * labels and for the prefix on each result.
	 */
	private int mCurrencySymbol;
	/**
	 * The most recently parsed reply, replaced on every successful request of either kind.
	 */
	private XMLDictionary m_Inheritance;
	/**
	 * Opaque dark grey ARGB colour used for the 2 px stroke around the calculate button.
	 */
	private int BORDER_COLOR = 0xFF4A4A4A;
	
	/**
	 * setContentView must run before the findViewById calls, which return null otherwise. All
	 * widget fields are assigned here before any listener can read them.
	 */
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.inheritancecalculatorlayout);
		
		// Get references for widgets
		m_CalculateLayout = (LinearLayout) findViewById(R.id.calculateButtonLayout);
		m_TopBar = (FrameLayout) findViewById(R.id.topBar);
		m_Background = (RelativeLayout) findViewById(R.id.background);
		m_LoadingScreen = (RelativeLayout) findViewById(R.id.blackFade);
		
		m_PropertyEditText = (EditText) findViewById(R.id.propertyEditText);
		m_LifeAssuranceEditText = (EditText) findViewById(R.id.lifeAssuranceEditText);
		m_CashAndSavingsEditText = (EditText) findViewById(R.id.cashAndSavingsEditText);
		m_InvestmentsEditText = (EditText) findViewById(R.id.investmentsEditText);
		m_OtherAssetsEditText = (EditText) findViewById(R.id.otherAssetsEditText);
		m_MortgagesLoansEditText = (EditText) findViewById(R.id.mortgagesLoansEditText);
		m_OtherLiabilitiesEditText = (EditText) findViewById(R.id.otherLiabilitiesEditText);
		m_OtherPropertyEditText = (EditText) findViewById(R.id.otherPropertyEditText);
		m_SumFromEstateEditText = (EditText) findViewById(R.id.sumFromEstateEditText);
		m_NetEstateTextView = (TextView) findViewById(R.id.netEstateTextView);
		m_IHTLiabilityTextView = (TextView) findViewById(R.id.ihtLiabilityTextView);
		m_BackButton = (CustomButton) findViewById(R.id.backButton);
		m_RelationshipSpinner = (Spinner) findViewById(R.id.relationshipSpinner);
		m_PropertyCurrencySymbolTextView = (TextView) findViewById(R.id.propertyCurrencySymbolTextView);
		m_LifeAssuranceCurrencySymbolTextView = (TextView) findViewById(R.id.lifeAssuranceCurrencySymbolTextView);
		m_CashAndSavingsCurrencySymbolTextView = (TextView) findViewById(R.id.cashAndSavingsCurrencySymbolTextView);
		m_InvestmentsCurrencySymbolTextView = (TextView) findViewById(R.id.investmentsCurrencySymbolTextView);
		m_OtherAssetsCurrencySymbolTextView = (TextView) findViewById(R.id.otherAssetsCurrencySymbolTextView);
		m_MortgagesLoansCurrencySymbolTextView = (TextView) findViewById(R.id.mortgagesLoansCurrencySymbolTextView);
		m_OtherLiabilitiesCurrencySymbolTextView = (TextView) findViewById(R.id.otherLiabilitiesCurrencySymbolTextView);
		m_PropertyDescTextView = (TextView) findViewById(R.id.propertyDescTextView);
		m_SumPaidByAquirerEditText = (EditText) findViewById(R.id.sumPaidByAquirerEditText);
		m_SumPaidByAquirerLayout = (RelativeLayout) findViewById(R.id.sumPaidByAquirerLayout);
		
		m_LifeAssuranceLayout = (RelativeLayout) findViewById(R.id.lifeAssuranceLayout);
		
		m_RelationshipToDisponerLayout = (RelativeLayout) findViewById(R.id.relationshipToDisponerLayout);
		m_ValueOfGiftsLayout = (RelativeLayout) findViewById(R.id.valueOfLifetimeGiftsLayout);
		m_CharitableBequstsLayout = (FrameLayout) findViewById(R.id.charitableBequstsLayout);
		m_SumFromEstateLayout = (FrameLayout) findViewById(R.id.sumFromEstateLayout);
		m_IhtCatLiabilityTextView = (TextView) findViewById(R.id.ihtCatLiabilityTextView);
		m_ValueOfLifetimeGiftsEditText = (EditText) findViewById(R.id.valueOfLifetimeGiftsEditText);
		m_TitleTextView = (TextView) findViewById(R.id.textView1);
		
		// Both colours are looked up by the same page key and reused for the top bar gradient and
		// the calculate button.
		int primaryColour = TaxAppDataManager.INSTANCE.getColourForPage("inheritanceCalculator_color");
		int darkenedColour = TaxAppDataManager.INSTANCE.getDarkenedColourForPage("inheritanceCalculator_color");
		
		// Clearing the background drops whatever drawable the layout gave the back button.
		m_BackButton.setBackgroundDrawable(null);
		
		// Setup calculate button
		CustomButton mCalculateButton = new CustomButton(this);
		// The calculate button is created in code rather than taken from the layout, and is added
		// to m_CalculateLayout further down.
		mCalculateButton.setPrimaryColour(primaryColour);
		mCalculateButton.setDarkenedColour(darkenedColour);
		
		// Determine whether the irish or english version is required
		if (getIntent().getBooleanExtra("irish", false) == false)
		{
			//Set it to english
			bIsIrish = false;
		}
		else
		{
			//Set it to irish
			if (TaxAppDataManager.INSTANCE.isIrish() || getIntent().getBooleanExtra("irish", false) == true)
			{
				// An absent or false extra gives the English form. When the extra is true, the
				// inner condition is true whatever isIrish() returns, so bIsIrish always ends up
				// equal to the extra.
				bIsIrish = true;
			}
		}
			
		// The Irish form shows relationship, sum paid by acquirer, property description and
		// lifetime gifts, and hides life assurance, charitable bequests and sum from estate. The
		// English form reverses each of these. The click handler reads the fields matching the
		// same flag.
		if (bIsIrish)
		{
			mCurrencySymbol = R.string.euro;
			m_RelationshipToDisponerLayout.setVisibility(View.VISIBLE);
			m_LifeAssuranceLayout.setVisibility(View.GONE);
			m_SumPaidByAquirerLayout.setVisibility(View.VISIBLE);
			m_CharitableBequstsLayout.setVisibility(View.GONE);
			m_SumFromEstateLayout.setVisibility(View.GONE);
			m_PropertyDescTextView.setVisibility(View.VISIBLE);
			m_IhtCatLiabilityTextView.setText(getString(R.string.catLiability));
			m_ValueOfGiftsLayout.setVisibility(View.VISIBLE);
			m_TitleTextView.setText(getString(R.string.captialAquisitions));
		}
		else
		{
			mCurrencySymbol = R.string.pound;
			m_RelationshipToDisponerLayout.setVisibility(View.GONE);
			m_LifeAssuranceLayout.setVisibility(View.VISIBLE);
			m_SumPaidByAquirerLayout.setVisibility(View.GONE);
			m_CharitableBequstsLayout.setVisibility(View.VISIBLE);
			m_SumFromEstateLayout.setVisibility(View.VISIBLE);
			m_PropertyDescTextView.setVisibility(View.GONE);
			m_IhtCatLiabilityTextView.setText(getString(R.string.ihtLiability));
			m_ValueOfGiftsLayout.setVisibility(View.GONE);
			m_TitleTextView.setText(getString(R.string.inheritanceTax));
		}
	
		// Every currency label gets the same symbol, chosen by the mode above.
		m_PropertyCurrencySymbolTextView.setText(getString(mCurrencySymbol));
		m_LifeAssuranceCurrencySymbolTextView.setText(getString(mCurrencySymbol));
		m_CashAndSavingsCurrencySymbolTextView.setText(getString(mCurrencySymbol));
		m_InvestmentsCurrencySymbolTextView.setText(getString(mCurrencySymbol));
		m_OtherAssetsCurrencySymbolTextView.setText(getString(mCurrencySymbol));
		m_MortgagesLoansCurrencySymbolTextView.setText(getString(mCurrencySymbol));
		m_OtherLiabilitiesCurrencySymbolTextView.setText(getString(mCurrencySymbol));
		
		// getWidth and getHeight give the raw display size in pixels.
		display = getWindowManager().getDefaultDisplay();
		width = display.getWidth();
		height = display.getHeight();
		
		// Keep the soft keyboard hidden when the activity is opened
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		
		// Set the background colour of the top bar to the corresponding colour for the page
		GradientDrawable layoutDrawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[] {primaryColour, darkenedColour});
		// The top bar gets a vertical gradient from the page colour down to its darkened shade.
		m_TopBar.setBackgroundDrawable(layoutDrawable);
		
		new ViewGroup.LayoutParams( (int) (width * .75), (int) (height * .0875)) ;
					
		// The button uses the same gradient as the top bar, plus 15 px rounded corners and the
		// grey border.
		GradientDrawable checkedDrawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[] {primaryColour, darkenedColour});
		checkedDrawable.setCornerRadius(15);
		checkedDrawable.setStroke(2, BORDER_COLOR);
		
		mCalculateButton.setText(getString(R.string.calculate));
		mCalculateButton.setTextColor(Color.WHITE);
		mCalculateButton.setBackgroundDrawable(checkedDrawable);

		// The button is placed inside the layout's container and centred by its gravity.
		m_CalculateLayout.addView(mCalculateButton);
		m_CalculateLayout.setGravity(Gravity.CENTER);
		
		mCalculateButton.setOnClickListener(
	   		new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The keyboard is hidden before anything else, so the overlay and results are
					// not covered.
					hideSoftKeyboard();
					
					// With no active connection, only the error dialog appears. The overlay is
					// never shown in that case, so there is nothing to hide.
					if (isConnectedToNetwork())
					{
						if (bIsIrish)
						{
							// Both callbacks below hide the overlay and re-enable the background.
							// If neither callback runs, the screen stays disabled.
							showLoadingScreen();
							
							int mCID = TaxAppDataManager.INSTANCE.getClientID();
							// Every value is sent as a string. A field left empty sends its hint
							// text instead, so a blank field with a hint of 0 sends "0".
							String mProperty = "", mCashAndSavings = "", mInvestments = "", mOtherAssets = "", mMortgagesLoans = "", mOtherLiabilities = "", mRelationship = "", mSumPaidByAquirer = "", mValueOfLifetimeGifts = "";
							
							// getHint().toString() is called on any empty field, so each field
							// read here needs a hint set in the layout.
							if (m_PropertyEditText.getText().length() == 0)
							{
								mProperty = m_PropertyEditText.getHint().toString();
							}
							else
							{
								mProperty = m_PropertyEditText.getText().toString();
							}
							
							if (m_CashAndSavingsEditText.getText().length() == 0)
							{
								mCashAndSavings = m_CashAndSavingsEditText.getHint().toString();
							}
							else
							{
								mCashAndSavings = m_CashAndSavingsEditText.getText().toString();
							}
							
							if (m_InvestmentsEditText.getText().length() == 0)
							{
								mInvestments = m_InvestmentsEditText.getHint().toString();
							}
							else
							{
								mInvestments = m_InvestmentsEditText.getText().toString();
							}
							
							if (m_OtherAssetsEditText.getText().length() == 0)
							{
								mOtherAssets = m_OtherAssetsEditText.getHint().toString();
							}
							else
							{
								mOtherAssets = m_OtherAssetsEditText.getText().toString();
							}
							
							if (m_MortgagesLoansEditText.getText().length() == 0)
							{
								mMortgagesLoans = m_MortgagesLoansEditText.getHint().toString();
							}
							else
							{
								mMortgagesLoans = m_MortgagesLoansEditText.getText().toString();
							}
							
							if (m_OtherLiabilitiesEditText.getText().length() == 0)
							{
								mOtherLiabilities = m_OtherLiabilitiesEditText.getHint().toString();
							}
							else
							{
								mOtherLiabilities = m_OtherLiabilitiesEditText.getText().toString();
							}
							
							if (m_OtherPropertyEditText.getText().length() == 0)
							{
								m_OtherPropertyEditText.getHint().toString();
							}
							else
							{
								m_OtherPropertyEditText.getText().toString();
							}
							
							if (m_SumPaidByAquirerEditText.getText().length() == 0)
							{
								mSumPaidByAquirer = m_SumPaidByAquirerEditText.getHint().toString();
							}
							else
							{
								mSumPaidByAquirer = m_SumPaidByAquirerEditText.getText().toString();
							}
							
							if (m_ValueOfLifetimeGiftsEditText.getText().length() == 0)
							{
								mValueOfLifetimeGifts = m_ValueOfLifetimeGiftsEditText.getHint().toString();
							}
							else
							{
								mValueOfLifetimeGifts = m_ValueOfLifetimeGiftsEditText.getText().toString();
							}
								
							// Positions 0 to 3 follow the order of relationshipArray and map to
							// the letter codes sent to the server. Any other position, including
							// -1 when nothing is selected, falls back to "S" like position 0.
							switch (m_RelationshipSpinner.getSelectedItemPosition())
							{
								case 0:
								{
									mRelationship = "S";
								}
								break;
								
								case 1:
								{
									mRelationship = "A";
								}
								break;
								
								case 2:
								{
									mRelationship = "B";
								}
								break;
								
								case 3:
								{
									mRelationship = "C";
								}
								break;
								
								default:
								{
									mRelationship = "S";
								}
								break;
							}
							
							// The argument order must match getCapitalAquisitions. Relationship
							// comes after sum paid by acquirer and before lifetime gifts.
							TaxAppsRequests.getCapitalAquisitions(mCID, mProperty, mCashAndSavings, mInvestments, mOtherAssets, mMortgagesLoans, mOtherLiabilities, mSumPaidByAquirer, mRelationship, mValueOfLifetimeGifts, new HTTPRequest.HTTPRequestListener(){
								@Override
					  			public void onRequestSucceeded(String responses)
					  			{
					  				// The reply string is turned into bytes with the platform
					  				// default charset and parsed. The dotted paths name the root
					  				// element and then the child, and the Irish reply's root is
					  				// IreIHTCalc.
					  				m_Inheritance = new XMLDictionary(new ByteArrayInputStream(responses.getBytes())); 
									String mIHTLiability = (String) m_Inheritance.getObjectAtPath("IreIHTCalc.IreIHTLiability");
									String mNetEstate = (String) m_Inheritance.getObjectAtPath("IreIHTCalc.IreNetEstate");
									
									// Each result is the currency symbol followed by the raw
									// server value, with no formatting applied.
									m_NetEstateTextView.setText(getString(mCurrencySymbol) + mNetEstate);
									m_IHTLiabilityTextView.setText(getString(mCurrencySymbol) + mIHTLiability);
									
									hideLoadingScreen();
					  			}
					  			
					  			@Override
					  			public void onRequestFailed()
					  			{
									// On failure the overlay is hidden and the previous results
									// stay on screen unchanged.
									hideLoadingScreen();
					  			}
							});
							
						}
						else
						{
							// This branch follows the same pattern but reads life assurance, sum
							// from estate and other property, and sends no relationship code.
							showLoadingScreen();
							
							int mCID;
							String mProperty = "", mLifeAssurance = "", mCashAndSavings = "", mInvestments = "", mOtherAssets = "", mMortgagesLoans = "", mOtherLiabilities = "", mSumFromEstate = "", mOtherProperties = "";

							// The client id is taken from TaxAppDataManager at click time, not in
							// onCreate.
							mCID = TaxAppDataManager.INSTANCE.getClientID();
							
							if (m_PropertyEditText.getText().length() == 0)
							{
								mProperty = m_PropertyEditText.getHint().toString();
							}
							else
							{
								mProperty = m_PropertyEditText.getText().toString();
					        }

							if (m_LifeAssuranceEditText.getText().length() == 0)
							{
								mLifeAssurance = m_LifeAssuranceEditText.getHint().toString();
					        }
							else
							{
								mLifeAssurance = m_LifeAssuranceEditText.getText().toString();
					        }
							
							if (m_CashAndSavingsEditText.getText().length() == 0)
							{
								mCashAndSavings = m_CashAndSavingsEditText.getHint().toString();
					        }
							else
							{
								mCashAndSavings = m_CashAndSavingsEditText.getText().toString();
					        }
							
							if (m_InvestmentsEditText.getText().length() == 0)
							{
								mInvestments = m_InvestmentsEditText.getHint().toString();
					        }
							else
							{
								mInvestments = m_InvestmentsEditText.getText().toString();
							}
							
							if (m_OtherAssetsEditText.getText().length() == 0)
							{
								mOtherAssets = m_OtherAssetsEditText.getHint().toString();
					        }
							else
							{
								mOtherAssets = m_OtherAssetsEditText.getText().toString();
					        }
							
							if (m_MortgagesLoansEditText.getText().length() == 0)
							{
								mMortgagesLoans = m_MortgagesLoansEditText.getHint().toString();
					        }
							else
							{
								mMortgagesLoans = m_MortgagesLoansEditText.getText().toString();
					        }
							
							if (m_OtherLiabilitiesEditText.getText().length() == 0)
							{
								mOtherLiabilities = m_OtherLiabilitiesEditText.getHint().toString();
					        }
							else
							{
								mOtherLiabilities = m_OtherLiabilitiesEditText.getText().toString();
							}
							
							if (m_SumFromEstateEditText.getText().length() == 0) 
							{
								mSumFromEstate = m_SumFromEstateEditText.getHint().toString();
							}
							else
							{
								mSumFromEstate = m_SumFromEstateEditText.getText().toString();
							}

							if (m_OtherPropertyEditText.getText().length() == 0)
							{
								mOtherProperties = m_OtherPropertyEditText.getHint().toString();
							}
							else
							{
								mOtherProperties = m_OtherPropertyEditText.getText().toString();
							}
							
							// The English request has its own argument order, ending with sum from
							// estate and then other property.
							TaxAppsRequests.getInheritanceCalculatorResults(mCID, mProperty, mLifeAssurance, mCashAndSavings, mInvestments, mOtherAssets, mMortgagesLoans, mOtherLiabilities, mSumFromEstate, mOtherProperties, new HTTPRequest.HTTPRequestListener(){
								@Override
					  			public void onRequestSucceeded(String responses)
					  			{
					  				m_Inheritance = new XMLDictionary(new ByteArrayInputStream(responses.getBytes())); 
									// The English reply is read under the IHTCalc root, not the
									// Irish IreIHTCalc root.
									String mIHTLiability = (String) m_Inheritance.getObjectAtPath("IHTCalc.IHTLiability");
									String mNetEstate = (String) m_Inheritance.getObjectAtPath("IHTCalc.NetEstate");
									
									m_NetEstateTextView.setText(getString(mCurrencySymbol) + mNetEstate);
									m_IHTLiabilityTextView.setText(getString(mCurrencySymbol) + mIHTLiability);
									
									hideLoadingScreen();
					  			}
					  			
					  			@Override
					  			public void onRequestFailed()
					  			{
									hideLoadingScreen();
					  			}
							});
						}
					}
					else
					{
						// The dialog is built by UIHelper from a title, a message and a button
						// label. A null listener is passed for the button.
						UIHelper.initialiseDialog(InheritanceCalculatorActivity.this, "Error", "No internet connection detected", "Ok", null).show();
					}
				}
			}
	    );
		
		// Back button functionality
	 	m_BackButton.setOnClickListener(new View.OnClickListener() {
			  
	  		// FLAG_ACTIVITY_CLEAR_TOP finishes any activities above an existing TabWidgetActivity
	  		// in the task, including this one, and brings it forward. The activeTab extra selects
	  		// tab 2.
	  		public void onClick(View v) {
	  			Intent i = new Intent(v.getContext(), TabWidgetActivity.class);
	  			i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	  		 
	  			i.putExtra("activeTab", 2);
	  			startActivity(i);
	  		}

	   });
	 	
	 	// The closed spinner shows black 16 sp text, and each dropdown row shows black text with
	 	// 10 px padding. The casts require the my_spinner_style layout root to be a TextView.
	 	ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.my_spinner_style, getResources().getStringArray(R.array.relationshipArray))
	    {
	        public View getView(int position, View convertView, ViewGroup parent) {
	       	 	View v = super.getView(position, convertView, parent);
	       	 	((TextView) v).setTextSize(16);
	       	 	((TextView) v).setTextColor(getResources().getColorStateList(android.R.color.black));
	       	 	return v;
	        }

	        public View getDropDownView(int position, View convertView, ViewGroup parent) {
	        	View v = super.getDropDownView(position, convertView, parent);
	        	((TextView) v).setTextColor(getResources().getColorStateList(android.R.color.black));
	        	v.setPadding(10,10,10,10);
	        	return v;
	        }
	    };
	 	
	 	m_RelationshipSpinner.setAdapter(adapter);
	}
	
	/**
	 * Disabling the background through UIHelper keeps the fields and the calculate button from
	 * taking input during a request. Each call should be matched by a hideLoadingScreen.
	 */
	private void showLoadingScreen()
	{
		m_LoadingScreen.setVisibility(View.VISIBLE);
		UIHelper.enableDisableView(m_Background, false);
	}

	/**
	 * This reverses showLoadingScreen and is called from both request callbacks.
	 */
	private void hideLoadingScreen()
	{
		m_LoadingScreen.setVisibility(View.GONE);
		UIHelper.enableDisableView(m_Background, true);
	}
	
	/**
	 * Portrait is requested on every resume. The data manager is rebuilt from the application
	 * context when runNullCheck reports true, and is then synchronized with the current
	 * connectivity state.
	 */
	public void onResume()
	{
		super.onResume();
		
		setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT); // Sets the orientation to portrait.
		
		boolean isNull = TaxAppDataManager.INSTANCE.runNullCheck();
		
		if(isNull)
		{
			// The application context is an Application, which extends ContextWrapper, so the cast
			// holds.
			TaxAppDataManager.INSTANCE.initialise((ContextWrapper)getApplicationContext());
		}
		
		TaxAppDataManager.INSTANCE.synchronize(null, this.isConnectedToNetwork());
	}
	
	/**
	 * getActiveNetworkInfo returns null when there is no default network, and that case gives
	 * false here just as an unconnected network does.
	 */
	private boolean isConnectedToNetwork() 
	{
	    ConnectivityManager connManager = (ConnectivityManager) this.getSystemService(Context.CONNECTIVITY_SERVICE);
	    NetworkInfo info = connManager.getActiveNetworkInfo();
	    if(info != null && info.isConnected())
	    {
	    	return true;
	    }
	    else
	    {
	    	return false;
	    }
	}
	
	/**
	 * Each call passes the application window token of a field, so all of them target the window
	 * this activity's fields share.
	 */
	private void hideSoftKeyboard()
	{
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(m_PropertyEditText.getApplicationWindowToken(), 0);
		imm.hideSoftInputFromWindow(m_LifeAssuranceEditText.getApplicationWindowToken(), 0);
		imm.hideSoftInputFromWindow(m_CashAndSavingsEditText.getApplicationWindowToken(), 0);
		imm.hideSoftInputFromWindow(m_InvestmentsEditText.getApplicationWindowToken(), 0);
		imm.hideSoftInputFromWindow(m_OtherAssetsEditText.getApplicationWindowToken(), 0);
		imm.hideSoftInputFromWindow(m_MortgagesLoansEditText.getApplicationWindowToken(), 0);
		imm.hideSoftInputFromWindow(m_OtherLiabilitiesEditText.getApplicationWindowToken(), 0);
		imm.hideSoftInputFromWindow(m_SumFromEstateEditText.getApplicationWindowToken(), 0);
	}
	
}
