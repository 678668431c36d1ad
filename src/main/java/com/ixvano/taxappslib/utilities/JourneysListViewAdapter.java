/*
 * Binds a list of journey records to list rows. Each row's text fields are filled from a Journey,
 * and its stacked sections get bordered backgrounds: square in the middle, rounded on the top and
 * bottom sections, so a row reads as one card. For rows whose checked-out flag is 0, tapping the
 * row opens the mileage form prefilled from the row's displayed text, and tapping the map label
 * opens the map screen for that journey's ID. Rows with flag 1 have those click handlers cleared.
 * setJourneys must be called before the list asks for a count or a view. A separate location
 * request waits for a fix within the accuracy limit, or accepts a less accurate one after 20
 * tries.
 */
package com.ixvano.taxappslib.utilities;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixvano.taxappslib.LogMileageActivity;
import com.ixvano.taxappslib.MapActivity;
import com.ixvano.taxappslib.R;
import com.ixvano.taxappslib.sqlite.Journey;
import com.ixvano.taxappslib.sqlite.LatLong;
import com.ixvano.taxappslib.sqlite.LatLongDataSource;

import java.util.List;

import uihelpers.UIHelper;

public class JourneysListViewAdapter extends BaseAdapter {

    /**
     * Nothing assigns this except setJourneys, and getCount, getItem and getView dereference it
     * with no null check.
     */
    private List<Journey> mJourneys;

    private LayoutInflater mInflater;
    private Context mContext;

    /**
     * Radius used for the rounded corners of the first and last sections of each row, through
     * topCornersRadii and bottomCornersRadii.
     */
    private float mCornerRadii = 15;

    /**
     * Largest accepted value of Location.getAccuracy(), which the platform reports in metres.
     */
    private final double GPS_ACCURACY = 20;

    /**
     * Counts the fixes rejected as too inaccurate. It is shared across calls and reset at the
     * start of each GetLocation call.
     */
    private int mAttempt =0;

    private OnCheckedInListener mListener;

    public JourneysListViewAdapter(LayoutInflater inflater, Context context) {
        mInflater = inflater;
        mContext = context;
    }

    public void setOnCheckedInListener(OnCheckedInListener listener){
        mListener = listener;
    }

    /**
     * Only swaps the list reference and does not call notifyDataSetChanged, so callers must do
     * that for the list to redraw.
     */
    public void setJourneys(List<Journey> journeys){
        mJourneys = journeys;
    }

    @Override
    public int getCount() {
        return mJourneys.size();
    }

    @Override
    public Object getItem(int position) {
        return mJourneys.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the ID, so an ID names a place in the list rather than a
        // particular journey.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A non-null convertView is a recycled row that still carries another journey's text,
        // backgrounds and click listeners, so every one of those is set again below.
        if (convertView == null)
            convertView = mInflater.inflate(R.layout.journeyreportlistitem, null);

        FrameLayout reasonLayout = (FrameLayout) convertView.findViewById(R.id.reasonLayout);
        RelativeLayout journeyFromLayout = (RelativeLayout) convertView.findViewById(R.id.journeyFromLayout);
        RelativeLayout journeyToLayout = (RelativeLayout) convertView.findViewById(R.id.journeyToLayout);
        FrameLayout totalPrivateMilesLayout = (FrameLayout) convertView.findViewById(R.id.privateMilesLayout);
        FrameLayout totalBusinessMilesLayout = (FrameLayout) convertView.findViewById(R.id.businessMilesLayout);
        FrameLayout totalMilesByGPSLayout = (FrameLayout) convertView.findViewById(R.id.totalMilesByGPSLayout);
        FrameLayout gpsMapLayout = (FrameLayout) convertView.findViewById(R.id.gpsMapLayout);

        final TextView reasonTextView = (TextView) convertView.findViewById(R.id.reasonTextView);
        final TextView dateTextView = (TextView) convertView.findViewById(R.id.dateTextView);
        final TextView journeyFromTextView = (TextView) convertView.findViewById(R.id.journeyFromTextView);
        final TextView meterStartTextView = (TextView) convertView.findViewById(R.id.meterStartTextView);
        final TextView journeyToTextView = (TextView) convertView.findViewById(R.id.journeyToTextView);
        final TextView meterFinishTextView = (TextView) convertView.findViewById(R.id.meterFinishTextView);
        final TextView totalPrivateMilesTextView = (TextView) convertView.findViewById(R.id.totalPrivateMilesTextView);
        final TextView totalBusinessMilesTextView = (TextView) convertView.findViewById(R.id.totalBusinessMilesTextView);
        final TextView totalMilesByGPSTextView = (TextView) convertView.findViewById(R.id.totalMilesByGPSTextView);
        final TextView viewOnMapTextView = (TextView) convertView.findViewById(R.id.viewOnMapTextView);

        final Journey journey = mJourneys.get(position);

        reasonTextView.setText(journey.getReason());
        dateTextView.setText(journey.getDate());
        journeyFromTextView.setText(journey.getJourneyFrom());
        meterStartTextView.setText(journey.getOdoMeterStart());
        journeyToTextView.setText(journey.getJourneyTo());
        meterFinishTextView.setText(journey.getOdoMeterFinish());
        totalPrivateMilesTextView.setText(journey.getTotalPersonalMiles());
        totalBusinessMilesTextView.setText(journey.getTotalBusinessMiles());
        totalMilesByGPSTextView.setText(journey.getTotalMilesByGPS());

        // The three backgrounds differ only in their corner radii: none for inner sections, top
        // corners for the first section, bottom corners for the last one.
        GradientDrawable tableDrawable = TaxAppDataManager.INSTANCE.applyLayoutEffects(0, null,Color.WHITE, Color.WHITE, 1, Color.BLACK);
        GradientDrawable topCornersDrawable = TaxAppDataManager.INSTANCE.applyLayoutEffects(0, topCornersRadii(), Color.WHITE, Color.WHITE, 1, Color.BLACK);
        GradientDrawable bottomCornersDrawable = TaxAppDataManager.INSTANCE.applyLayoutEffects(0, bottomCornersRadii(), Color.WHITE, Color.WHITE, 1, Color.BLACK);

        reasonLayout.setBackgroundDrawable(topCornersDrawable);
        journeyFromLayout.setBackgroundDrawable(tableDrawable);
        journeyToLayout.setBackgroundDrawable(tableDrawable);
        totalPrivateMilesLayout.setBackgroundDrawable(tableDrawable);
        totalBusinessMilesLayout.setBackgroundDrawable(tableDrawable);
        totalMilesByGPSLayout.setBackgroundDrawable(tableDrawable);
        gpsMapLayout.setBackgroundDrawable(bottomCornersDrawable);

        // With flag 1 the card ends at the GPS-miles section, which takes the bottom-rounded
        // background. With flag 0 the map section stays last and both click handlers are attached.
        // Any other value keeps the backgrounds set above and whatever listeners the recycled row
        // already had.
        switch(journey.getHasCheckedOut()){
            case 1:
                totalMilesByGPSLayout.setBackgroundDrawable(bottomCornersDrawable);
                // A recycled row may still open the journey it showed before
                convertView.setOnClickListener(null);
                viewOnMapTextView.setOnClickListener(null);
                break;
            case 0:
                // Opens the point store to load this journey's saved points and closes it straight
                // after. This runs each time a flag-0 row is bound.
                LatLongDataSource latLongSrc = new LatLongDataSource(mContext);
                latLongSrc.open();
                List<LatLong> latLongs = latLongSrc.getLatLongsForJourneyID(String.valueOf(journey.getID()));
                latLongSrc.close();

                if(latLongs != null)
                    latLongs.size();

                // The extras are read from the row's TextViews at click time rather than from the
                // Journey, so they carry exactly the displayed strings. GPS miles are not passed.
                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent i = new Intent(v.getContext(), LogMileageActivity.class);
                        i.putExtra("reason", reasonTextView.getText().toString());
                        i.putExtra("date", dateTextView.getText().toString());
                        i.putExtra("journeyFrom", journeyFromTextView.getText().toString());
                        i.putExtra("meterStart", meterStartTextView.getText().toString());
                        i.putExtra("journeyTo", journeyToTextView.getText().toString());
                        i.putExtra("meterFinish", meterFinishTextView.getText().toString());
                        i.putExtra("totalPrivateMiles", totalPrivateMilesTextView.getText().toString());
                        i.putExtra("totalBusinessMiles", totalBusinessMilesTextView.getText().toString());
                        v.getContext().startActivity(i);
                    }
                });

                // Captures the final journey for this binding. A later rebind of the same view
                // replaces this listener, so a click always uses the current journey.
                viewOnMapTextView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent i = new Intent(v.getContext(), MapActivity.class);
                        i.putExtra("id", String.valueOf(journey.getID()));
                        v.getContext().startActivity(i);
                    }
                });

                break;
        }

        return convertView;
    }

    /**
     * In GradientDrawable's corner-radii order (x,y pairs clockwise from top-left), the first four
     * values round the two top corners. With radius 15 this gives {15,15,15,15,0,0,0,0}.
     */
    private float[] topCornersRadii(){
        return new float[]{mCornerRadii, mCornerRadii, mCornerRadii, mCornerRadii, 0F, 0F, 0F, 0F};
    }

    /**
     * The mirror of topCornersRadii: the last four values round the bottom-right and bottom-left
     * corners.
     */
    private float[] bottomCornersRadii(){
        return new float[]{0F, 0F, 0F, 0F, mCornerRadii, mCornerRadii, mCornerRadii, mCornerRadii};
    }

    /**
     * When GPS is off, nothing is registered and the listener is never called. Otherwise updates
     * are requested with no minimum time or distance, and the listener is called at most once,
     * from onLocationChanged.
     */
    protected void GetLocation(final OnLocationUpdatedListener listener){

        mAttempt = 0; // Each request has its own 20 attempts
        if(UIHelper.isGPSEnabled(mContext)) {
            // Acquire a reference to the system Location Manager
            LocationManager locationManager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);

            Criteria criteria = new Criteria();
            // Passing false for enabledOnly lets getBestProvider name a provider that is currently
            // disabled, and the empty Criteria sets no requirements.
            String provider = locationManager.getBestProvider(criteria, false);
            Location location = locationManager.getLastKnownLocation(provider);

            // Define a listener that responds to location updates
            LocationListener locationListener = new LocationListener() {

                public void onStatusChanged(String provider, int status,
                                            Bundle extras) {
                    Log.i("LocationManager", "onStatusChanegd: provider - " + provider + " | status - " + status + " | extras " + extras);
                }

                public void onProviderEnabled(String provider) {
                    Log.i("LocationManager", "onProviderEnabled: provider - " + provider);
                }

                public void onProviderDisabled(String provider) {
                    Log.i("LocationManager", "onProviderDisabled: provider - " + provider);
                }

                public void onLocationChanged(Location location) {
                    Log.i("LocationManager", "onLocationChanged: location - " + location.getLatitude() + ", " + location.getLongitude());
                    Log.i("LocationManager", "Accurate to " + location.getAccuracy());

                    // if the location is what you want it to be and accurate enough to your liking,
                    // stop the updates and get the coordinates / use them

                    if (location != null){
                        // Example: a fix accurate to 12 m is reported at once. Fixes at 35 m each
                        // add one to mAttempt, and the 20th such fix is reported anyway with its
                        // 35 m accuracy.
                        if (location.getAccuracy() <= GPS_ACCURACY) {
                            // Updates are removed before the callback so that later fixes cannot
                            // report a second location for the same request.
                            locationManager.removeUpdates(this);
                            Toast.makeText(mContext,"Location accurate to " + Math.round(location.getAccuracy()) + "m", Toast.LENGTH_SHORT).show();
                            listener.onLocationUpdated(location.getLatitude(), location.getLongitude());
                        }else{
                            // Give up waiting for better accuracy after 20 attempts
                            mAttempt += 1;
                            Log.i("LocationManager", "Attempt No: "+mAttempt);
                            if(mAttempt >= 20){
                                locationManager.removeUpdates(this);
                                Toast.makeText(mContext,"Location accurate to " + Math.round(location.getAccuracy()) + "m", Toast.LENGTH_SHORT).show();
                                listener.onLocationUpdated(location.getLatitude(), location.getLongitude());
                            }
                        }
                    }
                }
            };

            // Register the listener with the Location Manager to receive location updates
            locationManager.requestLocationUpdates(provider, 0, 0, locationListener);
        }
    }

    /**
     * Location.distanceTo returns metres, and dividing by 1609.344 metres per mile gives miles;
     * for example, 3218.688 m becomes 2.0. The provider names given to the two points are only
     * labels.
     */
    private double distance(double lat1, double lng1, double lat2, double lng2) {
        Location locationA = new Location("point A");
        locationA.setLatitude(lat1);
        locationA.setLongitude(lng1);
        Location locationB = new Location("point B");
        locationB.setLatitude(lat2);
        locationB.setLongitude(lng2);
        return locationA.distanceTo(locationB)/1609.344;
    }

    /**
     * Returns the second-to-last point, treating the final entry as the current position. For
     * points [A, B, C] it returns B. A list of zero or one point gives null, and a null list
     * throws.
     */
    private LatLong getLastCheckInPoint(List<LatLong> latLongs){
        if(latLongs.size() > 1) {
            LatLong lastGeoPoint = latLongs.get(latLongs.size() - 2);
            Log.i("TAG", "LastCheckInPoint - " + lastGeoPoint.getLatitude() + ", " + lastGeoPoint.getLongitude());
            return lastGeoPoint;
        }else{
            Log.i("TAG", "No previous check in points");
            return null;
        }
    }

    public interface OnCheckedInListener{
        public void onCheckInBegin(boolean checkingIn);
        public void onCheckInComplete();
    }

    /**
     * Receives latitude and longitude in degrees, taken from the accepted or final fix.
     */
    public interface OnLocationUpdatedListener{
        public void onLocationUpdated(double latitude, double longitude);
    }
}
