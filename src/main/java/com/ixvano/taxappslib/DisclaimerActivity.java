package com.ixvano.taxappslib;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.ixvano.taxappslib.utilities.TaxAppDataManager;

/**
 * Activity shows the Disclaimer text and records the user's agreement
 *
 */
public class DisclaimerActivity extends Activity {

	private FrameLayout m_TopBar;
	private FrameLayout m_BottomBar;
	private TextView m_DisclaimerContent;
	private CheckBox m_CheckBox;
	private Button m_AcceptButton;
	private Button m_DeclineButton;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Initialise view and register xml components
		setContentView(R.layout.disclaimerlayout);
		m_TopBar = (FrameLayout) findViewById(R.id.relativeLayout1);
		m_BottomBar = (FrameLayout) findViewById(R.id.relativeLayout2);
		m_DisclaimerContent = (TextView) findViewById(R.id.textView1);
		m_CheckBox = (CheckBox) findViewById(R.id.checkBox1);
		m_AcceptButton = (Button) findViewById(R.id.acceptButton);
		m_DeclineButton = (Button) findViewById(R.id.declineButton);

		// If this finishes the activity, the setup below still runs. The system then skips
		// onResume, going straight to onDestroy.
		userHasAgreed();

		int primaryColour = TaxAppDataManager.INSTANCE.getColourForPage("DisclaimerView_color");
		int darkenedColour = TaxAppDataManager.INSTANCE.getDarkenedColourForPage("DisclaimerView_color");

		// Set layout colours and fonts
		m_TopBar.setBackgroundDrawable(TaxAppDataManager.INSTANCE.applyLayoutEffects(0, null, primaryColour, darkenedColour, 0, 0));
		m_BottomBar.setBackgroundDrawable(TaxAppDataManager.INSTANCE.applyLayoutEffects(0, null, primaryColour, darkenedColour, 0, 0));
		String disclaimerString = TaxAppDataManager.INSTANCE.getLocalDisclaimerContent();
		m_DisclaimerContent.setText(disclaimerString);
		m_DisclaimerContent.setTextColor(Color.BLACK);
		// The typeface name must match a file at fonts/<name>.ttf in assets, or createFromAsset
		// throws.
		m_DisclaimerContent.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/" + TaxAppDataManager.INSTANCE.getDisclaimerTypeFace() + ".ttf"));
		// The font size arrives as a string; a non-numeric value throws NumberFormatException
		// here.
		m_DisclaimerContent.setTextSize(Float.valueOf(TaxAppDataManager.INSTANCE.getDisclaimerFontSize()));

		// Listener to continue button
		m_AcceptButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Checking the checkbox in the disclaimer/ privacy statement is a required field
				if (m_CheckBox.isChecked()) {

					// Create the preference with a succeded check set to true
					SharedPreferences userAgreementPreferences = getSharedPreferences("userHasAgreed", MODE_PRIVATE);
					SharedPreferences.Editor prefsEditor = userAgreementPreferences.edit();

					prefsEditor.putBoolean("agreed", true);
					// commit writes synchronously and reports success, so the agreement is stored
					// before the activity finishes. A failed write ends in an AssertionError
					// rather than continuing unrecorded.
					boolean success = prefsEditor.commit();
					if (success) {
						Intent intent = new Intent(v.getContext(), TabWidgetActivity.class);
						startActivityForResult(intent, 0);
						finish();
					} else {
						throw new AssertionError("Failed to commit changes to preferences");
					}

				} else {

					// Inform the user to agree to the disclaimer clause before continuing to the activity
					AlertDialog alert = new AlertDialog.Builder(v.getContext()).setTitle("Please Agree").
						setMessage("You must agree to the disclaimer to continue.").
						setPositiveButton("Ok", null).create();

					alert.show();
				}
			}
		});

		// Decline the disclaimer and end activity
		m_DeclineButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	/**
	 * Skips the disclaimer activity if the user has already accepted it
	 */
	private void userHasAgreed() {
		SharedPreferences userAgreementPreferences = getSharedPreferences("userHasAgreed", MODE_PRIVATE);
		boolean hasAgreed = userAgreementPreferences.getBoolean("agreed", false);
		if (hasAgreed == true) {
			// Start tab widget activity and finish
			Intent i = new Intent(getBaseContext(), TabWidgetActivity.class);
			startActivityForResult(i, 0);
			finish();
		}

	}

	@Override
	public void onResume() {
		super.onResume();
		// Locks this screen to portrait on every resume.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		// Initialisation happens only when runNullCheck reports missing data, and it must complete
		// before synchronize is called.
		boolean isNull = TaxAppDataManager.INSTANCE.runNullCheck();

		if (isNull==true) {
			// The application context is an Application, which extends ContextWrapper, so the cast
			// holds.
			TaxAppDataManager.INSTANCE.initialise((ContextWrapper) getApplicationContext());
		}
		// Synchronise, passing whether a network connection is available
		TaxAppDataManager.INSTANCE.synchronize(null, isConnectedToNetwork());
	}
	
	/**
	 * Checks if the device has an active network connection
	 * @return True if there is a connection
	 */
	private boolean isConnectedToNetwork() {
		ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
		// getActiveNetworkInfo returns null when there is no default network, and that counts as
		// not connected.
		return activeNetworkInfo != null && activeNetworkInfo.isConnected();
	}
}
