package com.ixvano.taxappslib;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixvano.taxappslib.location.BackgroundLocationService;
import com.ixvano.taxappslib.sqlite.JourneyDataSource;
import com.ixvano.taxappslib.utilities.CustomDatePickerDialog;
import com.ixvano.taxappslib.utilities.TaxAppDataManager;
import com.ixvano.taxappslib.widgets.CustomButton;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Screen for logging a journey. If the intent carries a "reason" extra, it shows a saved report:
 * the fields are filled from the extras, and neither the date picker nor the save button gets a
 * listener. Otherwise the user either enters a journey by hand or starts GPS tracking.
 */
public class LogMileageActivity extends Activity implements
		CustomDatePickerDialog.OnDateSelectedListener,
		BackgroundLocationService.OnLocationConnectedListener {

	private final String TAG = LogMileageActivity.class.getSimpleName(); // For logging
	private float mCornerRadii = 15.0f; // Rounded corners radii
	private TextView mDatePicker, mTitleTextView; // Date picker and title text view
	private EditText mReasonForJourneyEditText, mJourneyFromEditText, mJourneyToEditText; // Journey editables
	private EditText mOdoMeterStartEditText, mOdoMeterFinishEditText, mTotalPersonalMilesEditText; // Journey editables
	private EditText mTotalBusinessMileEditText, mTotalGPSMilesEditText; // Journey editables
	private FrameLayout mDateLayout, mReasonForJourneyLayout, mJourneyFromLayout; // Layout containers for the fields
	private FrameLayout mJourneyToLayout, mOdoMeterStartLayout, mOdoMeterFinishLayout; // Layout containers for the fields
	private FrameLayout mTotalPersonalMilesLayout, mTotalBusinessMileLayout, mTotalGPSMilesLayout; // Layout containers for the fields
	private FrameLayout mBusinessMilesTextLayout, mFinishButtonLayout; // Show or hide depending on active journey
	private Button mFinishButton; // Finish button for active journeys
	private CustomButton mSaveButton, mBackButton; // Save and back buttons
	private FrameLayout m_TopBar; // Use to set the colour filling on the top bar
	private BackgroundLocationService mLocationService; // Background service
	private boolean bIsJourneyActive = false; // Will be true is a journey is running
	private ProgressDialog mDialog = null; // Shows the dialog page

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.logmileagelayout);

		// Set all the controls
		m_TopBar = (FrameLayout) findViewById(R.id.frameLayout1);
		mDateLayout = (FrameLayout) findViewById(R.id.dateLayout);
		mReasonForJourneyLayout = (FrameLayout) findViewById(R.id.reasonForJourneyLayout);
		mJourneyFromLayout = (FrameLayout) findViewById(R.id.journeyFromLayout);
		mJourneyToLayout = (FrameLayout) findViewById(R.id.journeyToLayout);
		mOdoMeterStartLayout = (FrameLayout) findViewById(R.id.odoMeterStartLayout);
		mOdoMeterFinishLayout = (FrameLayout) findViewById(R.id.odoMeterFinishLayout);
		mTotalPersonalMilesLayout = (FrameLayout) findViewById(R.id.totalPersonalMilesLayout);
		mTotalBusinessMileLayout = (FrameLayout) findViewById(R.id.totalBusinessMilesLayout);
		mTotalGPSMilesLayout = (FrameLayout) findViewById(R.id.totalGPSsMilesLayout);
        mBusinessMilesTextLayout = (FrameLayout) findViewById(R.id.business_miles_text_layout);
        mFinishButtonLayout = (FrameLayout) findViewById(R.id.business_miles_finish_button_layout);
		mTitleTextView = (TextView) findViewById(R.id.textView1);
		mDatePicker = (TextView) findViewById(R.id.datePicker);
		mReasonForJourneyEditText = (EditText) findViewById(R.id.reasonForJourneyEditText);
		mJourneyFromEditText = (EditText) findViewById(R.id.journeyFromEditText);
		mJourneyToEditText = (EditText) findViewById(R.id.journeyToEditText);
		mOdoMeterStartEditText = (EditText) findViewById(R.id.odoMeterStartEditText);
		mOdoMeterFinishEditText = (EditText) findViewById(R.id.odoMeterFinishEditText);
		mTotalPersonalMilesEditText = (EditText) findViewById(R.id.totalPersonalMilesEditText);
		mTotalBusinessMileEditText = (EditText) findViewById(R.id.totalBusinessMilesEditText);
		mTotalGPSMilesEditText = (EditText) findViewById(R.id.totalGPSMilesEditText);
        mFinishButton = (Button) findViewById(R.id.finish_button);
		mBackButton = (CustomButton) findViewById(R.id.backButton);
		mSaveButton = (CustomButton) findViewById(R.id.saveButton);

		// Find the HEX representation for the primary and secondary colours
		int primaryColour = TaxAppDataManager.INSTANCE.getColourForPage("MileageLoggerMenu_color");
		int darkenedColour = TaxAppDataManager.INSTANCE.getDarkenedColourForPage("MileageLoggerMenu_color");

		// Set the gradient to the top bar
		GradientDrawable layoutDrawable = new GradientDrawable(
				GradientDrawable.Orientation.TOP_BOTTOM, new int[] {
						primaryColour, darkenedColour });
		m_TopBar.setBackgroundDrawable(layoutDrawable);

		// Create various gradient drawables through the data manager
		GradientDrawable roundedDrawable = TaxAppDataManager.INSTANCE
				.applyLayoutEffects(7, null, Color.WHITE, Color.WHITE, 1,
						Color.BLACK);
		GradientDrawable tableDrawable = TaxAppDataManager.INSTANCE
				.applyLayoutEffects(0, null, Color.WHITE, Color.WHITE, 1,
						Color.BLACK);
		GradientDrawable topCornersDrawable = TaxAppDataManager.INSTANCE
				.applyLayoutEffects(0, topCornersRadii(), Color.WHITE,
						Color.WHITE, 1, Color.BLACK);
		GradientDrawable bottomCornersDrawable = TaxAppDataManager.INSTANCE
				.applyLayoutEffects(0, bottomCornersRadii(), Color.WHITE,
						Color.WHITE, 1, Color.BLACK);
        // Apply the drawables to the respective components
		mDateLayout.setBackgroundDrawable(roundedDrawable);
		mReasonForJourneyLayout.setBackgroundDrawable(topCornersDrawable);
		mJourneyFromLayout.setBackgroundDrawable(tableDrawable);
		mJourneyToLayout.setBackgroundDrawable(bottomCornersDrawable);
		mOdoMeterStartLayout.setBackgroundDrawable(topCornersDrawable);
		mOdoMeterFinishLayout.setBackgroundDrawable(tableDrawable);
		mTotalPersonalMilesLayout.setBackgroundDrawable(tableDrawable);
		mTotalBusinessMileLayout.setBackgroundDrawable(tableDrawable);
		mTotalGPSMilesLayout.setBackgroundDrawable(bottomCornersDrawable);

		// Set the buttons to have no effect
		mBackButton.setBackgroundDrawable(null);
		mSaveButton.setBackgroundDrawable(null);

		// Set the date picker field to have the current date on creation
		Calendar c = Calendar.getInstance();
		// The date field is always parsed back with this same pattern, here and in onDateSelected.
		// Changing it in one place makes the other parse fail.
		SimpleDateFormat sdf = new SimpleDateFormat("dd MMM yyyy",
				Locale.getDefault());
		String formattedDate = sdf.format(c.getTime());
		mDatePicker.setText(formattedDate);
		mDatePicker.setTextColor(primaryColour);

		// If the intent has been created by pressing on one of the reports
		if (getIntent().hasExtra("reason")) {

			// Retrieve the values
			String reason = getIntent().getStringExtra("reason");
			String date = getIntent().getStringExtra("date");
			String journeyFrom = getIntent().getStringExtra("journeyFrom");
			String meterStart = getIntent().getStringExtra("meterStart");
			String journeyTo = getIntent().getStringExtra("journeyTo");
			String meterFinish = getIntent().getStringExtra("meterFinish");
			// The extra key is "totalPrivateMiles" even though it fills the personal miles field.
			// Callers must send it under that name.
			String totalPersonalMiles = getIntent().getStringExtra(
					"totalPrivateMiles");
			String totalBusinessMiles = getIntent().getStringExtra(
					"totalBusinessMiles");
			mReasonForJourneyEditText.setText(reason);
			mDatePicker.setText(date);
			mJourneyFromEditText.setText(journeyFrom);
			mOdoMeterStartEditText.setText(meterStart);
			mJourneyToEditText.setText(journeyTo);
			mOdoMeterFinishEditText.setText(meterFinish);
			mTotalPersonalMilesEditText.setText(totalPersonalMiles);
			mTotalBusinessMileEditText.setText(totalBusinessMiles);

			// We'll use this text title to inform that we're on the reports page
			mTitleTextView.setText(getResources().getString(R.string.journeyReports));
		}
		else {
			// Create a click listener for the date picker field
			mDatePicker.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// If the date text does not match "dd MMM yyyy" in the default locale, the
					// error is only logged and no dialog is shown.
					try {
						// Launch the date picker and display it to the user
						CustomDatePickerDialog dialog = new CustomDatePickerDialog(
								LogMileageActivity.this, sdf.parse(mDatePicker
										.getText().toString()));
						dialog.show(getFragmentManager(), "datePicker");
					} catch (ParseException e) {
						Log.e(TAG, e.getMessage());
						e.printStackTrace();
					}
				}
			});

			/**
			 * The save button
			 */
			mSaveButton.setOnClickListener(new View.OnClickListener() {

				// When both From and To are empty, the journey is tracked by GPS instead of saved.
				// If either one has text, the entry is saved straight away.
				@Override
				public void onClick(View v) {

					// If the user hasn't filled in these fields
					if (mReasonForJourneyEditText.getText().length() == 0
							|| mJourneyFromEditText.getText().length() == 0
							|| mJourneyToEditText.getText().length() == 0) {
					}

					// If no journey points were entered, acquire the location
					if (mJourneyToEditText.getText().length() == 0
							&& mJourneyFromEditText.getText().length() == 0) {
						// Launch the progress dialog screen
						mDialog = new ProgressDialog(v.getContext());
						mDialog.setTitle("Acquiring Location");
						mDialog.setMessage("Please wait");
						mDialog.show();

						// The result arrives in OnFirstUpdate, which dismisses mDialog and closes
						// this screen.
						startBackgroundLocationService((NotificationManager) getSystemService(NOTIFICATION_SERVICE));
					}
					else {
						// Work out the miles and save the journey entered
						calculateMiles();
						// calculateMiles has already rewritten the finish, personal and business
						// fields, so the save below stores the adjusted values.
						JourneyDataSource src = new JourneyDataSource(LogMileageActivity.this);
						src.open();
						// Manual entries store GPS miles as "0.00" and an empty name and
						// registration.
						src.createJourney(mDatePicker.getText().toString(), mReasonForJourneyEditText.getText().toString(),
								mJourneyFromEditText.getText().toString(), mJourneyToEditText.getText().toString(),
								mOdoMeterStartEditText.getText().toString(), mOdoMeterFinishEditText.getText().toString(),
								mTotalPersonalMilesEditText.getText().toString(), mTotalBusinessMileEditText.getText().toString(),
								"0.00", "", "", 0, new JourneyDataSource.OnJourneyCreatedListener() {
							@Override
							public void OnJourneyCreated(long journeyID) {
								Toast.makeText(LogMileageActivity.this, "Record Saved Successfully",
										Toast.LENGTH_SHORT).show();
								// Fields are cleared only on success, so a failed save keeps the
								// input for another try. The date is never cleared.
								resetInputFields();
							}

							@Override
							public void OnErrorReceived(String errorMessage) {
								Toast.makeText(LogMileageActivity.this, "Error: " + errorMessage,
										Toast.LENGTH_SHORT).show();
							}
						});
						src.close();
					}
				}
			});
		}

		// The back button
		mBackButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent i = new Intent(v.getContext(), TabWidgetActivity.class);
				// CLEAR_TOP returns to an existing TabWidgetActivity in the task, dropping the
				// activities above it, instead of stacking a new one. "activeTab" picks the tab to
				// show.
				i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				i.putExtra("activeTab", 3);
				startActivity(i);
			}
		});
	}

	/**
	 * @return float array of corners with only the top left and right
	 *         being curved
	 */
	private float[] topCornersRadii() {
		// Eight values, an x and y radius per corner, in GradientDrawable's order: top-left,
		// top-right, bottom-right, bottom-left.
		return new float[] { mCornerRadii, mCornerRadii, mCornerRadii,
				mCornerRadii, 0, 0, 0, 0 };
	}

	/**
	 * @return float array of corners with only the bottom left and right
	 *         being curved
	 */
	private float[] bottomCornersRadii() {
		return new float[] { 0, 0, 0, 0, mCornerRadii, mCornerRadii,
				mCornerRadii, mCornerRadii, };
	}

	/**
	 * If the user enters the values manual we calculate the rest
	 */
	private void calculateMiles() {

		// Acquire the two required to calculate the miles
		int meterFinish = Integer.parseInt((mOdoMeterFinishEditText.getText()
				.toString().length() > 0) ? mOdoMeterFinishEditText.getText()
				.toString() : "0");
		// Integer.parseInt throws NumberFormatException on decimals, non-digit text or values past
		// 2147483647. Empty odometer fields count as 0, and an empty personal field falls back to
		// its hint, so the hint must also be an integer string. Example: start 1000, finish 1050,
		// personal 20 gives business 30. If personal is 80 instead, it is cut to 50 and business
		// is 0.
		int meterStart = Integer.parseInt((mOdoMeterStartEditText.getText()
				.toString().length() > 0) ? mOdoMeterStartEditText.getText()
				.toString() : "0");

		// Acquire what the user entered for the personal miles, or if empty the hints value
		int personalMiles = Integer.parseInt((mTotalPersonalMilesEditText
				.getText().toString().length() > 0) ? mTotalPersonalMilesEditText
				.getText().toString() : mTotalPersonalMilesEditText.getHint().toString());

		// If the odo meter finish reading is smaller than the odo meter start, then set to the odo meter start value
		if (meterFinish < meterStart) {
			// This keeps the distance from going negative. For example, finish 990 with start 1000
			// becomes 1000, so personal and business both end up 0.
			meterFinish = meterStart;
			mOdoMeterFinishEditText.setText(String.valueOf(meterFinish));
		}

		// Set the personal miles to be the minimum between the new calculated distance, or
		// the entered distance
		personalMiles = Math.min(meterFinish - meterStart, personalMiles);

		// Put the value to the personal miles editable
		mTotalPersonalMilesEditText.setText(String.valueOf(personalMiles));

		// The work miles value should now be the difference between the two, minus the personal miles
		int workMiles = meterFinish - meterStart - personalMiles;
		// Personal miles never exceed the distance, so for non-negative input business miles are
		// never below 0.
		mTotalBusinessMileEditText.setText(String.valueOf(workMiles));
	}

	/**
	 * Reset all the inputs, used after a database update
	 * has been performed
	 */
	private void resetInputFields() {
		// The date and GPS fields are left as they are.
		mReasonForJourneyEditText.setText("");
		mJourneyFromEditText.setText("");
		mJourneyToEditText.setText("");
		mOdoMeterStartEditText.setText("");
		mOdoMeterFinishEditText.setText("");
		mTotalPersonalMilesEditText.setText("");
		mTotalBusinessMileEditText.setText("");
	}

    /**
     * Creates an instance of the background location service and
     * starts it
     * @param manager
     */
	private void startBackgroundLocationService(NotificationManager manager) {
		// This activity is the listener, so OnLocationConnected and OnFirstUpdate are called back
		// here.
		mLocationService = new BackgroundLocationService(this, manager, this);
		mLocationService.onStart(); // Start the location service
	}

    /**
     * Use to toggle the visibility of particular views and layouts during a journey
     * and after one has ended
     */
    private void toggleViewVisibility() {
        // Reads bIsJourneyActive, so set the flag before calling. While active, only the finish
        // button shows. Otherwise the business miles text and the save button show.
        mFinishButtonLayout.setVisibility(bIsJourneyActive ? View.VISIBLE : View.GONE);
        mBusinessMilesTextLayout.setVisibility(bIsJourneyActive ? View.GONE : View.VISIBLE);
        mSaveButton.setVisibility(bIsJourneyActive ? View.GONE : View.VISIBLE);
    }

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.ixvano.taxappslib.utilities.CustomDatePickerDialog.OnDateSelectedListener
	 * #onDateSelected(java.lang.String)
	 */
	@Override
	public void onDateSelected(String date) {
		// Set the current date selected on the date picker
		try {
			// today is midnight of the current day, because it is parsed back from its own
			// formatted text. A picked date equal to today is therefore not after it and is
			// accepted.
			Calendar c = Calendar.getInstance();
			SimpleDateFormat sdf = new SimpleDateFormat("dd MMM yyyy",
					Locale.getDefault());
			Date today = sdf.parse(sdf.format(c.getTime()));

			// If the user is trying to select a date which is in the future
			if (sdf.parse(date).after(today)) {
				// Reset it to the current date and notify the user
				mDatePicker.setText(sdf.format(today));
				Toast.makeText(this, "The journey cannot be in the future",
						Toast.LENGTH_SHORT).show();
			} else {
				// This is stored as received, so it must use the "dd MMM yyyy" pattern. Otherwise
				// the next tap on the date field fails to parse it.
				mDatePicker.setText(date);
			}
		} catch (ParseException e) {
			Log.e(TAG, e.getMessage());
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.ixvano.taxappslib.utilities.CustomDatePickerDialog.OnDateSelectedListener
	 * #onDialogDismissed()
	 */
	@Override
	public void onDialogDismissed() {
		// Do nothing
	}

	/**
	 * The finish button gets its listener only here, once the location service reports it is
	 * connected.
	 */
	@Override
	public void OnLocationConnected() {
        // Set onclick listener to the finish button
        mFinishButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Acquire the builder
                AlertDialog.Builder builder = new AlertDialog.Builder(view.getContext());

                // Set the onclick listener to the yes button
                builder.setMessage(getResources().getString(R.string.journey_end));
                builder.setPositiveButton(getResources().getString(R.string.end), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Acquire the data
                        String date = mDatePicker.getText().toString();
                        String reason = mReasonForJourneyEditText.getText().toString();
                        String journeyFrom = mJourneyFromEditText.getText().toString();
                        String journeyTo = mJourneyToEditText.getText().toString();
                        // Only the odometer start falls back to its hint. The other fields are
                        // saved exactly as typed, possibly empty, because calculateMiles is not
                        // run on this path.
                        String odoMeterStart = (mOdoMeterStartEditText.getText().toString().length() > 0)
                                ? mOdoMeterStartEditText.getText().toString() : mOdoMeterStartEditText.getHint().toString();
                        String odoMeterFinish = mOdoMeterFinishEditText.getText().toString();
                        String totalPrivateMiles = mTotalPersonalMilesEditText.getText().toString();
                        String totalBusinessMiles = mTotalBusinessMileEditText.getText().toString();
                        // Same defaults as the manual save.
                        String totalGPSMiles = "0.00"; // Default
                        String name = "";
                        String regNumber = "";

                        // Save the data
                        JourneyDataSource src = new JourneyDataSource(LogMileageActivity.this);
                        src.open();
                        src.createJourney(date, reason, journeyFrom, journeyTo, odoMeterStart,
                                odoMeterFinish, totalPrivateMiles, totalBusinessMiles, totalGPSMiles,
                                name, regNumber, 0, new JourneyDataSource.OnJourneyCreatedListener() {
                            @Override
                            public void OnJourneyCreated(long journeyID) {
                                // Notify user
                                Toast.makeText(LogMileageActivity.this, "Record Saved Successfully",
                                        Toast.LENGTH_SHORT).show();

                                // Reset the views
                                resetInputFields();
                                // Only a successful save ends the journey. On error the flag stays
                                // set and the finish button stays visible.
                                bIsJourneyActive = false;
                                toggleViewVisibility();
                            }

                            @Override
                            public void OnErrorReceived(String errorMessage) {
                                // Notify the user
                                Toast.makeText(LogMileageActivity.this, "Error: " + errorMessage,
                                        Toast.LENGTH_SHORT).show();
                            }
                        });
                        src.close();
                    }
                });
                builder.setNegativeButton(getResources().getString(R.string.cancel), null);
                builder.create().show();
            }
        });
	}

	/**
	 * Called on the first location fix. It marks the journey active, copies the form into
	 * ActiveJourney, persists it, and closes this screen.
	 */
	@Override
	public void OnFirstUpdate(Location location) {

        // Toggle the views visibility
        bIsJourneyActive = true;
        // The flag is set first because toggleViewVisibility reads it.
        toggleViewVisibility();

		// Used to look up the starting address
		Geocoder geocoder = new Geocoder(this);

		// Set the static class variables
		ActiveJourney.INSTANCE.setActive(true);
		ActiveJourney.INSTANCE.setDate(mDatePicker.getText().toString());
		ActiveJourney.INSTANCE.setReason(mReasonForJourneyEditText
				.getText().toString());

		// Set the journey from to this address, empty when it can't be found (the journey is tracked all the same)
		String journeyFrom = "";
		try {
			// Only one result is requested, and only its first address line is used.
			List<Address> addresses = geocoder.getFromLocation(
					location.getLatitude(), location.getLongitude(), 1);
			if (addresses.size() > 0) {
				journeyFrom = addresses.get(0).getAddressLine(0);
			}
		} catch (IOException e) {
			Log.e(TAG, e.getMessage());
		}
		// The geocoded start address is stored. Any From text in the form is not read here.
		ActiveJourney.INSTANCE.setJourneyFrom(journeyFrom);
		ActiveJourney.INSTANCE.setJourneyTo(mJourneyToEditText.getText()
				.toString());
		// Empty numeric fields become "0" here, unlike the finish-button save, which stores them
		// empty.
		ActiveJourney.INSTANCE
				.setOdoMeterStart((mOdoMeterStartEditText.getText()
						.toString().length() > 0) ? mOdoMeterStartEditText
						.getText().toString() : "0");
		ActiveJourney.INSTANCE
				.setOdoMeterFinish((mOdoMeterFinishEditText.getText()
						.toString().length() > 0) ? mOdoMeterFinishEditText
						.getText().toString() : "0");
		ActiveJourney.INSTANCE
				.setTotalPersonalMiles((mTotalPersonalMilesEditText
						.getText().toString().length() > 0) ? mTotalPersonalMilesEditText
						.getText().toString() : "0");
		ActiveJourney.INSTANCE
				.setTotalBusinessMiles((mTotalBusinessMileEditText.getText()
						.toString().length() > 0) ? mTotalBusinessMileEditText
						.getText().toString() : "0");
		ActiveJourney.INSTANCE.setTotalMilesByGPS("0.00");
		ActiveJourney.INSTANCE.setName("");
		ActiveJourney.INSTANCE.setRegNumber("");

        // Save the active journey
        ActiveJourney.INSTANCE.saveActiveJourney(LogMileageActivity.this);


		// Dismiss the dialog
		if(mDialog != null) {
			// mDialog is only created by the save button, so it can still be null.
			mDialog.dismiss(); // Dismiss the dialog
		}

		// Toast shorter
		Toast.makeText(this, "Tracking Journey",
		Toast.LENGTH_SHORT).show();

		// Closes this screen once the active journey has been saved.
		finish();
	}
}
