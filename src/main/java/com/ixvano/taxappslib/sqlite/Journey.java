/*
 * Holds one mileage journey as JourneyDataSource reads and writes it. Most values are kept as text
 * exactly as stored, while the row id and the checked-out flag are numbers. Each journey also
 * carries its own list of LatLong GPS points.
 */
package com.ixvano.taxappslib.sqlite;

import java.util.ArrayList;

/**
 * Holds the journey details for a particular journey.
*/

public class Journey
{
    /**
     * Row id assigned by SQLite on insert; the default of 0 means the journey has not been read
     * back from the table.
     */
    private long mID;
    /**
     * Date text that JourneyDataSource.getJourneysBetweenDates parses with the pattern "dd MMM
     * yyyy".
     */
    private String mDate;
    private String mReason;
    private String mJourneyFrom;
    private String mJourneyTo;
    private String mOdoMeterStart;
    private String mOdoMeterFinish;
    private String mTotalPersonalMiles;
    private String mTotalBusinessMiles;
    /**
     * Starts at "0.00" so a journey that has no GPS total still shows a value.
     */
    private String mTotalMilesByGPS = "0.00";
    private String mName;
    private String mRegNumber;
    /**
     * JourneyDataSource.checkOut sets this to 1, and getJourneysForActivity keeps only journeys
     * where it is 0.
     */
    private int mHasCheckedOut;
    /**
     * Starts empty so addLatLongToArray works without setLatLongs. cursorToJourney does not fill
     * it, so journeys loaded from the table have no points here.
     */
    private ArrayList<LatLong> mLatLongs = new ArrayList<LatLong>();
    
    public Journey()
    {
    }
    
    public long getID()                 { return mID;}
    public void setID(long ID)          {mID = ID;}
        
    public String getDate()             {return mDate;}
    public void setDate(String date)    {mDate = date;}
    
    public String getReason()                { return mReason;}
    public void setReason(String reason)     {mReason = reason;}
    
    public String getJourneyFrom()                  { return mJourneyFrom;}
    public void setJourneyFrom(String journeyFrom)  {mJourneyFrom = journeyFrom;}
    
    public String getJourneyTo()                {return mJourneyTo;}
    public void setJourneyTo(String journeyTo)  {mJourneyTo = journeyTo;}
    
    public String getOdoMeterStart(){return mOdoMeterStart;}
    public void setOdoMeterStart(String odoMeterStart){mOdoMeterStart = odoMeterStart;}
    
    public String getOdoMeterFinish(){return mOdoMeterFinish;}
    public void setOdoMeterFinish(String odoMeterFinish){mOdoMeterFinish = odoMeterFinish;}
    
    public String getTotalPersonalMiles(){return mTotalPersonalMiles;}
    public void setTotalPersonalMiles(String totalPersonalMiles){mTotalPersonalMiles = totalPersonalMiles;}
    
    public String getTotalBusinessMiles(){return mTotalBusinessMiles;}
    public void setTotalBusinessMiles(String totalBusinessMiles){mTotalBusinessMiles = totalBusinessMiles;}
        
    public String getTotalMilesByGPS(){return mTotalMilesByGPS;}
    public void setTotalMilesByGPS(String gps){mTotalMilesByGPS = gps;}
        
    public String getName(){return mName;}
    public void setName(String name){mName = name;}
    
    public String getRegNumber(){return mRegNumber;}
    public void setRegNumber(String regNumber){mRegNumber = regNumber;}
    
    public int getHasCheckedOut(){return mHasCheckedOut;}
    public void sethasCheckedOut(int hasCheckedOut){mHasCheckedOut = hasCheckedOut;}
    
    /**
     * Returns the live list, not a copy, so callers that change it change this journey.
     */
    public ArrayList<LatLong> getLatLongs(){return mLatLongs;}
    /**
     * Replaces the list reference, so points added later go into the caller's list.
     */
    public void setLatLongs(ArrayList<LatLong> latLongs){mLatLongs = latLongs;}
    public void addLatLongToArray(LatLong latLong){mLatLongs.add(latLong);}
    
}
