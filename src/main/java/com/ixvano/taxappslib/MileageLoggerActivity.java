package com.ixvano.taxappslib;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.GradientDrawable.Orientation;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.ixvano.taxappslib.utilities.TaxAppDataManager;
import com.ixvano.taxappslib.widgets.CustomButton;

/**
 * Menu of three buttons built in code. They share one LayoutParams and one GradientDrawable.
 */
public class MileageLoggerActivity extends Activity {

	// Private components declaration
	Display display;
	int width;
	int height;
	private int mPrimaryColour; // Used to fill the gradient drawables
	private int mDarkenedColour; // Used to create the gradient
	private ImageView m_Logo; // Top bar use
	private FrameLayout m_TopBar; // Top bar use, mainly for colour filling
	private RelativeLayout m_MileageLoggerLayout, m_ActiveJourneysLayout, m_ViewReportsLayout;
	private int BORDER_COLOR = 0xFF4A4A4A; // Grayish

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mileage_logger_layout);

		// Acquire the component references
		m_Logo = (ImageView) findViewById(R.id.logo);
		m_TopBar = (FrameLayout) findViewById(R.id.frameLayout1);
		m_MileageLoggerLayout = (RelativeLayout) findViewById(R.id.mileageLoggerLayout);
		m_ActiveJourneysLayout = (RelativeLayout) findViewById(R.id.activeJourneysLayout);
		m_ViewReportsLayout = (RelativeLayout) findViewById(R.id.viewReportsLayout);


		// Acquire the colours
		mPrimaryColour = TaxAppDataManager.INSTANCE
				.getColourForPage("MileageLoggerMenu_color");
		mDarkenedColour = TaxAppDataManager.INSTANCE
				.getDarkenedColourForPage("MileageLoggerMenu_color");

		CustomButton mCurrentJourneyButton = new CustomButton(this);
		CustomButton mViewReportsButton = new CustomButton(this);
		CustomButton mHowToUseButton = new CustomButton(this);

		// create a Display Object
		display = getWindowManager().getDefaultDisplay();
		// Button size comes from the display's pixel size. For example, 1080 x 1920 gives 810 x
		// 168 (1920 × 0.0875).
		width = display.getWidth();
		height = display.getHeight();

		mCurrentJourneyButton.setPrimaryColour(mPrimaryColour);
		mCurrentJourneyButton.setDarkenedColour(mDarkenedColour);
		mViewReportsButton.setPrimaryColour(mPrimaryColour);
		mViewReportsButton.setDarkenedColour(mDarkenedColour);
		mHowToUseButton.setPrimaryColour(mPrimaryColour);
		mHowToUseButton.setDarkenedColour(mDarkenedColour);

		// Set the logo
		m_Logo.setImageDrawable(TaxAppDataManager.INSTANCE.getLogo());

		// Set the gradient to the top bar
		GradientDrawable layoutDrawable = new GradientDrawable(
				Orientation.TOP_BOTTOM, new int[] {
						mPrimaryColour, mDarkenedColour });
		m_TopBar.setBackgroundDrawable(layoutDrawable);

		// Create the params and drawable (for styling)
		LayoutParams params = new ViewGroup.LayoutParams((int) (width * 0.75),
				(int) (height * 0.0875));
		// All three buttons use this same drawable object, so changing its colours, radius or
		// stroke changes all three.
		GradientDrawable drawable = new GradientDrawable(
				Orientation.TOP_BOTTOM, new int[] {
						mPrimaryColour, mDarkenedColour });

		// Set the drawable corner radii for a nice curved button effect
		drawable.setCornerRadius(15.0f);

		// Set the border colour for the button
		drawable.setStroke(2, BORDER_COLOR);

		// current journey button
		mCurrentJourneyButton.setText(getString(R.string.currentJourney));
		mCurrentJourneyButton.setTextColor(Color.WHITE);
		mCurrentJourneyButton.setLayoutParams(params);
		mCurrentJourneyButton.setBackgroundDrawable(drawable);
		m_MileageLoggerLayout.addView(mCurrentJourneyButton);

		// view reports button
		mViewReportsButton.setText(getString(R.string.viewReports));
		mViewReportsButton.setTextColor(Color.WHITE);
		mViewReportsButton.setLayoutParams(params);
		mViewReportsButton.setBackgroundDrawable(drawable);
		// The container names do not match the buttons placed in them: view reports goes into the
		// active journeys layout, and how to use into the view reports layout.
		m_ActiveJourneysLayout.addView(mViewReportsButton);

		// how to use button
		mHowToUseButton.setText(getString(R.string.howToUse));
		mHowToUseButton.setTextColor(Color.WHITE);
		mHowToUseButton.setLayoutParams(params);
		mHowToUseButton.setBackgroundDrawable(drawable);
		m_ViewReportsLayout.addView(mHowToUseButton);

		/**
		 * Create the on click listeners for the buttons
		 */

		// current journey
		mCurrentJourneyButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent i = new Intent(v.getContext(), CurrentJourneyActivity.class);
				// All three buttons use request code 0, so their results cannot be told apart by
				// code.
				startActivityForResult(i, 0);
			}
		});

		// view reports
		mViewReportsButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent i = new Intent(v.getContext(), JourneyReportsActivity.class);
				startActivityForResult(i, 0);
			}
		});

		// how to use
		mHowToUseButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent i = new Intent(v.getContext(), HowToUseActivity.class);
				startActivityForResult(i, 0);
			}
		});
	}

}
