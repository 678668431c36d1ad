/*
 * Reads and writes journeys in the mileage table through an SQLiteHelper. open() must be called
 * before any other method, since mDatabase is assigned only there. Every read goes through
 * getAllJourneys, which maps each row with cursorToJourney. The filters that pick journeys by id,
 * by checked-out state or by date run in Java over that full list, not in SQL.
 */
package com.ixvano.taxappslib.sqlite;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.ixvano.taxappslib.utilities.DateListOrderer;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class JourneyDataSource
{
    /**
     * Tag for the log entry written when a stored date can't be parsed.
     */
    private final String TAG = JourneyDataSource.class.getSimpleName();

    private SQLiteDatabase mDatabase;
    private SQLiteHelper mDbHelper;
    /**
     * The order here fixes the column indexes that cursorToJourney reads (0 to 12), so adding or
     * moving a column means changing both places.
     */
    private String[] mAllColumns = new String[]{SQLiteHelper.MILEAGE_COLUMN_ID, 
            SQLiteHelper.MILEAGE_COLUMN_DATE,SQLiteHelper.MILEAGE_COLUMN_REASON, 
            SQLiteHelper.MILEAGE_COLUMN_JOURNEY_FROM, SQLiteHelper.MILEAGE_COLUMN_JOURNEY_TO, 
            SQLiteHelper.MILEAGE_COLUMN_ODO_METER_START, SQLiteHelper.MILEAGE_COLUMN_ODO_METER_FINISH,
            SQLiteHelper.MILEAGE_COLUMN_TOTAL_PERSONAL_MILES, SQLiteHelper.MILEAGE_COLUMN_TOTAL_BUSINESS_MILES,
            SQLiteHelper.MILEAGE_COLUMN_TOTAL_MILES_BY_GPS, SQLiteHelper.MILEAGE_COLUMN_NAME,
            SQLiteHelper.MILEAGE_COLUMN_REG_NUMBER, SQLiteHelper.MILEAGE_COLUMN_HAS_CHECKED_OUT};

    public JourneyDataSource(Context context)
    {
        mDbHelper = new SQLiteHelper(context);
    }

    /**
     * getWritableDatabase may create or upgrade the database through the helper, and throws
     * SQLException if it can't be opened.
     */
    public void open() throws SQLException
    {
        mDatabase = mDbHelper.getWritableDatabase();
    }

    public void close()
    {
        mDbHelper.close();
    }
    
    /**
     * Callback for createJourney: success passes the new row id, and failure passes the exception
     * message.
     */
    public interface OnJourneyCreatedListener
    {
        public void OnJourneyCreated(long journeyID);
        public void OnErrorReceived(String message);
    }

    /**
     * Holds the listener from the latest createJourney call only.
     */
    private OnJourneyCreatedListener mListener;
    
    /**
     * Inserts a row, reads it back by its new id and reports the id to the listener. Any exception
     * goes to OnErrorReceived and the method returns null. The listener is called on both paths,
     * so it must not be null.
     */
    public Journey createJourney(String date, String reason, String journeyFrom, String journeyTo, 
            String odoMeterStart, String odoMeterFinish,String totalPersonalMiles, 
            String totalBusinessMiles, String totalMilesByGPS, String name, 
            String regNumber, int hasCheckedOut, OnJourneyCreatedListener listener)
    {
        Journey newJourney = null;
        try
        {
            mListener = listener;
            ContentValues values = new ContentValues();
            values.put(SQLiteHelper.MILEAGE_COLUMN_DATE, date);
            values.put(SQLiteHelper.MILEAGE_COLUMN_REASON, reason);
            values.put(SQLiteHelper.MILEAGE_COLUMN_JOURNEY_FROM, journeyFrom);
            values.put(SQLiteHelper.MILEAGE_COLUMN_JOURNEY_TO, journeyTo);
            values.put(SQLiteHelper.MILEAGE_COLUMN_ODO_METER_START, odoMeterStart);
            values.put(SQLiteHelper.MILEAGE_COLUMN_ODO_METER_FINISH, odoMeterFinish);
            values.put(SQLiteHelper.MILEAGE_COLUMN_TOTAL_PERSONAL_MILES, totalPersonalMiles);
            values.put(SQLiteHelper.MILEAGE_COLUMN_TOTAL_BUSINESS_MILES, totalBusinessMiles);
            values.put(SQLiteHelper.MILEAGE_COLUMN_TOTAL_MILES_BY_GPS, totalMilesByGPS);
            values.put(SQLiteHelper.MILEAGE_COLUMN_NAME, name);
            values.put(SQLiteHelper.MILEAGE_COLUMN_REG_NUMBER,regNumber);
            values.put(SQLiteHelper.MILEAGE_COLUMN_HAS_CHECKED_OUT,hasCheckedOut);

            
            // insertOrThrow returns the new row id and throws SQLException on failure, rather than
            // returning -1 as insert does.
            long insertId = mDatabase.insertOrThrow(SQLiteHelper.TABLE_MILEAGE, null, values);
            Cursor cursor = mDatabase.query(SQLiteHelper.TABLE_MILEAGE, mAllColumns
                , SQLiteHelper.MILEAGE_COLUMN_ID + " = " + insertId, null, null, null, null);      
            cursor.moveToFirst();
            if(cursor.getCount() > 0)
            {
                newJourney = cursorToJourney(cursor);
            }
            // Reports the id read from column 0 of the re-read row.
            mListener.OnJourneyCreated(cursor.getLong(0));
            cursor.close();
        }
        catch(Exception e)
        {
            mListener.OnErrorReceived(e.getMessage());
            newJourney = null;
        }
        
        return newJourney;
    }
    
    /**
     * Sets the flag to 1, which removes the journey from getJourneysForActivity. If no row has
     * this id, nothing changes and no error is raised.
     */
    public void checkOut(String journey_ID)
    {
        ContentValues values = new ContentValues();
        values.put(SQLiteHelper.MILEAGE_COLUMN_HAS_CHECKED_OUT, 1);
        
        mDatabase.update(SQLiteHelper.TABLE_MILEAGE, values, "_id= ?", new String[] { journey_ID });
    }

    
    /**
     * Overwrites only the GPS miles column of the row with this id; other columns are left as they
     * are.
     */
    public void updateJourneyMilesByGPS(String miles, String journeyID)
    {
        ContentValues values = new ContentValues();
        values.put(SQLiteHelper.MILEAGE_COLUMN_TOTAL_MILES_BY_GPS, miles);
        mDatabase.update(SQLiteHelper.TABLE_MILEAGE, values, "_id= ?", new String[] { journeyID });
    }
    
    /**
     * Loads every journey to test a single id, so the cost grows with the size of the table.
     */
    public boolean exists(long id)
    {
        boolean exists = false;
        List<Journey> m_List = getAllJourneys();
        for(int i = 0; i < m_List.size(); i++)
        {
            if(m_List.get(i).getID() == id)
            {
                exists = true;
                break;
            }
        }
        return exists;
    }
    
    public void deleteJourney(int id)
    {
        // If no row has this id, nothing is deleted.
        mDatabase.delete(SQLiteHelper.TABLE_MILEAGE, SQLiteHelper.MILEAGE_COLUMN_ID + " = " + id, null);
    }
    
    public void deleteAllJourneys()
    {
        // A null where clause deletes every row in the table.
        mDatabase.delete(SQLiteHelper.TABLE_MILEAGE, null, null);
    }

    public List<Journey> getAllJourneys()
    {
        List<Journey> journeys = new ArrayList<Journey>();
        // The query has no ORDER BY, so rows come in whatever order SQLite returns them, and the
        // list is then reversed. On an empty table, isAfterLast is already true and an empty list
        // is returned.
        Cursor cursor = mDatabase.query(SQLiteHelper.TABLE_MILEAGE, mAllColumns, null, null, null, null, null);
        cursor.moveToFirst();
        while(!cursor.isAfterLast())
        {
            Journey journey = cursorToJourney(cursor);
            journeys.add(journey);
            cursor.moveToNext();
        }
        cursor.close();
        Collections.reverse(journeys);
        return journeys;
    }
    
    /**
     * Returns the Journey whose ID matches a given String.
     * If no Journey matches then null will be returned
     * @param jID
     * @return
     */
    public Journey getJourneyForID(String jID)
    {
        // Matching compares the id's decimal text: "42" matches id 42, but "042" and " 42" do not.
        Journey m_Journey = null;
        List<Journey> m_List = getAllJourneys();
        
        for(int i = 0; i<m_List.size(); i++)
        {
            m_Journey = m_List.get(i);
            if(String.valueOf(m_Journey.getID()).contentEquals(jID)) return m_Journey;
        } 
      return null;
    }
    
    
    /**
     * Get journeys which have not been checked out, sorted by date.
     * 
     * @param deleted currently not used
     *   
     * @return A list of Journeys which have not been checked out
     * 
     */
    public List<Journey> getJourneysForActivity(boolean deleted)
    {
        // Only journeys with flag 0 are kept; any other value, such as the 1 set by checkOut, is
        // skipped. The result is sorted by DateListOrderer.
        List<Journey> result = new ArrayList<Journey>();
        List<Journey> journeys = getAllJourneys();
        for(int i = 0; i<journeys.size(); i++)
        {
            Journey journey = journeys.get(i);
            switch(journey.getHasCheckedOut())
            {
                case 0:
                {
                    result.add(journey);
                    break;
                }
            }
        }  
        Collections.sort(result, new DateListOrderer());
        return result;
    }
    
    /**
     * Dates are stored as "dd MMM yyyy" text, which parses to midnight. A journey on the same day
     * as from parses to a time earlier than a from with a later time of day, so the text
     * comparisons with sdf.format(from) and sdf.format(to) are what include both end days. Only
     * journeys that are not checked out are considered.
     */
    public List<Journey> getJourneysBetweenDates(Date from, Date to, boolean deleted)
    {
        List<Journey> results = new ArrayList<Journey>();
        List<Journey> m_List = getJourneysForActivity(deleted);
        // Month names follow the device locale, so stored dates must use the same locale to parse.
        SimpleDateFormat sdf = new SimpleDateFormat("dd MMM yyyy", Locale.getDefault());
        for(int i=0; i<m_List.size(); i++)
        {
            Journey journey = m_List.get(i);
            try
            {
                if(sdf.parse(journey.getDate()).after(from) && sdf.parse(journey.getDate()).before(to))
                {
                    results.add(journey);
                }
                else if(journey.getDate().contentEquals(sdf.format(from)))
                {
                    results.add(journey);
                }
                else if(journey.getDate().contentEquals(sdf.format(to)))
                {
                    results.add(journey);
                }
            }
            catch (ParseException e)
            {
                // A journey whose date can't be parsed is logged and left out of the results.
                Log.e(TAG, e.getMessage());
            }
        }
        Collections.sort(results, new DateListOrderer());
        return results;
    }
    
    /**
     * Reads by position, so the cursor must come from a query that uses mAllColumns.
     */
    private Journey cursorToJourney(Cursor cursor)
    {
        Journey journey = new Journey();
        journey.setID(cursor.getLong(0));
        journey.setDate(cursor.getString(1));
        journey.setReason(cursor.getString(2));
        journey.setJourneyFrom(cursor.getString(3));
        journey.setJourneyTo(cursor.getString(4));
        journey.setOdoMeterStart(cursor.getString(5));
        journey.setOdoMeterFinish(cursor.getString(6));
        journey.setTotalPersonalMiles(cursor.getString(7));
        journey.setTotalBusinessMiles(cursor.getString(8));
        journey.setTotalMilesByGPS(cursor.getString(9));
        journey.setName(cursor.getString(10));
        journey.setRegNumber(cursor.getString(11));
        journey.sethasCheckedOut(cursor.getInt(12));
        return journey;
    }
}
