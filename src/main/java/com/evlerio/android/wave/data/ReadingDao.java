/*
 * Fetches a station's RSS feed, turns its first item into a Reading, and stores readings through
 * WaveWatchDatabase. ParseStationFeed registers the station, then matches each description label
 * against the default measurement rows and parses values with each row's unit qualifier. Defaults
 * missing from the feed are added with empty text, so they still yield a ReadingData.
 */
package com.evlerio.android.wave.data;

import android.content.Context;
import android.database.SQLException;
import android.util.Log;

import com.google.android.gms.maps.model.LatLng;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ReadingDao {
	private final Context _context;
	private WaveWatchDatabase _db = null;
	 

	public ReadingDao(Context context, WaveWatchDatabase db) {
		_db = db;
		_context = context;
	}
	
	public Reading GetByID(int id) throws ParseException {		
		DateFormat df = new SimpleDateFormat("dd/MM/yyyy hh:mm:ss");
		
		Reading r;
		try {
			WaveWatchDatabase.ReadingsCursor c = _db.getReadingById(id);
		
			c.moveToFirst();
			
			r = new Reading();
			r.setID(c.getId());
			r.setStationID(c.getStationId());
			r.setGetDate(df.parse(c.getGetDate()));
			r.setPubDate(c.getPubDate());
			
			// SQL errors are logged and rethrown; a date that does not fit "dd/MM/yyyy hh:mm:ss"
			// throws ParseException to the caller.
			c.close();
		} catch(SQLException e) {
			Log.e("Error querying db", e.toString());
			throw e;
		}
		
		return r;
	}
	
	public List<Reading> GetByStation(int stationId) {
		return null;
	}
	
	public long Save(Reading entity) {
		return _db.saveReading(entity);
	}
	
	public RSSFeed PullStationFeed(String uid)
	{
		// The uid goes as-is into a fixed feed address; StationData returns null if fetching or
		// parsing fails.
		String url = String.format("http://www.ndbc.noaa.gov/data/latest_obs/%s.rss", uid);
		
		StationData sd = new StationData();
		
		RSSFeed feed = sd.GetStationData(url);
		
		return feed;
	}
	
	private Float parseValueCore(String uom, String rawval) {
		Float floatval = Float.MIN_VALUE;
		
		// uom is inserted as regex text, so any metacharacters in it keep their meaning; with uom
		// "ft", "5.2 ft" matches and the inner pattern extracts "5.2".
		String s = "[0-9\\,\\.\\+\\-]+\\s*" + uom;
	
		try {
			Pattern r = Pattern.compile(s, Pattern.CASE_INSENSITIVE);
			
			Matcher m = r.matcher(rawval);
			// With several matches the last parsable one wins; a run such as "1,234" makes
			// Float.valueOf throw and leaves the earlier result, or the Float.MIN_VALUE sentinel.
			while (m.find( )) { 			
				r = Pattern.compile("[0-9\\,\\.\\+\\-]+", Pattern.CASE_INSENSITIVE);
				Matcher mm = r.matcher(m.group(0));
				
				if (mm.find())
					floatval = Float.valueOf(mm.group(0));
			}
		} catch (Exception e) {
			// unparsable values are left as Float.MIN_VALUE
		}
		
		return floatval;
	}
	
	private boolean isReadingDate(String rawValue) {
		// Identifies the label that holds the publication date by its leading English month name.
		return (rawValue.startsWith("January") ||
			    rawValue.startsWith("February") ||
			    rawValue.startsWith("March") ||
			    rawValue.startsWith("April") ||
			    rawValue.startsWith("May") ||
			    rawValue.startsWith("June") ||
			    rawValue.startsWith("July") ||
			    rawValue.startsWith("August") ||
			    rawValue.startsWith("September") ||
			    rawValue.startsWith("October") ||
			    rawValue.startsWith("November") ||
			    rawValue.startsWith("December"));
	}
	
	private String formatDate(String rawDate)
	{
		// Rewrites "March 5, ..." style text as "03/5/..." by replacing each month name and its
		// space with the month number and a slash, and every ", " with "/".
		String result = rawDate;
		
		result = result.replace("January ", "01/");
		result = result.replace("February ", "02/");
		result = result.replace("March ", "03/");
		result = result.replace("April ", "04/");
		result = result.replace("May ", "05/");
		result = result.replace("June ", "06/");
		result = result.replace("July ", "07/");
		result = result.replace("August ", "08/");
		result = result.replace("September ", "09/");
		result = result.replace("October ", "10/");
		result = result.replace("November ", "11/");
		result = result.replace("December ", "12/");
		result = result.replace(", ", "/");
		
		return result;
	}

	public Reading ParseStationFeed(RSSFeed feed) {
		if (feed == null) {
			return null;
		}
		
		Reading reading;
		
	    // Only the first item is used, and its title becomes the station name.
	    RSSItem item = feed.getItem(0);
	    
	    String stationName = item.getTitle();
	    String uid = item.getStationUid();
	    LatLng point = item.getPoint();
	    
	    Map<String, String> data = item.getDescriptionData();
	    
	    // get the station id
	    WaveWatchDatabase.StationsCursor sc = null;
	           
	    try
	    {
	    	// The station is added before it is looked up by uid, so its database id is available
	    	// for the reading.
	    	_db.addStation(uid, stationName, point);
	    	
	    	sc = _db.getStationByUID(uid);
	    	
	    	reading = new Reading();
	    	 
	   		reading.setStationID(sc.getId());
		    reading.setStationName(stationName);
		    
	    } finally {
	    	if (sc != null && !sc.isClosed()) {
	    		sc.close();
	    	}
	    }
	    
	    reading.setPoint(item.getPoint());
	    reading.setGetDate(new Date());
	    
	    WaveWatchDatabase.DefaultReadingMeasurementCursor cursor = _db.getAllDefaultReadingMeasurements();
	    
	    // The row is read before moving, so the cursor must already be on its first row; each
	    // default name gets a key with a colon appended, matching the description labels.
	    do {	    	
	    	String key = cursor.getReadingNoaaName() + ":";
	    	
	    	if (!data.containsKey(key)) {
	    		data.put(key, "");
	    	}
	    } while(cursor.moveToNext());
	    
	    Iterator<String> it = data.keySet().iterator();
	    while (it.hasNext()) {
	    	String key = it.next();
            String rawval = data.get(key);
            
            ReadingData readingData = null;
            
            // Only the first month-named key reached in HashMap order becomes the publication
            // date; later ones are handled as measurement labels.
            if (reading.getPubDate().equals("") && isReadingDate(key)) {
                reading.setPubDate(formatDate(key));
            } else {

                // Match the key against the default reading measurements
            	String noaaRawName = key;
            	
                if (noaaRawName.endsWith(":")) {
                    // replace removes every colon in the label, not only the trailing one.
                    noaaRawName = noaaRawName.replace(":", "");
                }
            	
                cursor.moveToFirst();
            	
            	Float floatval = Float.MIN_VALUE;
            	        	
            	do {
            		String noaaName = cursor.getReadingNoaaName();
            		
            		if (noaaRawName.equalsIgnoreCase(noaaName))
            		{
            			floatval = parseValueCore(cursor.getMeasurementNoaaQualifier(), rawval);
            			
            			// A matched label with empty or unparsable text is stored as
            			// NULL_READING_VALUE, so it still produces a ReadingData.
            			if (floatval == Float.MIN_VALUE) {
            				floatval = ReadingData.NULL_READING_VALUE;
            			}
            			
            			break;
            		}
            	} while (cursor.moveToNext());
            	
            	// break leaves the cursor on the matched row, so the type key is read from that
            	// row; unmatched labels keep MIN_VALUE and are dropped.
            	if (floatval != Float.MIN_VALUE) {
            		String typeKey = cursor.getReadingTypeKey();
            		
            		readingData = new ReadingData(typeKey, floatval);
            	}
                           
                if (readingData != null) {
                	reading.addReadingData(readingData);
                }
            }
	    }
	    
	    cursor.close();

		return reading;
	}
}
