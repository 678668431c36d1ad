/*
 * Holds one GPS point, tied to a journey through mJourneyID, with latitude and longitude kept as
 * text.
 */
package com.ixvano.taxappslib.sqlite;

public class LatLong
{
    private long mID;
    /**
     * Row id of the Journey this point belongs to.
     */
    private long mJourneyID;
    private String mLatitde; 
    private String mLongitude;
    
    public long getID() 
    { 
        return mID; 
    }
    public void setID(long newID) 
    { 
        mID = newID; 
    }
    
    public long getJourneyID() 
    { 
        return mJourneyID; 
    }
    public void setJourneyID(long newJourneyID) 
    { 
        mJourneyID = newJourneyID;
    }
    
    public String getLatitude() 
    { 
        return mLatitde; 
    }
    public void setLatitude(String latitude) 
    { 
        mLatitde = latitude; 
    }
    
    public String getLongitude() 
    { 
        return mLongitude; 
    }
    public void setLongitude(String longitude) 
    { 
        mLongitude = longitude; 
    }

}
