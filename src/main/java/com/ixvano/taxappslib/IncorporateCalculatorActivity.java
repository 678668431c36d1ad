/*
 * Screen that asks a server to compare trading alone or in partnership with trading through a
 * company, and shows the three pound amounts it returns. onCreate wires the views, colours them
 * from TaxAppDataManager and builds the calculate button in code. A tap sends the profit, the
 * partner count and the Scottish flag through TaxAppsRequests, and the listener parses the XML
 * reply and fills the three text views. The Scottish flag lives in m_isScottish as the string sent
 * with the request; it is seeded from TaxAppDataManager and updated by onToggle. While a request
 * is out, the loading overlay disables the background, and either callback removes it.
 */
package com.ixvano.taxappslib;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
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

/**
 * "Should I Incorporate?": compares the tax of trading as sole traders or partners
 * with trading through a company
 */
public class IncorporateCalculatorActivity extends Activity 
{
	private LinearLayout m_CalculateLayout;
	private FrameLayout m_TopBar;
	private EditText m_ProfitEditText;
	private EditText m_PartnersEditText;
	private TextView m_SoleTraderTextView;
	private TextView m_CompanyTextView;
	private TextView m_SavingTextView;
	/**
	 * Holds the last parsed reply and is replaced on every successful request.
	 */
	private XMLDictionary m_Incorporate;
	private RelativeLayout m_Background;
	private RelativeLayout m_LoadingScreen;
	private CustomButton m_BackButton;
	/**
	 * Kept as the text "true" or "false" because it goes into the request as a string. It is read
	 * when the calculate button is tapped, so the latest toggle counts.
	 */
	private String m_isScottish;
	private CustomToggleButton m_YesToggleButton_scottish;
	private CustomToggleButton m_NoToggleButton_scottish;
	private int primaryColour, darkenedColour;
	private int BORDER_COLOR = 0xFF4A4A4A;

	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.incorporatecalculatorlayout);

		m_CalculateLayout = (LinearLayout) findViewById(R.id.calculateButtonLayout);
		m_TopBar = (FrameLayout) findViewById(R.id.topBar);
		m_ProfitEditText = (EditText) findViewById(R.id.taxableProfitEditText);
		m_PartnersEditText = (EditText) findViewById(R.id.partnersEditText);
		m_SoleTraderTextView = (TextView) findViewById(R.id.soleTraderTextView);
		m_CompanyTextView = (TextView) findViewById(R.id.companyTextView);
		m_SavingTextView = (TextView) findViewById(R.id.savingTextView);
		m_Background = (RelativeLayout) findViewById(R.id.background);
		m_LoadingScreen = (RelativeLayout) findViewById(R.id.blackFade);
		m_BackButton = (CustomButton) findViewById(R.id.backButton);
		m_YesToggleButton_scottish = (CustomToggleButton) findViewById(R.id.yesButtonScottish);
		m_NoToggleButton_scottish = (CustomToggleButton) findViewById(R.id.noButtonScottish);

		RadioGroup group = (RadioGroup) findViewById(R.id.toggleGroupScottish);
		group.setOnCheckedChangeListener(SelfEmployedCalculatorActivity.ToggleListener);

		primaryColour = TaxAppDataManager.INSTANCE.getColourForPage("incorporateCalculator_color");
		darkenedColour = TaxAppDataManager.INSTANCE.getDarkenedColourForPage("incorporateCalculator_color");

		m_BackButton.setBackgroundDrawable(null);

		// The calculate button is not in the layout: it is built here, coloured and added to
		// calculateButtonLayout, which is then centred.
		final CustomButton mCalculateButton = new CustomButton(this);
		mCalculateButton.setPrimaryColour(primaryColour);
		mCalculateButton.setDarkenedColour(darkenedColour);

		m_NoToggleButton_scottish.setPrimaryColour(primaryColour);
		m_NoToggleButton_scottish.setDarkenedColour(darkenedColour);
		m_YesToggleButton_scottish.setPrimaryColour(primaryColour);
		m_YesToggleButton_scottish.setDarkenedColour(darkenedColour);

		// The flag and both toggles start from the same stored value, so what the toggles show and
		// what the first request sends agree until onToggle runs.
		m_isScottish = TaxAppDataManager.INSTANCE.isScottish() ? "true" : "false";
		m_YesToggleButton_scottish.setChecked(TaxAppDataManager.INSTANCE.isScottish());
		m_NoToggleButton_scottish.setChecked(!TaxAppDataManager.INSTANCE.isScottish());

		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

		m_TopBar.setBackgroundDrawable(TaxAppDataManager.INSTANCE.applyLayoutEffects(0, null, primaryColour, darkenedColour, 0, 0));

		mCalculateButton.setText(getString(R.string.calculate));
		mCalculateButton.setTextColor(Color.WHITE);
		mCalculateButton.setBackgroundDrawable(TaxAppDataManager.INSTANCE.applyLayoutEffects(15, null, primaryColour, darkenedColour, 2, BORDER_COLOR));
		m_CalculateLayout.addView(mCalculateButton);
		m_CalculateLayout.setGravity(Gravity.CENTER);

		mCalculateButton.setOnClickListener(new OnClickListener() 
		{
			public void onClick(View v) 
			{
				hideSoftKeyboard();
				if(isConnectedToNetwork())
				{
					// The overlay also disables m_Background and all its children, so the button
					// cannot start a second request; both callbacks below undo it.
					showLoadingScreen();

					// fall back to the hint values for the fields left empty
					String profit = m_ProfitEditText.getText().length() == 0
							? m_ProfitEditText.getHint().toString() : m_ProfitEditText.getText().toString();
					// With the partners field empty, its hint text is sent as the partner count,
					// so what the hint shows is what gets calculated.
					String partners = m_PartnersEditText.getText().length() == 0
							? m_PartnersEditText.getHint().toString() : m_PartnersEditText.getText().toString();

					int mCID = TaxAppDataManager.INSTANCE.getClientID();
					TaxAppsRequests.getIncorporateCalculatorResults(mCID, profit, partners, m_isScottish,
							new HTTPRequest.HTTPRequestListener() 
					{
						public void onRequestSucceeded(String responses) 
						{
							// The reply is parsed in memory, and each result is read by its path
							// under IncOrNot and shown after the pound string.
							m_Incorporate = new XMLDictionary(new ByteArrayInputStream(responses.getBytes()));

							m_SoleTraderTextView.setText(getString(R.string.pound) + m_Incorporate.getObjectAtPath("IncOrNot.SoleTrader"));
							m_CompanyTextView.setText(getString(R.string.pound) + m_Incorporate.getObjectAtPath("IncOrNot.Company"));
							m_SavingTextView.setText(getString(R.string.pound) + m_Incorporate.getObjectAtPath("IncOrNot.Saving"));

							hideLoadingScreen();
						}
						
						// On failure only the overlay goes away; the three amounts keep whatever
						// an earlier reply put there.
						public void onRequestFailed()
						{
							hideLoadingScreen();
						}
					});
				}
				else
				{
					// Offline, no request is made and no overlay is shown, only this dialog; its
					// button has no listener and simply closes it.
					UIHelper.initialiseDialog(IncorporateCalculatorActivity.this, "Error", 
							"No internet connection detected", "Ok", null).show();
				}
			}
		});

		m_BackButton.setOnClickListener(new OnClickListener() 
		{
			public void onClick(View v) 
			{
				// Returns to the tab screen with the activeTab extra set to 2.
				// FLAG_ACTIVITY_CLEAR_TOP closes the activities above a TabWidgetActivity already
				// in this task rather than leaving this screen beneath it.
				Intent i = new Intent(v.getContext(), TabWidgetActivity.class); 
				i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				i.putExtra("activeTab", 2);
				IncorporateCalculatorActivity.this.startActivity(i);
			}
		});
	}

	/**
	 * Takes a toggle inside a RadioGroup and checks it in its parent group, which unchecks the
	 * other. It then derives the flag from the yes toggle rather than from which view was tapped.
	 */
	public void onToggle(View view) 
	{
		RadioGroup group = (RadioGroup) view.getParent();
		group.check(view.getId());
		m_isScottish = m_YesToggleButton_scottish.isChecked() ? "true" : "false";
	}

	/**
	 * Shows the overlay and turns off input on the whole background tree; hideLoadingScreen
	 * reverses both, so every show needs a matching hide.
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

	@Override
	public void onResume()
	{
		super.onResume();

		// Portrait is requested on every resume, not only on creation.
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		// check the TaxAppData isn't null and re-initialise it if it is.
		if(TaxAppDataManager.INSTANCE.runNullCheck()) {
			TaxAppDataManager.INSTANCE.initialise((ContextWrapper)getApplicationContext());
		}

		// Synchronises the shared data on each resume, passing the current connectivity; the first
		// argument is null here.
		TaxAppDataManager.INSTANCE.synchronize(null, this.isConnectedToNetwork());
	}

	private boolean isConnectedToNetwork() {
		ConnectivityManager conMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		// Returns false when there is no active network at all, so a device with networking off
		// counts as offline instead of throwing.
		return conMgr.getActiveNetworkInfo() != null && conMgr.getActiveNetworkInfo().isConnected();
	}

	private void hideSoftKeyboard()
	{
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// Any view's window token serves here. The profit field's token is used, which hides the
		// keyboard whichever of the two fields had focus.
		imm.hideSoftInputFromWindow(m_ProfitEditText.getApplicationWindowToken(), 0);
	}
}
