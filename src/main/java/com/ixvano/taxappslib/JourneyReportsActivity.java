/*
 * Shows the journeys logged between two dates and can email them as a CSV file. The two date text
 * views hold the range as "dd MMM yyyy" text, and every reader parses them back with that pattern,
 * so their text is the only record of the range. Tapping a date opens CustomDatePickerDialog. Its
 * callback, onDateSelected, clamps the choice, rewrites the text and reloads the list through
 * getJourneysBetweenDates. The email button runs exportAndEmail, which reads the range, writes it
 * with exportToCSV and hands the file to a send intent.
 */
package com.ixvano.taxappslib;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixvano.taxappslib.sqlite.Journey;
import com.ixvano.taxappslib.sqlite.JourneyDataSource;
import com.ixvano.taxappslib.utilities.CustomDatePickerDialog;
import com.ixvano.taxappslib.utilities.JourneysListViewAdapter;
import com.ixvano.taxappslib.utilities.TaxAppDataManager;
import com.ixvano.taxappslib.widgets.CustomButton;
import com.ixvano.taxappslib.widgets.CustomImageButton;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class JourneyReportsActivity extends Activity implements CustomDatePickerDialog.OnDateSelectedListener
{
	private final String TAG = JourneyReportsActivity.class.getSimpleName();
	private FrameLayout mTopBar;
	private LinearLayout mDateLayout;
	private TextView mDateFromTextView;
	private TextView mDateToTextView;
	private TextView mNoJourneysTextView;
	private ListView mJourneysListView;
	private CustomButton mBackButton;
	private CustomImageButton mEmailButton;
	private JourneysListViewAdapter mAdapter;
	/**
	 * These record which date view opened the picker, so onDateSelected knows which one to change;
	 * at most one is true, and both are cleared after a pick or a dismissal.
	 */
	private boolean bIsDateToSelected = false;
	private boolean bIsDateFromSelected = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.journeyreportslayout);
		
		mTopBar = (FrameLayout)findViewById(R.id.frameLayout1);
		mDateLayout = (LinearLayout)findViewById(R.id.dateLayout);
		mDateFromTextView = (TextView)findViewById(R.id.dateFromTextView);
		mDateToTextView = (TextView)findViewById(R.id.dateToTextView);
		mNoJourneysTextView = (TextView)findViewById(R.id.noJourneysFoundTextView);
		mJourneysListView = (ListView)findViewById(R.id.journeysListView);
		mBackButton = (CustomButton)findViewById(R.id.backButton);
		mEmailButton = (CustomImageButton)findViewById(R.id.emailButton);
		
		int primary = TaxAppDataManager.INSTANCE.getColourForPage("MileageLoggerMenu_color");
		int dark = TaxAppDataManager.INSTANCE.getDarkenedColourForPage("MileageLoggerMenu_color");
		GradientDrawable mThemedLayoutDrawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[]{primary,dark});
		
		mTopBar.setBackgroundDrawable(mThemedLayoutDrawable);
		mBackButton.setBackgroundDrawable(null);
		mDateFromTextView.setTextColor(primary);
		mDateToTextView.setTextColor(primary);
		
		// Set up date text views
		Calendar c = Calendar.getInstance();
		// This format both writes and reads the dates, with the default locale's month names, so
		// text written here parses back in the picker, the queries and the export.
		final SimpleDateFormat sdf = new SimpleDateFormat("dd MMM yyyy", Locale.getDefault());
		String formattedDate = sdf.format(c.getTime());
		mDateToTextView.setText(formattedDate);
		mDateToTextView.setTextColor(primary);
		mDateToTextView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				bIsDateToSelected = true;
				bIsDateFromSelected = false;
				try 
				{
					 CustomDatePickerDialog newFragment;
					 // The picker starts on the date now shown; that text was written by sdf, so
					 // parsing it back with sdf matches.
					 newFragment = new CustomDatePickerDialog(JourneyReportsActivity.this, sdf.parse(mDateToTextView.getText().toString()));
					 newFragment.show(getFragmentManager(), "datePicker");
				} 
				catch (ParseException e) {
					Log.e(TAG, e.getMessage());
					e.printStackTrace();
				}	
			}
		});
		
		// This must run after today's date is formatted, since it moves the same Calendar back
		// seven days: on 17 Mar 2024 the range starts at 10 Mar 2024.
		c.add(Calendar.DAY_OF_YEAR, -7);
		String oneWeekAgo = sdf.format(c.getTime());
		mDateFromTextView.setText(oneWeekAgo);
		mDateFromTextView.setTextColor(primary);
		mDateFromTextView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				bIsDateToSelected = false;
				bIsDateFromSelected = true;
				
				try 
				{  
					 CustomDatePickerDialog newFragment;
					 newFragment = new CustomDatePickerDialog(JourneyReportsActivity.this, sdf.parse(mDateFromTextView.getText().toString()));
					 newFragment.show(getFragmentManager(), "datePicker");
				} 
				catch (ParseException e) {
					Log.e(TAG, e.getMessage());
					e.printStackTrace();
				}	
			}
		});
		
		
		// The first load is done here rather than through getJourneysBetweenDates, because that
		// method needs mAdapter, which is only created below.
		try 
		{
			JourneyDataSource jDataSource = new JourneyDataSource(this);
			jDataSource.open();
			
			List<Journey> result = jDataSource.getJourneysBetweenDates(
				sdf.parse(mDateFromTextView.getText().toString()),
				sdf.parse(mDateToTextView.getText().toString()), 
				false
			);
			
			jDataSource.close();
			
			mAdapter = new JourneysListViewAdapter((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE), JourneyReportsActivity.this);
			mAdapter.setJourneys(result);
			mJourneysListView.setAdapter(mAdapter);
			
			// An empty result shows the no-journeys text; any other result hides it.
			if (result.size() == 0)
				mNoJourneysTextView.setVisibility(View.VISIBLE);
			else
				mNoJourneysTextView.setVisibility(View.GONE);
		} 
		catch (ParseException e) 
		{
			Log.e(TAG, e.getMessage());
		}
		
		
		mEmailButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v)
			{
				exportAndEmail();
			}
		});
		
		mBackButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) 
			{
				// CLEAR_TOP closes the activities above an existing TabWidgetActivity in the task,
				// this one included, and activeTab 3 is passed as an extra.
				Intent intent = new Intent(v.getContext(), TabWidgetActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.putExtra("activeTab", 3);
				startActivity(intent);
			}
		});	
	}
	
	/**
	 * Clamps the picked date so that From is not after To and To is not after today, then reloads.
	 * A To date after today becomes today, a To date before From takes From's text, and a From
	 * date after To takes To's text. Example: with 10 Mar to 17 Mar shown, picking 5 Mar for To
	 * sets To to 10 Mar, a one-day range.
	 */
	@Override
	public void onDateSelected(String date)
	{
		try 
		{
			Calendar c = Calendar.getInstance();
			final SimpleDateFormat sdf = new SimpleDateFormat("dd MMM yyyy", Locale.getDefault());
			String today = sdf.format(c.getTime());
			// Formatting and parsing today drops the time of day, so it compares by day with the
			// picked date, which also parses to midnight.
			Date dtoday = sdf.parse(today);
			
			if (bIsDateToSelected)
			{
				Date selectedDate = sdf.parse(date);
				String dateStr = "";
				
				if (selectedDate.after(dtoday))
				{
					dateStr = sdf.format(dtoday);
					mDateToTextView.setText(dateStr);
				}
				else if (selectedDate.before(sdf.parse(mDateFromTextView.getText().toString())))
					mDateToTextView.setText(mDateFromTextView.getText().toString());
				else
					mDateToTextView.setText(date);
			}
			else if (bIsDateFromSelected)
			{
				Date verifyDate = sdf.parse(mDateToTextView.getText().toString());
				Date selectedDate = sdf.parse(date);
				String dateStr = "";
				
				if (selectedDate.after(verifyDate))
				{
					dateStr = mDateToTextView.getText().toString();
					mDateFromTextView.setText(dateStr);
				}
				else
					mDateFromTextView.setText(date);
			}
			
			// Both flags are cleared before the reload, so a later callback with neither flag set
			// only reloads the same range.
			bIsDateToSelected = false;
			bIsDateFromSelected = false;
			
			getJourneysBetweenDates(
				sdf.parse(mDateFromTextView.getText().toString()),
				sdf.parse(mDateToTextView.getText().toString())
			);
		} 
		catch (ParseException e) 
		{
			Log.e(TAG, e.getMessage());
		}
	}
	
	@Override
	public void onDialogDismissed() 
	{
		bIsDateToSelected = false;
		bIsDateFromSelected = false;
	}

	/**
	 * Opens and closes its own data source on each call, then swaps the result into mAdapter and
	 * redraws the list. It must only be called after onCreate has created mAdapter. The same list
	 * is returned to the caller.
	 */
	public List<Journey> getJourneysBetweenDates(Date from, Date to)
	{
		JourneyDataSource jDataSource = new JourneyDataSource(JourneyReportsActivity.this);
		jDataSource.open();
		List<Journey> result = jDataSource.getJourneysBetweenDates(from, to, false);
		jDataSource.close();
		
		mAdapter.setJourneys(result);
		mAdapter.notifyDataSetChanged();
			
		if (result.size() == 0)
			mNoJourneysTextView.setVisibility(View.VISIBLE);
		else
			mNoJourneysTextView.setVisibility(View.GONE);
		
		return result;
	}
	
	/**
	 * A null file, from no journeys, storage that cannot be written or a failed write, always
	 * gives the same "No Reports found" toast.
	 */
	private void exportAndEmail()
	{
		SimpleDateFormat sdf = new SimpleDateFormat("dd MMM yyyy", Locale.getDefault());
		try 
		{
			Date from = sdf.parse(mDateFromTextView.getText().toString());
			Date to = sdf.parse(mDateToTextView.getText().toString());
			File outFile = exportToCSV(from, to);
			
			if (outFile == null)
			{
				Toast.makeText(JourneyReportsActivity.this, "No Reports found", Toast.LENGTH_SHORT).show();
			}
			else
			{
				// The CSV is attached as a file URI in EXTRA_STREAM, and the range shown on screen
				// goes into the body text.
				Uri u = Uri.fromFile(outFile);
				Intent sendIntent = new Intent(Intent.ACTION_SEND);
				sendIntent.putExtra(Intent.EXTRA_SUBJECT, "Mileage Log");
				sendIntent.putExtra(Intent.EXTRA_TEXT, "Attached is the mileage log between " + mDateFromTextView.getText().toString() + " - " + mDateToTextView.getText().toString());
				sendIntent.putExtra(Intent.EXTRA_STREAM, u);
				sendIntent.setType("text/csv");
				startActivity(sendIntent);
			}
		} 
		catch (ParseException e) 
		{
			e.printStackTrace();
		}
	}
	
	 /**
	  * Returns the written file, or null when external storage cannot be written, the range holds
	  * no journeys, or writing throws. The rows are queried again for the given dates rather than
	  * taken from the adapter. Each export writes over the same mileagelog.csv in the
	  * MileageReports folder.
	  */
	 private File exportToCSV(Date from, Date to) 
	 {

		 File outFile = null;
		 
	        File sd = Environment.getExternalStorageDirectory();
	        
	        if (sd.canWrite()) 
	        {
	        	File dir = new File(sd.getAbsolutePath(), "/MileageReports");
	        	dir.mkdirs();
	        	
	            outFile = new File(dir,"mileagelog.csv");
	            
	            try 
	            {
	            	JourneyDataSource jDataSource = new JourneyDataSource(this);
					jDataSource.open();
					
					List<Journey> journeys = jDataSource.getJourneysBetweenDates(from, to, false);
					jDataSource.close();
					
					if (journeys.size() == 0)
						outFile = null;
					else
					{
						FileOutputStream outputStream = new FileOutputStream(outFile);
						try
						{
							// One header line is written first; each journey then adds one line
							// with its fields in this column order.
							String csvFileString = "Name,Vehicle Registration Number,Reason of Traveling,Journey From,Journey To,Journey Date(dd/mm/yyyy),Meter Start,Meter Finish,Private Miles,Total Business Miles,Total Miles From GPS, Total Traveling Expense" + "\n";
							outputStream.write(csvFileString.getBytes());
						
							String journeyData = "";
			            	for (Journey j : journeys)
			            	{
			            		// Business miles are multiplied by 45 and divided by 100: 20
			            		// business miles gives 9.0 in the last column.
			            		float totalPay = (Float.valueOf(j.getTotalBusinessMiles()) * 45) / 100;
			            		String pay = String.valueOf(totalPay);
			            		// Passing through Float writes GPS miles in float form, so 12
			            		// becomes "12.0".
			            		String gpsMiles = String.valueOf(Float.valueOf(j.getTotalMilesByGPS()));
		            		
			            		// Only the text fields pass through csvField; the date and the
			            		// numbers are written as they stand.
			            		journeyData = csvField(j.getName()) + "," + 
			            						 csvField(j.getRegNumber()) + "," +
			            						 csvField(j.getReason()) + "," +
			            						 csvField(j.getJourneyFrom()) + "," +
			            						 csvField(j.getJourneyTo()) + "," +
			            						 j.getDate() + "," + 
			            						 j.getOdoMeterStart() + "," +
			            						 j.getOdoMeterFinish() + "," +
			            						 j.getTotalPersonalMiles() + "," +
			            						 j.getTotalBusinessMiles() + "," +
			            						 gpsMiles + "," +
			            						 pay + "\n";
		            		
			            		outputStream.write(journeyData.getBytes());
			            	}
						}
						finally
						{
							// The stream is closed in finally, so a failed write still releases it
							// before the catch below sets outFile to null.
							outputStream.close();
						}
					}
				} 
	            catch (FileNotFoundException e) 
	            {
					e.printStackTrace();
					outFile = null; // Not written: there is no report to send
				} 
	            catch (IOException e) 
	            {
					e.printStackTrace();
					outFile = null; // Written in part: there is no report to send
				}
	        }
	        
	        return outFile;
	    }

	/**
	 * The field as CSV has it: in quotes, with its own quotes doubled, when it holds a comma, a quote or a line break
	 */
	private static String csvField(String field)
	{
		// (?s) lets the dot match across line breaks, so a break anywhere in the field is found.
		// Example: 12" wheels becomes "12"" wheels", while a field with none of these characters
		// comes back unchanged.
		return field.matches("(?s).*[,\"\r\n].*") ? "\"" + field.replace("\"", "\"\"") + "\"" : field;
	}
}
