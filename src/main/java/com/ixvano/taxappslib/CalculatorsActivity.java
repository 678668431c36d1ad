/*
 * Builds a menu screen with one button per calculator name supplied by TaxAppDataManager, styled
 * with the page's primary and darkened colours and sized from the display dimensions. Each button
 * keeps its raw trimmed name as its ID, while Irish data may show a shorter label. A click maps
 * that ID to a calculator activity and passes an "irish" flag in the intent. The flag lives in the
 * bIsIrish field, which click handlers set and onResume clears. onResume also forces portrait,
 * hides the loading overlay, initialises the data manager when its null check asks for it, and
 * starts a synchronize with the current connectivity state.
 */
package com.ixvano.taxappslib;

import android.app.Activity;
import android.app.Dialog;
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
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.ixvano.taxappslib.utilities.TaxAppDataManager;
import com.ixvano.taxappslib.widgets.CustomButton;

import uihelpers.UIHelper;

public class CalculatorsActivity extends Activity {

	private FrameLayout m_TopBar;
	private ImageView m_Logo;
	private RelativeLayout m_LoadingScreen;
	private RelativeLayout m_Background;
	private LinearLayout m_LinearLayout;
	/**
	 * Set by a click just before it launches a calculator and sent as the "irish" extra; onResume
	 * puts it back to false, so branches that never assign it send false.
	 */
	private boolean	bIsIrish	= false;
	Display display;

	/**
	 * Display size in pixels, read once in onCreate and used only to size the buttons.
	 */
	int height;
	int width;
	
	/**
	 * Opaque dark grey in ARGB form, passed as the border colour for the 2-pixel button outline.
	 */
	private int BORDER_COLOR = 0xff4a4a4a;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.calculators);

		m_TopBar 		 = (FrameLayout)findViewById(R.id.frameLayout1);
		m_Logo  		 = (ImageView)findViewById(R.id.logo);
		m_LoadingScreen  = (RelativeLayout)findViewById(R.id.blackFade);
		m_Background 	 = (RelativeLayout)findViewById(R.id.background);
		m_LinearLayout 	 = (LinearLayout)findViewById(R.id.linearLayout1);

		display = getWindowManager().getDefaultDisplay();
		width = display.getWidth();
		height = display.getHeight();

		m_Logo.setImageDrawable(TaxAppDataManager.INSTANCE.getLogo());

		int primaryColour 		= TaxAppDataManager.INSTANCE.getColourForPage("CalculatorsMenu_color");
		int darkenedColour 		= TaxAppDataManager.INSTANCE.getDarkenedColourForPage("CalculatorsMenu_color");

		// The top bar uses the same colour pair as the buttons, but passes zeros where the buttons
		// pass 15, 2 and the border colour.
		m_TopBar.setBackgroundDrawable(TaxAppDataManager.INSTANCE.applyLayoutEffects(0, null, primaryColour, darkenedColour, 0, 0));

		// Each button is three quarters of the screen wide and 8.75% of its height; on a 480x800
		// display that gives 360x70 pixels. These params and the gradient drawable below are
		// single objects shared by every button.
		ViewGroup.LayoutParams  buttonLayout = new ViewGroup.LayoutParams((int)(width * 0.75), (int)(height * 0.08750));
		GradientDrawable gradDrawable = TaxAppDataManager.INSTANCE.applyLayoutEffects(15, null, primaryColour, darkenedColour, 2, BORDER_COLOR);
		// Spacer rows are 10 pixels high and are added after each button to separate the buttons.
		final RelativeLayout.LayoutParams spacerParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, 10);

		for(int i = 0; i < TaxAppDataManager.INSTANCE.getCalculatorNames().size(); i++)
		{
			final CustomButton button;
			RelativeLayout spaceRelativeLayout;

			// The trimmed name becomes the button ID before any relabelling, so the click handler
			// matches the data name, not the visible text.
			String buttonLabel = TaxAppDataManager.INSTANCE.getCalculatorNames().get(i).trim();


			spaceRelativeLayout = new RelativeLayout(this);
			spaceRelativeLayout.setLayoutParams(spacerParams);

			button = new CustomButton(this);

			button.setPrimaryColour(primaryColour);
			button.setDarkenedColour(darkenedColour);

			button.setTextColor(Color.WHITE);
			button.setLayoutParams(buttonLayout);
			button.setBackgroundDrawable(gradDrawable);
			button.setGravity(Gravity.CENTER);
			button.setButtonID(buttonLabel);

			// Irish data changes only the visible label. For example, "Irish Mortgage" displays as
			// "Mortgage Payments", but its ID stays "Irish Mortgage", so a click still sets the
			// Irish flag. "Irish VAT" and "VAT" both show the same label.
			if (TaxAppDataManager.INSTANCE.isIrish())
			{
				if (buttonLabel.contentEquals("Irish VAT"))
				{
					buttonLabel = "VAT Calculation";
				}
				else if(buttonLabel.contentEquals("VAT"))
				{
					buttonLabel = "VAT Calculation";
				}
				else if(buttonLabel.contentEquals("Irish Mortgage"))
				{
					buttonLabel = "Mortgage Payments";
				}
				else if(buttonLabel.contentEquals("Irish Capital Gains Tax"))
				{
					buttonLabel = "Capital Gains Tax";
				}
				else if(buttonLabel.contentEquals("Irish Corporation Tax"))
				{
					buttonLabel = "Corporation Tax";
				}
			}

			button.setText(buttonLabel);

			button.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {

					// Stays null when the ID matches none of the names below, which shows the
					// error dialog instead of launching anything.
					Class<?> activityClass = null;
					String id = button.getButtonID();
					
					if (id.contentEquals("Capital Aquisitions") 	|| 
						id.contentEquals("Irish Capital Acquisitions Tax"))
					{
						activityClass = InheritanceCalculatorActivity.class;
						bIsIrish	  = true;
					}
					else if (id.contentEquals("Irish VAT"))
					{
						activityClass = VatCalculatorActivity.class;
						bIsIrish		= true;
					}
					else if (id.contentEquals("VAT"))
					{
						activityClass = VatCalculatorActivity.class;
					}
					else if (id.contentEquals("UK VAT"))
					{
						activityClass = VatCalculatorActivity.class;
					}
					else if (id.contentEquals("Mortgage Payments"))
					{
						activityClass = MortgagePaymentCalculatorActivity.class;
					}
					else if (id.contentEquals("Irish Mortgage"))
					{							
						activityClass = MortgagePaymentCalculatorActivity.class;
						bIsIrish	  = true;
					}
					else if (id.contentEquals("Irish Capital Gains Tax"))
					{
						activityClass = CapitalGainsTaxCalculatorActivity.class;
						bIsIrish	  = true;
					}
					else if (id.contentEquals("Capital Gains Tax") ||
							 id.contentEquals("UK Capital Gains Tax")) 
					{
						activityClass = CapitalGainsTaxCalculatorActivity.class;
						bIsIrish	  = false;
					}
					else if (id.contentEquals("Irish Corporation Tax")) 
					{
						activityClass = CorporationTaxCalculatorActivity.class;
						bIsIrish	  = true;
					}						
					else if (id.contentEquals("Corporation Tax") 	||
							 id.contentEquals("UK Corporation Tax")) 
					{
						activityClass = CorporationTaxCalculatorActivity.class;
						bIsIrish	  = false;
					}
					else if (id.contentEquals("PAYE Tax")		||
							 id.contentEquals("Irish PAYE Tax"))
					{
						// The PAYE, incorporate, company car, payslip, UK-named inheritance and
						// self employed branches leave bIsIrish untouched, so they send whatever
						// value it holds, which is false after onResume.
						activityClass = IrePAYECalculatorActivity.class;
					}
					else if (id.contentEquals("Should I Incorporate?") 	||
							 id.contentEquals("(UK) Should I Incorporate?"))
					{
						activityClass = IncorporateCalculatorActivity.class;
					}
					else if (id.contentEquals("Company Car") 		||
							 id.contentEquals("UK Company Car"))
					{
						activityClass = CompanyCarCalculatorActivity.class;
					}
					else if (id.contentEquals("Payslip Calculator")  	||
							 id.contentEquals("UK Payslip Calculator"))
					{
						activityClass = PaySlipCalculatorActivity.class;
					}
					else if (id.contentEquals("Inheritance Tax")	 	||
						 	 id.contentEquals("UK Inheritance Tax"))
					{
						activityClass = InheritanceCalculatorActivity.class;
					}
					else if (id.contentEquals("Self Employed Tax")		||
						 	 id.contentEquals("UK Self Employed Tax"))
					{
						activityClass = SelfEmployedCalculatorActivity.class;	
					}				
					
					if (activityClass != null)
					{
						Intent intent = new Intent(v.getContext(), activityClass);
						intent.putExtra("irish", bIsIrish);
				    	// Request code 0. Coming back to this menu runs onResume, which clears the
				    	// flag before the next click.
				    	startActivityForResult(intent, 0);
		
					}
					else
					{
						Dialog dialog = null;

						/* show an error dialog */
						dialog = UIHelper.initialiseDialog(v.getContext(),
														   "Error",
														   "You have followed an outdated link",
														   "Ok", null);
						dialog.show();						
					}
				}
			});

			m_LinearLayout.addView(button);
			m_LinearLayout.addView(spaceRelativeLayout);
		}
	}

	@Override
	public void onResume()
	{
		super.onResume();
		// Portrait is requested on every resume, not only at creation.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		hideLoadingScreen();

		boolean bTaxAppDataManagerNull = TaxAppDataManager.INSTANCE.runNullCheck();

		// The manager is re-initialised from the application context only when runNullCheck
		// returns true.
		if(bTaxAppDataManagerNull)
			TaxAppDataManager.INSTANCE.initialise((ContextWrapper)getApplicationContext());

		// Synchronize always runs on resume, with null as its first argument and the live
		// connectivity result as its second.
		TaxAppDataManager.INSTANCE.synchronize(null, isConnectedToNetwork());
		
		bIsIrish		= false;
	}
	
	private void showLoadingScreen() 
	{
		m_LoadingScreen.setVisibility(View.VISIBLE);
		UIHelper.enableDisableView(m_Background, false);
	}

	private void hideLoadingScreen() 
	{
		// Hides the overlay and re-enables the background views that showLoadingScreen disables,
		// so the menu accepts input whenever the activity resumes.
		m_LoadingScreen.setVisibility(View.GONE);
		UIHelper.enableDisableView(m_Background, true);
	}
	
	private boolean isConnectedToNetwork() 
	{
		
		boolean bNetworkAccess = false;
		
		ConnectivityManager connManager = (ConnectivityManager) this.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connManager.getActiveNetworkInfo();
		
		// getActiveNetworkInfo returns null when no network is active. That case counts as
		// offline, as does a network that exists but is not connected.
		if (networkInfo != null && networkInfo.isConnected())
			 bNetworkAccess = true;
			
		return bNetworkAccess;
	}
}
