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
    private final String TAG = JourneyDataSource.class.getSimpleName();

    private SQLiteDatabase mDatabase;
    private SQLiteHelper mDbHelper;
    private String[] mAllColumns = new String[]{"_id", 
            "date","reason", 
            "journeyFrom", "journeyTo", 
            "odoMeterStart", "odoMeterFinish",
            "totalPersonalMiles", "totalBusinessMiles",
            "totalMilesByGPS", "name",
            "regNumber", "hasCheckedOut"};

    public JourneyDataSource(Context context)
    {
        mDbHelper = new SQLiteHelper(context);
    }

    public void open() throws SQLException
    {
        mDatabase = mDbHelper.getWritableDatabase();
    }

    public void close()
    {
        mDbHelper.close();
    }
    
    public interface OnJourneyCreatedListener
    {
        public void OnJourneyCreated(long journeyID);
        public void OnErrorReceived(String message);
    }

    private OnJourneyCreatedListener mListener;
    
    public Journey createJourney(String date, String reason, String journeyFrom, String journeyTo, 
            String odoMeterStart, String odoMeterFinish,String totalPersonalMiles, 
            String totalBusinessMiles, String totalMilesByGPS, String name, 
            String regNumber, int hasCheckedOut, OnJourneyCreatedListener listener)
    {
        Journey newComment = null;
        try
        {
            mListener = listener;
            ContentValues values = new ContentValues();
            values.put("date", date);
            values.put("reason", reason);
            values.put("journeyFrom", journeyFrom);
            values.put("journeyTo", journeyTo);
            values.put("odoMeterStart", odoMeterStart);
            values.put("odoMeterFinish", odoMeterFinish);
            values.put("totalPersonalMiles", totalPersonalMiles);
            values.put("totalBusinessMiles", totalBusinessMiles);
            values.put("totalMilesByGPS", totalMilesByGPS);
            values.put("name", name);
            values.put("regNumber",regNumber);
            values.put("hasCheckedOut",hasCheckedOut);

            
            long insertId = mDatabase.insertOrThrow("Journeys", null, values);
            Cursor cursor = mDatabase.query("Journeys", mAllColumns
                , "_id" + " = " + insertId, null, null, null, null);      
            cursor.moveToFirst();
            if(cursor.getCount() > 0)
            {
                newComment = cursorToJourney(cursor);
            }
            mListener.OnJourneyCreated(cursor.getLong(0));
            cursor.close();
        }
        catch(Exception e)
        {
            mListener.OnErrorReceived(e.getMessage());
            newComment = null;
        }
        
        return newComment;
    }
    
    public void checkOut(String journey_ID)
    {
        ContentValues values = new ContentValues();
        values.put("hasCheckedOut", 1);
        
        mDatabase.update("Journeys", values, "_id= ?", new String[] { journey_ID });
    }

    
    public void updateJourneyMilesByGPS(String miles, String journeyID)
    {
        ContentValues values = new ContentValues();
        values.put("totalMilesByGPS", miles);
        mDatabase.update("Journeys", values, "_id= ?", new String[] { journeyID });
    }
    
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
        mDatabase.delete("Journeys", "_id" + " = " + id, null);
    }
    
    public void deleteAllMediaObjects()
    {
        mDatabase.delete("Journeys", null, null);
    }

    public List<Journey> getAllJourneys()
    {
        List<Journey> comments = new ArrayList<Journey>();
        Cursor cursor = mDatabase.query("Journeys", mAllColumns, null, null, null, null, null);
        cursor.moveToFirst();
        while(!cursor.isAfterLast())
        {
            Journey comment = cursorToJourney(cursor);
            comments.add(comment);
            cursor.moveToNext();
        }
        cursor.close();
        Collections.reverse(comments);
        return comments;
    }
    
    /**
     * Returns the Journey whose ID matches a given String.
     * If no Journey matches then null will be returned
     * @param jID
     * @return
     */
    public Journey getJourneyForID(String jID)
    {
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
        List<Journey> result = new ArrayList<Journey>();
        List<Journey> comments = getAllJourneys();
        for(int i = 0; i<comments.size(); i++)
        {
            Journey comment = comments.get(i);
            switch(comment.getHasCheckedOut())
            {
                case 0:
                {
                    result.add(comment);
                    break;
                }
            }
        }  
        Collections.sort(result, new DateListOrderer());
        return result;
    }
    
    public List<Journey> getJourneysBetweenDates(Date from, Date to, boolean deleted)
    {
        List<Journey> results = new ArrayList<Journey>();
        List<Journey> m_List = getJourneysForActivity(deleted);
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
                Log.e(TAG, e.getMessage());
            }
        }
        Collections.sort(results, new DateListOrderer());
        return results;
    }
    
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
