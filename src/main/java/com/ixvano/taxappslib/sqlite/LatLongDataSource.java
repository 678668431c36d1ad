package com.ixvano.taxappslib.sqlite;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The LatLongDataSource handles all of the SQLite data for the LatLong data points Takes in Context object
 * through its constructor
 */
public class LatLongDataSource {
    // Represents this Object's class's name, utilised for logging
    private final String TAG = LatLongDataSource.class.getSimpleName();

    // The SQLiteDatabase for this device, once created this will allow us to carry out such commands as
    // create, read, update and delete functionality to SQLite
    private SQLiteDatabase mDatabase;

    // The listener that allows us to pass data back to this DataSource's parent class, in order for them
    // to implement any specific event handling
    private OnLatLongCreatedListener mListener;

    // The database helper extends SQLiteOpenHelper to handle the database connection and logging etc
    private SQLiteHelper mDbHelper;

    // The Objects Context object
    private Context mContext;

    // An array of all columns
    private String[] mAllColumns = {SQLiteHelper.LAT_LONG_COLUMN_ID, SQLiteHelper.LAT_LONG_COLUMN_JOURNEY_ID,
            SQLiteHelper.LAT_LONG_COLUMN_LATITUDE, SQLiteHelper.LAT_LONG_COLUMN_LONGITUDE};

    /**
     * Constructor that takes in Context and uses it to create a SQLiteHelper instance
     *
     * @param mContext
     *            the context that will be used for the SQLiteHelper instance
     */
    public LatLongDataSource(Context mContext) {
	// The helper only opens the database file on first use, so creating a data source does no disk
	// work until open() is called.
	this.mContext = mContext;
	mDbHelper = new SQLiteHelper(mContext);
    }

    /**
     * Attempt to connect to the database
     *
     * @throws SQLException
     *             if the database connection can not be established
     */
    public void open() throws SQLException {
	mDatabase = mDbHelper.getWritableDatabase();
    }

    /**
     * Close the connection to the database
     */
    public void close() {
	mDbHelper.close();
    }

    /**
     * Creates a LatLong Object, saves it to SQLite and adds it to the Journey with the supplied ID
     *
     * @param journeyID
     *            the ID of the Journey the LatLong belongs to
     * @param latitude
     *            the latitude value
     * @param longitude
     *            the longitude value
     * @param latLongListener
     *            the listener notified of the created LatLong or of an error
     */
    public void createLatLong(String journeyID, String latitude, String longitude,
	    OnLatLongCreatedListener latLongListener) {
	try {
	    // Store the listener in order to notify parent Activity when response received or if error received
	    mListener = latLongListener;
	    LatLong newLatLong = null;
	    ContentValues mValues = new ContentValues();
	    mValues.put(SQLiteHelper.LAT_LONG_COLUMN_JOURNEY_ID, journeyID);
	    mValues.put(SQLiteHelper.LAT_LONG_COLUMN_LATITUDE, latitude);
	    mValues.put(SQLiteHelper.LAT_LONG_COLUMN_LONGITUDE, longitude);
	    // insertOrThrow throws SQLException on failure rather than returning -1, so a failed
	    // insert reaches the catch below and the listener's error callback. The value returned is
	    // the new row's _id.
	    long latLongID = mDatabase.insertOrThrow(SQLiteHelper.TABLE_LAT_LONG, null, mValues);
	    // Reads the row back so the listener receives the values as stored, including the
	    // generated ID.
	    Cursor mNewLatLongCursor = mDatabase.query(SQLiteHelper.TABLE_LAT_LONG, mAllColumns, SQLiteHelper.LAT_LONG_COLUMN_ID
		    + " = " + latLongID, null, null, null, null);
	    mNewLatLongCursor.moveToFirst();
	    // If the row is not found, newLatLong stays null, and null is what gets added to the
	    // journey and passed to OnLatLongCreated.
	    if (mNewLatLongCursor.getCount() > 0) {
		newLatLong = cursorToLatLong(mNewLatLongCursor);
	    }
	    mNewLatLongCursor.close();
	    JourneyDataSource datasource = new JourneyDataSource(mContext);
	    // A separate Journey connection is opened for each call. The finally closes it even when
	    // the lookup or add throws, and the exception still reaches the outer catch.
	    datasource.open();
	    try {
		Journey journey = datasource.getJourneyForID(journeyID);
		journey.addLatLongToArray(newLatLong);
		Log.i(TAG, "LatLong added to Journey with ID - " + journeyID);
	    } finally {
		datasource.close();
	    }
	    // Reached only after every step above succeeds. Any exception, including one from a
	    // missing journey, goes to OnErrorReceived with its message, which may be null.
	    mListener.OnLatLongCreated(newLatLong);
	} catch (Exception e) {
	    // latLongListener must not be null, because the catch dereferences it and a second
	    // exception would escape this method.
	    mListener.OnErrorReceived(e.getMessage());
	}
    }

    /**
     * Checks whether or not the supplied long parameter is equal to that of any of the model ids
     *
     * @param mExistingID
     *            the long to match amongst the model object IDs
     * @return a boolean telling whether or not the supplied long is equal to an ID of any of the model object Ids
     */
    public boolean exists(long mExistingID) {
	// Loads every row and scans them in turn. An empty table gives false.
	List<LatLong> mModelObjects = getAllLatLongs();
	boolean mExists = false;
	for (int i = 0; i < mModelObjects.size(); i++) {
	    LatLong newLatLong = mModelObjects.get(i);
	    if (newLatLong.getID() == mExistingID) {
		mExists = true;
		break;
	    }
	}
	return mExists;
    }

    /**
     * Delete the supplied LatLong from SQLite
     *
     * @param latLongID
     *            the ID of the LatLong to be deleted
     */
    public void deleteLatLong(int latLongID) {
	mDatabase.delete(SQLiteHelper.TABLE_LAT_LONG, SQLiteHelper.LAT_LONG_COLUMN_ID + " = " + latLongID, null);
    }

    /**
     * Delete all LatLongs from SQLite
     */
    public void deleteAllLatLongs() {
	mDatabase.delete(SQLiteHelper.TABLE_LAT_LONG, null, null);
    }

    /**
     * Get all LatLong from SQLite
     *
     * @return a List of all LatLongs retrieved from SQLite
     */
    public List<LatLong> getAllLatLongs() {
	List<LatLong> mLatLongs = new ArrayList<LatLong>();
	Cursor mLatLongCursor = mDatabase.query(SQLiteHelper.TABLE_LAT_LONG, mAllColumns, null, null, null, null,
		null);
	// On an empty cursor, isAfterLast is already true, so the loop is skipped and an empty list is
	// returned.
	mLatLongCursor.moveToFirst();
	while (!mLatLongCursor.isAfterLast()) {
	    LatLong latLong = cursorToLatLong(mLatLongCursor);
	    mLatLongs.add(latLong);
	    mLatLongCursor.moveToNext();
	}
	mLatLongCursor.close(); // Make sure to close the cursor
	// Reverses whatever order the query returned. There is no ORDER BY, so that order comes from
	// SQLite alone.
	Collections.reverse(mLatLongs);
	return mLatLongs;
    }
    /**
     * Filters in memory after loading every row, keeping the reversed order. The stored long is
     * compared as its decimal text, so "7" matches but "07" does not. If nothing matches, the
     * result is an empty list.
     */
    public List<LatLong> getLatLongsForJourneyID(String journeyID) {
	List<LatLong> mRequiredLatLongs = new ArrayList<LatLong>();
	List<LatLong> allLatLongs = getAllLatLongs();
	for (int i = 0; i < allLatLongs.size(); i++) {
	    LatLong targetLatLong = allLatLongs.get(i);
	    String latLongJourneyID = String.valueOf(targetLatLong.getJourneyID());
	    if (latLongJourneyID.contentEquals(journeyID)) {
		mRequiredLatLongs.add(targetLatLong);
	    }
	}
	return mRequiredLatLongs;
    }

    /**
     * Method for creating a LatLong from its corresponding cursor
     *
     * @param cursor
     *            the cursor positioned on the LatLong row
     * @return the new LatLong
     */
    private LatLong cursorToLatLong(Cursor cursor) {
	LatLong newLatLong = new LatLong();
	// Indexes 0 to 3 follow the order of mAllColumns. Reordering that array requires changing
	// these reads.
	newLatLong.setID(cursor.getLong(0));
	newLatLong.setJourneyID(cursor.getLong(1));
	newLatLong.setLatitude(cursor.getString(2));
	newLatLong.setLongitude(cursor.getString(3));
	return newLatLong;
    }

    /**
     * Class containing parameters and methods for listening for successful or unsuccessful creation of individual
     * LatLongs
     */
    public interface OnLatLongCreatedListener {
	/**
	 * Method that is called on a successful creation of a LatLong. Allows the parent Activity to handle
	 * the new LatLong
	 *
	 * @param latLong
	 *            the newly created LatLong
	 */
	public void OnLatLongCreated(LatLong latLong);

	/**
	 * Method that is called on the retrieval of an error. Allows the parent class to handle the error
	 * appropriately
	 *
	 * @param errorMessage
	 *            the error message retrieved and to be handled by the parent class
	 */
	public void OnErrorReceived(String errorMessage);
    }
}
