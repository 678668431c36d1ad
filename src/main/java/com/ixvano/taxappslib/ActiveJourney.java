/*
 * Holds the single in-progress mileage journey for the whole process: its form fields as strings,
 * an active flag, a checked-out int, the GPS points collected so far and a Google API client.
 * updateGPS pushes the current GPS miles and an address to the one registered listener.
 * finishJourney disconnects the client, cancels the BackgroundLocationService notification and
 * writes each collected point to the LatLong store under the journey id. saveActiveJourney and
 * clearSharedPreferences write or wipe the scalar fields in the "active_journey" preferences file;
 * the points and the client are never stored there. Nothing is synchronised, so every caller reads
 * and writes the same fields.
 */
package com.ixvano.taxappslib;

import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;

import com.ixvano.taxappslib.location.BackgroundLocationService;
import com.ixvano.taxappslib.sqlite.LatLong;
import com.ixvano.taxappslib.sqlite.LatLongDataSource;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;

public enum ActiveJourney {

    /**
     * The single enum constant gives one instance per process, reached as ActiveJourney.INSTANCE.
     */
    INSTANCE;
    private final String TAG = ActiveJourney.class.getSimpleName();
    // False by default
    private boolean bIsActive = false;

    // Journey parameters
    private String mDate;
    private String mReason;
    private String mJourneyFrom;
    private String mJourneyTo;
    private String mOdoMeterStart;
    private String mOdoMeterFinish;
    private String mTotalPersonalMiles;
    private String mTotalBusinessMiles;
    /**
     * Starts as "0.00" rather than null, so listeners and saved preferences get a number string
     * before any GPS update.
     */
    private String mTotalMilesByGPS = "0.00";
    private String mName;
    private String mRegNumber;
    private int mHasCheckedOut;
    /**
     * setLatLongs swaps in the caller's list itself, so later addLatLongToArray calls append to
     * that list; passing null makes the next add throw a NullPointerException.
     */
    private ArrayList<LatLng> mLatLongs = new ArrayList<LatLng>();
    private GoogleApiClient mClient;
    /**
     * Only one listener is held; each set replaces the previous one, and null turns updates off.
     */
    private OnGPSMilesUpdatedListener mListener;

    public void setOnGPSMilesUpdatedListsner(OnGPSMilesUpdatedListener listener) {
        this.mListener = listener;
    }

    public boolean isActive(){
        return bIsActive;
    }

    public void setActive(boolean isActive) {
        bIsActive = isActive;
    }

    public String getDate() {
        return mDate;
    }

    public void setDate(String date) {
        this.mDate = date;
    }

    public String getReason() {
        return mReason;
    }

    public void setReason(String reason) {
        this.mReason = reason;
    }

    public String getJourneyFrom() {
        return mJourneyFrom;
    }

    public void setJourneyFrom(String journeyFrom) {
        this.mJourneyFrom = journeyFrom;
    }

    public String getJourneyTo() {
        return mJourneyTo;
    }

    public void setJourneyTo(String journeyTo) {
        this.mJourneyTo = journeyTo;
    }

    public String getOdoMeterStart() {
        return mOdoMeterStart;
    }

    public void setOdoMeterStart(String odoMeterStart) {
        this.mOdoMeterStart = odoMeterStart;
    }

    public String getOdoMeterFinish() {
        return mOdoMeterFinish;
    }

    public void setOdoMeterFinish(String odoMeterFinish) {
        this.mOdoMeterFinish = odoMeterFinish;
    }

    public String getTotalPersonalMiles() {
        return mTotalPersonalMiles;
    }

    public void setTotalPersonalMiles(String totalPersonalMiles) {
        this.mTotalPersonalMiles = totalPersonalMiles;
    }

    public String getTotalBusinessMiles() {
        return mTotalBusinessMiles;
    }

    public void setTotalBusinessMiles(String totalBusinessMiles) {
        this.mTotalBusinessMiles = totalBusinessMiles;
    }

    public String getTotalMilesByGPS() {
        return mTotalMilesByGPS;
    }

    public void setTotalMilesByGPS(String totalMilesByGPS) {
        this.mTotalMilesByGPS = totalMilesByGPS;
    }

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        this.mName = name;
    }

    public String getRegNumber() {
        return mRegNumber;
    }

    public void setRegNumber(String regNumber) {
        this.mRegNumber = regNumber;
    }

    public int getHasCheckedOut() {
        return mHasCheckedOut;
    }

    public void sethasCheckedOut(int hasCheckedOut) {
        this.mHasCheckedOut = hasCheckedOut;
    }

    public ArrayList<LatLng> getLatLongs(){
        return mLatLongs;
    }

    public void setLatLongs(ArrayList<LatLng> latLongs) {
        this.mLatLongs = latLongs;
    }

    public void addLatLongToArray(LatLng latLong) {
        this.mLatLongs.add(latLong);
    }

    public void setGoogleApiClient(GoogleApiClient client) {
        this.mClient = client;
    }

    /**
     * A no-op when no listener is registered; the miles sent are whatever was last stored with
     * setTotalMilesByGPS.
     */
    public void updateGPS(String finalAddress) {
        if (mListener != null) {
            mListener.onGPSMilesUdated(getTotalMilesByGPS(), finalAddress);
        }
    }

    /**
     * The in-memory points and the active flag are left as they are after the write.
     */
    public void finishJourney(Context context, long id) {
        if (mClient != null) {
            mClient.disconnect();
        }
        // Tracking has stopped: take down its ongoing notification
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(BackgroundLocationService.NOTIFICATION_ID);

        // Store every recorded point against the journey id
        LatLongDataSource dataSource = new LatLongDataSource(context);
        // The store is opened once before the inserts and closed after them; each point is
        // inserted separately, with the id, latitude and longitude converted through
        // String.valueOf, and the callbacks have empty bodies.
        dataSource.open();
        for (int i = 0; i < mLatLongs.size(); i ++) {
            dataSource.createLatLong(String.valueOf(id),
                    String.valueOf(mLatLongs.get(i).latitude),
                    String.valueOf(mLatLongs.get(i).longitude),
                    new LatLongDataSource.OnLatLongCreatedListener() {
                        @Override
                        public void OnLatLongCreated(LatLong latLong) {
                        }

                        @Override
                        public void OnErrorReceived(String errorMsg) {
                        }
                    });
        }

        dataSource.close();
    }

    /**
     * Writes every scalar field under a fixed key and commits synchronously; a failed commit
     * raises AssertionError rather than returning.
     */
    public void saveActiveJourney(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("active_journey", Context.MODE_PRIVATE);
        SharedPreferences.Editor preferencesEditor = preferences.edit();
        preferencesEditor.putBoolean("isActive", isActive());
        preferencesEditor.putString("date", getDate());
        preferencesEditor.putString("reason", getReason());
        preferencesEditor.putString("journeyFrom", getJourneyFrom());
        preferencesEditor.putString("journeyTo", getJourneyTo());
        preferencesEditor.putString("meterStart", getOdoMeterStart());
        preferencesEditor.putString("meterFinish", getOdoMeterFinish());
        preferencesEditor.putString("personalMiles", getTotalPersonalMiles());
        preferencesEditor.putString("businessMiles", getTotalBusinessMiles());
        preferencesEditor.putString("gpsMiles", getTotalMilesByGPS());
        preferencesEditor.putString("name", getName());
        preferencesEditor.putString("regNumber", getRegNumber());
        preferencesEditor.putInt("hasCheckedOut", getHasCheckedOut());
        if (!preferencesEditor.commit()) {
            throw new AssertionError("Failed to commit changes to preferences");
        }
    }

    /**
     * Removes every key in "active_journey" but leaves the in-memory fields untouched.
     */
    public void clearSharedPreferences(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("active_journey", Context.MODE_PRIVATE);
        SharedPreferences.Editor preferencesEditor = preferences.edit();
        preferencesEditor.clear();
        if (!preferencesEditor.commit()) {
            throw new AssertionError("Failed to commit changes to preferences");
        }
    }

    /**
     * Receives the GPS miles string and an address each time updateGPS runs.
     */
    public interface OnGPSMilesUpdatedListener {
        void onGPSMilesUdated(String gpsMiles, String address);
    }
}
