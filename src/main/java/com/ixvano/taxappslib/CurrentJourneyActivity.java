/*
 * Shows the journey held in the ActiveJourney singleton as a card inflated into the background
 * layout, or, when no journey is active, lets the user start logging one. onCreate themes the top
 * bar and wires the back button. onResume chooses the state each time the screen returns, and
 * inflates the card only when its reasonLayout is not yet present, so repeated resumes do not
 * stack copies. While the card exists, ActiveJourney pushes GPS mileage and destination changes
 * through a listener that writes into the card's text views, and onDestroy detaches that listener.
 * Finishing copies the text shown on the card into a new database row; only when the row is
 * created is the active journey cleared and the screen closed.
 */
package com.ixvano.taxappslib;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixvano.taxappslib.sqlite.JourneyDataSource;
import com.ixvano.taxappslib.utilities.TaxAppDataManager;
import com.ixvano.taxappslib.widgets.CustomButton;

/**
 * Activity that describes an active journey. 
 */ 
public class CurrentJourneyActivity extends Activity {

	/**
	 * Container the journey card is inflated into; onResume also searches it for reasonLayout to
	 * tell whether the card is already on screen.
	 */
	private LinearLayout mBackground;
	private TextView mCreateJourneyTextView;
	private CustomButton mBackButton;
	/**
	 * Its click listener is installed by onResume only while no journey is active.
	 */
	private CustomButton mAddJourneyButton;
	private FrameLayout m_TopBar;
	/**
	 * Radius applied to the outer corners of the card's first and last rows through
	 * topCornersRadii and bottomCornersRadii.
	 */
	private float mCornerRadii = 15.0f;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Initialise the view and register xml components
		setContentView(R.layout.current_journey_layout);
		m_TopBar = (FrameLayout) findViewById(R.id.frameLayout1);		
		mBackground = (LinearLayout) findViewById(R.id.background);
		mCreateJourneyTextView = (TextView) findViewById(R.id.add_journey_text_view);
		mBackButton = (CustomButton) findViewById(R.id.backButton);
		mAddJourneyButton = (CustomButton) findViewById(R.id.add_journey_button);
		
		// Get the needed colours from TaxAppDataManager
		int primaryColour = TaxAppDataManager.INSTANCE.getColourForPage("MileageLoggerMenu_color");
		int darkenedColour = TaxAppDataManager.INSTANCE.getDarkenedColourForPage("MileageLoggerMenu_color");
		// The bar fades from the page colour at the top to its darkened form at the bottom.
		GradientDrawable layoutDrawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[]{primaryColour, darkenedColour});
		m_TopBar.setBackgroundDrawable(layoutDrawable);
		
		// Clear the default button backgrounds
		mBackButton.setBackgroundDrawable(null);
		mAddJourneyButton.setBackgroundDrawable(null);

		mBackButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent( v.getContext(), TabWidgetActivity.class );
				// If TabWidgetActivity is already in the task, the activities above it, including
				// this one, are closed instead of a second copy being stacked on top.
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				// Make the MileageLogger tab active upon return
				intent.putExtra("activeTab", 3);

				startActivity(intent);

			}

		});
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Hide the create journey text while a journey is active
		mCreateJourneyTextView.setVisibility(ActiveJourney.INSTANCE.isActive() ? View.GONE : View.VISIBLE);

		// The active journey's card is added once, its listener keeps it up to date
		if(ActiveJourney.INSTANCE.isActive() && mBackground.findViewById(R.id.reasonLayout) == null) {
			// If a journey is active and the card already exists, neither branch runs, so nothing
			// here re-reads ActiveJourney and the card stays current only through the GPS
			// listener.
			LayoutInflater inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			
			//  A journey report has been added to the layout
			View convertView = inflater.inflate(R.layout.journeyreportlistitem, mBackground);
			TaxAppDataManager.INSTANCE.applyLayoutEffects(7, null, Color.WHITE, Color.WHITE, 1, Color.BLACK);
			// One unrounded drawable is shared by the middle rows, while the first and last rows
			// get corners rounded only on their outer edge, so the stack reads as a single card.
			GradientDrawable tableDrawable = TaxAppDataManager.INSTANCE.applyLayoutEffects(0, null, Color.WHITE, Color.WHITE, 1, Color.BLACK);
			GradientDrawable topCornersDrawable = TaxAppDataManager.INSTANCE.applyLayoutEffects(0, topCornersRadii(), Color.WHITE, Color.WHITE, 1, Color.BLACK);
			GradientDrawable bottomCornersDrawable = TaxAppDataManager.INSTANCE.applyLayoutEffects(0, bottomCornersRadii(), Color.WHITE, Color.WHITE, 1, Color.BLACK);

			// Journey report references
			final FrameLayout reasonLayout = (FrameLayout) convertView.findViewById(R.id.reasonLayout);
			RelativeLayout journeyFromLayout = (RelativeLayout) convertView.findViewById(R.id.journeyFromLayout);
			RelativeLayout journeyToLayout = (RelativeLayout) convertView.findViewById(R.id.journeyToLayout);
			FrameLayout totalPrivateMilesLayout = (FrameLayout) convertView.findViewById(R.id.privateMilesLayout);
			FrameLayout totalBusinessMilesLayout = (FrameLayout) convertView.findViewById(R.id.businessMilesLayout);
			FrameLayout totalMilesByGPSLayout = (FrameLayout) convertView.findViewById(R.id.totalMilesByGPSLayout);
			FrameLayout gpsMilesTextLayout = (FrameLayout) convertView.findViewById(R.id.business_miles_text_layout);
			FrameLayout finishButtonLayout = (FrameLayout) convertView.findViewById(R.id.business_miles_finish_button_layout);
			Button finishButton = (Button) convertView.findViewById(R.id.finish_button);

			FrameLayout gpsMapLayout = (FrameLayout) convertView.findViewById(R.id.gpsMapLayout);
			final TextView reasonTextView = (TextView) convertView.findViewById(R.id.reasonTextView);
			final TextView dateTextView = (TextView) convertView.findViewById(R.id.dateTextView);
			final TextView journeyFromTextView = (TextView) convertView.findViewById(R.id.journeyFromTextView);
			final TextView meterStartTextView = (TextView) convertView.findViewById(R.id.meterStartTextView);
			final TextView journeyToTextView = (TextView) convertView.findViewById(R.id.journeyToTextView);
			final TextView meterFinishTextView = (TextView) convertView.findViewById(R.id.meterFinishTextView);
			final TextView totalPrivateMilesTextView = (TextView) convertView.findViewById(R.id.totalPrivateMilesTextView);
			final TextView totalBusinessMilesTextView = (TextView) convertView.findViewById(R.id.totalBusinessMilesTextView);
			final TextView totalGPSMilesTextView = (TextView) convertView.findViewById(R.id.totalMilesByGPSTextView);
			final TextView gpsMilesTextView = (TextView) convertView.findViewById(R.id.gpsMilesTextView);
			TextView viewOnMapTextView =  (TextView) convertView.findViewById(R.id.viewOnMapTextView);

			// Display the active journey
			gpsMilesTextLayout.setVisibility(View.GONE);
			// The item layout carries both a GPS-miles caption row and a finish-button row; for
			// the active journey the caption is hidden and the finish button shown.
			finishButtonLayout.setVisibility(View.VISIBLE);
			reasonLayout.setBackgroundDrawable(topCornersDrawable);
			journeyFromLayout.setBackgroundDrawable(tableDrawable);
			journeyToLayout.setBackgroundDrawable(tableDrawable);
			totalPrivateMilesLayout.setBackgroundDrawable(tableDrawable);
			totalBusinessMilesLayout.setBackgroundDrawable(tableDrawable);
			totalMilesByGPSLayout.setBackgroundDrawable(tableDrawable);
			gpsMapLayout.setBackgroundDrawable(bottomCornersDrawable);
			reasonTextView.setText(ActiveJourney.INSTANCE.getReason());
			dateTextView.setText(ActiveJourney.INSTANCE.getDate());
			journeyFromTextView.setText(ActiveJourney.INSTANCE.getJourneyFrom());
			meterStartTextView.setText(ActiveJourney.INSTANCE.getOdoMeterStart());
			journeyToTextView.setText(ActiveJourney.INSTANCE.getJourneyTo());
			meterFinishTextView.setText(ActiveJourney.INSTANCE.getOdoMeterFinish());
			totalPrivateMilesTextView.setText(ActiveJourney.INSTANCE.getTotalPersonalMiles());
			totalBusinessMilesTextView.setText(ActiveJourney.INSTANCE.getTotalBusinessMiles());
			totalGPSMilesTextView.setText(ActiveJourney.INSTANCE.getTotalMilesByGPS());
			// Localisation : resolve gps miles from the string resources
			gpsMilesTextView.setText(getResources().getString(R.string.gps_miles) + " " + totalGPSMilesTextView.getText().toString());
			
			// Listener to update the total GPS miles and the destination address
			ActiveJourney.INSTANCE.setOnGPSMilesUpdatedListsner(new ActiveJourney.OnGPSMilesUpdatedListener() {
				
				@Override
				public void onGPSMilesUdated(String gpsMiles, String address) {
					// Writing into the same text views the finish handler later reads means the
					// saved record carries the latest GPS miles and destination.
					totalGPSMilesTextView.setText(gpsMiles);
					// Localisation : resolve gps miles from the string resources
					gpsMilesTextView.setText(getResources().getString(R.string.gps_miles) + " " + gpsMiles);
					journeyToTextView.setText(address);
				}
			});

			// Perform a save on the contents of the journey
			finishButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(v.getContext());
					// Confirmation is required before saving, because a confirmed finish ends the
					// journey and closes this screen.
					alertDialogBuilder.setMessage(getResources().getString(R.string.journey_end));
					// Yes button check
					alertDialogBuilder.setPositiveButton(getResources().getString(R.string.end), new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Save individual elements to strings
							String date = dateTextView.getText().toString();
							// Values are read back from the card's text views, not from
							// ActiveJourney, so whatever the update listener last wrote is what
							// gets stored.
							String reason = reasonTextView.getText().toString();
							String journeyFrom = journeyFromTextView.getText().toString();
							String journeyTo = journeyToTextView.getText().toString();
							String odoStart = meterStartTextView.getText().toString();
							String odoFinish = meterFinishTextView.getText().toString();
							String totalPersonalMiles = totalPrivateMilesTextView.getText().toString();
							String totalBusinessMiles = totalBusinessMilesTextView.getText().toString();
							String totalGPSMiles = totalGPSMilesTextView.getText().toString();
							// The record is stored with an empty name and registration number and
							// a check-out flag of 0.
							String name = "";
							String regNumber = "";
							int hasCheckedOut = 0;

							// Save the journey
							JourneyDataSource datasource = new JourneyDataSource(CurrentJourneyActivity.this);
							datasource.open();

							// Save to database in order to access it later
							datasource.createJourney(
									date,
									reason,
									journeyFrom,
									journeyTo,
									odoStart, 
									odoFinish, 
									totalPersonalMiles, 
									totalBusinessMiles, 
									totalGPSMiles, 
									name, 
									regNumber, 
									hasCheckedOut, new JourneyDataSource.OnJourneyCreatedListener() {
										
										@Override
										public void OnJourneyCreated(long journeyID) {
											// finishJourney receives the new row's id; afterwards
											// the shared flag is set to false and the journey's
											// preferences are cleared, so isActive reports false
											// to every screen that asks.
											ActiveJourney.INSTANCE.finishJourney(CurrentJourneyActivity.this, journeyID);
											Toast.makeText(CurrentJourneyActivity.this, "Record Saved Successfully", Toast.LENGTH_SHORT).show();
											ActiveJourney.INSTANCE.setActive(false);		
											ActiveJourney.INSTANCE.clearSharedPreferences(CurrentJourneyActivity.this);
											CurrentJourneyActivity.this.finish();
										}
										
										@Override
										public void OnErrorReceived(String error) {
											// On failure only a message is shown; the journey
											// stays active and the screen stays open, so the user
											// can confirm again.
											Toast.makeText(CurrentJourneyActivity.this, "Error: " + error, Toast.LENGTH_SHORT).show();
										}
									});
							datasource.close();

						}
					});

					// no button check
					alertDialogBuilder.setNegativeButton(getResources().getString(R.string.cancel), null);

					// Show dialog
					AlertDialog dialog = alertDialogBuilder.create();
					dialog.show();
				}

			});

			// Start the gps map activity in order to view locations
			viewOnMapTextView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent( v.getContext(), MapActivity.class );
					startActivityForResult( intent, 0 );
				}
			});
		}
		else if(!ActiveJourney.INSTANCE.isActive()) {
			// Log mileage add view
			/**
			 * OnClick of the button, will start the new layout for inserting the details of a journey
			 */
			mAddJourneyButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent( v.getContext(), LogMileageActivity.class );
					startActivityForResult( intent, 0 );

				}

			});
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The active journey outlives this screen: it must no longer update its views
		ActiveJourney.INSTANCE.setOnGPSMilesUpdatedListsner(null);
	}

	/**
	 * Four x/y radius pairs in the corner order GradientDrawable uses (top-left, top-right,
	 * bottom-right, bottom-left); with mCornerRadii at 15 this gives {15,15,15,15,0,0,0,0}, which
	 * rounds only the top two corners.
	 */
	private float[] topCornersRadii() {
		return new float[]{mCornerRadii,mCornerRadii, mCornerRadii,mCornerRadii, 
				0, 0, 0, 0 };
	}
	
	/**
	 * Mirror of topCornersRadii: with mCornerRadii at 15 it gives {0,0,0,0,15,15,15,15}, which
	 * rounds only the bottom-right and bottom-left corners.
	 */
	private float[] bottomCornersRadii() {
		return new float[]{0,0, 0,0, 
				mCornerRadii, mCornerRadii, mCornerRadii, mCornerRadii };
	}
}
