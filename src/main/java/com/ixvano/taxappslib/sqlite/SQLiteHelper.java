package com.ixvano.taxappslib.sqlite;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

/**
 * Class utilised to handle the database connection and logging etc
 */
public class SQLiteHelper extends SQLiteOpenHelper {
    private final static String TAG = SQLiteHelper.class.getSimpleName();

    // The SQLite database version number
    private static final int DATABASE_VERSION = 2;

    // The SQLite database name
    private static final String DATABASE_NAME = "journeys.db";

    // The different Mileage table fields
    public static final String TABLE_MILEAGE = "Journeys";
    /**
     * Both tables name their key _id, the column name Android's CursorAdapter expects.
     */
    public static final String MILEAGE_COLUMN_ID = "_id";
    public static final String MILEAGE_COLUMN_DATE = "date";
    public static final String MILEAGE_COLUMN_REASON = "reason";
    public static final String MILEAGE_COLUMN_JOURNEY_FROM = "journeyFrom";
    public static final String MILEAGE_COLUMN_JOURNEY_TO = "journeyTo";
    public static final String MILEAGE_COLUMN_ODO_METER_START = "odoMeterStart";
    public static final String MILEAGE_COLUMN_ODO_METER_FINISH = "odoMeterFinish";
    public static final String MILEAGE_COLUMN_TOTAL_PERSONAL_MILES = "totalPersonalMiles";
    public static final String MILEAGE_COLUMN_TOTAL_BUSINESS_MILES = "totalBusinessMiles";
    public static final String MILEAGE_COLUMN_TOTAL_MILES_BY_GPS = "totalMilesByGPS";
    public static final String MILEAGE_COLUMN_NAME = "name";
    public static final String MILEAGE_COLUMN_REG_NUMBER = "regNumber";
    public static final String MILEAGE_COLUMN_HAS_CHECKED_OUT = "hasCheckedOut";

    // The different LatLong table fields
    public static final String TABLE_LAT_LONG = "LatLongs";
    public static final String LAT_LONG_COLUMN_ID = "_id";
    /**
     * Holds a Journeys _id as a nullable integer. LatLongDataSource reads it with getLong and
     * compares it as text.
     */
    public static final String LAT_LONG_COLUMN_JOURNEY_ID = "journeyId";
    public static final String LAT_LONG_COLUMN_LATITUDE = "latitude";
    public static final String LAT_LONG_COLUMN_LONGITUDE = "longitude";

    // The create mileage table SQLite command
    private static final String DATABASE_CREATE_MILEAGE = "create table " + TABLE_MILEAGE + "("
	    + MILEAGE_COLUMN_ID + " integer primary key autoincrement, " + MILEAGE_COLUMN_DATE
	    + " text not null, " + MILEAGE_COLUMN_REASON + " text not null, " + MILEAGE_COLUMN_JOURNEY_FROM
	    + " text not null, " + MILEAGE_COLUMN_JOURNEY_TO + " text not null, " + MILEAGE_COLUMN_ODO_METER_START
	    + " text not null, " + MILEAGE_COLUMN_ODO_METER_FINISH + " text not null, "
	    + MILEAGE_COLUMN_TOTAL_PERSONAL_MILES + " text not null, " + MILEAGE_COLUMN_TOTAL_BUSINESS_MILES
	    + " text not null, " + MILEAGE_COLUMN_TOTAL_MILES_BY_GPS + " text not null, "
	    + MILEAGE_COLUMN_NAME + " text not null, " + MILEAGE_COLUMN_REG_NUMBER + " text not null, "
	    + MILEAGE_COLUMN_HAS_CHECKED_OUT + " integer" + ");";

    // The create TABLE_LAT_LONG command
    private static final String DATABASE_CREATE_LAT_LONG = "create table " + TABLE_LAT_LONG + "("
	    + LAT_LONG_COLUMN_ID + " integer primary key autoincrement, " + LAT_LONG_COLUMN_JOURNEY_ID + " integer, "
	    + LAT_LONG_COLUMN_LATITUDE + " text not null, " + LAT_LONG_COLUMN_LONGITUDE + " text not null" +
	    	", foreign key("+ LAT_LONG_COLUMN_JOURNEY_ID +") references "+
	    		TABLE_MILEAGE +"("+ MILEAGE_COLUMN_ID +")"+");";

    /**
     * Constructor that takes in Context and uses it to create the database with all associated fields
     *
     * @param context
     */
    public SQLiteHelper(Context context) {
	// Raising DATABASE_VERSION makes SQLiteOpenHelper call onUpgrade on existing databases, which
	// here discards every stored journey and point.
	super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * Method that executes the creation of the respective database tables
     *
     * @param db
     *            the SQLiteDatabase object so that the tables can be created
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
	db.execSQL(DATABASE_CREATE_MILEAGE);
	// LatLongs declares a foreign key to Journeys._id. With SQLite, that key is only enforced
	// while foreign key support is switched on for the connection.
	db.execSQL(DATABASE_CREATE_LAT_LONG);
    }

    /**
     * Method that is called on the upgrade of the database version
     *
     * @param db
     *            the SQLiteDatabase object so that the tables can be dropped and recreated
     * @param oldVersion
     *            the old version id
     * @param newVersion
     *            the new version id
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	// SQLiteOpenHelper calls onUpgrade only when the stored version is lower, so this log always
	// runs.
	if (newVersion > oldVersion) {
	    Log.w(TAG, "Upgrading database from version " + oldVersion + " to " + newVersion);
	}
	// Used so that the tables get re-created
	db.execSQL("DROP TABLE IF EXISTS " + TABLE_LAT_LONG);
	// The referencing LatLongs table is dropped first, so dropping Journeys never meets child rows
	// that still point at it.
	db.execSQL("DROP TABLE IF EXISTS " + TABLE_MILEAGE);
	// No data is migrated; both tables come back empty.
	onCreate(db);
    }
}
