/*
 * Holds one station reading: the station, fetch time, publication text, position and a lazily
 * created ReadingData list.
 */
package com.evlerio.android.wave.data;

import com.google.android.gms.maps.model.LatLng;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class Reading {
    private long _id;
    private long _stationId;
    private String _stationName;
    private Date _getDate;
    /**
     * Starts empty rather than null; ReadingDao.ParseStationFeed checks for the empty value so
     * that only the first date-like label it reaches becomes the publication date.
     */
    private String _pubDate = "";
    private LatLng _point;
    private List<ReadingData> _readingData;
 
    public long getID() { return _id; }
    public void setID(long id) { _id = id; }

    public long getStationID() {return _stationId; }
    public void setStationID(long stationId) { _stationId = stationId; }
    
    public String getStationName() {return _stationName; }
    public void setStationName(String stationName) { _stationName = stationName; }
    
    public Date getGetDate() { return _getDate; }
    public void setGetDate(Date getDate) { _getDate = getDate; }

    public String getGetDateString() {
    	// Uses a 24-hour clock, unlike the 12-hour am/pm form that ReadingHasExpired parses.
    	DateFormat dateFormat = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");
    	String dateString = dateFormat.format(_getDate);
    	
    	return dateString;
    }
    
    public String getPubDate() { return _pubDate; }
    public void setPubDate(String pubDate) { _pubDate = pubDate; }
    
    public LatLng getPoint() { return _point; }
    public void setPoint(LatLng point) { _point = point; }
    
    /**
     * Returns the live list and creates it on first use, so callers never see null and both
     * methods share one list.
     */
    public List<ReadingData> getReadingData() {
    	if (_readingData == null) {
    		_readingData = new ArrayList<ReadingData>();
    	}
    	
    	return _readingData;
    }
    
    public void addReadingData(ReadingData entity) {
    	if (_readingData == null) {
    		_readingData = new ArrayList<ReadingData>();
    	}
    	
    	_readingData.add(entity);
    }
    
	public static Boolean ReadingHasExpired(String pubDateString) {
		Boolean retval = false;
		
		SimpleDateFormat format = new SimpleDateFormat(
			    "MM/dd/yyyy h:mm a zzz", Locale.ENGLISH); 
		
		try {
			Date pubDate = format.parse(pubDateString);
			// Both times are cut to whole minutes since the epoch: a reading published 31 minutes
			// ago gives diff 31 and has expired, while one 30 minutes old has not.
			long longCurrDate = new Date().getTime() / 60000;
			long longPubDate = pubDate.getTime() / 60000;
			
			int diff = (int) (longCurrDate - longPubDate);
			
			if (diff > 30) {
				retval = true;
			}
		} catch (ParseException e) {
			// Text not in the "MM/dd/yyyy h:mm a zzz" form counts as not expired.
			retval = false;
		}
		
		return retval;
	}
}
