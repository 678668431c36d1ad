/*
 * Builds a fixed help screen entirely in onCreate. The top bar is shaded from the
 * "MileageLoggerMenu_color" page colours. Eight TextViews are filled with four title and body
 * pairs from string resources. The back button returns to TabWidgetActivity on a fixed tab.
 * Nothing is read from the intent, and the data manager supplies only the two colours.
 */
package com.ixvano.taxappslib;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixvano.taxappslib.utilities.TaxAppDataManager;
import com.ixvano.taxappslib.widgets.CustomButton;

/**
 * The activity for the "How to use" page in the application.
 */
public class HowToUseActivity extends Activity
{
	private LinearLayout mTopBar;
	private CustomButton mBackButton;
	
	private TextView mLoggingAJourneyTitleTextView;
	private TextView mLoggingAJourneyTextView;
	private TextView mCompletingAJourneyTitleTextView;
	private TextView mCompletingAJourneyTextView;
	private TextView mReportingTitleTextView;
	private TextView mReportingTextView;
	private TextView mExportingTitleTextView;
	private TextView mExportingTextView;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.how_to_use_layout);
        
        mTopBar = (LinearLayout)findViewById(R.id.frameLayout1);
		mBackButton = (CustomButton)findViewById(R.id.backButton);
		mLoggingAJourneyTitleTextView = (TextView)findViewById(R.id.loggingAJourneyTitleTextView);
		mLoggingAJourneyTextView = (TextView)findViewById(R.id.loggingAJourneyTextView);
		mCompletingAJourneyTitleTextView = (TextView)findViewById(R.id.completingAJourneyTitleTextView);
		mCompletingAJourneyTextView = (TextView)findViewById(R.id.completingAJourneyTextView);
		mReportingTitleTextView = (TextView)findViewById(R.id.reportingTitleTextView);
		mReportingTextView = (TextView)findViewById(R.id.reportingTextView);
		mExportingTitleTextView = (TextView)findViewById(R.id.exportingTitleTextView);
		mExportingTextView = (TextView)findViewById(R.id.exportingTextView);
		
		final int primaryColour = TaxAppDataManager.INSTANCE.getColourForPage("MileageLoggerMenu_color");
		final int darkenedColour = TaxAppDataManager.INSTANCE.getDarkenedColourForPage("MileageLoggerMenu_color");
		
		// The gradient is built here directly, running top to bottom from the primary to the
		// darkened colour, instead of coming from applyLayoutEffects.
		final GradientDrawable layoutDrawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[] {primaryColour, darkenedColour});

		mTopBar.setBackgroundDrawable(layoutDrawable);
		// Removing the button's own background lets the bar's gradient show behind it.
		mBackButton.setBackgroundDrawable(null);
		
		// The texts come from string resources, so they follow the device locale like any Android
		// resource.
		mLoggingAJourneyTitleTextView.setText(getResources().getString(R.string.logging_a_journey));
		mLoggingAJourneyTextView.setText(getResources().getString(R.string.logging_a_journey_text));
		mCompletingAJourneyTitleTextView.setText(getResources().getString(R.string.completing_a_journey));
		mCompletingAJourneyTextView.setText(getResources().getString(R.string.completing_a_journey_text));
		mReportingTitleTextView.setText(getResources().getString(R.string.reporting));
		mReportingTextView.setText(getResources().getString(R.string.reporting_text));
		mExportingTitleTextView.setText(getResources().getString(R.string.exporting));
		mExportingTextView.setText(getResources().getString(R.string.exporting_text));
		
		mBackButton.setOnClickListener(new View.OnClickListener() 
		{
			public void onClick(View v)
			{
                final Intent i = new Intent(v.getContext(), TabWidgetActivity.class);
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                // The tab index is always 3 here. CLEAR_TOP finishes any activities stacked above
                // an existing TabWidgetActivity.
                i.putExtra("activeTab", 3);
				startActivity(i);
			}
		});		
    }
}
