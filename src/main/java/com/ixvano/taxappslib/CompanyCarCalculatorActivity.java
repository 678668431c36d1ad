/*
 * Collects company-car figures from four text fields and three toggle groups, sends them in a
 * remote calculation request and shows the four pound amounts parsed from the XML reply. onCreate
 * binds the views, colours the buttons from the data manager's page colour, records which toggles
 * start checked and wires the calculate and back buttons. onToggle, which receives the tapped
 * toggle view, keeps the three selection strings in step with the groups, and the calculate
 * handler reads those strings. A request is sent only with a network connection and all three
 * selections, and the loading overlay it raises is hidden again by either reply callback. onResume
 * locks portrait, initialises the data manager if its null check reports missing data and starts a
 * sync.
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
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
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

public class CompanyCarCalculatorActivity extends Activity
{	
	/**
	 * Shared by all three radio groups: on a check change it walks every child and checks only the
	 * one whose id matches, so each group shows a single selected toggle. Every child of a group
	 * using it must be a CustomToggleButton or the cast throws. It is static and holds no
	 * reference to the activity.
	 */
	static final RadioGroup.OnCheckedChangeListener ToggleListener = new RadioGroup.OnCheckedChangeListener()
	{		
		@Override
		public void onCheckedChanged(RadioGroup radioGroup, int checkedId)
		{		
			for (int j = 0; j < radioGroup.getChildCount(); j++) 
			{
				CustomToggleButton view = (CustomToggleButton) radioGroup.getChildAt(j);
				view.setChecked(view.getId() == checkedId);
			}
		}
	};
	
	
	/*
	 * Class Data
	 * ----------
	 */
	
	//Toggle selections
	private String m_FuelType = null;
	/**
	 * Holds "true" or "false" from the yes/no group, and null until one is picked. Like m_FuelType
	 * ("D" or "P"), it is sent as a plain string, and a null in any of the three selections blocks
	 * the calculation.
	 */
	private String m_FuelPaidByEmployer = null;
	/**
	 * Holds "20", "40" or "50" from the rate group, or null when none is checked.
	 */
	private String m_RateOfTax = null;
	
	
	/**
	 * Replaced by a fresh parse of each successful reply and read only inside that callback.
	 */
	XMLDictionary m_CompanyCar;
	
	/**
	 * Opaque dark grey ARGB value used for the 2-pixel stroke on both toggle drawables.
	 */
	private int BORDER_COLOR = 0xff4a4a4a;
	
	//For scaling of images and layout
	Display display;
	/**
	 * Pixel size of the default display, read once in onCreate; only the calculate button's size
	 * is derived from them.
	 */
	int width;
	int height;
		
	
	
	/*
	 * Activity Lifecycle
	 * ------------------
	 */
	
	/* Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
	    super.onCreate(savedInstanceState);
	    
	    setContentView(R.layout.companycarcalculator);
	    
	    // Every lookup must follow setContentView, or findViewById finds no views for these ids.
	    m_TopBar = (FrameLayout) findViewById(R.id.frameLayout1);
	    m_CalculateLayout = (LinearLayout) findViewById(R.id.calculateButtonLayout);
	    m_LoadingScreen = (RelativeLayout) findViewById(R.id.blackFade);
	    m_Background = (RelativeLayout) findViewById(R.id.background);
	    
	    m_BackButton = (CustomButton) findViewById(R.id.backButton);
	    
	    m_CarListPriceEditText = (EditText) findViewById(R.id.carListPriceEditText);
	    m_EmployeeContributionPurchaseEditText = (EditText) findViewById(R.id.employeeContributionPurchaseEditText);
	    m_Co2EmissionEditText = (EditText) findViewById(R.id.co2EditText);
	    m_EmployeeContributionUseEditText = (EditText) findViewById(R.id.employeeContributionUseEditText);    
	    
	    m_DieselToggleButton = (CustomToggleButton) findViewById(R.id.fuelDieselButton);
	    m_OtherToggleButton = (CustomToggleButton) findViewById(R.id.fuelOtherButton);
	    m_FuelPaidYesToggleButton = (CustomToggleButton) findViewById(R.id.yesButton);
	    m_FuelPaidNoToggleButton =(CustomToggleButton)  findViewById(R.id.noButton);
	    m_20PercentToggleButton = (CustomToggleButton) findViewById(R.id.twentyPercentButton);
	    m_40PercentToggleButton = (CustomToggleButton) findViewById(R.id.fortyPercentButton);
	    m_50PercentToggleButton = (CustomToggleButton) findViewById(R.id.fiftyPercentButton);
	    
	    m_CarBenefit = (TextView) findViewById(R.id.carBenefitTextView);
	    m_FuelBenefit = (TextView) findViewById(R.id.fuelBenefitTextView);
	    m_TaxPayable = (TextView) findViewById(R.id.taxPayableTextView);
	    m_ClassAPayable = (TextView) findViewById(R.id.classAPayableTextView);
	    
	    // The three groups hold fuel type, who pays for fuel and tax rate, and each uses the
	    // shared static listener.
	    RadioGroup toggleGroup1 = (RadioGroup) findViewById(R.id.toggleGroup1);
	    toggleGroup1.setOnCheckedChangeListener(ToggleListener);
	    
	    RadioGroup toggleGroup2 = (RadioGroup) findViewById(R.id.toggleGroup2);
	    toggleGroup2.setOnCheckedChangeListener(ToggleListener);
	    
	    RadioGroup toggleGroup3 = (RadioGroup) findViewById(R.id.toggleGroup3);
	    toggleGroup3.setOnCheckedChangeListener(ToggleListener);
	    
	    //Custom elements
	    CustomButton mCalculateButton = new CustomButton(CompanyCarCalculatorActivity.this);
	    // Both shades come from the data manager under this page's colour key and feed the
	    // calculate button, every toggle and the top-bar gradient.
	    int primaryColour = TaxAppDataManager.INSTANCE.getColourForPage("companyCarCalculator_color");    
	    int darkenedColour = TaxAppDataManager.INSTANCE.getDarkenedColourForPage("companyCarCalculator_color");
	    mCalculateButton.setPrimaryColour(primaryColour);
	    mCalculateButton.setDarkenedColour(darkenedColour);
	    
	    m_DieselToggleButton.setPrimaryColour(primaryColour);
	    m_DieselToggleButton.setDarkenedColour(darkenedColour);
	    
	    m_OtherToggleButton.setPrimaryColour(primaryColour);
	    m_OtherToggleButton.setDarkenedColour(darkenedColour);
	    
	    m_FuelPaidYesToggleButton.setPrimaryColour(primaryColour);
	    m_FuelPaidYesToggleButton.setDarkenedColour(darkenedColour);
	    
	    m_FuelPaidNoToggleButton.setPrimaryColour(primaryColour);
	    m_FuelPaidNoToggleButton.setDarkenedColour(darkenedColour);
	    
	    m_20PercentToggleButton.setPrimaryColour(primaryColour);
	    m_20PercentToggleButton.setDarkenedColour(darkenedColour);
	    
	    m_40PercentToggleButton.setPrimaryColour(primaryColour);
	    m_40PercentToggleButton.setDarkenedColour(darkenedColour);
	    
	    m_50PercentToggleButton.setPrimaryColour(primaryColour);
	    m_50PercentToggleButton.setDarkenedColour(darkenedColour);
	    
	    //Remove the default gradient.
	  	m_BackButton.setBackgroundDrawable(null);
		    
	    //Screen resolution.
	  	display = getWindowManager().getDefaultDisplay();
	  	width = display.getWidth();
	  	height = display.getHeight();  	
	  	
	  	//Keep the keyboard hidden when the screen opens
	  	getWindow().setSoftInputMode( WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN );
	  		    
	  	// Top-to-bottom gradient from the page colour to its darker shade.
	  	GradientDrawable layoutDrawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[] {primaryColour, darkenedColour});    
	  	m_TopBar.setBackgroundDrawable(layoutDrawable);
	  	
		// The button is 75% of the screen width and 8.75% of its height; for a 480x800 display
		// that gives 360 by 70 pixels.
		ViewGroup.LayoutParams calculateButtonParams = new ViewGroup.LayoutParams((int) (width * 0.75), (int) (height * 0.0875));
			
		// The same drawable instance also becomes the calculate button's background, so that
		// button and any toggle that starts selected share it.
		GradientDrawable selectedToggleDrawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[] {primaryColour, darkenedColour});
		selectedToggleDrawable.setCornerRadius(15);
		selectedToggleDrawable.setStroke(2, BORDER_COLOR);
		
		GradientDrawable unselectedToggleDrawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[] {Color.LTGRAY, Color.GRAY});
		unselectedToggleDrawable.setCornerRadius(15);
		unselectedToggleDrawable.setStroke(2, BORDER_COLOR);
		
		// Seeds the selection strings from the layout's initial checked state, because onToggle
		// runs only after a tap. Only the diesel, yes and 20% toggles are tested here; if none of
		// them is checked, its string stays null until onToggle runs.
		if(m_DieselToggleButton.isChecked())
		{
			this.m_FuelType = "D";
			
			m_DieselToggleButton.setTextColor(Color.WHITE);
			m_DieselToggleButton.setBackgroundDrawable(selectedToggleDrawable);
			
			m_OtherToggleButton.setTextColor(Color.GRAY);
			m_OtherToggleButton.setBackgroundDrawable(unselectedToggleDrawable);
		}
		
		if(m_FuelPaidYesToggleButton.isChecked())
		{
			m_FuelPaidByEmployer = "true";
			
			m_FuelPaidYesToggleButton.setTextColor(Color.WHITE);
			m_FuelPaidYesToggleButton.setBackgroundDrawable(selectedToggleDrawable);
			
			m_FuelPaidNoToggleButton.setTextColor(Color.GRAY);
			m_FuelPaidNoToggleButton.setBackgroundDrawable(unselectedToggleDrawable);
		}
		
		if(m_20PercentToggleButton.isChecked())
		{
			m_RateOfTax = "20";
			
			m_20PercentToggleButton.setTextColor(Color.WHITE);
			m_20PercentToggleButton.setBackgroundDrawable(selectedToggleDrawable);
			
			m_40PercentToggleButton.setTextColor(Color.GRAY);
			m_40PercentToggleButton.setBackgroundDrawable(unselectedToggleDrawable);
			
			m_50PercentToggleButton.setTextColor(Color.GRAY);
			m_50PercentToggleButton.setBackgroundDrawable(unselectedToggleDrawable);
		}
		
		mCalculateButton.setText(getString(R.string.calculate));
		mCalculateButton.setTextColor(Color.WHITE);
		mCalculateButton.setBackgroundDrawable(selectedToggleDrawable);	

		// The button is added in code with the size computed above, and the container's centre
		// gravity places it in the middle of the row.
		m_CalculateLayout.addView(mCalculateButton, calculateButtonParams);
		m_CalculateLayout.setGravity(Gravity.CENTER);
		
		/*
		 * OnClickListeners
		 * ----------------
		 */
			
		mCalculateButton.setOnClickListener(new View.OnClickListener()
		{

			// Steps run in order: close the keyboard, check the network, check the selections, and
			// only then raise the overlay, so the overlay goes up only when a request is actually
			// sent.
			public void onClick(View v)
			{
				hideSoftKeyboard();
				
				//Ensure that the device is connected to a network
			    if(isConnectedToNetwork())
			    {
					// All three toggle strings must be set; otherwise an error dialog is shown and
					// no request is made.
					if(m_FuelType != null && m_FuelPaidByEmployer != null && m_RateOfTax != null)
					{
						//Show loading screen
						showLoadingScreen();
						
						String carListPrice;
						String employeeContributionPurchase;
						String co2Emission;
						String employeeContributionUse;
						
						// An empty field falls back to its hint text, so the hint also serves as
						// the value sent. For example, an empty list-price field whose hint reads
						// 20000 sends "20000". The text is passed on as a string without any
						// checks.
						if(m_CarListPriceEditText.getText().length() == 0)
						{
							carListPrice = m_CarListPriceEditText.getHint().toString();
						}
						else
						{
							carListPrice = m_CarListPriceEditText.getText().toString();
						}
						
						if(m_EmployeeContributionPurchaseEditText.getText().length() == 0)
						{
							employeeContributionPurchase = m_EmployeeContributionPurchaseEditText.getHint().toString();
						}
						else
						{
							employeeContributionPurchase = m_EmployeeContributionPurchaseEditText.getText().toString();
						}
						
						if(m_Co2EmissionEditText.getText().length() == 0)
						{
							co2Emission = m_Co2EmissionEditText.getHint().toString();
						}
						else
						{
							co2Emission = m_Co2EmissionEditText.getText().toString();
						}
						
						if(m_EmployeeContributionUseEditText.getText().length() == 0)
						{
							employeeContributionUse = m_EmployeeContributionUseEditText.getHint().toString();
						}
						else
						{
							employeeContributionUse = m_EmployeeContributionUseEditText.getText().toString();
						}
																																																					
						// The client id from the data manager goes first, then strings in this
						// order: list price, purchase contribution, use contribution, fuel type,
						// CO2, fuel paid, rate.
						int mCID = TaxAppDataManager.INSTANCE.getClientID();
						TaxAppsRequests.getCompanyCarCalculatorResults(mCID, carListPrice, employeeContributionPurchase, employeeContributionUse, m_FuelType, co2Emission, m_FuelPaidByEmployer, m_RateOfTax,
							new HTTPRequest.HTTPRequestListener()
							{
																				
								public void onRequestSucceeded(String responses)
								{															
									// The reply text is parsed as XML from its bytes. The four
									// values are read by dotted path under CoCarTax and shown
									// after the pound-sign string resource.
									m_CompanyCar = new XMLDictionary(new ByteArrayInputStream(responses.getBytes()));
									
									String carBenefit = (String) m_CompanyCar.getObjectAtPath("CoCarTax.CarBenefit");
									String classA = (String) m_CompanyCar.getObjectAtPath("CoCarTax.Class1A");
									String fuelBenefit = (String) m_CompanyCar.getObjectAtPath("CoCarTax.FuelBenefit");
									String taxPayable = (String) m_CompanyCar.getObjectAtPath("CoCarTax.TaxPayable");
									
									m_CarBenefit.setText(getString(R.string.pound) + carBenefit);
									m_ClassAPayable.setText(getString(R.string.pound) + classA);
									m_FuelBenefit.setText(getString(R.string.pound) + fuelBenefit);
									m_TaxPayable.setText(getString(R.string.pound) + taxPayable);
									
									//Hide the loading screen
									hideLoadingScreen();
									                                                                                                                                                                                            
								}
								
								// On failure only the overlay is removed: the result views keep
								// their previous text and no message is shown.
								public void onRequestFailed()
								{
									hideLoadingScreen();
								}
							});
					}
					else
					{
						//Hide the loading screen
						hideLoadingScreen();
						
						//Bring up error dialog
						AlertDialog.Builder errorAlertBuilder = new AlertDialog.Builder(v.getContext()).setTitle("Error").setMessage("Please ensure all Toggle Buttons have been selected").setPositiveButton("Ok", null);
						AlertDialog errorAlert = errorAlertBuilder.create(); 
						errorAlert.show();
					}
			    }
			    else
			    {
			    	// The no-connection path shows a dialog through UIHelper and never touches the
			    	// overlay.
			    	UIHelper.initialiseDialog(CompanyCarCalculatorActivity.this, "Error", "No internet connection detected", "Ok", null).show();
			    } 
			}
		});
		
		
		
		
		m_BackButton.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				//Return to the tab view
				Intent i = new Intent(v.getContext(), TabWidgetActivity.class);
				// CLEAR_TOP makes Android close the activities above an existing TabWidgetActivity
				// in the task instead of stacking a new one; the intent carries activeTab 2.
				i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				i.putExtra("activeTab", 2);
				CompanyCarCalculatorActivity.this.startActivity(i);
			}
		});
	}
	
	/**
	 * Checking the tapped view's parent group fires ToggleListener, which updates the checked
	 * states; this must happen first so the reads below see the new selection. All three strings
	 * are then recomputed: diesel gives "D" and the other fuel "P", yes and no give "true" and
	 * "false", and the rate buttons give "20", "40" or "50". The view's parent must be a
	 * RadioGroup.
	 */
	public void onToggle(View view)
	{
		((RadioGroup) view.getParent()).check(view.getId());
		
		if(m_DieselToggleButton.isChecked())
		{
			m_FuelType = "D";
		}
		else if(m_OtherToggleButton.isChecked())
		{
			m_FuelType = "P";
		}
		else
		{
			m_FuelType = null;
		}
		
		if(m_FuelPaidYesToggleButton.isChecked())
		{
			m_FuelPaidByEmployer = "true";
		}
		else if(m_FuelPaidNoToggleButton.isChecked())
		{
			m_FuelPaidByEmployer = "false";
		}
		else
		{
			m_FuelPaidByEmployer = null;
		}
		
		if(m_20PercentToggleButton.isChecked())
		{
			m_RateOfTax = "20";
		}
		else if(m_40PercentToggleButton.isChecked())
		{
			m_RateOfTax = "40";
		}
		else if(m_50PercentToggleButton.isChecked())
		{
			m_RateOfTax = "50";
		}
		else
		{
			m_RateOfTax = null;
		}
	}
	
	
	
	//Show the loading screen
	private void showLoadingScreen()
	{
		// Shows the overlay and passes false for the background to UIHelper.enableDisableView
		// while a request is in flight; hideLoadingScreen reverses both steps.
		m_LoadingScreen.setVisibility(View.VISIBLE);
		UIHelper.enableDisableView(m_Background, false);
	}
	
	//Hide the loading screen
	private void hideLoadingScreen()
	{
		m_LoadingScreen.setVisibility(View.GONE);
		UIHelper.enableDisableView(m_Background, true);
	}
	
	
	
	@Override
	public void onResume()
	{
		super.onResume();
		
		// Runs on every resume. The data manager is first re-initialised from the application
		// context (an Application is a ContextWrapper) when its null check reports missing data,
		// and is then synchronised with the current connectivity flag.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			
		//Ensure all data is initialised.
		boolean isNull = TaxAppDataManager.INSTANCE.runNullCheck();
		if(isNull)
		{
			TaxAppDataManager.INSTANCE.initialise((ContextWrapper) getApplicationContext());
		}
		
		TaxAppDataManager.INSTANCE.synchronize(null, isConnectedToNetwork());
	}
	
	//Checks if the device is connected to a network 
	private boolean isConnectedToNetwork()
	{
		ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
	    NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
	    
	    // A null NetworkInfo means there is no active network; both that case and a network that
	    // is not connected return false.
	    if (activeNetworkInfo != null && activeNetworkInfo.isConnected())
	    {
	    	return true;
	    }
	    else
	    {
	    	return false;
	    }
	}
	
	/*
	 * UI Data
	 */	
	private FrameLayout m_TopBar;	
	private LinearLayout m_CalculateLayout;
	
	/**
	 * Overlay shown during requests; m_Background is the view passed to UIHelper to disable and
	 * re-enable.
	 */
	private RelativeLayout m_LoadingScreen;
	private RelativeLayout m_Background;
	
	private CustomButton m_BackButton;
	private EditText m_CarListPriceEditText;
	private EditText m_EmployeeContributionPurchaseEditText;
	private EditText m_Co2EmissionEditText;
	private EditText m_EmployeeContributionUseEditText;
	
	private CustomToggleButton m_DieselToggleButton;
	private CustomToggleButton m_OtherToggleButton;
	private CustomToggleButton m_FuelPaidYesToggleButton;
	private CustomToggleButton m_FuelPaidNoToggleButton;
	private CustomToggleButton m_20PercentToggleButton;
	private CustomToggleButton m_40PercentToggleButton;
	private CustomToggleButton m_50PercentToggleButton;
	
	/**
	 * Result views filled from each successful reply; they are not cleared before a new request.
	 */
	private TextView m_CarBenefit;
	private TextView m_FuelBenefit;
	private TextView m_TaxPayable;
	private TextView m_ClassAPayable;
	
	
	
	private void hideSoftKeyboard()
	{
		//Close the keyboard
	    InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
	    // Each field's application window token is passed with flags 0, so the keyboard closes
	    // whichever of the four fields had focus.
	    imm.hideSoftInputFromWindow(m_CarListPriceEditText.getApplicationWindowToken(), 0);
	    imm.hideSoftInputFromWindow(m_EmployeeContributionPurchaseEditText.getApplicationWindowToken(), 0);
	    imm.hideSoftInputFromWindow(m_Co2EmissionEditText.getApplicationWindowToken(), 0);
	    imm.hideSoftInputFromWindow(m_EmployeeContributionUseEditText.getApplicationWindowToken(), 0);
	}
	
	
	
}
