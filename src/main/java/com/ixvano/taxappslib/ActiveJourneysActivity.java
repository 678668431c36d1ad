/*
 * Shows journeys from JourneyDataSource.getJourneysForActivity(true) in a ListView through
 * JourneysListViewAdapter, with a text view shown when the list is empty. The data source is
 * opened in onCreate, opened again in onResume and closed in onPause. The adapter reports check-in
 * progress through OnCheckedInListener: onCheckInBegin shows a progress dialog, and
 * onCheckInComplete dismisses it and reloads the list. The back button returns to
 * TabWidgetActivity, and the add button opens LogMileageActivity and closes this screen.
 */
package com.ixvano.taxappslib;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ixvano.taxappslib.sqlite.Journey;
import com.ixvano.taxappslib.sqlite.JourneyDataSource;
import com.ixvano.taxappslib.utilities.JourneysListViewAdapter;
import com.ixvano.taxappslib.utilities.TaxAppDataManager;
import com.ixvano.taxappslib.widgets.CustomButton;

import java.util.List;

public class ActiveJourneysActivity extends Activity implements JourneysListViewAdapter.OnCheckedInListener {

    private final String TAG = ActiveJourneysActivity.class.getSimpleName();

    // HEADER
    private FrameLayout mTopBar;
    private CustomButton mBackButton;
    private CustomButton mAddJourneyButton;

    // SCREEN DATA
    private ListView mJourneysListView;
    private JourneysListViewAdapter mAdapter;
    private TextView mNoJourneysTextView;
    private ProgressDialog mProgressDialog;

    // DATABASE RESOURCES
    private JourneyDataSource mDataSource;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activejourneyslayout);

        mTopBar = (FrameLayout) findViewById(R.id.frameLayout1);
        mJourneysListView = (ListView) findViewById(R.id.journeysListView);
        mNoJourneysTextView = (TextView) findViewById(R.id.noJourneysFoundTextView);
        mBackButton = (CustomButton) findViewById(R.id.backButton);
        mAddJourneyButton = (CustomButton) findViewById(R.id.addJourneyButton);

        int primaryColour = TaxAppDataManager.INSTANCE.getColourForPage("MileageLoggerMenu_color");
		int darkenedColour = TaxAppDataManager.INSTANCE.getDarkenedColourForPage("MileageLoggerMenu_color");

        // Vertical gradient from the page colour at the top to its darkened shade at the bottom.
        GradientDrawable layoutDrawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[]{
                primaryColour, darkenedColour});
        mTopBar.setBackgroundDrawable(layoutDrawable);
        // The back button is left without a background.
        mBackButton.setBackgroundDrawable(null);
        mAddJourneyButton.setPrimaryColour(primaryColour);
        mAddJourneyButton.setDarkenedColour(darkenedColour);

        // Grab journeys from the database.
        mDataSource = new JourneyDataSource(this);
        // Opened here because the first query runs before onResume; onResume opens it again.
        mDataSource.open();
        List<Journey> journeys = mDataSource.getJourneysForActivity(true);

        // Set the list view adapter.
        mAdapter = new JourneysListViewAdapter((LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE), this);
        // This activity receives the adapter's check-in callbacks; see onCheckInBegin and
        // onCheckInComplete.
        mAdapter.setOnCheckedInListener(this);
        mAdapter.setJourneys(journeys);
        mJourneysListView.setAdapter(mAdapter);

		// Make the text view visible if the list is empty.
		if (journeys.size() == 0) {
			mNoJourneysTextView.setVisibility(View.VISIBLE);
		}
		else {
			mNoJourneysTextView.setVisibility(View.GONE);
		}

        mBackButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent i = new Intent(v.getContext(), TabWidgetActivity.class);

				// Clear the activity stack above the tab screen
				i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                // Together with FLAG_ACTIVITY_CLEAR_TOP, this tells the existing tab screen which
                // tab to show.
                i.putExtra("activeTab", 3);
                startActivity(i);
            }
        });

        mAddJourneyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(v.getContext(), LogMileageActivity.class);
                startActivityForResult(i, 0);
                // Finishing here takes this screen off the stack, so leaving the logger does not
                // come back to it.
                finish();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reopened on every resume to match the close in onPause.
        mDataSource.open();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mDataSource.close();
    }

    @Override
    public void onCheckInBegin(boolean checkingIn) {
        // The dialog title depends on whether the adapter is checking in or checking out.
        String messageTitle;
        if (checkingIn) {
            messageTitle = "Aquiring GPS Location";
        }
        else {
            messageTitle = "Checking Out";
        }

        // Kept in a field so onCheckInComplete can dismiss it.
        mProgressDialog = ProgressDialog.show(this, messageTitle, "Please Wait");
    }

    @Override
    public void onCheckInComplete() {
        // Guards against a completion that arrives with no dialog ever shown.
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
        }

        // Re-queries with the same argument as onCreate, so the list reflects the check-in just
        // done.
        List<Journey> journeys = mDataSource.getJourneysForActivity(true);
        mAdapter.setJourneys(journeys);
        mAdapter.notifyDataSetChanged();

        // Only shows the empty-state text; it is not hidden here when the list has entries.
        if (journeys.size() == 0) {
            mNoJourneysTextView.setVisibility(View.VISIBLE);
        }
    }
}
