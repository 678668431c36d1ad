package com.ixvano.taxappslib;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.PolylineOptions;
import com.ixvano.taxappslib.sqlite.LatLong;
import com.ixvano.taxappslib.sqlite.LatLongDataSource;
import com.ixvano.taxappslib.utilities.TaxAppDataManager;
import com.ixvano.taxappslib.widgets.CustomButton;

import java.util.Collections;
import java.util.List;

/**
 * Shows the route of a journey on a map: the saved points of the journey whose "id"
 * is given, otherwise the points of the active journey
 */
public class MapActivity extends Activity {

	private FrameLayout m_TopBar; // Use to set the colour filling on the top bar
	private ImageView m_Logo; // Top bar use
	private CustomButton mBackButton; // Back to the mileage tab
	private MapView mMapView; // Shows the route

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.maplayout);

		// Set all the controls
		m_TopBar = (FrameLayout) findViewById(R.id.frameLayout1);
		m_Logo = (ImageView) findViewById(R.id.logo);
		mBackButton = (CustomButton) findViewById(R.id.backButton);
		mMapView = (MapView) findViewById(R.id.mapView);
		mMapView.onCreate(savedInstanceState); // The map view follows the screen's lifecycle, which gives it its map

		// Find the HEX representation for the primary and secondary colours
		int primaryColour = TaxAppDataManager.INSTANCE.getColourForPage("MileageLoggerMenu_color");
		int darkenedColour = TaxAppDataManager.INSTANCE.getDarkenedColourForPage("MileageLoggerMenu_color");

		// Set the gradient to the top bar, the logo and no effect on the back button
		GradientDrawable layoutDrawable = new GradientDrawable(
				GradientDrawable.Orientation.TOP_BOTTOM, new int[] {
						primaryColour, darkenedColour });
		// The gradient runs from the primary colour at the top to the darkened colour at the
		// bottom.
		m_TopBar.setBackgroundDrawable(layoutDrawable);
		m_Logo.setImageDrawable(TaxAppDataManager.INSTANCE.getLogo());
		mBackButton.setBackgroundDrawable(null);

		// The route goes through the journey's points
		PolylineOptions route = new PolylineOptions();
		// The id must be a String extra, because it is read with getStringExtra.
		if (getIntent().hasExtra("id")) {
			// A saved journey, from the reports
			LatLongDataSource dataSource = new LatLongDataSource(this);
			dataSource.open();
			List<LatLong> latLongs = dataSource.getLatLongsForJourneyID(getIntent().getStringExtra("id"));
			// The points are held in the list, so the source is closed before the route is built.
			dataSource.close();

			// The data source lists the newest point first
			Collections.reverse(latLongs);
			for (LatLong latLong : latLongs) {
				// Points are stored as text. A value that is not a number makes parseDouble throw.
				route.add(new LatLng(Double.parseDouble(latLong.getLatitude()),
						Double.parseDouble(latLong.getLongitude())));
			}
		}
		else {
			// The active journey
			for (LatLng latLng : ActiveJourney.INSTANCE.getLatLongs()) {
				route.add(latLng);
			}
		}
		// With no points the polyline draws nothing.
		mMapView.getMap().addPolyline(route);

		// The back button
		mBackButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent i = new Intent(v.getContext(), TabWidgetActivity.class);
				i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				// Picks the tab that is shown on return.
				i.putExtra("activeTab", 3);
				startActivity(i);
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		mMapView.onResume();
	}

	@Override
	protected void onPause() {
		// The map is paused and destroyed before super, and resumed after it, so it always runs
		// inside the activity's own state.
		mMapView.onPause();
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		mMapView.onDestroy();
		super.onDestroy();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The map's state is saved into the same bundle, which onCreate hands back to
		// mMapView.onCreate.
		mMapView.onSaveInstanceState(outState);
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
		mMapView.onLowMemory();
	}
}
