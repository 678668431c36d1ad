/*
 * Builds the Tax tab's menu at run time: each entry is a CustomButton that addButton adds into
 * linearLayout1 in call order, with a spacer under it. Tax rates opens ContentActivity with two
 * years of rates as labels and HTML, and key dates opens KeyDatesActivity. A tips entry appears
 * only when TaxAppDataManager has tips text; it uses the tips colours and opens
 * GenericTableActivity. onResume locks portrait, re-initialises the data manager when its null
 * check asks, then synchronises.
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
import com.ixvano.taxappslib.xmlparser.XMLDictionary;

import java.util.ArrayList;

/**
 * The Tax tab: tax rates, key dates and, when the client has them, tips
 */
public class TaxTabActivity extends Activity {

	private LinearLayout m_LinearLayout;
	/**
	 * One LayoutParams object is shared by every button, so all buttons have the same size; it
	 * must be set before the first addButton call.
	 */
	private ViewGroup.LayoutParams m_ButtonLayout;
	private int BORDER_COLOR = 0xff4a4a4a;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.calculators);

		FrameLayout m_TopBar = (FrameLayout) findViewById(R.id.frameLayout1);
		ImageView m_Logo = (ImageView) findViewById(R.id.logo);
		m_LinearLayout = (LinearLayout) findViewById(R.id.linearLayout1);

		Display display = getWindowManager().getDefaultDisplay();
		// Buttons take 75% of the display width and 8.75% of its height. On a 1080 by 1920 display
		// that is 810 by 168 pixels, with the int casts dropping any fraction.
		m_ButtonLayout = new ViewGroup.LayoutParams((int) (display.getWidth() * 0.75), (int) (display.getHeight() * 0.08750));

		m_Logo.setImageDrawable(TaxAppDataManager.INSTANCE.getLogo());

		int primaryColour = TaxAppDataManager.INSTANCE.getColourForPage("TaxMenu_color");
		int darkenedColour = TaxAppDataManager.INSTANCE.getDarkenedColourForPage("TaxMenu_color");

		m_TopBar.setBackgroundDrawable(TaxAppDataManager.INSTANCE.applyLayoutEffects(0, null, primaryColour, darkenedColour, 0, 0));

		addButton(getString(R.string.taxRates), primaryColour, darkenedColour, new View.OnClickListener() {
			public void onClick(View v) {
				// the rates fetched from the server, or the bundled ones when they hold no years;
				// each year is laid out as KeyDatesActivity reads the dates
				XMLDictionary rates = TaxAppDataManager.INSTANCE.getTaxRatesContent();
				// The test is on type, so any value at data.tax_year other than an ArrayList, null
				// included, switches to the local copy.
				if (!(rates.getObjectAtPath("data.tax_year") instanceof ArrayList))
					rates = TaxAppDataManager.INSTANCE.getLocalTaxRatesContent();

				Intent intent = new Intent(v.getContext(), ContentActivity.class);
				intent.putExtra("title", getString(R.string.taxRates));
				// Only the first two entries are read, index 0 as year one and index 1 as year
				// two. Each gives its year label and the HTML under content.content.
				intent.putExtra("yearOne", (String) rates.getObjectAtPath("data.tax_year.0.year"));
				intent.putExtra("yearTwo", (String) rates.getObjectAtPath("data.tax_year.1.year"));
				intent.putExtra("htmlYearOne", (String) rates.getObjectAtPath("data.tax_year.0.content.content"));
				intent.putExtra("htmlYearTwo", (String) rates.getObjectAtPath("data.tax_year.1.content.content"));
				startActivityForResult(intent, 0);
			}
		});

		addButton(getString(R.string.keyDates), primaryColour, darkenedColour, new View.OnClickListener() {
			public void onClick(View v) {
				startActivityForResult(new Intent(v.getContext(), KeyDatesActivity.class), 0);
			}
		});

		// Without tips text no third button is added; when there is tips text, that text becomes
		// the button's label.
		if (TaxAppDataManager.INSTANCE.getAboutTips() != null) {
			addButton(TaxAppDataManager.INSTANCE.getAboutTips(), TaxAppDataManager.INSTANCE.getTipsViewColour(),
					TaxAppDataManager.INSTANCE.getDarkenedTipsViewColour(), new View.OnClickListener() {
				public void onClick(View v) {
					Intent intent = new Intent(v.getContext(), GenericTableActivity.class);
					intent.putExtra("title", "Tips");
					startActivityForResult(intent, 0);
				}
			});
		}
	}

	/**
	 * Adds a coloured, centred button with the given click action, followed by an empty layout 10
	 * pixels high that spaces it from the next button. The last button gets a spacer too.
	 */
	private void addButton(String label, int primaryColour, int darkenedColour, View.OnClickListener listener) {
		CustomButton button = new CustomButton(this);
		button.setPrimaryColour(primaryColour);
		button.setDarkenedColour(darkenedColour);
		button.setText(label);
		button.setTextColor(Color.WHITE);
		button.setLayoutParams(m_ButtonLayout);
		button.setBackgroundDrawable(TaxAppDataManager.INSTANCE.applyLayoutEffects(15, null, primaryColour, darkenedColour, 2, BORDER_COLOR));
		button.setGravity(Gravity.CENTER);
		button.setOnClickListener(listener);

		RelativeLayout spaceRelativeLayout = new RelativeLayout(this);
		spaceRelativeLayout.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, 10));

		m_LinearLayout.addView(button);
		m_LinearLayout.addView(spaceRelativeLayout);
	}

	@Override
	public void onResume() {
		super.onResume();
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		if (TaxAppDataManager.INSTANCE.runNullCheck())
			TaxAppDataManager.INSTANCE.initialise((ContextWrapper) getApplicationContext());

		// Passes the current connectivity to synchronize, which runs on every return to this tab.
		TaxAppDataManager.INSTANCE.synchronize(null, isConnectedToNetwork());
	}

	private boolean isConnectedToNetwork() {
		ConnectivityManager connManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		return connManager.getActiveNetworkInfo() != null && connManager.getActiveNetworkInfo().isConnected();
	}
}
